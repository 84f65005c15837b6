/*
 * Shows a bottom-anchored dialog whose wheel lists the texts given to setDate. Callers build the
 * dialog, then set the title, texts and listener before showing it. TextAdapter reads mItems live,
 * so the wheel always reflects the latest array passed in. Either button closes the dialog, and
 * only 确定 reports a choice.
 */
package com.talrivex.dongben.whellpic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.whellpic.adapter.WheelViewAdapter;
import com.talrivex.dongben.whellpic.view.WheelView;

/**
 * 单列文字滚轮对话框: a title, a wheel of the texts given to setDate, "取消" and "确定". 确定 hands
 * the text under the middle line to the listener and closes the dialog.
 */
public class ChangeTextSingleDialog extends Dialog implements View.OnClickListener {

	public interface OnTextSingleListener {
		void onClick(String text);
	}

	private final TextView mTitle;
	private final WheelView mWheel;
	private String[] mItems = new String[0];
	private OnTextSingleListener mListener;

	public ChangeTextSingleDialog(Context context) {
		super(context, R.style.wheelViewDialog);
		setContentView(R.layout.dialog_myinfo_changetext_single);
		// Full width with content height, together with bottom gravity, makes the dialog sit as a
		// sheet along the screen's bottom edge.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		mTitle = (TextView) findViewById(R.id.tv_share_title);
		mWheel = (WheelView) findViewById(R.id.wv_text);
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);
	}

	public void setDialogTitle(String title) {
		mTitle.setText(title);
	}

	/** The texts of the wheel, and the one to show first (the first text when it isn't among them). */
	public void setDate(String[] items, String current) {
		// A null list becomes an empty array, so getItemsCount and the length check in onClick
		// never meet null.
		mItems = items == null ? new String[0] : items;
		// A fresh adapter makes the wheel take up the new texts, since TextAdapter ignores
		// data-set observers.
		mWheel.setViewAdapter(new TextAdapter());
		for (int i = 0; i < mItems.length; i++) {
			// The first match wins: with {"A","B","B"} and current "B", index 1 is selected.
			// Without a match, setCurrentItem is not called here at all.
			if (mItems[i].equals(current)) {
				mWheel.setCurrentItem(i);
				break;
			}
		}
	}

	public void setOnTextSingleListener(OnTextSingleListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The length check keeps an empty wheel from indexing into an empty array. Cancel, or 确定
		// with no listener, only closes the dialog.
		if (v.getId() == R.id.btn_myinfo_sure && mListener != null && mItems.length > 0) {
			mListener.onClick(mItems[mWheel.getCurrentItem()]);
		}
		// Runs after the listener call, so the listener sees the dialog still open.
		dismiss();
	}

	/** One item_birth_year row per text; the current one dark and larger. */
	private class TextAdapter implements WheelViewAdapter {

		@Override
		public int getItemsCount() {
			return mItems.length;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = getEmptyItem(convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.tempValue);
			tv.setText(mItems[index]);
			// The highlight is fixed when the row is built, so it shows whichever index was
			// current at that moment.
			boolean current = index == mWheel.getCurrentItem();
			tv.setTextColor(current ? Color.BLACK : Color.parseColor("#8e8e8e"));
			// setTextSize(float) takes sp, so the current row is 18sp and the others 15sp.
			tv.setTextSize(current ? 18 : 15);
			return view;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// A recycled row is returned as it is, and getItem then overwrites its text, color and
			// size.
			return convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.item_birth_year, parent, false);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
