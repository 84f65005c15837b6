/*
 * Edits a book name in a single text field, with Cancel and OK buttons that both go to the
 * caller's listener. That listener reads the result through getBookName() and getIndex().
 * mBookName always mirrors the field: a name set before onCreate is held until onCreate puts it
 * into the field, a name set later is written straight through, and typing updates it through the
 * TextWatcher. show() raises the soft keyboard after a delay, and dismiss() hides it before the
 * window closes.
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

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.DensityUtil;

/**
 * 编辑 Book 名称的Dialog
 */
public class EditBookDialog extends Dialog {

	private EditText et_book_name = null;
	private View.OnClickListener mListener = null;

	/**
	 * A value the caller stores with setIndex and reads back with getIndex. The dialog itself
	 * never uses it.
	 */
	private int mBookIndex = 0;

	private String mBookName = "";

	public EditBookDialog(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_edit_book);
		et_book_name = (EditText) findViewById(R.id.et_book_name);
		et_book_name.setText(mBookName);
		// Puts the cursor after the last character of the preset name.
		et_book_name.setSelection(mBookName.length());

		et_book_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps mBookName equal to the field's text, including text set by setBookName.
				mBookName = s.toString();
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

		WindowManager m_window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		m_window.getDefaultDisplay().getMetrics(dm);
		// The width is the screen width minus 60 dp. The y offset raises the dialog by a tenth of
		// the screen height, so 1920 px gives -192.
		getWindow().getAttributes().width = dm.widthPixels- DensityUtil.dip2px(getContext(), 60);
		getWindow().getAttributes().dimAmount = (float) 0.3;
		getWindow().getAttributes().y = -dm.heightPixels * 1 / 10;

		// Back and a touch outside the dialog both close it, through the dismiss() below.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	public String getBookName() {
		return mBookName;
	}

	public void setBookName(String name) {
		mBookName = name;
		if (et_book_name != null) {
			et_book_name.setText(mBookName);
			et_book_name.setSelection(mBookName.length());
		}
	}

	public void setIndex(int mSelectedIndex) {
		mBookIndex = mSelectedIndex;
	}

	public int getIndex() {
		return mBookIndex;
	}

	public void show() {
		super.show();
		// After 500 ms, if the dialog is still showing, focuses the field and toggles the soft
		// keyboard. A dialog closed within that time is left alone.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!EditBookDialog.this.isShowing()) {
					return;
				}
				et_book_name.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et_book_name
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * Before onCreate et_book_name is not set and there is no keyboard to hide. The keyboard is
	 * hidden before the window goes away.
	 */
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (et_book_name != null && imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(et_book_name.getWindowToken(), 0);
		}
		super.dismiss();
	}

}
