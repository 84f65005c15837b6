/*
 * A row view with two mutually exclusive states: either the delete icon or the delete button is
 * visible, and isSlide reports the state from the button alone.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talrivex.dongben.R;

/**
 * 打卡时间设置的一行: the time, a delete icon, and a "删除" button that slideLeft() reveals and
 * slideBack() hides again.
 */
public class PlayCardTimeView extends LinearLayout {

	private final View mBtnDelete;
	private final View mIvDeleteIcon;

	public PlayCardTimeView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_play_card_time, this);
		mBtnDelete = findViewById(R.id.btn_delete);
		mIvDeleteIcon = findViewById(R.id.iv_delete_icon);
	}

	/**
	 * The swap is immediate, with no animation, so calling slideLeft or slideBack again gives the
	 * same result.
	 */
	public void slideLeft() {
		mIvDeleteIcon.setVisibility(View.GONE);
		mBtnDelete.setVisibility(View.VISIBLE);
	}

	public void slideBack() {
		mBtnDelete.setVisibility(View.GONE);
		mIvDeleteIcon.setVisibility(View.VISIBLE);
	}

	public boolean isSlide() {
		return mBtnDelete.getVisibility() == View.VISIBLE;
	}
}
