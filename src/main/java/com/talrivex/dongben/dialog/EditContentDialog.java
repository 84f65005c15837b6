/*
 * Edits one free-text value under a caller-given title, with Cancel and OK buttons that both go to
 * the caller's listener. The listener reads the result with getContent() and can use getData() to
 * find which item was being edited. mContent mirrors the field: a value set before onCreate is
 * held until onCreate puts it into the field, a value set later is written straight through, and
 * typing updates it. show() raises the soft keyboard after a delay, and dismiss() hides it first.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.DensityUtil;

public class EditContentDialog extends Dialog {
	
	private EditText et_content = null;
	private View.OnClickListener mListener = null;

	/**
	 * An object the caller attaches so that its listener can tell which item the content belongs
	 * to. The dialog never reads it.
	 */
	private Object mData = null;
	
	private String mContent = "";
	private String mTitle = "";

	/**
	 * The title is applied only in onCreate and has no setter, so it is fixed from construction.
	 */
	public EditContentDialog(Context context, int theme, View.OnClickListener listener,String title) {
		super(context, theme);
		mListener = listener;
		
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_edit_content);
		
		TextView edit_title = (TextView) this.findViewById(R.id.tv_title);
		edit_title.setText(mTitle);
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setText(mContent);
		// Puts the cursor after the last character of the preset text.
		et_content.setSelection(mContent.length());

		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps mContent equal to the field's text, including text set by setContent.
				mContent = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button btnConfirmCancel = (Button) this.findViewById(R.id.btn_confirm_cancel);
		Button btnConfirmOk = (Button) this.findViewById(R.id.btn_confirm_ok);

		// Both buttons share one listener, which tells them apart by view id. The dialog does not
		// close itself on either button.
		btnConfirmCancel.setOnClickListener(mListener);
		btnConfirmOk.setOnClickListener(mListener);

		WindowManager mMindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mMindowManager.getDefaultDisplay().getMetrics(dm);
		// The width is the screen width minus 60 dp. The y offset raises the dialog by a tenth of
		// the screen height, so 1920 px gives -192.
		getWindow().getAttributes().width = dm.widthPixels- DensityUtil.dip2px(getContext(), 60);
		getWindow().getAttributes().dimAmount = (float) 0.3;
		getWindow().getAttributes().y = -dm.heightPixels * 1 / 10;

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
		if (et_content != null) {
			et_content.setText(mContent);
			et_content.setSelection(mContent.length());
		}
	}
	
	public void setData(Object data) {
		mData = data;
	}

	public Object getData() {
		return mData;
	}

	public void show() {
		super.show();
		// Runs 500 ms after show() and relies on et_content being set. super.show() runs onCreate
		// on the first show, which sets it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				et_content.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * Before onCreate et_content is not set and there is no keyboard to hide. The keyboard is
	 * hidden before the window goes away.
	 */
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (et_content != null && imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
		}
		super.dismiss();
	}

}
