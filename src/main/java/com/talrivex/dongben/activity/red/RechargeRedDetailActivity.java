/*
 * Shows one attendance-bonus red packet recharge record passed in by intent and lets the user
 * either pay for it or cancel its distribution, depending on its status. initData fills the views
 * from the RedRecharge extra and picks which action row is visible. onClick starts the chosen
 * action through runLoadThread, loadData makes the server or payment call for that message id, and
 * refresh turns the returned Msg into the loading dialog's final text. A successful cancel
 * broadcasts an action that RechargeRedListActivity listens for to reload its list.
 */
package com.talrivex.dongben.activity.red;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.alipay.PayUtils;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全勤奖红包充值详情
 *
 */
public class RechargeRedDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Record received from the list screen under the extra key "red_recharge_detail_info"; it
	 * stays null when the extra is absent, in which case initData fills no views and the recharge
	 * click does nothing.
	 */
	private RedRecharge mRedRechargeValue=null;
	/**
	 * Confirmation dialog for cancelling; it is given this activity as its click listener, so
	 * clicks on its btn_confirm_cancel and btn_confirm_ok buttons arrive in onClick below.
	 */
	private TextButtonDialog dialog=null;
	private TextView tv_red_price_range=null;
	private TextView tv_send_time=null;
	private TextView tv_bind_work_attend=null;
	private TextView tv_total_money=null;
	private TextView tv_balance_money=null;
	private LinearLayout ll_cancel_container=null;//全勤奖红包取消布局容器
	private LinearLayout ll_cnacel_send_red=null;//取消布局
	private LinearLayout ll_recharge_pay=null;//充值布局
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge_red_detail);
		TextView navLeft=(TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView title=(TextView) findViewById(R.id.nav_txt_title);
		title.setText("全勤奖红包");
		tv_red_price_range=(TextView) findViewById(R.id.tv_red_price_range);
		tv_send_time=(TextView) findViewById(R.id.tv_send_time);
		tv_bind_work_attend=(TextView) findViewById(R.id.tv_bind_work_attend);
		tv_total_money=(TextView) findViewById(R.id.tv_total_money);
		tv_balance_money=(TextView) findViewById(R.id.tv_balance_money);
		ll_cancel_container=(LinearLayout) findViewById(R.id.ll_cancel_container);
		ll_cnacel_send_red=(LinearLayout) findViewById(R.id.ll_cnacel_send_red);
		ll_cnacel_send_red.setOnClickListener(this);
		ll_recharge_pay=(LinearLayout) findViewById(R.id.ll_recharge_pay);
		ll_recharge_pay.setOnClickListener(this);
		dialog =new TextButtonDialog(this,R.style.progress_dialog,this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent!=null){
			mRedRechargeValue=(RedRecharge) intent.getSerializableExtra("red_recharge_detail_info");
		}
		if(mRedRechargeValue!=null){
			// The price range is shown as "￥ min~max元", built from the record's minimum and
			// maximum price.
			tv_red_price_range.setText("￥ "+mRedRechargeValue.getMinPrice()+"~"+mRedRechargeValue.getMaxPrice()+"元");
			// The send time is formatted only when present; otherwise tv_send_time keeps whatever
			// text the layout gives it.
			if(!StringUtil.isStringEmpty(mRedRechargeValue.getSendTime())){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
				Date curDate = new Date(mRedRechargeValue.getSendTime());
				String strDate = formatter.format(curDate);
				tv_send_time.setText(strDate);
			}
			tv_bind_work_attend.setText(mRedRechargeValue.isBindWorkAttend()?"已关联":"未关联");
			tv_total_money.setText(mRedRechargeValue.getTotalMoney());
			tv_balance_money.setText(mRedRechargeValue.getBalanceMoney());
			// Status decides the action row: "1" shows only the recharge row, "2" to "4" show only
			// the cancel row when balance remains, and any other status hides the whole container.
			String status=mRedRechargeValue.getStatus();
			if(status.equals("1")){
				ll_cnacel_send_red.setVisibility(View.GONE);
				ll_recharge_pay.setVisibility(View.VISIBLE);
				ll_cancel_container.setVisibility(View.VISIBLE);
			}else if(status.equals("2")||status.equals("3")||status.equals("4")){
				//余额为空或为零时不可取消
				if(mRedRechargeValue.getBalanceMoney().equals("")|| new BigDecimal(mRedRechargeValue.getBalanceMoney()).compareTo(new BigDecimal("0"))==0){
					// The comparison goes through BigDecimal, so scale is ignored: a balance of
					// "0.00" compares equal to "0" and hides the container, while "0.01" shows the
					// cancel row.
					ll_cancel_container.setVisibility(View.GONE);
				}else{
					ll_cnacel_send_red.setVisibility(View.VISIBLE);
					ll_recharge_pay.setVisibility(View.GONE);
					ll_cancel_container.setVisibility(View.VISIBLE);
				}
			}else{
				ll_cancel_container.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// This unfilled Msg is what refresh receives when no case matches or when the total money
		// is empty.
		Msg msg=new Msg();
		switch(messageId){
		case 999://取消本次派发
			Preferences pre=new Preferences(this);
			// Cancelling sends the saved login token and the record id, and the Msg returned by
			// RedPackageManager replaces the empty one.
			msg=RedPackageManager.hb_cancel(pre.getToken(),mRedRechargeValue.getId());
			break;
		case Constants.MESSAGE_ID_SUBMIT_PAY://红包充值
			if(!StringUtil.isStringEmpty(mRedRechargeValue.getTotalMoney())){
				// Payment order info is built from the record's order number and total money with
				// a fixed subject. The string returned by getPayResultInfo, which also receives
				// mHandler, becomes the Msg data for refresh.
				String info=PayUtils.getNewOrderInfo(mRedRechargeValue.getOrderNum(),mRedRechargeValue.getTotalMoney(), "全勤奖红包充值支付");
				String result=PayUtils.getPayResultInfo(this,mHandler,info);
				msg.setData(result);
				msg.setSuccess(true);
			}
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		// params is cast to Msg, matching what loadData returns for the same message id.
		Msg msg=(Msg) params;
		switch(messageId){
		case 999://取消本次派发
			if(msg!=null){
				// The server's message text closes the loading dialog whether or not the cancel
				// succeeded.
				mDialog.endLoad(msg.getMsg(),null);
				if(msg.isSuccess()){
					// On success the action rows are hidden so the record cannot be cancelled
					// again from this screen, and the broadcast makes the record list reload.
					ll_cancel_container.setVisibility(View.GONE);
					//发送广播取消刷新列表
					Intent intent = new Intent("intent_filter_string_after_cancel_send_red");
					sendBroadcast(intent);
				}
			}else{
				mDialog.onlyEndLoadAnimation();
			}
			break;
		case Constants.MESSAGE_ID_SUBMIT_PAY://红包充值
			try{
				String obj=(String)msg.getData();
				// startAlipay receives the string prepared in loadData, and its boolean picks the
				// success or failure text. Any exception only stops the loading animation and
				// shows no message.
				boolean flag=PayUtils.startAlipay(RechargeRedDetailActivity.this,obj);
				if(flag){
					mDialog.endLoad("充值成功",null);
				}else{
					mDialog.endLoad("充值失败",null);
				}
			}catch(Exception e){
				e.printStackTrace();
				mDialog.onlyEndLoadAnimation();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nav_img_back:
			back();
			break;
		case R.id.ll_cnacel_send_red:
			// No request is sent yet; the dialog first explains that the balance goes back to the
			// user's account, and btn_confirm_ok below starts the cancel.
			dialog.setDialogContent("红包余额将退回至您的账户，可在“我的红包”中提现");
			dialog.show();
			break;
		case R.id.ll_recharge_pay:
			if(mRedRechargeValue!=null){
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_SUBMIT_PAY,null);//红包充值支付
			}
			break;
		case R.id.btn_confirm_cancel:
			dialog.dismiss();
			break;
		case R.id.btn_confirm_ok:
			dialog.dismiss();
			mDialog.startLoad();
			// Message id 999 is the cancel request handled in loadData and refresh.
			runLoadThread(999,null);//取消本次派发订单
			break;
		}
	}

}
