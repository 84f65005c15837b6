/*
 * Search box that shows a speech logo while the trimmed input is empty and a clear icon otherwise,
 * forwarding every trimmed change to an optional listener. Clearing, by clearText or the delete
 * icon, goes through setText, so the same onTextChanged path restores the logo and reports an
 * empty string.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;

public class CustomSpeechSearchView extends RelativeLayout implements TextWatcher,View.OnClickListener{

	private EditText mEtSearch = null;
	private TextView mIvLogo = null;
	private ImageView mIvDelete = null;
	private ICustomSearchListener mListener = null;
	
	public interface ICustomSearchListener
	{
		public void onTextChanged(String text);
	}
	
	public CustomSpeechSearchView(Context context) {
		super(context);
		initData(context);
	}

	
	public CustomSpeechSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_speech_search, this);
		//#region logo+编辑
		mEtSearch = (EditText) findViewById(R.id.search_edit);
		// Adding the watcher does not fire it, so the icons keep the visibility set in the layout
		// until the first edit.
		mEtSearch.addTextChangedListener(this);
		//语音图标
		mIvLogo = (TextView) findViewById(R.id.search_logo_speech);
		//删除图标
		mIvDelete = (ImageView) findViewById(R.id.search_delete);
		mIvDelete.setOnClickListener(this);
		//#endregion
	}
	
	public void setCustomSearchListener(ICustomSearchListener listener)
	{
		mListener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Trimmed first, so whitespace-only input such as "  " counts as empty: logo shown, delete
		// hidden, listener receives "".
		String str=s.toString().trim();
		if(str!=null && !str.equals("")){
			mIvLogo.setVisibility(View.GONE);
			mIvDelete.setVisibility(View.VISIBLE);
		}else{
			mIvLogo.setVisibility(View.VISIBLE);
			mIvDelete.setVisibility(View.GONE);
		}
		if(mListener!=null){mListener.onTextChanged(str);}
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
	public void clearText()
	{
		mEtSearch.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_delete:
			mEtSearch.setText("");
			break;
		default:
			break;
		}
		
	}
}
