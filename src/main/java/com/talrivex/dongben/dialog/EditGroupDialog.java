/*
 * Edits a group name, for either a new group or an existing one, with Cancel and OK buttons that
 * both go to the caller's listener. The caller sets the title, the mode and the index before
 * showing, then reads getGroupName(), getStartMode() and getIndex() in its listener. The name and
 * title fields mirror their views: values set before onCreate are held until onCreate applies
 * them, values set later are written straight through, and typing updates mGroupName. show()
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.DensityUtil;

/**
 * 编辑 分组Dialog
 */
public class EditGroupDialog extends Dialog {
	
	// 判断是新建分组 还是编辑分组
	public static final String ADD_GROUP = "add_group";
	/**
	 * Title texts for the two modes. The dialog never applies them itself, so callers pass one to
	 * setDialogTitle.
	 */
	public static final String ADD_GROUP_TEXT = "新建分组";
	public static final String EDIT_GROUP = "edit_group";
	public static final String EDIT_GROUP_TEXT = "编辑分组";
	
	private EditText mEtGroupname = null;
	private TextView mDialogTitle = null;
	private String mTitle = "";
	private View.OnClickListener mListener = null;
	
	/**
	 * Defaults to ADD_GROUP. It is only stored and returned, and never changes how the dialog
	 * behaves.
	 */
	private String mStartMode = ADD_GROUP;
	/**
	 * A value the caller stores with setIndex and reads back. The dialog never uses it.
	 */
	private int  mGroupIndex= 0;

	private String mGroupName = "";

	public EditGroupDialog(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_edit_group);
		mEtGroupname = (EditText) findViewById(R.id.et_group_name);
		mDialogTitle = (TextView) findViewById(R.id.edit_group_title);
		// A title given through setDialogTitle before onCreate is shown here. Later calls update
		// the view directly.
		mDialogTitle.setText(mTitle);
		mEtGroupname.setText(mGroupName);
		mEtGroupname.setSelection(mGroupName.length());

		mEtGroupname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Keeps mGroupName equal to the field's text, including text set by setGroupName.
				mGroupName = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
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

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String name) {
		mGroupName = name;
		if (mEtGroupname != null) {
			mEtGroupname.setText(mGroupName);
			mEtGroupname.setSelection(mGroupName.length());
		}
	}
	
	public void setDialogTitle(String title){
		mTitle = title;
		if ( mDialogTitle != null){
			mDialogTitle.setText(mTitle);
		}
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public EditText getMEtGroupname() {
		return mEtGroupname;
	}

	public void setStartMode(String mode) {
		mStartMode = mode;
	}
	
	public String getStartMode(){
		return mStartMode;
	}
	
	public void setIndex(int index){
		mGroupIndex = index;
	}
	
	public int getIndex(){
		return mGroupIndex;
	}

	public void show() {
		super.show();
		// After 500 ms, focuses the field and toggles the soft keyboard. It needs onCreate to have
		// set mEtGroupname, which super.show() does on the first show.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mEtGroupname.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mEtGroupname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * Before onCreate mEtGroupname is not set and there is no keyboard to hide. The keyboard is
	 * hidden before the window goes away.
	 */
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mEtGroupname != null && imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(mEtGroupname.getWindowToken(), 0);
		}
		super.dismiss();
	}

}
