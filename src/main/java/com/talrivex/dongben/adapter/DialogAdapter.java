package com.talrivex.dongben.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The same single-choice list as EditDialogAdapter, over plain texts.
 */
public class DialogAdapter extends EditDialogAdapter {

	public DialogAdapter(Context context, ArrayList<String> list) {
		super(context, list);
	}
}
