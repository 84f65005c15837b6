/*
 * Shows fixed help text on why an SMS code may not arrive, with a single button for requesting a
 * voice code. Pressing the button closes the dialog and then calls the IDialogConfirm given
 * through setDialogListener, if there is one. The window height is fixed in dp.
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrivex.dongben.R;

/**
 * 获取验证码界面
 *
 */
public class GetCheckCodeDialog extends Dialog{

	private Context context = null;
	
	public interface IDialogConfirm
	{
		/**
		 * 确认点击
		 */
		void onConfirmClick();
	}
	
	/**
	 * dialogListener
	 */
	private IDialogConfirm mIdialogListener = null;
	
	
	public GetCheckCodeDialog(Context context) {
		// Always uses R.style.MyDialogStyle, so callers cannot pass a theme.
		super(context, R.style.MyDialogStyle);
		this.context = context;
	}
	
	/**
	 * set mIdialogListener
	 * @param idialogListener
	 */
	public void setDialogListener(IDialogConfirm idialogListener)
	{
		mIdialogListener = idialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_get_check_code);
		
		TextView tvTitle = (TextView)findViewById(R.id.dialog_title);
		TextView tvContent = (TextView)findViewById(R.id.dialog_content);
		// The title, the content and the button label are all set in code, so any text in the
		// layout is replaced.
		String title = "为什么收不到短信验证码？";
		tvTitle.setText(title);
		
		String content = "1.网络信号差\n" +
				"2.被短信拦截软件屏蔽\n" +
				"3.手机欠费停机\n\n" +
				"若以上情况无法排除您的问题，请获取语音验证码";
				
		tvContent.setText(content);
		
		
		Button btOK = (Button)findViewById(R.id.btn_ok);
		btOK.setText("获取语音验证码");
		btOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The dialog closes before the callback runs. Without a listener the button only
				// closes the dialog.
				dismiss();
				if (mIdialogListener != null)
					mIdialogListener.onConfirmClick();
			}
		});
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 300 dp is turned into pixels with the screen density, so a density of 2.0 gives 600 px.
		lp.height=  (int) (300 * dm.density);
	}
	
}
