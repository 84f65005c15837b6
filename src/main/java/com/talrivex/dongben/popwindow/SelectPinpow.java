/*
 * Shows a full-width bottom popup with an optional title, optional content and a column of buttons
 * built at run time. setTextInfo fills the views and adds one button per text, plus an optional
 * cancel button. Every button shares the listener given to the constructor and is told apart by
 * its id. showAtLocation dims the host activity window to alpha 0.7, and the dismiss listener
 * restores it to 1.0. A tap released above the button panel dismisses the popup. setData lets
 * callers keep an object that they can read back in the click handler.
 */
package com.talrivex.dongben.popwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.StringUtil;

/**
 * 底部popupwindow，显示按钮
 */

public class SelectPinpow extends PopupWindow {

	private View mMenuView = null;
	private View mDivider = null;
	/**
	 * Host activity whose window alpha is lowered on show and restored on dismiss.
	 */
	private FragmentActivity context = null;
	private TextView mTvTitle = null;
	private TextView mTvContent = null;
	private View.OnClickListener mItemonclick = null;
	/**
	 * Caller-supplied payload, kept only so the click listener can fetch it with getData.
	 */
	private Object mObj = null;

	public SelectPinpow(FragmentActivity context, View.OnClickListener itemonclick) {
		super(context);
		this.context = context;
		this.mItemonclick = itemonclick;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.bootom, null);
		mTvTitle = (TextView) mMenuView.findViewById(R.id.select_pop_tv_title);
		mTvContent = (TextView) mMenuView.findViewById(R.id.select_pop_tv_content);
		mDivider = mMenuView.findViewById(R.id.select_pop_devider);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);

		// 获取透明背景
		Drawable drawable = context.getResources().getDrawable(R.color.transparency);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(drawable);

		// Restoring the alpha here covers every way the popup closes, including the outside-tap
		// dismiss in the touch handler below.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				clear();
			}
		});

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop of ll_pop is measured from the top of mMenuView, and the event y is
				// relative to the same view. A y above that top means the finger lifted in the
				// blank area over the panel; for example, a top of 400 and a y of 250 dismisses
				// the popup.
				int height = mMenuView.findViewById(R.id.ll_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, whether or not
				// it dismisses.
				return true;
			}
		});
	}

	private void clear() {
		// Undoes the 0.7 alpha set in showAtLocation, returning the activity window to fully
		// opaque.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 1.0f;
		context.getWindow().setAttributes(lp);
	}

	public void setData(Object obj) {
		this.mObj = obj;
	}

	public Object getData() {
		return mObj;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// The window is dimmed before the popup is shown; clear() is the only place that resets
		// it.
		lp.alpha = 0.7f;
		context.getWindow().setAttributes(lp);
		super.showAtLocation(parent, gravity, x, y);
	}

	public void setContent(String content) {
		if (StringUtil.isStringEmpty(content)) {
			mTvContent.setVisibility(View.GONE);
		} else {
			mTvContent.setText(content);
			mTvContent.setVisibility(View.VISIBLE);
		}
	}

	public void setTextInfo(String title, String content, String cancel, String... btnTexts) {
		if (StringUtil.isStringEmpty(title)) {
			mTvTitle.setVisibility(View.GONE);
			mDivider.setVisibility(View.GONE);
		} else {
			mTvTitle.setText(title);
			mDivider.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.VISIBLE);
		}

		setContent(content);

		// Returning here also skips the cancel button, so a cancel text with no other button texts
		// adds nothing.
		if (btnTexts == null || btnTexts.length <= 0 || mMenuView == null) {
			return;
		}

		LinearLayout llMain = (LinearLayout) mMenuView.findViewById(R.id.ll_pop);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Margins and padding are converted from dp to pixels; at density 3.0 this gives 24 px
		// side margins, a 15 px top margin and 18 px padding.
		param.leftMargin = (int) (8 * dm.density);
		param.rightMargin = (int) (8 * dm.density);
		param.topMargin = (int) (5 * dm.density);

		int padding = (int) (6 * dm.density);

		// Buttons are appended after whatever ll_pop already holds, so each call to setTextInfo
		// adds another set.
		for (int i = 0; i < btnTexts.length; i++) {
			Button btn = new Button(context);
			btn.setTextColor(context.getResources().getColor(R.color.white));
			btn.setTextSize(18);
			btn.setText(btnTexts[i]);
			btn.setGravity(Gravity.CENTER);
			btn.setPadding(padding, padding, padding, padding);
			btn.setLayoutParams(param);
			btn.setBackgroundResource(R.drawable.selector_btn_green_radius);
			btn.setOnClickListener(mItemonclick);
			// The id is the button's index in btnTexts, from 0 to length minus 1, and the shared
			// listener reads it to know which button was tapped.
			btn.setId(i);
			llMain.addView(btn);
		}

		if (!StringUtil.isStringEmpty(cancel)) {
			Button btn = new Button(context);
			btn.setTextColor(context.getResources().getColor(R.color.black));
			btn.setTextSize(18);
			btn.setText(cancel);
			btn.setGravity(Gravity.CENTER);
			btn.setPadding(padding, padding, padding, padding);
			btn.setLayoutParams(param);
			btn.setBackgroundResource(R.drawable.selector_btn_green_radius);
			btn.setOnClickListener(mItemonclick);
			// The cancel button gets id btnTexts.length, one past the last item; with three button
			// texts it is 3.
			btn.setId(btnTexts.length);
			llMain.addView(btn);
		}
	}

}
