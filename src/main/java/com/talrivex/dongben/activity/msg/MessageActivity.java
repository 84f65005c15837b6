/*
 * Shows the user's notices in a pull-to-refresh list, loading pages from the local notice database
 * first and switching to the server's history once a local page comes back empty. loadData makes
 * the database or network call for a message id, and refresh applies the resulting Msg to
 * mDataList, the adapter and the empty-state views. The cursors lastLocalNoticeId and
 * lastNoticeId, together with localHaveData, carry the paging position from one load to the next.
 * Tapping a row opens a screen chosen by the notice type, and a long press asks for confirmation
 * before deleting the notice on the server. Broadcasts reload the list, mark a row read, or
 * rebuild the screen.
 */
package com.talrivex.dongben.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.activity.scan.NameCardDetailActivity;
import com.talrivex.dongben.activity.scan.NameCardWelcomeActivity;
import com.talrivex.dongben.activity.wages.WagesActivity;
import com.talrivex.dongben.adapter.NoticeListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XListView.IXListViewListener;
import com.talrivex.dongben.component.manager.NoticeManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通知页面(所有通知消息)
 */
public class MessageActivity extends BaseActivity implements
		OnClickListener, IXListViewListener {

	private LinearLayout ll_no_data_container = null;
	private TextView tvNavTitle = null;

	private XListView mListView = null;
	private NoticeListAdapter mAdapter = null;
	/**
	 * While 1, the next non-empty local page replaces mDataList instead of being appended; it
	 * rises by one per non-empty local page and goes back to 1 in refreshData.
	 */
	private int mPageIndex = 1;

	private List<Notice> mDataList = null;
	private RelativeLayout rl_main_content_view = null;
	private View v_no_book_layout = null;

	private TextView tvRighTextView = null;

    private RelativeLayout layFooterView;
    private TextView tvNoticePush;

    private TextButtonDialog cacelDialog = null;

    /**
     * True until a local page comes back empty; onLoadMore reads it to choose between the database
     * and the network.
     */
    private boolean localHaveData = true;
    /**
     * Cursor for the network history: the id of the last read notice in mDataList, or "0" when
     * none is read.
     */
    private String lastNoticeId = "";
    /**
     * Cursor for local paging: "-1" before the first page, "0" when the last row of the previous
     * page was unread, otherwise that row's id.
     */
    private String lastLocalNoticeId = "-1";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_notice_list);
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_receive_notice");
		filter.addAction("intent_filter_string_read_notification");
        filter.addAction("intent_filter_string_after_select_book");
		// The receiver is unregistered in onDestroy, so registration and unregistration pair up
		// over the activity's life.
		registerReceiver(mContactReceiver, filter);

		mListView = (XListView) findViewById(R.id.notice_list_listview);
		mListView.setPullLoadEnable(true);
		// A transparent cache colour hint stops the list from painting a solid background while it
		// scrolls.
		mListView.setCacheColorHint(0);
		mListView.setXListViewListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.fragment_contact_list_footer_view,null);
		mListView.addFooterView(footerView);
        layFooterView = (RelativeLayout) footerView.findViewById(R.id.layFooterView);
        tvNoticePush = (TextView) footerView.findViewById(R.id.tv_mem_list_size);
        // The footer invites loading history; it is hidden once the network returns no more
        // notices.
        tvNoticePush.setText("上拉可以显示历史消息");

        // Stops any refresh or load-more indicator and stamps the current time before any data has
        // arrived.
        onLoaded();

		ll_no_data_container = (LinearLayout) findViewById(R.id.ll_no_data_container);
		ll_no_data_container.setOnClickListener(this);

		TextView bookIcon = (TextView) findViewById(R.id.nav_img_back);
		bookIcon.setOnClickListener(this);
		tvNavTitle = (TextView) findViewById(R.id.nav_txt_title);

		tvRighTextView = (TextView) findViewById(R.id.nav_img_finish);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used directly as an index into mDataList; the range check below
				// skips ids outside the list.
				int index = (int) id;
				if (index >= 0 && index < mDataList.size()) {
					// 通知消息类型（1：普通通知 2：发送名片通知 3：发送 工资单）
					String msgType = mDataList.get(index).getType();
					// Type "1" and an empty type both fall to the detail screen at the end; a
					// non-empty type other than 0, 2 or 3 opens nothing.
					if (!TextUtils.isEmpty(msgType)
							&& !msgType.equals("1")) {
						if (msgType.equals("0")) {// 跳转到链接
							String link = mDataList.get(index).getLink();
							if (!TextUtils.isEmpty(link)) {
								Intent intent = new Intent(MessageActivity.this,
										CommonWebActivity.class);
								intent.putExtra(
										"intent_bundle_key_common_web_view_url",
										link);
								startActivity(intent);
							}
						}else if (msgType.equals("2")) {
							if (Constants.isUseUmengFlag) {
								MobclickAgent.onEvent(MessageActivity.this,
										Constants.U_MENG_HOME_PAGE_NAMECARD);
							}
							// With at least one starred card the detail screen opens in start mode
							// 0; with none the welcome screen opens instead.
							int count = NameCardManager.getInstance(
									MessageActivity.this).getStarCardListCount();
							if (count > 0) {
								Intent intent = new Intent(MessageActivity.this,
										NameCardDetailActivity.class);
								intent.putExtra(
										"name_card_detail_startMode",
										0);
								startActivity(intent);
							} else {
								Intent intent = new Intent(MessageActivity.this,
										NameCardWelcomeActivity.class);
								startActivity(intent);
							}
						} else if (msgType.equals("3")) {
							if (Constants.isUseUmengFlag) {
								MobclickAgent.onEvent(MessageActivity.this,
										Constants.U_MENG_WALLET_WAGES);
							}
							Intent intent = new Intent(MessageActivity.this,
									WagesActivity.class);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(MessageActivity.this,
								MessageDetailActivity.class);
						Bundle bundle = new Bundle();
						// The whole notice is passed serialized, so the detail screen gets its
						// fields without querying again.
						bundle.putSerializable("notification_entity",
								(Serializable) mDataList.get(index));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});

		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				int index = (int) id;
				// 头部或尾部视图没有对应的消息
				if (index < 0 || index >= mDataList.size()) {
					return false;
				}
				cacelDialog.setDialogContent("确定删除该消息");
				cacelDialog.show();
				// The dialog carries the row index and the notice id as strings; the delete path
				// in loadData reads only the id at position 1.
				String[] mData = new String[]{index + "", mDataList.get(index).getId()};
				cacelDialog.setData(mData);
				return true;
			}
		});

		rl_main_content_view = (RelativeLayout) findViewById(R.id.rl_main_content_view);
		v_no_book_layout = findViewById(R.id.v_no_book_layout);

		tvNavTitle.setText("消息");
		rl_main_content_view.setVisibility(View.VISIBLE);
		v_no_book_layout.setVisibility(View.GONE);

		Drawable drawable = getResources().getDrawable(
				R.drawable.skin_img_publish_dynamic_white);
		if (drawable != null) {
			// setCompoundDrawables uses the bounds already on the drawable, so they are set first
			// to an 18dp square converted to pixels.
			drawable.setBounds(0, 0, DensityUtil.dip2px(this, 18),
					DensityUtil.dip2px(this, 18));
			tvRighTextView.setCompoundDrawables(null, null, drawable, null);
		}
		tvRighTextView.setOnClickListener(this);

	}

	@Override
	public void initData() {
		// Also called again from the book-selected broadcast, so it rebuilds the list, the adapter
		// and the dialog from scratch and restarts the refresh.
		mDataList = new ArrayList<Notice>();
		mAdapter = new NoticeListAdapter(this);
		mAdapter.setDataList(mDataList);
		mListView.setAdapter(mAdapter);
		mListView.startRefresh();

		cacelDialog = new TextButtonDialog(this, R.style.progress_dialog,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_confirm_cancel:
							cacelDialog.dismiss();
							break;
						case R.id.btn_confirm_ok:
							String[] mData = (String[]) cacelDialog.getData();
							// The dialog's data array goes unchanged to loadData as params.
							runLoadThread(Constants.MESSAGE_ID_DEL_MSG_BY_ID, mData);
							cacelDialog.dismiss();
							break;

						}
					}
				});

	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// Any exception is printed and swallowed, so a Msg is always returned: the new empty one,
		// or whatever a manager call returned before the throw.
		Msg msg = new Msg();
		try {
			Preferences mPreferences = null;
			switch (messageId) {
			case Constants.MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK:
				// Reads up to 10 notices that follow the local cursor; a null result becomes an
				// empty list so refresh treats it as the end of local data.
				List<Notice> listData = NoticeDbManager.getInstance(this).getNoticeListByPage(lastLocalNoticeId, 10);
				if (listData == null) {
					listData = new ArrayList<>();
				}
				msg.setData(listData);
				msg.setSuccess(true);
				break;
			case Constants.MESSAGE_ID_GET_MSG_LIST_FROM_NETWORK:
				mPreferences = new Preferences(this);
				msg = NoticeManager.getNoticeHistoryList(this,
						mPreferences.getToken(), lastNoticeId);
				break;
			case Constants.MESSAGE_ID_DEL_MSG_BY_ID:
				mPreferences = new Preferences(this);
				String[] mData = (String[]) params;
				msg = NoticeManager.delNoticeById(this,
						mPreferences.getToken(), mData[1]);
				if (msg.isSuccess()) {
					// The row leaves mDataList only after the server confirms the deletion.
					// The row is found by its notice id mData[1] and removed in
					// refresh, on the main thread, with the adapter's notification.
					msg.setData(mData[1]);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK:
			if (msg.isSuccess()) {
				// An empty page ends local paging; a non-empty page is shown and moves the local
				// cursor.
				List<Notice> list = ((List<Notice>) msg.getData());
				if (list == null || list.size() <= 0) {
					localHaveData = false;
					// 初始化lastNoticeId 检索第一条已阅读消息
					lastNoticeId = "0";
					// Scans from the end for the newest read notice, so the network history starts
					// after it; for example, rows with unread flags true, false (id "42"), true
					// give lastNoticeId "42".
					for(int i = mDataList.size() - 1; i >= 0; i--){
						if(mDataList.get(i).getUnRead().equalsIgnoreCase("false")) {
							lastNoticeId = mDataList.get(i).getId();
							break;
						}
					}
					// With nothing loaded the empty-state view appears and no network request is
					// made; tapping that view starts the network load instead.
					if(mDataList.size() <= 0) {
						ll_no_data_container.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.INVISIBLE);
					} else {
						runLoadThread(Constants.MESSAGE_ID_GET_MSG_LIST_FROM_NETWORK, null);
					}
				} else {
					ll_no_data_container.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// Example: a first page of 10 rows replaces mDataList; if its last row is read
					// with id "57", the next query uses "57" and mPageIndex becomes 2.
					if(mPageIndex == 1) {
						mDataList = list;
					} else {
						mDataList.addAll(list);
					}
					if(mAdapter == null) {
						mAdapter = new NoticeListAdapter(this);
						mAdapter.setDataList(mDataList);
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.setDataList(mDataList);
						mAdapter.notifyDataSetChanged();
					}
					// An unread last row resets the local cursor to "0" rather than using its id.
					if(list.get(list.size() - 1).getUnRead().equalsIgnoreCase("true")) {
						lastLocalNoticeId = "0";
					} else {
						lastLocalNoticeId = list.get(list.size() - 1).getId();
					}
					mPageIndex++;
				}
			} else {
				Toast.makeText(this, TextUtils.isEmpty(msg.getMsg()) ? "加载失败" : msg.getMsg(), Toast.LENGTH_SHORT).show();
			}
			onLoaded();
			break;
			case Constants.MESSAGE_ID_GET_MSG_LIST_FROM_NETWORK:
				if (msg.isSuccess()) {
					List<Notice> list = ((List<Notice>) msg.getData());
					if (list == null || list.size() <= 0) {
						// An empty network result shows the empty-state view when the list is
						// empty; otherwise it reports no more notices and hides the footer, so the
						// user is not prompted to pull again.
						if(mDataList.size() <= 0) {
							ll_no_data_container.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.INVISIBLE);
						} else {
							Toast.makeText(this, "没有更多的了", Toast.LENGTH_SHORT).show();
							layFooterView.setVisibility(View.GONE);
							tvNoticePush.setVisibility(View.GONE);
						}
						} else {
							ll_no_data_container.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							// When the list is empty the returned list is used as it is; otherwise
							// the results are appended after the local rows.
							if(mDataList.size() <= 0) {
								mDataList = list;
							} else {
								mDataList.addAll(list);
							}
							if(mAdapter == null) {
								mAdapter = new NoticeListAdapter(this);
								mAdapter.setDataList(mDataList);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.setDataList(mDataList);
								mAdapter.notifyDataSetChanged();
							}
						}

				} else {
					Toast.makeText(this, TextUtils.isEmpty(msg.getMsg()) ? "加载失败" : msg.getMsg(), Toast.LENGTH_SHORT).show();
				}
				// Runs after every network result, success or failure, so the history cursor
				// follows the newest read notice now in the list, including rows just appended.
				for(int i = mDataList.size() - 1; i >= 0; i--){
					if(mDataList.get(i).getUnRead().equalsIgnoreCase("false")) {
						lastNoticeId = mDataList.get(i).getId();
						break;
					}
				}
						onLoaded();
				break;
			case Constants.MESSAGE_ID_DEL_MSG_BY_ID:
				if (msg.isSuccess()) {
					String delId = (String) msg.getData();
					// Matches by notice id rather than by the index stored in the dialog, so the
					// right row is removed even if the list changed while the request ran.
					for (int i = 0; i < mDataList.size(); i++) {
						if (TextUtils.equals(mDataList.get(i).getId(), delId)) {
							mDataList.remove(i); // the adapter's list changes on the main thread only
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
					// This broadcast carries no message_id extra, so this activity's own receiver
					// finds no matching row for it.
					sendBroadcast(new Intent("intent_filter_string_read_notification"));


					if(mDataList.size() <= 0) {
						ll_no_data_container.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.INVISIBLE);
					}
				}
				// Shown after both success and failure, using the server's message when it has one
				// and the fixed text otherwise.
				Toast.makeText(this, TextUtils.isEmpty(msg.getMsg()) ? "删除失败" : msg.getMsg(), Toast.LENGTH_SHORT).show();
				break;
		default:
			break;
		}
	}

	private void onLoaded() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The refresh time shown in the list header is the local time when loading finished, not
		// the time the data was stored.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mListView.setRefreshTime(strDate);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.ll_no_data_container:// 重新加载数据
			ll_no_data_container.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// Retries straight from the network, since the empty state is reached only after local
			// data ran out.
			runLoadThread(Constants.MESSAGE_ID_GET_MSG_LIST_FROM_NETWORK, null);
			break;
		case R.id.nav_img_finish:
			Intent intent = new Intent(this, PublishNoticeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mContactReceiver != null) {
			unregisterReceiver(mContactReceiver);
		}
	}
	
	private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				if ("intent_filter_string_receive_notice".equals(intent
						.getAction())) {
					refreshData();
				} else if ("intent_filter_string_read_notification"
						.equals(intent.getAction())) {// 阅读通知消息
					String noticeId = intent.getStringExtra("message_id");
					// Only the first row whose id equals the extra is marked read; the method
					// returns right after notifying the adapter.
					if(mAdapter!=null && mAdapter.getCount()>0){
						int count = mAdapter.getCount();
						for(int i = 0; i < count; i++){
							Notice item = mAdapter.getItem(i);
							if(item!=null && item.getId().equals(noticeId)){
								item.setUnRead("false");
								mAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				} else if("intent_filter_string_after_select_book".equals(intent
                        .getAction())) {
                    initData();
                }
			}
		}
	};
	private void refreshData() {
		// After 300 ms the paging state goes back to its starting values, so the next local page
		// replaces mDataList instead of appending to it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				lastLocalNoticeId = "-1";
				localHaveData = true;
				runLoadThread(Constants.MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK, null);
			}
		}, 300);
	}

	@Override
	public void onRefresh() {
		// Pulling down only sends this broadcast; the list reloads when a notice-received
		// broadcast later reaches mContactReceiver.
		Intent intent = new Intent("intent_filter_string_after_refresh_in_message_list_activity");
		sendBroadcast(intent);
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After a 500 ms delay, local pages are used while localHaveData is true, then the
				// server history.
				if(localHaveData) {
					runLoadThread(Constants.MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK, null);
				} else {
					runLoadThread(Constants.MESSAGE_ID_GET_MSG_LIST_FROM_NETWORK, null);
				}

			}
		}, 500);
	}
}
