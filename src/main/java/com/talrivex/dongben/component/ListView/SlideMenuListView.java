package com.talrivex.dongben.component.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

/**
 * A list whose rows may slide to show a menu. The only mode the screens choose is MOD_FORBID, in
 * which no row slides, so the list behaves as a plain ListView.
 */
public class SlideMenuListView extends ListView {

	public static final int MOD_FORBID = 0;

	private int mSlideMode = MOD_FORBID;
	private List<Integer> mPositionListOfNotMove = null;

	public SlideMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initSlideMode(int slideMode) {
		mSlideMode = slideMode;
	}

	/** Rows at these positions never slide, whatever the mode. */
	public void setPositionListOfNotMove(List<Integer> positions) {
		mPositionListOfNotMove = positions;
	}
}
