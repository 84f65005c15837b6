/*
 * Lists one day's attendance records, each given as a String array that is read positionally:
 * shift title, shift, time, Wi-Fi, location, status flag, remark and a hide flag. A shift title is
 * printed only where it differs from the previous record's title, which groups consecutive records
 * under one heading. Abnormal records become clickable, and a click opens a TextButtonDialog
 * showing that record's remark. The same listener also dismisses the dialog from its confirm
 * button.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.dialog.TextButtonDialog;

import java.util.List;

public class DaysStatisticDetailAdapter extends BaseAdapter {

	/**
	 * Holds the inflated detail row's views and is stored as the row's tag for reuse.
	 */
	public class ChildHolder {
		LinearLayout ll_status_container;
		TextView tv_shift_title;
		TextView tv_attend_shift;
		TextView tv_time;
		TextView tv_status;
		TextView tv_wifi;
		TextView tv_location;
		View v_questionmark;
		View v_wifi_icon;
		View v_location_icon;
	}

	private Context mContext;
	private List<String[]> mDataList;
	private TextButtonDialog mDialog = null;

	public DaysStatisticDetailAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mDialog = new TextButtonDialog(mContext, R.style.progress_dialog, mOnClickListener);
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged, and getCount needs this
	 * set first.
	 */
	public void setData(List<String[]> list) {
		mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList != null && mDataList.size() > 0 ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_days_statistic_detail_item,
					null);
			holder.tv_shift_title = (TextView) convertView.findViewById(R.id.tv_shift_title);
			holder.tv_attend_shift = (TextView) convertView.findViewById(R.id.tv_attend_shift);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_wifi = (TextView) convertView.findViewById(R.id.tv_wifi);
			holder.ll_status_container = (LinearLayout) convertView.findViewById(R.id.ll_status_container);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.v_questionmark = convertView.findViewById(R.id.v_questionmark);

			holder.v_wifi_icon = convertView.findViewById(R.id.v_wifi_icon);
			holder.v_location_icon = convertView.findViewById(R.id.v_location_icon);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		String[] dataItem = mDataList.get(position);
		String shift_title_str = "";
		// Comparing against the previous record's title groups rows: for titles "A", "A", "B",
		// headings appear on rows 0 and 2 only.
		if (position > 0) {// 第一条记录默认显示标题
			shift_title_str = mDataList.get(position - 1)[0];
		}
		if (!shift_title_str.equals(dataItem[0])) {
			holder.tv_shift_title.setText(dataItem[0]);
			holder.tv_shift_title.setVisibility(View.VISIBLE);
		} else {
			holder.tv_shift_title.setVisibility(View.GONE);
		}
		holder.tv_attend_shift.setText(dataItem[1]);
		holder.tv_time.setText(dataItem[2]);
		// An empty Wi-Fi or location value hides its icon with INVISIBLE, keeping the layout
		// space, and clears any text left by a recycled row.
		if (TextUtils.isEmpty(dataItem[3])) {
			holder.v_wifi_icon.setVisibility(View.INVISIBLE);
			holder.tv_wifi.setText("");
		} else {
			holder.v_wifi_icon.setVisibility(View.VISIBLE);
			holder.tv_wifi.setText(dataItem[3]);
		}

		if (TextUtils.isEmpty(dataItem[4])) {
			holder.v_location_icon.setVisibility(View.INVISIBLE);
			holder.tv_location.setText("");
		} else {
			holder.v_location_icon.setVisibility(View.VISIBLE);
			holder.tv_location.setText(dataItem[4]);
		}
		// The remark is tagged on every bind, so a recycled container always carries the current
		// record's remark for the click handler.
		holder.ll_status_container.setTag(dataItem[6]);

		// Normal rows clear the click listener, because a recycled view may still carry the
		// listener from an earlier abnormal row.
		if (dataItem[5].equals("1")) {// 正常考勤
			holder.tv_status.setText("正常考勤");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.common_green_color));
			holder.v_questionmark.setVisibility(View.GONE);
			holder.ll_status_container.setOnClickListener(null);
			holder.ll_status_container.setVisibility(View.VISIBLE);

		} else {
			// With a non-normal status, a hide flag of "1" makes the whole status area invisible
			// instead of marking the record abnormal.
			if (dataItem[7].equals("1")) {
				holder.ll_status_container.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_status.setText("异常考勤");
				holder.tv_status.setTextColor(Color.rgb(255, 203, 51));

				holder.v_questionmark.setVisibility(View.VISIBLE);

				holder.ll_status_container.setOnClickListener(mOnClickListener);
				holder.ll_status_container.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * The constructor passes this listener to the dialog, so the dialog's confirm button also
	 * lands here; the container click reads the remark from the view's tag.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_ok:
				mDialog.dismiss();
				break;
			case R.id.ll_status_container:
				if (v.getTag() != null) {
					String remark = (String) v.getTag();
					mDialog.setDialogContent(remark);
					mDialog.show();
					mDialog.isSingleButton(true);
					mDialog.setSingleButtonText("我知道了");
				}
				break;
			default:
				break;
			}
		}
	};

}
