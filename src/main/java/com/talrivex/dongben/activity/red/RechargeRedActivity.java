/*
 * Lets the user enter a top-up amount for the red envelope described by the RedRecharge in the
 * intent, creates that envelope on the server and pays for it through Alipay. onTextChanged
 * enables the next button, and onClick checks the amount against the per-envelope maximum and
 * starts the load. loadData calls hb_create and then PayUtils to build the payment string, and
 * refresh passes it to Alipay and ends the loading dialog with the outcome.
 */
package com.talrivex.dongben.activity.red;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.alipay.PayUtils;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.math.BigDecimal;

public class RechargeRedActivity extends BaseActivity implements View.OnClickListener,TextWatcher{

	// red_recharge_info_value
	private RedRecharge mRedRechargeValue = null;
	
	private EditText et_money = null;
	private Button btn_withdrawal_next = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge_red);

		// 初始化Title
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		
		((TextView) findViewById(R.id.nav_txt_title)).setText("充值");
		
		et_money = (EditText) findViewById(R.id.et_money);
		et_money.addTextChangedListener(this);
		
		btn_withdrawal_next = (Button) findViewById(R.id.btn_withdrawal_next);
		btn_withdrawal_next.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mRedRechargeValue = (RedRecharge) intent.getSerializableExtra("red_recharge_info_value");
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch(messageId){
		case Constants.MESSAGE_ID_SUBMIT_PAY:{
			
			Preferences pre = new Preferences(this);
			// The amount is written into mRedRechargeValue as the total before hb_create, so the
			// same object carries the entered value to the server.
			if(params != null && params instanceof BigDecimal){
				BigDecimal bdMoney = (BigDecimal) params;
				mRedRechargeValue.setTotalMoney(bdMoney.toString());
				msg = RedPackageManager.hb_create(pre.getToken(), pre.getBookId(), mRedRechargeValue);
				
				// Payment info is built only when creation succeeded with a non-empty result; that
				// result and the amount go to PayUtils, and the returned string is stored as msg
				// data for refresh.
				if(msg != null && msg.isSuccess() && !StringUtil.isStringEmpty(msg.getResult())){
					String info = PayUtils.getNewOrderInfo(msg.getResult(),bdMoney.toString(),"全勤奖红包充值支付");
					String result = PayUtils.getPayResultInfo(RechargeRedActivity.this, mHandler, info);
					msg.setData(result);
				}
			}
			break;
		}
	}
		return msg;
	}
	
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch(messageId){
			case Constants.MESSAGE_ID_SUBMIT_PAY:{
				try{
					// A failed creation only stops the loading animation and shows no message.
					if(msg != null && msg.isSuccess()){
						String string = (String) msg.getData();
						 //支付宝调用
						boolean isSuccess = PayUtils.startAlipay(this, string);
						if(isSuccess){
							mDialog.endLoad("充值成功", null);
						}else{
							mDialog.endLoad("充值失败", null);
						}
					}else{
						mDialog.onlyEndLoadAnimation();
					}
				}catch (Exception e) {
					e.printStackTrace();
					mDialog.endLoad("充值失败", null);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.nav_img_back:{
				back();
				break;
			}
			case R.id.btn_withdrawal_next:{
				String money = et_money.getText().toString();
				if(!StringUtil.isStringEmpty(money) && mRedRechargeValue != null){
					BigDecimal bdMoney = new BigDecimal(money);
					BigDecimal maxPrice = new BigDecimal(mRedRechargeValue.getMaxPrice());
					
					// Rejects amounts below the envelope's maximum price: with a maximum of 10, an
					// entry of 5 is refused and 10 is accepted.
					if(bdMoney.compareTo(maxPrice) == -1){
						Toast.makeText(RechargeRedActivity.this, "充值金额不能低于单个红包上限", Toast.LENGTH_SHORT).show();
						return;
					}
					mDialog.startLoad();
					runLoadThread(Constants.MESSAGE_ID_SUBMIT_PAY, bdMoney);
				}else{
					Toast.makeText(RechargeRedActivity.this, "金额不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the button disabled for empty text and for a lone ".", which new BigDecimal in
		// onClick could not parse.
		String money = et_money.getText().toString();
		if(!money.equals("") && !money.equals(".")){
			btn_withdrawal_next.setEnabled(true);
		}else{
			btn_withdrawal_next.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
}
