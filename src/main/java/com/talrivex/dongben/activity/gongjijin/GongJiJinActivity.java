/*
 * Displays the account summary and the newest record for the ID card stored in Preferences, and
 * sends the user to GongJiJinLoginActivity when none is stored. Request 999 is the one loadData
 * and refresh handle. loadData reads the account row and the newest record from
 * UserAmountDbManager, and refresh fills the views from them. A receiver registered in initView
 * reloads after a login-success broadcast, closes the screen on a close broadcast, and is
 * unregistered in onDestroy. The persisted visible flag in Preferences decides whether amounts
 * show in full or as asterisks, both here and in onClick.
 */
package com.talrivex.dongben.activity.gongjijin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.entity.GongJiJinDetail;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GongJiJinActivity extends BaseActivity implements View.OnClickListener {

    private Preferences pre = null;

    private ImageView iv_eye_switch = null;
    private TextView tv_gongjijin_value = null;
    private TextView tv_last_title = null;
    private TextView tv_last_date = null;
    private TextView tv_last_value_in = null;
    private TextView tv_last_value_out = null;
    private TextView tv_name = null;
    private TextView tv_id_card = null;
    private TextView tv_company = null;
    private TextView tv_account_state = null;
    /**
     * Raw balance kept so the eye toggle can restore it after masking; stays "0.00" until an
     * account row has been loaded.
     */
    private String mGongjijinBalalce = "0.00";

    /**
     * Newest record from the last refresh; onClick checks it for null so it only rewrites the
     * record amounts once a record exists.
     */
    GongJiJinDetail gongjijinInfo = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gongjijin);
        pre = new Preferences(GongJiJinActivity.this);

        // Both actions go on one filter so a single receiver serves them; it must be unregistered
        // in onDestroy, because the registration lasts until then.
        IntentFilter intentFilter = new IntentFilter(
                "intent_filter_string_close_gongjijin_login");
        intentFilter.addAction("intent_filter_string_after_gongjijin_login_success");
        registerReceiver(receiver, intentFilter);

        TextView tvTitle = (TextView) findViewById(R.id.nav_txt_title);
        TextView tvRight = (TextView) findViewById(R.id.nav_img_finish);
        tvTitle.setText("查询公积金");
        tvRight.setVisibility(View.INVISIBLE);

        TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
        imgLeft.setOnClickListener(this);

        iv_eye_switch = (ImageView) findViewById(R.id.iv_eye_switch);
        iv_eye_switch.setOnClickListener(this);
        tv_gongjijin_value = (TextView) findViewById(R.id.tv_gongjijin_value);
        View ll_gongjijin_value_container = findViewById(R.id.ll_gongjijin_value_container);
        ll_gongjijin_value_container.setOnClickListener(this);
        tv_last_title = (TextView) findViewById(R.id.tv_last_title);
        tv_last_date = (TextView) findViewById(R.id.tv_last_date);
        tv_last_value_in = (TextView) findViewById(R.id.tv_last_value_in);
        tv_last_value_out = (TextView) findViewById(R.id.tv_last_value_out);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id_card = (TextView) findViewById(R.id.tv_id_card);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_account_state = (TextView) findViewById(R.id.tv_account_state);
        TextView tv_switch_account = (TextView) findViewById(R.id.tv_switch_account);
        tv_switch_account.setOnClickListener(this);

        // With no stored ID card the login screen opens on top of this one without its entry
        // animation, and initData then skips the load.
        if (TextUtils.isEmpty(pre.getGongjijinIdCard())) {
            Intent intent = new Intent(GongJiJinActivity.this, GongJiJinLoginActivity.class);
            intent.putExtra("is_do_in_anim", false);
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {
        // The same guard lets the receiver call this after login, once the ID card has been
        // stored, to trigger the first load.
        if (!TextUtils.isEmpty(pre.getGongjijinIdCard())) {
            runLoadThread(999, null);
        }
    }

    @Override
    protected Object loadData(int requestId, Object extra) {
        Msg msg = new Msg();
        switch (requestId) {
            case 999:
                UserAmountDbManager dbManager = UserAmountDbManager
                        .getInstance(GongJiJinActivity.this);
                // The account row is read by position: refresh shows index 0 as name, 1 as
                // company, 2 as account state and 3 as balance.
                String[] accountInfo = dbManager.getGongjijinAccount(pre.getGongjijinIdCard());
                GongJiJinDetail gongjijin = dbManager.getLastGongjijinInfo(pre.getGongjijinIdCard());
                // Packs both lookups into one array so refresh can check each slot for null on its
                // own; either may be missing.
                Object[] resultData = {
                        accountInfo, gongjijin
                };
                msg.setData(resultData);
                break;

            default:
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int requestId, Object result) {
        Msg msg = (Msg) result;
        // Stops the loading animation before the null checks, so it ends even when nothing is
        // found.
        mDialog.onlyEndLoadAnimation();
        switch (requestId) {
            case 999:
                if (msg.getData() != null) {
                    Object[] resultData = (Object[]) msg.getData();
                    if (resultData[0] != null) {
                        String[] accountInfo = (String[]) resultData[0];
                        mGongjijinBalalce = accountInfo[3];
                        // The flag is read again at display time, so the masking matches whatever
                        // the user last chose through the eye toggle.
                        boolean isVisible = pre.getGongjijinVisibleFlag();
                        if (isVisible) {
                            iv_eye_switch
                                    .setImageResource(R.drawable.skin_img_show_eyes_white);
                            tv_gongjijin_value.setText(mGongjijinBalalce);
                        } else {
                            iv_eye_switch.setImageResource(R.drawable.skin_img_hide_eyes_white);
                            tv_gongjijin_value.setText("*****");
                        }
                        tv_name.setText(accountInfo[0]);
                        String idCard = pre.getGongjijinIdCard();
                        // Keeps all but the last 12 characters, adds 8 asterisks, then the last 4
                        // characters, so the length does not change; an 18-character value keeps
                        // its first 6 and last 4 characters, and any value of 12 or fewer
                        // characters is shown as is.
                        if (!TextUtils.isEmpty(idCard) && idCard.length() > 12) {
                            idCard = idCard.substring(0, idCard.length() - 12) + "********"
                                    + idCard.substring(idCard.length() - 4, idCard.length());
                        }
                        tv_id_card.setText(idCard);
                        tv_company.setText(accountInfo[1]);
                        tv_account_state.setText(accountInfo[2]);
                    }
                    if (resultData[1] != null) {
                        gongjijinInfo = (GongJiJinDetail) resultData[1];
                        try {
                            // The pay-for month is parsed as yyyyMM and the send date as
                            // yyyy-MM-dd, so only their years are compared.
                            DateFormat df = new SimpleDateFormat("yyyyMM", Locale.getDefault());
                            Date d = df.parse(gongjijinInfo.getGongJiJinDate());
                            String gongJiJinYear = new SimpleDateFormat("yyyy", Locale.getDefault())
                                    .format(d);
                            DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            Date d2 = df2.parse(gongjijinInfo.getSendDate());
                            String sendYear = new SimpleDateFormat("yyyy", Locale.getDefault())
                                    .format(d2);

                            // When both fall in the same year the title shows just the month and
                            // the type; otherwise the two-digit year is put in front.
                            if (gongJiJinYear.equals(sendYear)) {
                                tv_last_title.setText(new SimpleDateFormat("MM月份",
                                        Locale.getDefault()).format(d)
                                        + gongjijinInfo.getType());
                            } else {
                                tv_last_title.setText(new SimpleDateFormat("yy年MM月份",
                                        Locale.getDefault()).format(d)
                                        + gongjijinInfo.getType());
                            }
                            tv_last_date.setText(gongjijinInfo.getSendDate());
                        } catch (Exception e) {
                            tv_last_date.setText(gongjijinInfo.getSendDate());
                            tv_last_title.setText(gongjijinInfo.getGongJiJinDate() + " "
                                    + gongjijinInfo.getType());
                        }

                        boolean isVisible = pre.getGongjijinVisibleFlag();
                        if (isVisible) {
                            tv_last_value_in.setText("+" + gongjijinInfo.getInMoney() + "元");
                        } else {
                            tv_last_value_in.setText("+***元");
                        }
                        // The outgoing line is hidden when the amount is empty, does not parse as
                        // a number, or is not greater than zero.
                        if (!TextUtils.isEmpty(gongjijinInfo.getOutMoney())) {
                            try {
                                BigDecimal bd0 = new BigDecimal("0");
                                BigDecimal bd1 = new BigDecimal(gongjijinInfo.getOutMoney());
                                // BigDecimal.compareTo returns -1, 0 or 1, so this is true only
                                // for a positive amount; "0.00" compares equal to zero and hides
                                // the line.
                                if (bd1.compareTo(bd0) == 1) {
                                    if (isVisible) {
                                        tv_last_value_out.setText("-" + gongjijinInfo.getOutMoney()
                                                + "元");
                                    } else {
                                        tv_last_value_out.setText("-***元");
                                    }
                                    tv_last_value_out.setVisibility(View.VISIBLE);
                                } else {
                                    tv_last_value_out.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                tv_last_value_out.setVisibility(View.GONE);
                            }
                        } else {
                            tv_last_value_out.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_img_back:
                back();
                break;
            case R.id.iv_eye_switch:
                // Flips the persisted flag and redraws the balance and record amounts in one step,
                // so the views match the stored setting.
                boolean isVisible = pre.getGongjijinVisibleFlag();
                if (isVisible) {
                    pre.setGongjijinVisibleFlag(false);
                    iv_eye_switch.setImageResource(R.drawable.skin_img_hide_eyes_white);
                    tv_gongjijin_value.setText("*****");
                    if (gongjijinInfo != null) {
                        tv_last_value_in.setText("+***元");
                        tv_last_value_out.setText("-***元");
                    }
                } else {
                    pre.setGongjijinVisibleFlag(true);
                    iv_eye_switch.setImageResource(R.drawable.skin_img_show_eyes_white);
                    tv_gongjijin_value.setText(mGongjijinBalalce);
                    if (gongjijinInfo != null) {
                        tv_last_value_in.setText("+" + gongjijinInfo.getInMoney() + "元");
                        tv_last_value_out.setText("-" + gongjijinInfo.getOutMoney() + "元");
                    }
                }
                break;
            case R.id.ll_gongjijin_value_container:
                Intent intent = new Intent(GongJiJinActivity.this, GongJiJinHistoryActivity.class);
                startActivity(intent);
                break;
            // Clears the stored ID card and the fund parameters before opening login with its
            // animation. The login-success broadcast then reloads this screen for the new account.
            case R.id.tv_switch_account:
                // 切换账号
                new Preferences(GongJiJinActivity.this).setGongjijinIdCard("");
                ProvidentFundUtil.getInstance().cleanParams();
                Intent intent2 = new Intent(GongJiJinActivity.this, GongJiJinLoginActivity.class);
                intent2.putExtra("is_do_in_anim", true);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action string against the two actions registered in initView; other
            // actions are ignored.
            if (intent.getAction().equals("intent_filter_string_close_gongjijin_login")) {
                back();
            } else if (intent.getAction().equals(
                    "intent_filter_string_after_gongjijin_login_success")) {
                initData();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initView; the receiver must not outlive the activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
