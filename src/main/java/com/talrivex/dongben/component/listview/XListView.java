/*
 * Adds pull-to-refresh and load-more to an expandable list by handing them to a Pull helper built
 * on this view. Each touch goes first to the helper, then to the list's own scrolling. Setting the
 * adapter adds the footer first.
 */
package com.talrivex.dongben.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The older program's expandable list with the pull-to-refresh header and load-more footer of
 * component.ListView.XListView.
 */
public class XListView extends ExpandableListView {

	public interface IXListViewListener extends com.talrivex.dongben.component.ListView.XListView.IXListViewListener {
	}

	private final com.talrivex.dongben.component.ListView.XListView.Pull mPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new com.talrivex.dongben.component.ListView.XListView.Pull(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The footer is added before the adapter is attached; older list views accept footers only
		// in that order.
		mPull.addFooter();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	/** The id names the caller's list; the listener's calls carry nothing. */
	public void setXListViewListener(IXListViewListener listener, int id) {
		// The id is ignored; only the listener is stored in the helper.
		mPull.mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}
}
