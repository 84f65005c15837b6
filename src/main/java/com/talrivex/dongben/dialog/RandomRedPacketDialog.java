/*
 * Asks for a minimum and maximum amount and sends both buttons' clicks to the caller's listener,
 * which is expected to call getInputContent when confirming. show focuses the minimum field and
 * toggles the soft keyboard after a short delay, while dismiss hides the keyboard before closing.
 * clearEditText resets both fields so the dialog can be reused.
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.DensityUtil;

import java.math.BigDecimal;

public class RandomRedPacketDialog extends Dialog {

	private EditText et_money_min = null;
	private EditText et_money_max = null;
	
	private View.OnClickListener mListener = null;
	
	public RandomRedPacketDialog(Context context, int theme,
			View.OnClickListener listener) {
		super(context, theme);
		this.mListener = listener;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_random_red_packet);
        
        et_money_min = (EditText)findViewById(R.id.et_money_min);
        et_money_max = (EditText)findViewById(R.id.et_money_max);
        
        Button btnConfirmCancel = (Button) findViewById(R.id.btn_confirm_cancel);
        Button btnConfirmOk = (Button) findViewById(R.id.btn_confirm_ok);
        
        btnConfirmCancel.setOnClickListener(mListener);
        btnConfirmOk.setOnClickListener(mListener);
        
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        getWindow().getAttributes().width = dm.widthPixels - DensityUtil.dip2px(getContext(), 60);
        getWindow().getAttributes().dimAmount = 0.3f;
        // Offsets the window by a negative tenth of the screen height; for example, a 1920 px-tall
        // screen gives y = -192.
        getWindow().getAttributes().y = -dm.heightPixels*1/10;//位置
        
        setCancelable(true);
        setCanceledOnTouchOutside(true);
	}
	
	
	/**
	 * 获取输入的金额范围，格式为 "最小值-最大值"
	 * 其中：最小值<最大值&最小值>0&最大值>0
	 * @return				输入不合法时返回""
	 */
	public String getInputContent(){
		String minMoneryStr = et_money_min.getText().toString();
		String maxMoneryStr = et_money_max.getText().toString();
		String retStr = "";
		// The checks run in order, and the first failure shows its toast and returns "": empty
		// minimum, empty maximum, then the numeric checks.
		if(TextUtils.isEmpty(minMoneryStr)){
			retStr = "";
			Toast.makeText(getContext(), "请输入最小金额", Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(maxMoneryStr)){
			retStr = "";
			Toast.makeText(getContext(), "请输入最大金额", Toast.LENGTH_SHORT).show();
		}
		else{
			// If parsing throws, one or both values stay at 0 and are then rejected by the checks
			// below.
			long minMonery = 0;
			long maxMonery = 0;
			
			try{
				BigDecimal bd = new BigDecimal(minMoneryStr);/*避免数值超出范围导致崩溃*/
				// longValue drops the fraction, so "3.9" becomes 3 and "0.5" becomes 0, which is
				// then rejected as not positive.
				minMonery = bd.longValue();
				BigDecimal bd2 = new BigDecimal(maxMoneryStr);/*避免数值超出范围导致崩溃*/
				maxMonery = bd2.longValue();
			}
			catch(Exception e){
				
			}
			
			if(minMonery <= 0){
				retStr = "";
				Toast.makeText(getContext(), "请输入正确的最小金额", Toast.LENGTH_SHORT).show();
			}
			else if(maxMonery <= 0){
				retStr = "";
				Toast.makeText(getContext(), "请输入正确的最大金额", Toast.LENGTH_SHORT).show();
			}
			else if(maxMonery <= minMonery){
				retStr = "";
				Toast.makeText(getContext(), "最大金额必须大于最小金额", Toast.LENGTH_SHORT).show();
			}
			else{
				
				// For example, inputs "10" and "50" give "10-50", using the truncated long values
				// rather than the raw text.
				retStr = "" + minMonery + "-" + maxMonery;
			}
		}
		
		return retStr;
	}
	
	@Override
	public void show() {
		super.show();
		//延迟获取焦点并弹出软键盘
		Handler handler = new Handler();
		// The Handler posts to the looper of the thread calling show, and the 500 ms delay runs
		// the focus request after the dialog is on screen.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//获取焦点
				et_money_min.requestFocus();
				//切换软键盘显示
				InputMethodManager inputMM = (InputMethodManager) et_money_min.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's state instead of forcing it open, so the
				// result depends on whether it was already showing.
				inputMM.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	
	@Override
	public void dismiss() {
		/**解除软键盘*/
		InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE));
		// Before onCreate the field is null and no keyboard is hidden, but super.dismiss still
		// runs.
		if (et_money_min != null && imm != null && imm.isActive()) {
			//强制隐藏键盘
			imm.hideSoftInputFromWindow(et_money_min.getWindowToken(), 0);
		}
		super.dismiss();
	}
	
	public void clearEditText(){
		// Does nothing until onCreate has found both fields.
		if(et_money_min != null && et_money_max != null){
			et_money_min.setText("");
			et_money_max.setText("");
		}
	}
}
