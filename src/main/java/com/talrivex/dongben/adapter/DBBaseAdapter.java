package com.talrivex.dongben.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the name-card lists: holds the context and the rows; subclasses draw them.
 *
 * @param <T> the row type
 * @param <V> the list view the adapter serves
 */
public abstract class DBBaseAdapter<T, V> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public DBBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
