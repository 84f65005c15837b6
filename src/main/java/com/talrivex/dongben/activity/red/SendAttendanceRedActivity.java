/*
 * Lets the user set up and pay for a batch of red packets tied to an attendance list. The user
 * sets a total amount, a fixed or min-max amount per packet, a release date, a daily time window,
 * the weekdays to claim and a claim location with range. initView wires the views and two dialogs;
 * initData fills defaults and starts a book check, and its refresh case either reveals the form or
 * shows a dialog that closes the screen. Picker activities return through onActivityResult into
 * the shared fields, which reChargeRed validates and packs into a RedRecharge. The
 * MESSAGE_ID_SUBMIT_PAY case of loadData creates the order, and refresh starts payment through
 * PayUtils and reports the outcome.
 */
package com.talrivex.dongben.activity.red;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.SelectBookActivity;
import com.talrivex.dongben.activity.workattendance.DayRepeatActivity;
import com.talrivex.dongben.alipay.PayUtils;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.datetimepicker.DoubleTimePickerActivity;
import com.talrivex.dongben.component.datetimepicker.SingleDatePickerActivity;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.dialog.RandomRedPacketDialog;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each async step uses one arg code in both loadData and refresh: 999 checks that at least one
 * book exists, and MESSAGE_ID_SUBMIT_PAY creates and pays the order. refresh casts the object it
 * receives back to the Msg that loadData returned.
 */
public class SendAttendanceRedActivity extends BaseActivity implements OnClickListener,TextWatcher {

    private LinearLayout ll_no_data_container;
    private ScrollView svContent;
    private EditText et_total_money = null,et_fixed_money = null,et_random_money = null;
    private TextView tv_send_time = null, tv_get_red_date = null, tv_get_red_address =null;
    /**
     * Release date as year/month/day joined by "/" with no zero padding. The date-picker click
     * splits it on "/" into three ints, so it must keep exactly three parts.
     */
    private String sendRedDate = "";
    /**
     * Daily window as "HH:mm-HH:mm". It is split on "-" and then on ":" both when the time picker
     * opens and in reChargeRed. The view shows a copy with a different separator, so this raw form
     * is the one that gets parsed.
     */
    private String send_time_range;

    /**
     * Claim location slots in a fixed order: address, longitude, latitude, range. The same indexes
     * are used for the map picker extras and for the RedRecharge fields.
     */
    private String[] sendRedAddressInfo = new String[]{ "" ,"" ,"" ,"" };

    /**
     * One slot per weekday, -1 meaning unchecked. getRepeatDay turns it into the day list sent
     * with the order, and the whole array is handed back to DayRepeatActivity so it can show the
     * current choice.
     */
    private int[] checkedRepeatValue = { -1, -1, -1, -1, -1, -1, -1 };

    private TextView tv_send_time_range,tv_show_group_book;
    private Button btnRecharge;
    private LinearLayout lay_send_time_range;
    /**
     * Id of the attendance list the packets belong to, sent to RedPackageManager.hb_create. It
     * starts from Preferences and is replaced by the list picker result.
     */
    private String mCurrentSelectBookId = "";

    private LinearLayout layRedPacketChange,layRedPacketFixed,layRedPacketRandom;

    private RandomRedPacketDialog mRedPacketDialog;

