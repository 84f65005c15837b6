/*
 * Builds, in code, a dimmed full-screen overlay with a centred white box that holds a title, a
 * one-line name field and two buttons of equal width. Button taps go to one listener that is set
 * from outside. Until a listener is set, the buttons do nothing.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 面对面建群: the overlay that asks for the user's name before the number pad can be used.
 * "确定" hands the typed name to confirm(String), "取消" calls cancel(View).
 */
public class CustomDialogAtFaceToFace extends RelativeLayout {

	public interface IClickListener {
		void confirm(String content);

		void cancel(View view);
	}

	private IClickListener mListener;

	public CustomDialogAtFaceToFace(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Black at 0x99 alpha, about 60% opaque. Being clickable, the overlay takes every touch,
		// so views under it cannot be tapped while it shows.
		setBackgroundColor(0x99000000);
		setClickable(true);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		// 16dp in pixels, for example 32 px at density 2.0; doubled, it also sets the box's side
		// margins.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		box.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(context);
		title.setText("请输入您的姓名");
		title.setTextColor(Color.BLACK);
		box.addView(title);

		final EditText etName = new EditText(context);
		etName.setSingleLine();
		etName.setHint("姓名");
		box.addView(etName);

		LinearLayout buttons = new LinearLayout(context);
		Button btnCancel = new Button(context);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may still be unset, or cleared with null; then the tap is ignored.
				if (mListener != null) {
					mListener.cancel(v);
				}
			}
		});
		Button btnConfirm = new Button(context);
		btnConfirm.setText("确定");
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Trimming turns " 张三 " into "张三", and a blank entry into "".
					mListener.confirm(etName.getText().toString().trim());
				}
			}
		});
		// Width 0 with weight 1 on each button splits the row evenly between the two.
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		box.addView(buttons);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		// Side margins of two pads, for example 64 px at density 2.0, leave the dimmed background
		// visible beside the box.
		lp.setMargins(pad * 2, 0, pad * 2, 0);
		addView(box, lp);
	}

	public void setIClickListtener(IClickListener listener) {
		mListener = listener;
	}
}
