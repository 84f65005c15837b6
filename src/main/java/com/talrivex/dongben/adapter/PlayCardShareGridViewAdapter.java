package com.talrivex.dongben.adapter;

import android.content.Context;

import com.talrivex.dongben.entity.News;

import java.util.List;

/**
 * The share grid of the red-envelope screen; the same cells as ShareGridViewAdapter.
 */
public class PlayCardShareGridViewAdapter extends ShareGridViewAdapter {

	public PlayCardShareGridViewAdapter(Context context, List<News> list) {
		super(context, list);
	}
}
