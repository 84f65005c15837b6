/*
 * Shows the red packets copied from the static MoreFragment.cardCouponList as a list under a
 * header that counts them, and opens OpenCardCouponActivity with the tapped item. A broadcast
 * carrying an id removes that packet from the list and refreshes the header and the empty view.
 * Pressing back while packets remain shows a dialog instead of leaving. On destroy the receiver is
 * unregistered and both the local copy and the shared static list are cleared, so the static list
 * must be filled again before this screen can show anything next time.
 */
package com.talrivex.dongben.activity.cardcoupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.CardCouponInfo;
import com.talrivex.dongben.fragment.MoreFragment;
import com.talrivex.dongben.loadimage.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReceiveCardCouponListActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_no_data_container = null;
	private List<CardCouponInfo> mList;
	private ReceiveCardCouponAdapter mAdapter;
	private ImageLoader mImageLoader;
	private ListView lvRedNoOpen;
	private TextView tvCardCoupon;
	
	private TextButtonDialog cacelDialog = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_receive_care_coupon_list);
		
		//注册抢红包广播
		IntentFilter filter = new IntentFilter("intent_filter_string_after_receive_card_coupon");
		// Paired with unregisterReceiver in onDestroy; the filter admits only this one action.
		registerReceiver(mReceiver, filter);
		
		findViewById(R.id.nav_img_back).setOnClickListener(this);
		
		lvRedNoOpen = (ListView) findViewById(R.id.lvRedNoOpen);
		lvRedNoOpen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if (position < 1) {
					return;
				}
				// The header added below takes position 0, so list rows are shifted by one, e.g. a
				// tap at position 3 opens mList index 2.
				CardCouponInfo item = mList.get(position - 1);
				if (item != null) {
					Intent intent = new Intent(ReceiveCardCouponListActivity.this,OpenCardCouponActivity.class);
					intent.putExtra("card_coupon_info", item);
					startActivity(intent);
				}
			}
		});
		// The header holds tvCardCoupon, which initData and the receiver rewrite with the current
		// count.
		View headerView = getLayoutInflater().inflate(R.layout.activity_receive_care_coupon_list_title, null);
		tvCardCoupon = (TextView) headerView.findViewById(R.id.tvCardCoupon);
		lvRedNoOpen.addHeaderView(headerView);
		
		ll_no_data_container = (LinearLayout) findViewById(R.id.ll_no_data_container);
		
	}

	@Override
	protected void initData() {
		mImageLoader = new ImageLoader(this);
		mList = new ArrayList<CardCouponInfo>();
		// Copies the elements, so removals made by the receiver change only mList and not the
		// shared static list.
		mList.addAll(MoreFragment.cardCouponList);
		if (mList.size()>0) {
			ll_no_data_container.setVisibility(View.GONE);
			// The header shows the packet count, e.g. three packets give 抢了3个红包; with none the
			// empty view appears and the header text is cleared.
			tvCardCoupon.setText("抢了"+mList.size()+"个红包");
		}else {
			ll_no_data_container.setVisibility(View.VISIBLE);
			tvCardCoupon.setText("");
		}
		
		mAdapter = new ReceiveCardCouponAdapter();
		lvRedNoOpen.setAdapter(mAdapter);
		
		// Only the cancel button leaves the screen; the confirm button just closes the dialog so
		// the user stays on the list.
		cacelDialog = new TextButtonDialog(this, R.style.progress_dialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_confirm_ok:
						cacelDialog.dismiss();
						break;
					case R.id.btn_confirm_cancel:
						cacelDialog.dismiss();
						finish();
						break;
				}
			}
		});
	}

	
	/**
	 * Reads mList directly, so any change to mList must be followed by notifyDataSetChanged.
	 * Positions here exclude the header, because ListView wraps this adapter once a header is
	 * added.
	 */
	class ReceiveCardCouponAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row already carries its Holder as a tag, so the child views are looked up
			// only when a new row is inflated.
			if (convertView == null) {
				convertView = View.inflate(ReceiveCardCouponListActivity.this, R.layout.adapter_receive_care_coupon, null);
				holder = new Holder();
				holder.ivRedImg = (ImageView) convertView.findViewById(R.id.ivRedImg);
				holder.tvRedGreeting = (TextView) convertView.findViewById(R.id.tvRedGreeting);
				holder.tvRedForm = (TextView) convertView.findViewById(R.id.tvRedForm);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			CardCouponInfo item = mList.get(position);
			holder.tvRedGreeting.setText(item.getContent());
			// The row's origin line is the title followed by 红包.
			holder.tvRedForm.setText(item.getTitle()+"红包");
			mImageLoader.DisplayImage(item.getIconUrl(), holder.ivRedImg, 0);
			return convertView;
		}
		class Holder{
			private ImageView ivRedImg;
			private TextView tvRedGreeting,tvRedForm;
		}
	}

	

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The id sent with the broadcast selects the single packet to drop.
			if (action.equals("intent_filter_string_after_receive_card_coupon")) {
				final String cardCouponId = intent.getStringExtra("card_coupon_id");
				runOnUiThread(new Runnable(){
					public void run() {
						// mList is null once onDestroy has run, so a runnable that arrives
						// afterwards does nothing.
						if (mList != null) {
							boolean isRemove = false;
							for (CardCouponInfo item : mList) {
								if (item.getId().equals(cardCouponId)) {
									isRemove = mList.remove(item);
									// Leaving the loop right after the removal keeps the for-each
									// iterator from advancing over a changed list, which would
									// throw ConcurrentModificationException.
									break;
								}
							}
							// Views are updated only when a matching id was actually removed, and
							// they follow the same count and empty-view rules as initData.
							if (isRemove) {
								// This already runs on the UI thread, so runOnUiThread applies the
								// adapter and view updates right away.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mAdapter.notifyDataSetChanged();
										if (mList.size()>0) {
											ll_no_data_container.setVisibility(View.GONE);
											tvCardCoupon.setText("抢了"+mList.size()+"个红包");
										}else {
											ll_no_data_container.setVisibility(View.VISIBLE);
											tvCardCoupon.setText("");
										}
									}
								});
							}
						}
						
					};
				});
			}
		}
	};
		

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			Toast.makeText(this, "分享", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void back(){
		// While any packet is still listed, back only opens the warning dialog; leaving then
		// depends on the dialog's cancel button.
		if (mList != null && mList.size() > 0) {
			cacelDialog.show();
			cacelDialog.setDialogContent("返回红包就没有了!");
			cacelDialog.setButtonText("知道了", "继续拆");
		}else {
			super.back();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mReceiver != null) unregisterReceiver(mReceiver);
		if (mList != null) {
			mList.clear();
			mList = null;
		}
		// Clears and nulls the shared static list as well.
		if (MoreFragment.cardCouponList != null) {
			MoreFragment.cardCouponList.clear();
			MoreFragment.cardCouponList = null;
		}
		super.onDestroy();
	}
}
