/*
 * Shows a message with cancel and OK buttons, or only OK in single-button mode, and sends both
 * clicks to the caller's listener. The content, text size, single-button flag and its text are
 * kept in fields, so setters called before show take effect in onCreate, and they also update the
 * views directly once those exist. setButtonText, diyUpdateDialog and setContentGravity only act
 * on existing views, so they must be called after the dialog has been created. mData lets the
 * caller attach context for the click handler.
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.DensityUtil;

public class TextButtonDialog extends Dialog {

	private View.OnClickListener mListener = null;

	/*dialog中的textView*/
	private TextView mTvContent = null;
	/*取消按钮*/
	private Button mBtnCancel = null;
	/*确定按钮*/
	private Button mBtnOk = null;
	
	private String mContent = "";
	
	private boolean isSingleButton = false;
	
	/**
	 * When null, the layout's own text size is kept.
	 */
	private Float mTextSize = null;
	
	private String mSingleButtonText = null;
	
	private Object mData = null;
	
	/**
	 * @param context
	 * @param theme
	 * @param listener		要按钮的点击事件
	 */
	public TextButtonDialog(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		this.mListener = listener;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_buttons);
        mTvContent = (TextView)findViewById(R.id.dialog_content);
        mTvContent.setText(mContent);
        if(mTextSize != null){
        	mTvContent.setTextSize(mTextSize);
        }
        
        mBtnCancel = (Button) findViewById(R.id.btn_confirm_cancel);
        mBtnOk = (Button) findViewById(R.id.btn_confirm_ok);
        
        mBtnCancel.setOnClickListener(mListener);
        mBtnOk.setOnClickListener(mListener);
        // The stored button text is used only in single-button mode, matching how
        // setSingleButtonText records it.
        if(isSingleButton && mSingleButtonText != null){
        	mBtnOk.setText(mSingleButtonText);
        }
        
        if(isSingleButton){
	        if(mBtnCancel != null && mBtnOk != null){
	        	mBtnCancel.setVisibility(View.GONE);
	        	mBtnOk.setBackgroundResource(R.drawable.selector_btn_light_gray_radius);
	        }
        }
        
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        getWindow().getAttributes().width =  dm.widthPixels - DensityUtil.dip2px(getContext(), 60);
        getWindow().getAttributes().dimAmount = 0.3f;
        // Moves the window up by a tenth of the screen height, as in the other dialogs.
        getWindow().getAttributes().y = -dm.heightPixels*1/10;//位置
        
	}
	
	public Object getData(){
		return mData;
	}
	
	public void setData(Object data){
		this.mData = data;
	}
	
	/**
	 * Takes effect immediately after onCreate; before that, the text is kept and applied in
	 * onCreate.
	 */
	public void setDialogContent(String content){
		mContent = content;
		if(mTvContent != null){
			mTvContent.setText(mContent);
		}
	}
	/**设置内容及字体大小*/
	public void setDialogContent(String content, float textSize){
		// The text and size are kept for onCreate, and applied now if the view already exists.
		mContent = content;
		mTextSize = textSize;
		if(mTvContent != null){
			mTvContent.setText(mContent);
			mTvContent.setTextSize(textSize);
		}
	}
	
	/**
	 * Before onCreate, only the flag is stored and onCreate applies it. After onCreate, it
	 * switches the visibility of cancel and OK's background in either direction.
	 */
	public void isSingleButton(boolean isSingle){
		isSingleButton = isSingle;
		
		if(mBtnCancel != null && mBtnOk != null){
			if(isSingle){
				mBtnCancel.setVisibility(View.GONE);
				mBtnOk.setBackgroundResource(R.drawable.selector_btn_light_gray_radius);
			}
			else{
				mBtnCancel.setVisibility(View.VISIBLE);
				mBtnOk.setBackgroundResource(R.drawable.selector_btn_bottom_right);
			}
		}
	}
	
	/**设置右边或中间按钮的字*/
	public void setSingleButtonText(String text){
		// Changes text only in single mode; before onCreate the text is kept and applied there.
		if(isSingleButton){
			mSingleButtonText = text;
			if(mBtnOk != null){
				mBtnOk.setText(text);
			}
		}
	}
	
	/**
	 * Before onCreate both buttons are null and the texts are dropped, since nothing stores them
	 * for later.
	 */
	public void setButtonText(String left, String right){
		if(mBtnCancel != null && mBtnOk != null){
			mBtnCancel.setText(left);
			mBtnOk.setText(right);
		}
	}
	/**
	 * 升级的特定Dialog
	 */
	public void diyUpdateDialog(){
		// Has an effect only after onCreate: it sets fixed texts on both buttons and left-aligns
		// the message.
		if(mBtnCancel != null && mBtnOk != null){
			mBtnCancel.setText("残忍拒绝");
	        mBtnOk.setText("必须升");
	        mTvContent.setGravity(Gravity.LEFT);
		}
	}
	
	/**
	 * Also ignored before onCreate, because the gravity is not stored.
	 */
	public void setContentGravity(int gravity){
		if(mTvContent != null){
			mTvContent.setGravity(gravity);
		}
	}
	
}
