/*
 * Draws 27 index labels, "#" then A to Z, in equal-height slots down a narrow column and turns the
 * finger's vertical position into a slot index. dispatchTouchEvent keeps that index in mChoose and
 * reports only changes to the listener and the bound TextView. It then invalidates so onDraw
 * highlights the chosen label. Lifting or cancelling clears the choice, the tint and the bound
 * TextView.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条: "#" and A to Z top to bottom. Touching or sliding over it reports each
 * newly touched letter to the listener and shows it in the bound TextView until the finger lifts.
 */
public class SortSideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * Index into LETTERS of the highlighted label, or -1 while no finger is down; comparing
	 * against it keeps the listener from firing again while the finger stays in one slot.
	 */
	private int mChoose = -1;
	private int mTextColor = Color.parseColor("#8e8e8e");
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SortSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default width is 24dp; resolveSize lets an exact or smaller parent limit win, while
		// the height is taken from the parent spec.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slot; e.g. a 540px tall bar gives 20px per slot.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#007aff") : mTextColor);
			mPaint.setFakeBoldText(i == mChoose);
			// Ascent is negative, so subtracting the mean of ascent and descent lowers the
			// baseline until the text's middle sits at the slot centre.
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps Y to a slot by proportion: with a 540px bar, y = 100 gives 100 / 540 * 27 = 5, "E".
		// The cast truncates toward zero, so a touch just above the top still gives "#"; farther
		// out the index leaves 0..26 and the check below skips it.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Down and move tint the bar while the finger is on it.
			setBackgroundColor(0x22000000);
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				mChoose = c;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
