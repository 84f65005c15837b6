/*
 * Lists one day's punch-card records, received as a serialized PlayCardRecordGroup under the
 * "dataList" extra. initView sets up the list with pull refresh and load-more turned off. initData
 * then fills the list or shows the no-data layout. Tapping a record that has an address opens
 * MapAddressDetailActivity with that record's address and coordinates.
 */
package com.talrivex.dongben.activity.playcard;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.PlayCardDetailAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.entity.PlayCardRecordGroup;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

/**
 * 某一天打卡详情
 * 
 * 
 */
public class PlayCardDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView navLeft = null;
	private TextView navTitle = null;
	private XListView lvPlayCardDetail = null;
	private PlayCardDetailAdapter adapter;
	private PlayCardRecordGroup dataList;
	private LinearLayout layNoData;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_play_card_detail);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		lvPlayCardDetail = (XListView) findViewById(R.id.lvPlayCardDetail);
		lvPlayCardDetail.setPullLoadEnable(false);
		lvPlayCardDetail.setPullRefreshEnable(false);
		lvPlayCardDetail.setOnItemClickListener(this);
		layNoData = (LinearLayout) findViewById(R.id.layNoData);
	}

	@Override
	protected void initData() {
		if (getIntent() != null) {
			dataList = (PlayCardRecordGroup) getIntent().getSerializableExtra(
					"dataList");
			// When the group is missing or its date is empty, nothing is set up. The title stays
			// unset, the list stays empty and the back button gets no listener.
			if (dataList != null&&!TextUtils.isEmpty(dataList.getDate())) {
				navLeft.setOnClickListener(this);
				navTitle.setText(dataList.getDate());
				// A date with a null or empty record list shows layNoData instead of an adapter.
				if (dataList.getPlayCardRecords() != null
						&& dataList.getPlayCardRecords().size() > 0) {
					adapter = new PlayCardDetailAdapter(this,
							dataList.getPlayCardRecords());
					lvPlayCardDetail.setAdapter(adapter);
				} else {
					layNoData.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		List<PlayCardRecord> list = dataList.getPlayCardRecords();
		// The record is chosen by the row id passed as arg3, not by position. This only works
		// while the adapter's ids match record indexes; the size check skips any id past the end.
		int index = (int) arg3;
		if (list != null && index < list.size()) {
			PlayCardRecord item = list.get(index);
			// Records with an empty address open nothing. The nearby-info flag is not passed, so
			// the map screen uses its default of false.
			if (!StringUtil.isStringEmpty(item.getAddress())) {
				Intent intent = new Intent(this,
						MapAddressDetailActivity.class);
				intent.putExtra(MapAddressDetailActivity.INTENT_BUNDLE_KEY_INITIAL_ADDRESS,
						item.getAddress());
				intent.putExtra(MapAddressDetailActivity.INTENT_BUNDLE_KEY_INITIAL_LONGTIUDE,
						item.getLongitude());
				intent.putExtra(MapAddressDetailActivity.INTENT_BUNDLE_KEY_INITIAL_LATIUDE,
						item.getLatitude());
				startActivity(intent);
			}
		} 
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.nav_img_back:
			finish();
			break;
		}
	}

}
