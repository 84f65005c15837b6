// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a side menu behind an activity's
// content. attachToActivity moves the activity's content into a layer above the menu; toggle() (or a sideways
// drag anywhere on the content, in TOUCHMODE_FULLSCREEN) slides the content right to uncover the menu on the left,
// leaving behindOffset of the content in view, and back. The menu fades in by fadeDegree and the content casts
// the shadow drawable onto it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int touchModeAbove;
	private Drawable shadow;
	private int shadowWidth;
	private boolean fadeEnabled;
	private float fadeDegree;
	/** 0 = menu hidden, 1 = menu fully shown. */
	private float openFraction;
	private ValueAnimator animator;
	private final int touchSlop;
	private float downX, downY, downFraction;
	private boolean dragging;

	public SlidingMenu(Activity activity) {
		super(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		behind = new FrameLayout(activity);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(activity);
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		above.setBackground(a.getDrawable(0));
		a.recycle();
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** Only LEFT (the menu on the left) exists here. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		behind.requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	/** Moves the activity's content views into the sliding layer and puts this menu in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		slideTo(openFraction > 0.5f ? 0 : 1);
	}

	private void slideTo(float target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(openFraction, target);
		animator.setDuration((long) (250 * Math.abs(target - openFraction)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setOpenFraction(float fraction) {
		openFraction = Math.max(0, Math.min(1, fraction));
		behind.setVisibility(openFraction > 0 ? View.VISIBLE : View.INVISIBLE);
		behind.setAlpha(fadeEnabled ? 1 - fadeDegree * (1 - openFraction) : 1);
		above.setTranslationX(openFraction * menuWidth());
		invalidate();
	}

	private int menuWidth() {
		return behind.getWidth() > 0 ? behind.getWidth() : getWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && openFraction > 0) {
			int right = (int) above.getTranslationX();
			shadow.setBounds(right - shadowWidth, 0, right, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downFraction = openFraction;
			dragging = false;
			// with the menu open, a touch on the uncovered edge of the content belongs to the menu
			return openFraction == 1 && downX >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			return startsDrag(ev);
		default:
			return false;
		}
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startsDrag(ev)) {
				setOpenFraction(downFraction + (ev.getX() - downX) / menuWidth());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				slideTo(openFraction > 0.5f ? 1 : 0);
			} else if (openFraction == 1) {
				slideTo(0);
			}
			dragging = false;
			return true;
		default:
			return false;
		}
	}
}
