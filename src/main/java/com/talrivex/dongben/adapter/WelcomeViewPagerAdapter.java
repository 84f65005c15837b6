package com.talrivex.dongben.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager over the guide pages.
 */
public class WelcomeViewPagerAdapter extends ViewPagerAdapter {

	public WelcomeViewPagerAdapter(List<View> views) {
		super(views);
	}
}
