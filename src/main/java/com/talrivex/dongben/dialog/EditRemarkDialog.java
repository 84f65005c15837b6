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
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public String getRemark() {
		return et_remark.getText().toString();
	}

	/**
	 * Called after show(), once onCreate has found the field.
	 */
	public void setRemark(String remark) {
		et_remark.setText(remark);
		et_remark.setSelection(remark.length());
	}
}
