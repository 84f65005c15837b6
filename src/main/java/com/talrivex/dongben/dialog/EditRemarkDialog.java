package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrivex.dongben.R;

/**
 * Edits a contact's remark. The confirm button (R.id.btn_confirm) goes to the caller's
 * listener, which reads getRemark and dismisses the dialog.
 */
public class EditRemarkDialog extends Dialog {

	private EditText et_remark = null;
	private View.OnClickListener mListener = null;
	private String mRemark = "";

	public EditRemarkDialog(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_remark);
		et_remark = (EditText) findViewById(R.id.et_remark);
		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(mListener);
		setRemark(mRemark);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public String getRemark() {
		return et_remark != null ? et_remark.getText().toString() : mRemark;
	}

	/**
	 * May be called before the dialog is first shown; the text is then applied in onCreate.
	 */
	public void setRemark(String remark) {
		mRemark = remark == null ? "" : remark;
		if (et_remark != null) {
			et_remark.setText(mRemark);
			et_remark.setSelection(mRemark.length());
		}
	}
}
