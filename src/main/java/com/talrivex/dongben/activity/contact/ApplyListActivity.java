/*
 * Shows a paged list of team applications for the book id passed in the intent, with
 * pull-to-refresh and load-more on an XListView. Message id 999 loads a page, and ids 1000 and
 * 1001 approve or reject one application when the adapter calls agreeApply or refuseApply.
 * loadData makes the BookInfoManager call for each id and refresh applies the returned Msg to the
 * list, the adapter and the dialogs. The page index, the has-more flag and a time span returned by
 * the server are kept in fields and carried between loads.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ApplyListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 申请列表
 * 
 */
public class ApplyListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, ApplyListAdapter.IApplyListAdapterListener {

	private LinearLayout ll_no_data_container = null;
	private TextView tvNavTitle = null;

	private XListView xlv_apply = null;
	private ApplyListAdapter mAdapter = null;
	private List<News> mDataList = null;
	private String mCurBookId = "";
	/**
	 * One-based page number sent with each list request; refresh resets it to 1 and load-more
	 * increments it.
	 */
	private int mPageIndex = 1;
	/**
	 * Set from the last page received; an empty page turns it off, and load-more then only shows a
	 * toast.
	 */
	private boolean mHasPage = false;

	/**
	 * Sent with each page request and replaced by the result of every successful page load, so the
	 * next request carries the value the server last returned.
	 */
	private String select_time_span = "0";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_apply_list);
		xlv_apply = (XListView) findViewById(R.id.xlv_apply);
		xlv_apply.setPullLoadEnable(true);// 可以拉动
		xlv_apply.setCacheColorHint(0);
		xlv_apply.setXListViewListener(this);
		// Stops both pull indicators and stamps the current time before any data has been
		// requested.
		onLoaded();

		ll_no_data_container = (LinearLayout) findViewById(R.id.ll_no_data_container);

		TextView bookIcon = (TextView) findViewById(R.id.nav_img_back);
		bookIcon.setOnClickListener(this);

		tvNavTitle = (TextView) findViewById(R.id.nav_txt_title);
		tvNavTitle.setText("团队申请");
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mCurBookId = intent.getStringExtra("book_id");
		}
		mDataList = new ArrayList<News>();
		mAdapter = new ApplyListAdapter(this);
		mAdapter.setIListener(this);
		mAdapter.setDataList(mDataList);
		xlv_apply.setAdapter(mAdapter);

		xlv_apply.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg mMsg = null;
		switch (messageId) {
		case 999:
			mMsg = BookInfoManager.get_book_apply_list(new Preferences(this).getToken(), mCurBookId, mPageIndex, select_time_span);
			// A failed page beyond the first rolls the index back so the next load-more asks for
			// the same page again, e.g. a failed page 3 leaves the index at 2 and the next try
			// requests 3.
			if (!mMsg.isSuccess() && mPageIndex > 1) {
				mPageIndex--;
			}
			break;
		case 1000:
			if (params != null) {
				String applyId = (String) params;
				mMsg = BookInfoManager.pass_book_apply(new Preferences(this).getToken(), applyId);
				if (mMsg.isSuccess() && mMsg.getData() != null) {
					// The reply array's first entry becomes the row's target URL and the second
					// its content. The row is matched by its author field equal to the application
					// id and changed in place, so refresh only has to notify the adapter.
					String[] resultData = (String[]) mMsg.getData();
					for (News item : mDataList) {
						if (item.getNewsAuthor().equals(applyId)) {
							item.setTargetURL(resultData[0]);
							item.setNewsContent(resultData[1]);
							break;
						}
					}
				}
			}
			break;
		case 1001:
			if (params != null) {
				String applyId = (String) params;
				mMsg = BookInfoManager.reject_book_apply(new Preferences(this).getToken(), applyId);
				if (mMsg.isSuccess() && mMsg.getData() != null) {
					String[] resultData = (String[]) mMsg.getData();
					for (News item : mDataList) {
						if (item.getNewsAuthor().equals(applyId)) {
							item.setTargetURL(resultData[0]);
							item.setNewsContent(resultData[1]);
							break;
						}
					}
				}
			}
			break;
		}
		return mMsg;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		Msg mMsg = (Msg) params;
		switch (messageId) {
		case 999:
			// Both indicators stop whether the request succeeded or not.
			onLoaded();
			if (mMsg.isSuccess()) {
				select_time_span = mMsg.getResult();
				if (mMsg.getData() != null) {
					List<News> list = (List<News>) mMsg.getData();
					if (list == null || list.size() == 0) {
						mHasPage = false;
					} else {
						mHasPage = true;
					}
					// Page 1 replaces the list reference and later pages are appended; because the
					// reference can change, the adapter is handed the list again before being
					// notified.
					if (mPageIndex == 1) {
						mDataList = list;
					} else {
						mDataList.addAll(list);
					}

					if (mAdapter == null) {
						mAdapter = new ApplyListAdapter(this);
						mAdapter.setDataList(mDataList);
						xlv_apply.setAdapter(mAdapter);
					} else {
						mAdapter.setDataList(mDataList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			// The empty view follows the list contents even after a failed request, so earlier
			// rows stay visible.
			if (mDataList != null && mDataList.size() > 0) {
				ll_no_data_container.setVisibility(View.GONE);
			} else {
				ll_no_data_container.setVisibility(View.VISIBLE);
			}
			break;
		case 1000:
			// Closes the loading dialog opened in agreeApply with the server's message; rows are
			// redrawn only on success because only then were they changed.
			mDialog.endLoad(mMsg.getMsg(), null);
			if (mMsg.isSuccess()) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 1001:
			mDialog.endLoad(mMsg.getMsg(), null);
			if (mMsg.isSuccess()) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * 刷新完成
	 */
	private void onLoaded() {
		xlv_apply.stopRefresh();
		xlv_apply.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		xlv_apply.setRefreshTime(strDate);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		}
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The reset happens inside the delayed task, so a refresh always requests the
				// first page.
				mPageIndex = 1;// 刷新后，每次请求的都是第一页
				runLoadThread(999, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With more pages the index is advanced before loading; otherwise the indicators
				// are stopped here, because no load will reach refresh to stop them.
				if (mHasPage) {
					mPageIndex++;
					runLoadThread(999, null);
				} else {
					Toast.makeText(ApplyListActivity.this, "没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);
	}

	@Override
	public void agreeApply(String applyId) {
		// The dialog opened here is closed by the 1000 branch of refresh.
		mDialog.startLoad();
		runLoadThread(1000, applyId);
	}

	@Override
	public void refuseApply(String applyId) {
		mDialog.startLoad();
		runLoadThread(1001, applyId);
	}
}
