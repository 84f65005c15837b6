/*
 * Shows the user's name cards, starred ones first, in a list whose search bar stays pinned as a
 * sticky header. A load request builds a Msg in loadData, and refresh turns that Msg into a new
 * adapter. Refresh then runs an empty search through SearchUtil, which calls back searInfo to set
 * the adapter rows and the card count label. A broadcast with the manage-name-card action reloads
 * the list. Tapping a card opens the card screen in mode 1, and the add button opens it in mode 0.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.scan.CreateCardManualActivity;
import com.talrivex.dongben.activity.scan.MainCardTabActivity;
import com.talrivex.dongben.activity.scan.NameCardConvert;
import com.talrivex.dongben.adapter.NameCardListAdapter;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.ListView.XStickyListView;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.NameCardInfo;
import com.talrivex.dongben.preferences.CustomSearchView;
import com.talrivex.dongben.preferences.SearchUtil;
import com.talrivex.dongben.util.DBParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 名片夹--名片列表
 */
public class CardListFragment extends BaseFram implements AdapterView.OnItemClickListener, View.OnClickListener,
		CustomSearchView.ICustomSearchListener, SearchUtil.ISearInNameCardList {

	private XStickyListView listview;
	private SearchUtil mSearchUtil = null;
	/**
	 * Holds the full, unfiltered result of the last load; every search filters from this list, not
	 * from the rows on screen.
	 */
	private List<NameCardInfo.CardNameInfoBean> list;
	private TextView mTvCardNum = null;
	private NameCardListAdapter mAdapter;
	/**
	 * Starts empty and is passed unchanged to each new adapter.
	 */
	private List<NameCardInfo.CardNameInfoBean> removeList;
	/**
	 * Reloads the local card list whenever the manage-name-card broadcast arrives.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				//刷新名片列表
				if ("intent_filter_string_manage_name_card".equals(intent.getAction())) {
					runLoadThread(1000, null);
				}
			}
		}
	};
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_manage_name_card");
		// This registration is paired with the unregister in onDestroy; if either side were
		// removed, the receiver would leak or unregistering would fail.
		getActivity().registerReceiver(mReceiver, filter);
		View view = inflater.inflate(R.layout.fragment_card_list, container,
				false);
		TextView  nav_img_back = (TextView) view.findViewById(R.id.nav_img_back);
		TextView  nav_txt_title = (TextView) view.findViewById(R.id.nav_txt_title);
		TextView nav_img_finish = (TextView) view.findViewById(R.id.nav_img_finish);
		listview = (XStickyListView) view.findViewById(R.id.lv_namecard);
		mTvCardNum = (TextView) view.findViewById(R.id.tv_card_num);		
		nav_txt_title.setText("名片夹");
		nav_img_back.setOnClickListener(this);
		nav_img_finish.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.img_add);
		if(drawable!=null){
			// setCompoundDrawables draws a drawable at the bounds it already has, so the bounds
			// must be set first or the icon would not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());  
			nav_img_finish.setCompoundDrawables(null, null, drawable, null); 
		}
		nav_img_finish.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		// The list shares the friend-card list's layout: the search bar is its sticky header.
		listview.setStickyView(view.findViewById(R.id.ll_search_container));
		mSearchUtil = new SearchUtil();
		CustomSearchView searchView = (CustomSearchView) view.findViewById(R.id.search_view);
		searchView.setCustomSearchListener(this);
		removeList = new ArrayList<NameCardInfo.CardNameInfoBean>();
		return view;
	}

	@Override
	protected void initData() {
		//显示名片列表
		runLoadThread(1000, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The card comes from the adapter rather than from list, so the position matches the rows
		// the adapter is showing, which may be filtered.
		NameCardInfo.CardNameInfoBean cardNameInfo = (NameCardInfo.CardNameInfoBean) parent.getAdapter()
				.getItem(position);
		Intent intent = new Intent(getActivity(), CreateCardManualActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("name_card_detail_info", cardNameInfo);
		// Mode 1 opens an existing card; the add button further down uses mode 0 with empty
		// message extras.
		bundle.putInt("name_card_startMode", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_img_back:
				((MainCardTabActivity)getActivity()).back();
				break;
			case R.id.nav_img_finish:
				//手动添加名片
				Intent intent = new Intent(getActivity(), CreateCardManualActivity.class);
				intent.putExtra("message_extra", "");
				intent.putExtra("message_extra2", "");
				intent.putExtra("name_card_startMode", 0);
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 加载名片列表
	 */
	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg;
		msg = new Msg();
		switch (messageId) {
			case 1000:
				//构造全部的名片内容的数据结构
				List<NameCard.NameCardItem> itemList = new ArrayList<NameCard.NameCardItem>();
				// Starred cards are added before the others, so the combined list keeps them at
				// the front.
				List<NameCard.NameCardItem> itemStarList = NameCardManager
						.getInstance(getActivity()).getStarNameCard();
				List<NameCard.NameCardItem> itemNotStarList = NameCardManager
						.getInstance(getActivity()).getNotStarNameCard();
				if (itemStarList!=null && itemStarList.size()>0) {
					itemList.addAll(itemStarList);
				}
				if (itemNotStarList!=null && itemNotStarList.size()>0) {
					itemList.addAll(itemNotStarList);
				}
				List<NameCardInfo.CardNameInfoBean> card = new ArrayList<NameCardInfo.CardNameInfoBean>();
				// itemList is never null at this point, so the check only catches an empty store;
				// refresh then still builds an adapter over the empty list.
				if (itemList==null || itemList.size()==0) {
					msg.setData(card);
					break;
				}
				NameCard.NameCardItem tempNameCardItem = null;
				NameCardInfo.CardNameInfoBean tempCardNameInfo = null;
				Iterator iter = itemList.iterator();
				while (iter.hasNext()) {
					tempNameCardItem = (NameCard.NameCardItem)iter.next();
					tempCardNameInfo = NameCardConvert.convertItemToCardInfo(tempNameCardItem);
					// Cards whose conversion returns null are left out of the shown list.
					if (tempCardNameInfo!=null) {
						card.add(tempCardNameInfo);
					}
				}
				msg.setData(card);
				break;
			//解析服务器返回的名片并存入本地
			case 1001:
				// Data is set only when params is a String; for null or any other type, the Msg
				// goes back with no data.
				if (params != null && params instanceof String) {
					String result = (String) params;
					NameCard namecard = DBParser.parse(result, NameCard.class);
					List<NameCardInfo.CardNameInfoBean> card1 = new ArrayList<NameCardInfo.CardNameInfoBean>();
					if (namecard.success) {
						if (namecard.result != null) {
								NameCardManager manager = NameCardManager.getInstance(getActivity());
								Iterator iter1 = namecard.result.iterator();
								NameCard.NameCardItem tempInfo = null;
								NameCardInfo.CardNameInfoBean tempCardNameInfo1 = null;
								while (iter1.hasNext()) {
									tempInfo = (NameCard.NameCardItem)iter1.next();
									// Each server card is stored locally before it is converted,
									// so a card that fails conversion is still saved.
									manager.insertData(tempInfo);
									tempCardNameInfo1 = NameCardConvert.convertItemToCardInfo(tempInfo);
									if (tempCardNameInfo1!=null) {
										card1.add(tempCardNameInfo1);
									}
								}
						}
					}
					// A response that is not successful gives an empty list, and refresh then puts
					// that empty list on screen.
					msg.setData(card1);
				}
				break;
			default:
				break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
			case 1000:
				if (msg != null && msg.getData() != null) {
					list = (List<NameCardInfo.CardNameInfoBean>) msg.getData();
					//显示名片信息
					mAdapter = new NameCardListAdapter(getActivity(),list,removeList);
					listview.setAdapter(mAdapter);
					mDialog.onlyEndLoadAnimation();
					// The empty query sends the full list through searInfo, which is what fills in
					// the card count label.
					mSearchUtil.searchInNameCardList("", list, this);
					String cradNum = "";
					if (list != null) {
						cradNum = list.size() + "张";
					}
				}
				break;
			case 1001:
				if (msg != null) {
					if (msg.getData() != null) {
						list = (List<NameCardInfo.CardNameInfoBean>) msg.getData();
						//显示名片信息
						mAdapter = new NameCardListAdapter(getActivity(),list,removeList);
						listview.setAdapter(mAdapter);
						mSearchUtil.searchInNameCardList("", list, this);
					}
				}
				// Here the loading animation stops even when msg is null; case 1000 stops it only
				// when data arrived.
				mDialog.onlyEndLoadAnimation();
				break;

			default:
				break;
		}
	}

	@Override
	public void onTextChanged(String text) {
		// Filters the full loaded list, so making a query longer or shorter always starts from
		// every card.
		mSearchUtil.searchInNameCardList(text, list, this);
	}

	@Override
	public void searInfo(List<NameCardInfo.CardNameInfoBean> list, int mContactNum, int mContactRelationNum) {
		if (mAdapter != null) {
			mAdapter.setDataList(list);
		}
		// The count is that of the filtered result; for example, 12 matches show "12张".
		String cradNum = mContactNum + "张";
		mTvCardNum.setText(cradNum);
	}
	
}
