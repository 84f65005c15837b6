package com.talrivex.dongben.animation;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing; callers override what they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
