package com.talrivex.dongben.component.ListView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The slide-menu list under the name whose mode constants the screens use.
 */
public class XSlideMenuListView extends SlideMenuListView {

	public XSlideMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
