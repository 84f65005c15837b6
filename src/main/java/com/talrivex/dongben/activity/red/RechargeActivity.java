/*
 * Recharges an existing red-packet record passed in the intent. A text watcher enables the button
 * and keeps at most two decimal places in the amount. A click checks the amount, writes it onto
 * the record, starts the loading dialog and runs a background load. That load builds an order from
 * the record, starts an Alipay payment and, when it succeeds, sends a broadcast so other screens
 * can refresh. refresh then shows the outcome and leaves the screen on success. The record is
 * written on the UI thread before the load starts and read on the load thread afterwards.
 */
package com.talrivex.dongben.activity.red;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.alipay.PayUtils;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.util.StringUtil;

import java.math.BigDecimal;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, TextWatcher
{
    private Button btnRecharge;
    private EditText et_recharge_money;

    /**
     * Set only from the intent; when it is null, a valid amount starts no payment.
     */
    private RedRecharge mRedRechargeValue = null;//充值项

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_recharge);

        TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
        navLeft.setOnClickListener(this);

        TextView header_txt_title = (TextView) findViewById(R.id.nav_txt_title);
        header_txt_title.setText("继续充值");

        et_recharge_money = (EditText) findViewById(R.id.et_recharge_money);
        et_recharge_money.addTextChangedListener(this);

        btnRecharge = (Button) findViewById(R.id.btnRecharge);
        btnRecharge.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
        Intent intent = this.getIntent();
        if (null != intent)
        {
            mRedRechargeValue = (RedRecharge) intent.getSerializableExtra("red_recharge_detail_info");
        }
    }

    @Override
    protected Object loadData(int id, Object param)
    {
        Msg msg = new Msg();
        switch (id)
        {
            case Constants.MESSAGE_ID_SUBMIT_PAY:
                // 生成新的订单
                try
                {
                    // With an empty total, setSuccess is never called and the Msg is returned as
                    // created.
                    if(!StringUtil.isStringEmpty(mRedRechargeValue.getTotalMoney()))
                    {
                        // Keeps the record's existing order number but uses the amount typed in
                        // onClick.
                        String newOrderInfo = PayUtils.getNewOrderInfo(mRedRechargeValue.getOrderNum(), mRedRechargeValue.getTotalMoney(), "全勤奖红包充值支付");
                        String payResultInfo = PayUtils.getPayResultInfo(RechargeActivity.this, mHandler, newOrderInfo);
                        if(!TextUtils.isEmpty(payResultInfo))
                        {
                            // A true return counts as a paid order; only then is the success
                            // broadcast sent.
                            boolean startAlipay = PayUtils.startAlipay(RechargeActivity.this, payResultInfo);
                            if(startAlipay)
                            {
                                //支付成功
                                msg.setSuccess(true);
                                //通知外层界面刷新
                                Intent intent = new Intent("intent_filter_string_success_recharge_red");
                                sendBroadcast(intent);
                                // Holds the load thread for 500 ms after the broadcast, so refresh
                                // runs no sooner than that.
                                Thread.sleep(500);
                            }else
                            {
                                //支付失败
                                msg.setSuccess(false);
                            }
                        }else
                        {
                            //支付失败
                            msg.setSuccess(false);
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int id, Object param)
    {
        Msg msg = (Msg) param;
        switch (id)
        {
            case Constants.MESSAGE_ID_SUBMIT_PAY:
                if (msg != null)
                {
                    if (msg.isSuccess())
                    {
                        //充值成功
                        mDialog.endLoad("充值成功", null);
                        // The success message is shown first, and only then does the screen close.
                        back();
                    }
                    else
                    {
                        mDialog.endLoad("充值失败", null);
                    }
                }
                else
                {
                    // With no Msg, the animation stops and no result text is shown.
                    mDialog.onlyEndLoadAnimation();
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.nav_img_back:
                back();
                break;
            case R.id.btnRecharge:
                String money = et_recharge_money.getText().toString();
                if (StringUtil.isStringEmpty(money))
                {
                    Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    BigDecimal bdMoney = new BigDecimal(money);
                    // Amounts that are zero or below, such as "0.00", are rejected. The stored
                    // value is the typed string, not the BigDecimal.
                    if (bdMoney.floatValue() <= 0)
                    {
                        Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if (mRedRechargeValue != null)
                        {
                            // Overwrites the record's total, so loadData pays the new amount under
                            // the same order number.
                            mRedRechargeValue.setTotalMoney(money);
                            mDialog.setShowMessage("正在提交...");
                            mDialog.startLoad();
                            runLoadThread(Constants.MESSAGE_ID_SUBMIT_PAY, null);
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String money = et_recharge_money.getText().toString();
        // Any non-empty text except a lone "." enables the button.
        if (!TextUtils.isEmpty(money) && !money.equals("."))
        {
            btnRecharge.setEnabled(true);
            // 判断小数点后2位的数字的方法
            if (money.contains("."))
            {
                // The number of digits after the point is length - 1 - indexOf("."). For "12.345"
                // that is 6 - 1 - 2 = 3, which is over 2, so the text is cut to indexOf + 3 = 5
                // characters, giving "12.34".
                if (s.length() - 1 - s.toString().indexOf(".") > 2)
                {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    // setText runs this watcher again; the second pass finds two decimals and
                    // stops. setSelection puts the cursor back at the end.
                    et_recharge_money.setText(s);
                    et_recharge_money.setSelection(s.length());
                }
            }
        }
        else
        {
            btnRecharge.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
