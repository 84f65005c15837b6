/*
 * Draws the top section's header over the list after the rows are drawn, reusing one header view
 * across frames. dispatchDraw maps the first visible row to a section of the SectionedBaseAdapter,
 * which getSectionedAdapter unwraps from ListView's header and footer wrapper. It then measures
 * and lays out that header and shifts it up when the next section's header row comes near. The
 * nested click listener turns raw list positions into section terms the same way.
 */
package com.talrivex.dongben.component.ListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * An XListView over a SectionedBaseAdapter that keeps the header of the top section drawn at its
 * top; the next section's header pushes it up as it arrives.
 */
public class XPinnedHeaderListView extends XListView {

	/** Tells a tap on an item (section, position in section) from a tap on a section header. */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
			SectionedBaseAdapter adapter = ((XPinnedHeaderListView) parent).getSectionedAdapter();
			// Raw positions count the pull header and other header views; subtracting them gives
			// adapter positions, and taps on header or footer rows fall outside 0..getCount() and
			// are ignored.
			int position = rawPosition - ((XPinnedHeaderListView) parent).getHeaderViewsCount();
			if (adapter == null || position < 0 || position >= adapter.getCount()) {
				return;
			}
			int section = adapter.getSectionForPosition(position);
			if (adapter.isSectionHeader(position)) {
				onSectionClick(parent, view, section, id);
			} else {
				onItemClick(parent, view, section, adapter.getPositionInSectionForPosition(position), id);
			}
		}

		public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
	}

	private View mPinnedHeader = null;

	public XPinnedHeaderListView(Context context) {
		super(context);
	}

	public XPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private SectionedBaseAdapter getSectionedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// ListView wraps the adapter once header or footer views are added.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		SectionedBaseAdapter adapter = getSectionedAdapter();
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		// While the list's own header rows show, nothing is pinned.
		if (adapter == null || first < 0 || first >= adapter.getCount()) {
			return;
		}
		int section = adapter.getSectionForPosition(first);
		// Passing the previous view back as convert view keeps one pinned view across frames.
		mPinnedHeader = adapter.getSectionHeaderView(section, mPinnedHeader, this);
		// Width matches the list's padded content width; height is whatever the header asks for.
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedHeader.getMeasuredHeight();
		mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), height);
		int top = 0;
		// Looks for the next section header among the rows after the first; e.g. a 40px pinned
		// header and the next header's top at 25 give top = -15, pushing it partly off. When that
		// header is 40px or more down, top stays 0.
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			if (adapter.isSectionHeader(first + i)) {
				top = Math.min(0, getChildAt(i).getTop() - height);
				break;
			}
		}
		// save and restore keep the translate from affecting later drawing.
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}
}
