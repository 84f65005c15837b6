/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, both run by the nested Pull
 * helper. The header is added in the constructor and the footer on the first setAdapter. Each
 * touch reaches Pull.onTouchEvent before ListView's own handling. Pull resizes the header height
 * or the footer's bottom margin as the finger moves; on release it either starts a refresh or a
 * load, calling the listener, or springs them back. Callers end these with stopRefresh and
 * stopLoadMore.
 */
package com.talrivex.dongben.component.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;

/**
 * A list that refreshes when its top is pulled down past the header's height and loads more when
 * its bottom is pulled up (or the footer is tapped) while loading more is enabled. startRefresh()
 * shows the header and calls the listener's onRefresh() at once; stopRefresh() and stopLoadMore()
 * put the header and footer back.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * The view Pull added as a list header, kept so subclasses and setHeaderBackGround can reach
	 * it.
	 */
	protected View mHeaderView;
	private Pull mPull;
	private boolean mNoTouch = false;

	public XListView(Context context) {
		super(context);
		init();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPull = new Pull(this);
		mHeaderView = mPull.mHeaderView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in before super.setAdapter, where ListView wraps the adapter with its
		// header and footer rows.
		mPull.addFooter();
		super.setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While mNoTouch is set, every event is dropped and reported unhandled.
		return !mNoTouch && super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull sizes the header and footer first; ListView still scrolls and clicks as usual.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mPull.mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void startRefresh() {
		mPull.startRefresh();
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mPull.mHeaderTime.setText(time);
	}

	/** Hides the footer until the bottom is pulled up again. */
	public void hideFoooterView() {
		mPull.mFooterContent.setVisibility(View.GONE);
	}

	/** A list that takes no touches neither scrolls nor passes them to its rows. */
	public void setNoTouch(boolean noTouch) {
		mNoTouch = noTouch;
	}

	public void setHeaderBackGround(int color) {
		mHeaderView.setBackgroundColor(color);
	}

	/**
	 * The refresh header, the load-more footer and the drag that opens them, for a ListView (this
	 * one and the expandable one of the older program).
	 */
	public static class Pull implements View.OnClickListener {
		/**
		 * Bottom margin in pixels the footer must pass for a release to load more.
		 */
		private static final int PULL_LOAD_MORE_DELTA = 50;
		/**
		 * Finger travel is divided by this, so a 90px drag opens the header by 50px.
		 */
		private static final float OFFSET_RADIO = 1.8f;

		private final ListView mList;
		final View mHeaderView;
		private final View mHeaderContent;
		private final View mHeaderArrow;
		private final View mHeaderProgress;
		private final TextView mHeaderHint;
		final TextView mHeaderTime;
		/**
		 * Height from the layout, read before showHeader(0) shrinks it; it is both the refresh
		 * threshold and the height held while refreshing.
		 */
		private final int mHeaderContentHeight;
		private final View mFooterView;
		final View mFooterContent;
		private final View mFooterProgress;
		private final TextView mFooterHint;

		public IXListViewListener mListener;
		private boolean mEnablePullRefresh = true;
		private boolean mEnablePullLoad = false;
		private boolean mPullRefreshing = false;
		private boolean mPullLoading = false;
		private boolean mFooterAdded = false;
		/**
		 * -1 means no previous Y; it is reseeded on the next event, so a move without a down does
		 * not jump.
		 */
		private float mLastY = -1;

		public Pull(ListView list) {
			mList = list;
			LayoutInflater inflater = LayoutInflater.from(list.getContext());
			mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
			mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
			mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
			mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
			mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
			mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
			mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
			showHeader(0);
			// Not selectable, so the header row takes no clicks.
			list.addHeaderView(mHeaderView, null, false);

			mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
			mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
			mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
			mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
			// Loading more starts off: footer content gone and no click listener.
			setPullLoadEnable(false);
		}

		/** The footer goes in once, after the caller's own footers. */
		public void addFooter() {
			if (!mFooterAdded) {
				mFooterAdded = true;
				mList.addFooterView(mFooterView, null, false);
			}
		}

		public void setPullRefreshEnable(boolean enable) {
			mEnablePullRefresh = enable;
			mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		}

		public void setPullLoadEnable(boolean enable) {
			mEnablePullLoad = enable;
			// Toggling drops any load in progress.
			mPullLoading = false;
			mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
			mFooterView.setOnClickListener(enable ? this : null);
			showFooter(0);
		}

		public void startRefresh() {
			mPullRefreshing = true;
			showHeader(mHeaderContentHeight);
			if (mListener != null) {
				mListener.onRefresh();
			}
		}

		public void stopRefresh() {
			if (mPullRefreshing) {
				mPullRefreshing = false;
				showHeader(0);
			}
		}

		public void stopLoadMore() {
			if (mPullLoading) {
				mPullLoading = false;
				showFooter(0);
			}
		}

		@Override
		public void onClick(View v) {
			// A tap while loading does nothing, so onLoadMore is not called twice.
			if (!mPullLoading) {
				startLoadMore();
				showFooter(0);
			}
		}

		private void startLoadMore() {
			mPullLoading = true;
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}

		public void onTouchEvent(MotionEvent ev) {
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw screen Y is used so the list content shifting under the resizing header does
				// not feed into the delta.
				float deltaY = (ev.getRawY() - mLastY) / OFFSET_RADIO;
				mLastY = ev.getRawY();
				int headerHeight = mHeaderContent.getLayoutParams().height;
				int footerMargin = ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
				// Resizes the header while the first row shows and it is already open or the
				// finger moves down; e.g. height 40 and deltaY -10 give 30.
				if (mEnablePullRefresh && mList.getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
					showHeader((int) (headerHeight + deltaY));
					// Holds the list at its top so the growing header pushes the rows down.
					mList.setSelection(0);
				} else if (mEnablePullLoad && mList.getLastVisiblePosition() == mList.getCount() - 1
						&& (footerMargin > 0 || deltaY < 0)) {
					// The footer margin grows as the finger moves up while the last row, the
					// footer, shows.
					showFooter((int) (footerMargin - deltaY));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				// A release past full height starts a refresh; otherwise the header snaps to full
				// height if refreshing, else closes.
				if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > mHeaderContentHeight) {
					startRefresh();
				} else {
					showHeader(mPullRefreshing ? mHeaderContentHeight : 0);
				}
				// A release past 50px starts loading; the footer drops back either way.
				if (!mPullLoading
						&& ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				showFooter(0);
				break;
			}
		}

		/** Opens the header to the given height; past its full height a release refreshes. */
		private void showHeader(int height) {
			ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
			// Negative heights from an upward drag become 0.
			lp.height = Math.max(height, 0);
			mHeaderContent.setLayoutParams(lp);
			// ready turns the arrow and changes the hint once the header passes full height.
			boolean ready = !mPullRefreshing && lp.height > mHeaderContentHeight;
			mHeaderArrow.setVisibility(mPullRefreshing ? View.INVISIBLE : View.VISIBLE);
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
			mHeaderHint.setText(mPullRefreshing ? R.string.xlistview_header_hint_loading
					: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}

		/** Lifts the footer by the given margin; past PULL_LOAD_MORE_DELTA a release loads more. */
		private void showFooter(int bottomMargin) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
			lp.bottomMargin = Math.max(bottomMargin, 0);
			mFooterContent.setLayoutParams(lp);
			// Any pull makes the footer content visible again, even after hideFoooterView.
			if (lp.bottomMargin > 0) {
				mFooterContent.setVisibility(View.VISIBLE);
			}
			mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.INVISIBLE);
			mFooterHint.setVisibility(mPullLoading ? View.INVISIBLE : View.VISIBLE);
			mFooterHint.setText(lp.bottomMargin > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
