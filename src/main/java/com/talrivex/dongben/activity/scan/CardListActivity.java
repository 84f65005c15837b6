/*
 * Shows the locally stored name cards in a pull-to-refresh list with a sticky search bar and a
 * footer total. A refresh waits 200 ms, then loads message Constants.MESSAGE_ID_GET_CHAYI_DATA:
 * loadData fetches difference data with the saved token and timestamp and hands it to
 * ChaYiDataControl. refresh answers that by loading message 999, which reads the database cards,
 * sorts them and converts them. refresh for 999 swaps the new list into the adapter and replays an
 * empty search, so searInfo sets the shown rows and count. A delete broadcast from elsewhere also
 * reloads 999.
 */
package com.talrivex.dongben.activity.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.adapter.NameCardListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XStickyListView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.NameCardInfo;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.CustomSearchView;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.preferences.SearchUtil;
import com.talrivex.dongben.util.ComparatorNameCardItem;
import com.talrivex.dongben.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 好友名片 列表
 */

public class CardListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, CustomSearchView.ICustomSearchListener, SearchUtil.ISearInNameCardList,
		XListView.IXListViewListener {

	/** 名片数据源 **/
	private List<NameCardInfo.CardNameInfoBean> list = new ArrayList<NameCardInfo.CardNameInfoBean>();
	/** 名片 列表Adapter **/
	private NameCardListAdapter mAdapter;

	/** 搜索 工具 **/
	private SearchUtil mSearchUtil = null;

	/** 没有数据时 显示的布局 **/
	private LinearLayout ll_no_data_container = null;

	private XStickyListView listview;
	private TextView tvTotal = null;

	@Override
	protected void initView() {
		// 名片删除 广播
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy; the receiver field is set at
		// construction, so it already exists before this call.
		filter.addAction("intent_filter_string_manage_delete_name_card");
		registerReceiver(mReceiver, filter);

		setContentView(R.layout.fragment_card_list);
		TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
		TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
		View v_divider = findViewById(R.id.v_divider);
		v_divider.setVisibility(View.VISIBLE);

		ll_no_data_container = (LinearLayout) findViewById(R.id.ll_no_data_container);

		listview = (XStickyListView) findViewById(R.id.lv_namecard);
		nav_txt_title.setText("好友名片");
		nav_img_back.setOnClickListener(this);
		// Only pull-to-refresh is used; loading more is disabled and onLoadMore does nothing.
		listview.setPullLoadEnable(false);
		listview.setCacheColorHint(0);
		listview.setXListViewListener(this);
		listview.hideFoooterView();

		listview.setOnItemClickListener(this);
		listview.setHeaderBackGround(0);
		// Clears any refresh state and stamps the current time as the last refresh time before the
		// first load.
		onLoaded();
		// search layout
		View ll_search_container = findViewById(R.id.ll_search_container);
		listview.setStickyView(ll_search_container);
		
		// Footer showing the card count, e.g. "12张名片"; it is added with null data and as not
		// selectable, so a click on it yields no card.
		tvTotal = new TextView(this);
		tvTotal.setGravity(Gravity.CENTER);
		tvTotal.setPadding(0, DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10));
		tvTotal.setTextColor(Color.parseColor("#8d8c91"));
		listview.addFooterView(tvTotal, null, false);

		mSearchUtil = new SearchUtil();
		CustomSearchView searchView = (CustomSearchView) findViewById(R.id.search_view);
		searchView.setCustomSearchListener(this);

		EditText etSearch = (EditText) searchView.findViewById(R.id.search_edit);
		etSearch.setTextColor(Color.WHITE);
		etSearch.setBackgroundResource(R.drawable.shape_radius_light_white_rect);
		View rl_main_search_layout = searchView.findViewById(R.id.rl_main_search_layout);
		rl_main_search_layout.setBackgroundColor(Color.TRANSPARENT);
		TextView search_logo_speech = (TextView) searchView.findViewById(R.id.search_logo_speech);
		search_logo_speech.setTextColor(Color.WHITE);
	}

	@Override
	protected void initData() {
		// 名片 列表
		mAdapter = new NameCardListAdapter(this, list);
		// The adapter starts on the empty list; rows arrive when message 999 finishes.
		listview.setAdapter(mAdapter);
		listview.startRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent's adapter is asked rather than mAdapter so the position also counts header
		// and footer rows; a null item, such as the footer, opens nothing.
		NameCardInfo.CardNameInfoBean item = (NameCardInfo.CardNameInfoBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, NameCardDetailActivity.class);
		// Mode 1 opens the detail with the card passed below; the welcome screen uses mode 0 with
		// no card.
		intent.putExtra("name_card_detail_startMode", 1);
		if (item != null) {
			intent.putExtra("name_card_detail_info", item);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			List<NameCard.NameCardItem> items_star = new ArrayList<NameCard.NameCardItem>();
			// Only the non-star cards are read, and they are sorted with ComparatorNameCardItem
			// before conversion.
			List<NameCard.NameCardItem> items_not_star = com.talrivex.dongben.db.manager.NameCardManager.getInstance(this).getNotStarNameCard();
			if (items_not_star != null && items_not_star.size() > 0) {
				Collections.sort(items_not_star, new ComparatorNameCardItem());
				items_star.addAll(items_not_star);
			}
			List<NameCardInfo.CardNameInfoBean> info_list = new ArrayList<NameCardInfo.CardNameInfoBean>();
			if (items_star == null || items_star.size() == 0) {
				msg.setData(info_list);
			} else {
				for (NameCard.NameCardItem item : items_star) {
					// Cards whose conversion yields null are dropped from the list.
					NameCardInfo.CardNameInfoBean cardInfo = NameCardConvert.convertItemToCardInfo(item);
					if (cardInfo != null) {
						int nId = 0;
						if (!TextUtils.isEmpty(cardInfo.id)) {
							try {
								// A blank or non-numeric id leaves nId at 0, so that card is
								// appended in sorted order.
								nId = Integer.parseInt(cardInfo.id);
							} catch (Exception e) {
							}
						}
						// 负数id 的名片排在最前
						if (nId < 0) {
							// Inserting at 0 reverses negative-id cards among themselves: ids -1,
							// 5, -2 in that order end up as -2, -1, 5.
							info_list.add(0, cardInfo);
						} else {
							info_list.add(cardInfo);
						}
					}
				}
				msg.setData(info_list);
			}

			break;
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			Preferences pre = new Preferences(this);
			// The server result replaces the empty Msg; on failure nothing is applied, but refresh
			// still reloads the local list.
			msg = com.talrivex.dongben.component.manager.NameCardManager.getChayiCardInfo(pre.getToken(), pre.getTimesPanOnCard());
			if (msg.isSuccess()) {
				ObjectEntity objectEntities = (ObjectEntity) msg.getData();
				ChaYiDataControl.dealChaYiDataOnNameCard(this, objectEntities);
			}
			break;
		}
		return msg;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {

		// params is the Msg that loadData returned for the same message id.
		Msg msg = (Msg) params;
		switch (messageId) {
		// The refresh indicator is stopped first so it ends even when the load brought no data.
		case 999:onLoaded();
			if (msg == null || msg.getData() == null) {
				return;
			}
			// The field is replaced, so later searches in onTextChanged filter this new list.
			list = (List<NameCardInfo.CardNameInfoBean>) msg.getData();
			if (list.size() > 0) {
				ll_no_data_container.setVisibility(View.GONE);
				if (mAdapter == null) {
					mAdapter = new NameCardListAdapter(this, list);
					listview.setAdapter(mAdapter);
				}
				else {
					mAdapter.setDataList(list);
				}
				// searInfo also sets this text once the search below reports its size.
				tvTotal.setText(list.size() + "张名片");
			} else {
				// An empty list shows the no-data layout; the adapter is not updated in this
				// branch.
				ll_no_data_container.setVisibility(View.VISIBLE);
			}
			// Runs an empty query through the search so the shown rows and count come from the
			// same searInfo path as typed queries.
			mSearchUtil.searchInNameCardList("", list, this);
			break;
		
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			// The server data has been handled, so the local cards are loaded again.
			runLoadThread(999, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextChanged(String text) {
		// Filters the last loaded list, not the rows currently shown.
		mSearchUtil.searchInNameCardList(text, list, this);
	}

	@Override
	public void searInfo(List<NameCardInfo.CardNameInfoBean> cardList, int size, int relationSize) {
		if (mAdapter != null) {
			mAdapter.setDataList(cardList);
		}
		tvTotal.setText(size + "张名片");
	}

	@Override
	public void onRefresh() {
		// mHandler comes from BaseActivity; the load starts 200 ms after the pull.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA, null);				
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		
	}

	private void onLoaded() {
		// Ends both list loading states and records now as the last refresh time shown by the
		// list.
		listview.stopRefresh();
		listview.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		listview.setRefreshTime(strDate);
	}

	/** 名片删除 广播 **/
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Another screen's delete broadcast reloads message 999 only, without contacting the
			// server.
			if (intent != null && "intent_filter_string_manage_delete_name_card".equals(intent.getAction())) {
				// 重新加载 名片列表
				runLoadThread(999, null);
			}
		}
	};

}