    private TextButtonDialog tipsDialog = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_send_attendance_red);

        TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
        navLeft.setOnClickListener(this);
        TextView title = ((TextView) findViewById(R.id.nav_txt_title));
        title.setText("发红包");

        ll_no_data_container = (LinearLayout) findViewById(R.id.ll_no_data_container);
        svContent = (ScrollView) findViewById(R.id.svContent);

        lay_send_time_range = (LinearLayout) findViewById(R.id.lay_send_time_range);
        lay_send_time_range.setOnClickListener(this);

        et_total_money = (EditText) findViewById(R.id.et_total_money);

        et_fixed_money = (EditText) findViewById(R.id.et_fixed_money);
        et_random_money = (EditText) findViewById(R.id.et_random_money);

        layRedPacketChange = (LinearLayout)findViewById(R.id.layRedPacketChange);
        layRedPacketFixed = (LinearLayout) findViewById(R.id.layRedPacketFixed);
        layRedPacketRandom = (LinearLayout) findViewById(R.id.layRedPacketRandom);

        layRedPacketChange.setOnClickListener(this);

        // mRedPacketListener is a field initializer, so it is already set when initView builds the
        // dialog with it.
        mRedPacketDialog = new RandomRedPacketDialog(this, R.style.progress_dialog, mRedPacketListener);


        tv_send_time = (TextView) findViewById(R.id.tv_send_time);

        tv_get_red_date = (TextView) findViewById(R.id.tv_get_red_date);
        tv_get_red_address = (TextView) findViewById(R.id.tv_get_red_address);

        et_total_money.addTextChangedListener(this);
        et_fixed_money.addTextChangedListener(this);
        et_random_money.addTextChangedListener(this);

        // The random field opens the range dialog on click instead of taking typed input.
        et_random_money.setOnClickListener(this);

        tv_send_time_range = (TextView) findViewById(R.id.tv_send_time_range);

        LinearLayout ll_book_name_container = (LinearLayout) findViewById(R.id.ll_book_name_container);
        ll_book_name_container.setOnClickListener(this);
        tv_show_group_book = (TextView) findViewById(R.id.tv_show_group_book);

        LinearLayout ll_send_time_container = (LinearLayout) findViewById(R.id.ll_send_time_container);
        ll_send_time_container.setOnClickListener(this);

        LinearLayout ll_get_red_date_container = (LinearLayout) findViewById(R.id.ll_get_red_date_container);
        ll_get_red_date_container.setOnClickListener(this);

        LinearLayout ll_get_red_address_container = (LinearLayout) findViewById(R.id.ll_get_red_address_container);
        ll_get_red_address_container.setOnClickListener(this);

        btnRecharge = (Button) findViewById(R.id.btnRecharge);
        btnRecharge.setOnClickListener(this);

        // Both buttons only dismiss the dialog. The dismiss listener below then calls back(), so
        // any way of closing this warning leaves the screen.
        tipsDialog = new TextButtonDialog(this, R.style.progress_dialog, new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_confirm_cancel:
                        tipsDialog.dismiss();
                        break;
                    case R.id.btn_confirm_ok:
                        tipsDialog.dismiss();
                        break;
                }
            }
        });
        tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                back();
            }
        });
        // Single-button mode, because the only choice offered is to leave.
        tipsDialog.isSingleButton(true);
        tipsDialog.setDialogContent("您还没有创建名单，该功能无法使用。");
    }

    @Override
    protected void initData() {

        Calendar calOverTime = Calendar.getInstance();
        int year = calOverTime.get(Calendar.YEAR);
        int month = calOverTime.get(Calendar.MONTH) + 1;
        int day = calOverTime.get(Calendar.DAY_OF_MONTH);
        // Month is made 1-based here, matching the value the date-picker click parses back out of
        // this string.
        sendRedDate = year + "/" + month + "/" + day;
        if (!StringUtil.isStringEmpty(sendRedDate)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            Date curDate = new Date(sendRedDate);
            String strDate = formatter.format(curDate);
            tv_send_time.setText(strDate);
        }

        // The default window covers the whole day and already passes checkTime, since 0:00 is
        // before 23:59.
        send_time_range = "00:00-23:59";
        String str = send_time_range.replace("-", "到");
        tv_send_time_range.setText(str);

        Preferences pre = new Preferences(this);

        // The list last stored in Preferences is preselected so the user need not pick one each
        // time.
        mCurrentSelectBookId = pre.getBookId();
        tv_show_group_book.setText(pre.getBookName());

        // The loading state is ended in the 999 case of refresh through onlyEndLoadAnimation.
        runLoadThread(999, null);

    }

    @Override
    protected Object loadData(int arg, Object obj) {
        Msg msg = new Msg();
        switch (arg) {
            case 999:
                // Success simply means at least one book exists; a null or empty list both count
                // as none.
                List<Book> bookList = BookManager.getInstance(this).getAllBook();
                boolean isHasBook = false;
                if (bookList != null && bookList.size() > 0)
                    isHasBook = true;

                if (isHasBook) {
                    msg.setSuccess(true);
                    msg.setData(true);
                } else {
                    msg.setSuccess(false);
                    msg.setData(false);
                }
                break;

            case Constants.MESSAGE_ID_SUBMIT_PAY:// 发送红包 重要接口

                Preferences pre = new Preferences(this);
                if (obj != null && obj instanceof RedRecharge){
                    RedRecharge redRechargeValue = (RedRecharge) obj;
                    // hb_create's result replaces the local msg and may be null, which is why
                    // refresh checks msg for null.
                    msg = RedPackageManager.hb_create(pre.getToken(), mCurrentSelectBookId, redRechargeValue);
                    // Pay info is built only when the server returns a non-empty result, which is
                    // used as the order reference together with the total amount.
                    if (msg != null && msg.isSuccess() && !StringUtil.isStringEmpty(msg.getResult())) {
                        //生成 待支付
                        String info = PayUtils.getNewOrderInfo(msg.getResult(), redRechargeValue.getTotalMoney() ,"全勤奖红包充值支付");
                        // The resulting pay string is stored as the Msg data, and refresh reads it
                        // back as a String to start payment.
                        String result = PayUtils.getPayResultInfo(this,mHandler, info);
                        msg.setData(result);
                    }
                }
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int arg, Object obj) {
        Msg msg = (Msg) obj;
        switch (arg) {
            case 999:
                mDialog.onlyEndLoadAnimation();
                // Without any book the warning is shown, and closing it exits through back(). The
                // form is still made visible beneath it.
                if (!msg.isSuccess())
                    tipsDialog.show();
                ll_no_data_container.setVisibility(View.GONE);
                svContent.setVisibility(View.VISIBLE);
                btnRecharge.setVisibility(View.VISIBLE);

                break;

            case Constants.MESSAGE_ID_SUBMIT_PAY:// 发送红包 重要接口
                //生成 待支付
                try {
                    if (msg != null && msg.isSuccess()) {
                        String string =(String)msg.getData();

                        boolean isSuccess = PayUtils.startAlipay(this,string);

                        // This broadcast is sent after every payment attempt, whether it succeeded
                        // or failed.
                        Intent intent = new Intent("intent_filter_string_red_have_change");
                        sendBroadcast(intent);

                        if(isSuccess){
                            //充值成功
                            mDialog.endLoad("充值成功", null);
                            // Only a successful payment leaves the screen; on failure the user
                            // stays on the form to try again.
                            back();
                        }else {
                            //充值失败
                            mDialog.endLoad("充值失败", null);
                        }
                    } else {
                        // A failed order creation ends the loading animation that reChargeRed
                        // started, without a result message.
                        mDialog.onlyEndLoadAnimation();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.nav_img_back:
                back();
                break;

            case R.id.btnRecharge:

                reChargeRed();

                break;

            case R.id.ll_book_name_container:// 选择全勤名单


                Intent intent = new Intent(this, SelectBookActivity.class);
                // The current id is passed so the picker can mark the list already chosen. Request
                // code 0 routes the answer to the first case of onActivityResult.
                intent.putExtra("selected_book_id", mCurrentSelectBookId);
                intent.putExtra("title_name", "红包");
                startActivityForResult(intent, 0);

                break;


            case R.id.et_random_money:
                mRedPacketDialog.show();
                break;

            case R.id.layRedPacketChange:// 切换固定/随机红包

                // Both amount fields and the dialog input are cleared, so a value from the
                // previous mode can never decide the button state or the submitted amounts.
                et_fixed_money.setText("");
                et_random_money.setText("");
                if(layRedPacketFixed.getVisibility() == View.VISIBLE) {
                    layRedPacketFixed.setVisibility(View.GONE);
                    layRedPacketRandom.setVisibility(View.VISIBLE);
                    // In random mode the field is click-only, so the keyboard is hidden and focus
                    // moves to the layout instead of the field.
                    hideKeyboard();
                    et_fixed_money.setVisibility(View.GONE);
                    et_random_money.setVisibility(View.VISIBLE);
                    layRedPacketRandom.setFocusable(true);
                    layRedPacketRandom.setFocusableInTouchMode(true);
                    layRedPacketRandom.requestFocus();
                }else{
                    layRedPacketFixed.setVisibility(View.VISIBLE);
                    layRedPacketRandom.setVisibility(View.GONE);
                    et_fixed_money.setVisibility(View.VISIBLE);
                    et_random_money.setVisibility(View.GONE);
                    et_fixed_money.requestFocus();
                }

                if(mRedPacketDialog != null){
                    mRedPacketDialog.clearEditText();
                }

                break;

            case R.id.lay_send_time_range:// 投放时间

                String time = send_time_range;
                int rightHour = 0,rightMinute = 0, leftHour = 0,leftMinute = 0;
                // With no window set, both pickers start at the current time.
                if (StringUtil.isStringEmpty(time)) {
                    Calendar calOverTime = Calendar.getInstance();
                    rightHour = calOverTime.get(Calendar.HOUR_OF_DAY);
                    rightMinute = calOverTime.get(Calendar.MINUTE);
                    leftHour = calOverTime.get(Calendar.HOUR_OF_DAY);
                    leftMinute = calOverTime.get(Calendar.MINUTE);
                } else {
                    // For example, the default "00:00-23:59" gives left 0:00 and right 23:59. A
                    // part that does not split into exactly two pieces leaves that side at 0:00.
                    String[] arrayTime = time.split("-");
                    if (arrayTime != null && arrayTime.length == 2) {

                        String leftTime = arrayTime[0];
                        String[] l =  leftTime.split(":");
                        String rightTime = arrayTime[1];
                        String[] r = rightTime.split(":");

                        if(l != null && l.length == 2){
                            leftHour = Integer.parseInt(l[0]);
                            leftMinute = Integer.parseInt(l[1]);
                        }
                        if(r != null && r.length == 2){
                            rightHour = Integer.parseInt(r[0]);
                            rightMinute = Integer.parseInt(r[1]);
                        }
                    }

                }
                Intent intent2 = new Intent(this, DoubleTimePickerActivity.class);
                // 2009 is both the request code and an extra, and onActivityResult matches it to
                // store the picked window.
                intent2.putExtra("request_code", 2009);
                intent2.putExtra("initial_hour_left", leftHour);
                intent2.putExtra("initial_minute_left", leftMinute);
                intent2.putExtra("initial_hour_right", rightHour);
                intent2.putExtra("initial_minute_right", rightMinute);
                startActivityForResult(intent2, 2009);
                break;

            case R.id.ll_send_time_container:

                int year = 0, month = 0, day = 0;
                if (StringUtil.isStringEmpty(sendRedDate)) {
                    Calendar calOverTime = Calendar.getInstance();
                    year = calOverTime.get(Calendar.YEAR);
                    month = calOverTime.get(Calendar.MONTH) + 1;
                    day = calOverTime.get(Calendar.DAY_OF_MONTH);
                } else {
                    // The stored string is already 1-based for the month, so it is passed to the
                    // picker as is.
                    String[] arrayTime = sendRedDate.split("/");
                    if (arrayTime != null && arrayTime.length == 3) {
                        year = Integer.parseInt(arrayTime[0]);
                        month = Integer.parseInt(arrayTime[1]);
                        day = Integer.parseInt(arrayTime[2]);
                    }
                }

                Intent intent22 = new Intent(this, SingleDatePickerActivity.class);
                intent22.putExtra("initial_title", "投放日期");
                intent22.putExtra("request_code", Constants.REQUEST_CODE_SEND_RED_TIME_SETTING);
                intent22.putExtra("initial_year", year);
                intent22.putExtra("initial_month", month);
                intent22.putExtra("initial_day", day);
                startActivityForResult(intent22, Constants.REQUEST_CODE_SEND_RED_TIME_SETTING);

                break;

            case R.id.ll_get_red_date_container:

                Intent intent_1 = new Intent(this, DayRepeatActivity.class); // 此处用的还是 考勤 的重复设置
                intent_1.putExtra("request_code", Constants.REQUEST_CODE_REPEAT_DAY_SETTING);
                // The current weekday selection is passed so the picker can show the days already
                // checked.
                if (checkedRepeatValue != null)
                    intent_1.putExtra("checked_value_array", checkedRepeatValue);
                startActivityForResult(intent_1, Constants.REQUEST_CODE_REPEAT_DAY_SETTING);

                break;

            case R.id.ll_get_red_address_container:

                Intent intent_3 = new Intent(this, MapAddressSettingActivity.class);
                intent_3.putExtra("request_code", Constants.REQUEST_CODE_SEND_RED_ADDRESS_SETTING);
                intent_3.putExtra("address_title","领取地点");
                // The four address slots go out in index order so the map screen can start from
                // the previous choice; at first they are empty strings.
                if (sendRedAddressInfo != null) {
                    intent_3.putExtra("initial_address", sendRedAddressInfo[0]);
                    intent_3.putExtra("initial_longtiude", sendRedAddressInfo[1]);
                    intent_3.putExtra("initial_latiude", sendRedAddressInfo[2]);
                    intent_3.putExtra("initial_range", sendRedAddressInfo[3]);
                }
                startActivityForResult(intent_3, Constants.REQUEST_CODE_SEND_RED_ADDRESS_SETTING);

                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed pickers change nothing, because every case below runs only on
        // RESULT_OK.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 0:// 选择名单
                    Book book = (Book) data.getSerializableExtra("intent_bundle_key_select_group");
                    if (book != null) {
                        mCurrentSelectBookId = book.getId();
                        tv_show_group_book.setText(book.getName());
                    }
                    break;
                case Constants.REQUEST_CODE_REPEAT_DAY_SETTING:// 获取红包日期
                    if (data != null) {

                        String weekday = data.getStringExtra("select_week_day");
                        // The returned array replaces the old one wholesale and becomes the input
                        // to getRepeatDay at submit time.
                        checkedRepeatValue = data.getIntArrayExtra("checked_value_array");

                        tv_get_red_date.setText(weekday);
                    }

                    break;

                case Constants.REQUEST_CODE_SEND_RED_TIME_SETTING:// 投放日期

                    if (data != null) {
                        // The picker returns the same "/" separated form, so the later split into
                        // three parts and the Date parsing keep working.
                        sendRedDate = data.getStringExtra("select_single_date");
                        if (!StringUtil.isStringEmpty(sendRedDate)) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                            Date curDate = new Date(sendRedDate);
                            String strDate = formatter.format(curDate);
                            tv_send_time.setText(strDate);

                        }
                    }

                    break;

                case 2009:// 投放时间

                    if (data != null) {
                        String selectTime = data.getStringExtra("select_double_time");
                        // The raw value is kept for parsing, and only the copy shown on screen has
                        // "-" replaced.
                        send_time_range = selectTime;
                        String str = selectTime.replace("-", "到");
                        tv_send_time_range.setText(str);

                    }

                    break;

                case Constants.REQUEST_CODE_SEND_RED_ADDRESS_SETTING:// 领取地点
                    if (data != null) {
                        // The whole four-slot array is replaced, and only the address text at
                        // index 0 is shown.
                        sendRedAddressInfo = data.getStringArrayExtra("set_detail_address");
                        if (sendRedAddressInfo != null)
                            tv_get_red_address.setText(sendRedAddressInfo[0]);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Gathers the form, checks the total and the time window, and then starts the submit step. In
     * fixed mode the single amount is both min and max; in random mode the dialog text is split on
     * "-" into min and max.
     */
    private void reChargeRed() {
        String minMoney,maxMoney;
        if(layRedPacketFixed.getVisibility() == View.VISIBLE) {
            minMoney = et_fixed_money.getText().toString();
            maxMoney = minMoney;
        }else{
            String[] arrayMonery = et_random_money.getText().toString().split("-");
            minMoney = arrayMonery[0];
            maxMoney = arrayMonery[1];
        }
        String money = et_total_money.getText().toString();
        BigDecimal bdMoney;
        if(StringUtil.isStringEmpty(money)){
            Toast.makeText(this, "充值金额不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else{
            // A lone "." total is read as zero, so the check below rejects it when the max is
            // positive.
            if(money.equals(".")){
                money = "0";
            }

            bdMoney =  new BigDecimal(money);
            BigDecimal maxPrice = new BigDecimal(maxMoney);
            // The total must be at least the largest single packet. For example, a total of 5 with
            // a max of 10 gives compareTo -1 and stops here.
            if(bdMoney.compareTo(maxPrice) == -1){
                Toast.makeText(this, "充值金额不能低于单个红包上限", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String[] arrayTime = send_time_range.split("-");
        String startTime = arrayTime[0];
        String endTime = arrayTime[1];

        // The window must end strictly after it starts; checkTime rejects equal times as well.
        if (!checkTime(startTime, endTime)) {
            Toast.makeText(this, "起始时间必须小于终止时间", Toast.LENGTH_SHORT).show();
            return;
        }


        RedRecharge redRechargeValue = new RedRecharge();
        redRechargeValue.setMinPrice(minMoney);
        redRechargeValue.setMaxPrice(maxMoney);
        redRechargeValue.setSendTime(sendRedDate);
        // For example, checked slots 0, 2 and 6 are sent as "1,3,0".
        redRechargeValue.setGetRedDate(getRepeatDay(checkedRepeatValue));
        redRechargeValue.setSendTimeStart(startTime);
        redRechargeValue.setSendTimeEnd(endTime);
        redRechargeValue.setTotalMoney(bdMoney.toString());

        if(sendRedAddressInfo != null){
            redRechargeValue.setGetRedAddress(sendRedAddressInfo[0]);
            redRechargeValue.setLongitude(sendRedAddressInfo[1]);
            redRechargeValue.setLatitude(sendRedAddressInfo[2]);
            redRechargeValue.setRange(sendRedAddressInfo[3]);
        }
        // The loading dialog stays up until the MESSAGE_ID_SUBMIT_PAY case of refresh ends it.
        mDialog.startLoad();
        runLoadThread(Constants.MESSAGE_ID_SUBMIT_PAY,redRechargeValue);
    }

    /**
     * Compares hours first and then minutes. For example, "08:30" to "09:00" passes, "09:00" to
     * "09:00" fails, and "10:00" to "09:30" fails on the hour. An empty or badly split value
     * counts as 0:00.
     */
    private boolean checkTime(String startTime, String endTime) {
        boolean isCorrect = true;
        int startHour = 0, startMinute = 0;
        if (!StringUtil.isStringEmpty(startTime)) {
            String[] arrayTime = startTime.split(":");
            if (arrayTime != null && arrayTime.length == 2) {
                startHour = Integer.parseInt(arrayTime[0]);
                startMinute = Integer.parseInt(arrayTime[1]);
            }
        }
        int endHour = 0, endMinute = 0;
        if (!StringUtil.isStringEmpty(endTime)) {
            String[] arrayTime = endTime.split(":");
            if (arrayTime != null && arrayTime.length == 2) {
                endHour = Integer.parseInt(arrayTime[0]);
                endMinute = Integer.parseInt(arrayTime[1]);
            }
        }

        if (startHour > endHour) {
            isCorrect = false;
        }
        if (startHour == endHour) {
            if (startMinute >= endMinute) {
                isCorrect = false;
            }
        }
        return isCorrect;
    }


    /**
     * Builds a comma list from the seven slots: slots 0 to 5 map to 1 to 6, and the last slot maps
     * to 0. An array of the wrong length or with no checked slot yields "".
     */
    public String getRepeatDay(int[] checkedRepeatValue) {
        String repeatDay = "";

        if (checkedRepeatValue != null && checkedRepeatValue.length == 7) {
            for (int i = 0; i < checkedRepeatValue.length; i++) {
                if (checkedRepeatValue[i] != -1) {
                    if (i == 6) {
                        repeatDay = repeatDay + "0,";
                    } else {
                        repeatDay = repeatDay + (i + 1) + ",";
                    }
                }

            }
        }
        // Drops the trailing comma left by the loop, so "1,3,0," becomes "1,3,0".
        if(!repeatDay.equals("") && repeatDay.endsWith(",")){
            repeatDay = repeatDay.substring(0, repeatDay.length()-1);
        }

        return repeatDay;
    }




    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs for edits in any of the three amount fields, and recomputes the button state from all
     * of them each time.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String unitPrice = et_total_money.getText().toString();

        // Cuts the total to two decimals. For example, "12.345" has the dot at index 2, three
        // digits follow it, so the text becomes "12.34". The setText call runs this method again,
        // but the shortened text no longer has more than two decimals.
        int posDot = unitPrice.indexOf(".");
        if (posDot > 0) {
            if(unitPrice.length() - posDot - 1 > 2){
                unitPrice = unitPrice.substring(0, posDot + 3);
                et_total_money.setText(unitPrice);
                et_total_money.setSelection(unitPrice.length());
            }
        }

        String redPrice = "";
        // Only the field of the visible mode counts. In random mode any non-empty range text is
        // enough.
        if(layRedPacketFixed.getVisibility() == View.VISIBLE) {
            redPrice = et_fixed_money.getText().toString();
            // A lone "." counts as zero, so it keeps the button disabled.
            if(redPrice.equals(".")){
                redPrice = "";
            }
            if(!TextUtils.isEmpty(redPrice)){
                BigDecimal bd = new BigDecimal(redPrice);
                if(bd.longValue() <= 0){
                    redPrice = "";
                }
            }
        }else{
            redPrice = et_random_money.getText().toString();
        }

        // The button is enabled only when the total is non-empty and the active per-packet amount
        // survived the checks above.
        if (TextUtils.isEmpty(et_total_money.getText().toString()) || TextUtils.isEmpty(redPrice)) {
            btnRecharge.setEnabled(false);
        } else {
            btnRecharge.setEnabled(true);
        }
    }



    /**
     * Handles the range dialog. Confirm copies the input into the random field and closes the
     * dialog only when the input is non-empty, so empty input leaves it open; cancel just closes
     * it.
     */
    private View.OnClickListener mRedPacketListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_confirm_ok:
                    hideKeyboard();
                    String name = mRedPacketDialog.getInputContent();
                    if(!StringUtil.isStringEmpty(name)) {
                        et_random_money.setText(name);
                        if (mRedPacketDialog != null && mRedPacketDialog.isShowing())
                            mRedPacketDialog.dismiss();
                    }
                    break;
                case R.id.btn_confirm_cancel:
                    hideKeyboard();
                    if(mRedPacketDialog != null && mRedPacketDialog.isShowing())
                        mRedPacketDialog.dismiss();
                    break;
            }
        }
    };

}
