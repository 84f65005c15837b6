/*
 * Loads the card mall templates for the stored token and shows them in a grid. Tapping a cell
 * opens the detail screen for that template. When the add-template broadcast comes back with a
 * template, that template's lock state is copied onto the grid item with the same id, and the grid
 * redraws. The receiver is registered in initView and removed in onDestroy.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.scan.NameCardMallDetailActivity;
import com.talrivex.dongben.adapter.CardMallGridAdapter;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.manager.NameCardManager;
import com.talrivex.dongben.entity.CardMallTemplate;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.util.List;

public class CardMoreFragment extends BaseFram implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	private GridView mGvMall = null;
	/**
	 * The same list object is given to the adapter, so the receiver's in-place lock-state changes
	 * show after notifyDataSetChanged.
	 */
	private List<CardMallTemplate> mTemplateList = null;
	private CardMallGridAdapter mTemplateAdapter = null;
	private IBroadCastReceiver receiver;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_more, container,
				false);
		
		receiver = new IBroadCastReceiver();
		IntentFilter filter = new IntentFilter("intent_filter_string_after_add_card_template");
		getActivity().registerReceiver(receiver, filter);
		
		TextView nav_img_back = (TextView) view
				.findViewById(R.id.nav_img_back);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.nav_txt_title);
		tvTitle.setText("名片商城");
		nav_img_back.setOnClickListener(this);

		mGvMall = (GridView) view.findViewById(R.id.fragment_card_more_grid);
		mGvMall.setOnItemClickListener(this);
		return view;
	}

	@Override
	protected void initData() {
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// Stays null for any message id other than 1000.
		Msg msg = null;
		switch (messageId) {
		case 1000:
			msg = new Msg();
			msg = NameCardManager.getTemplateFromMall(new Preferences(
					getActivity()).getToken());
			break;

		default:
			break;
		}
		return msg;
	}

	@Override
	public void refresh(int messageId, Object params) {
		// The loading animation stops first, whatever the result.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.onlyEndLoadAnimation();
		}
		Msg data = (Msg) params;
		switch (messageId) {
		case 1000:
			// Assumes refresh gets a non-null Msg for this id; the list is replaced only on
			// success with data.
			if (data.isSuccess() && data.getData() != null) {
				mTemplateList = (List<CardMallTemplate>) data.getData();
				mTemplateAdapter = new CardMallGridAdapter(getActivity(),
						mTemplateList);
				mGvMall.setAdapter(mTemplateAdapter);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mTemplateList directly; this matches the grid because the adapter
		// was built from this list.
		CardMallTemplate itemData = mTemplateList.get(position);
		Intent intent = new Intent(getActivity(),
				NameCardMallDetailActivity.class);
		intent.putExtra("name_card_template_info", itemData);
		startActivity(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	class IBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("intent_filter_string_after_add_card_template")) {
				CardMallTemplate returnTemplate = (CardMallTemplate) intent.getSerializableExtra("name_card_template_info_return");
				// Skips the update until templates have loaded and the adapter exists.
				if(returnTemplate!= null && mTemplateList != null && mTemplateList.size()>0 && mTemplateAdapter != null){
					// 更新对应模板的锁定状态
					for(CardMallTemplate item : mTemplateList){
						// Ids are compared with equals; only the first matching template is
						// updated, then the loop stops.
						if(item.getId().equals(returnTemplate.getId())){
							item.setLockState(returnTemplate.getLockState());
							mTemplateAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
}
