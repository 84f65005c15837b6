/*
 * Edits one line of shift text, tied to the index of the entry it came from. Cancel and OK both go
 * to the caller's listener, which reads getShiftInfo() and getShiftIndex(). setShiftInfo stores
 * the text and the index together. Before onCreate the text waits for onCreate to fill the field,
 * and after it the text goes straight into the field. Typing keeps mShiftInfo current. show()
 * raises the soft keyboard after a delay, and dismiss() hides it first.
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.DensityUtil;

/**
 * 编辑 Shift 信息Dialog
 */
public class EditShiftDialog extends Dialog {
	/**
	 * 需要改变的信息索引
	 */
	private int mShiftIndex;
	
	private EditText et_shift_name = null;
	private Button btn_confirm = null;
	private View.OnClickListener mListener = null;
	
	/**
	 * Mirrors the field's text at all times and is what getShiftInfo returns.
	 */
	private String mShiftInfo = "";

	public EditShiftDialog(Context context, int theme,View.OnClickListener listener) {
		super(context, theme);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_edit_shift);
		et_shift_name = (EditText) findViewById(R.id.et_shift_name);
		et_shift_name.setText(mShiftInfo);
		// Puts the cursor after the last character of the preset text.
		et_shift_name.setSelection(mShiftInfo.length());
		et_shift_name.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps mShiftInfo equal to the field's text, including text set by setShiftInfo.
				mShiftInfo = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		btn_confirm = (Button) findViewById(R.id.btn_confirm_ok);
		// OK and Cancel share one listener, which tells them apart by view id. The dialog does not
		// close itself on either button.
		btn_confirm.setOnClickListener(mListener);
		Button btn_confirm_cancel = (Button) findViewById(R.id.btn_confirm_cancel);
		btn_confirm_cancel.setOnClickListener(mListener);

		WindowManager m_window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		m_window.getDefaultDisplay().getMetrics(dm);
		Window setWindow = getWindow();
		WindowManager.LayoutParams layoutParams = setWindow.getAttributes();
		// The width is the screen width minus 60 dp, and the background dims to 0.4. No y offset
		// is set, so the window keeps its default position.
		layoutParams.width = dm.widthPixels-DensityUtil.dip2px(getContext(), 60);
		layoutParams.dimAmount = (float) 0.4;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	public String getShiftInfo() {
		return mShiftInfo;
	}
	
	public int getShiftIndex(){
		return mShiftIndex;
	}

	/**
	 * The index is stored first, then the text, and the text is pushed into the field only once
	 * the field exists.
	 */
	public void setShiftInfo(String info,int index) {
		mShiftIndex = index;
		mShiftInfo = info;
		if (et_shift_name != null) {
			et_shift_name.setText(mShiftInfo);
			et_shift_name.setSelection(mShiftInfo.length());
		}
	}

	public void show() {
		super.show();
		// After 500 ms, focuses the field and toggles the soft keyboard. It needs onCreate to have
		// set et_shift_name, which super.show() does on the first show.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				et_shift_name.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et_shift_name
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * Before onCreate et_shift_name is not set and there is no keyboard to hide. The keyboard is
	 * hidden before the window goes away.
	 */
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (et_shift_name != null && imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(et_shift_name.getWindowToken(), 0);
		}
		super.dismiss();
	}
}
