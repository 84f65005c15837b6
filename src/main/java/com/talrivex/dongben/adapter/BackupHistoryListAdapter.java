/*
 * Shows backup history entries, each a String array, as rows with a split-up date, contact and
 * group counts, a device type, and a green dot on the entry matching the stored last-backup batch
 * id. Index 0 is compared with that id from Preferences, index 1 is parsed as a timestamp, 2 and 3
 * feed the counts and 4 the type. Tapping a row's arrow passes the whole array to
 * BackupMemberListActivity. One shared click listener handles every row and identifies the row
 * through the view tag.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.backup.BackupMemberListActivity;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackupHistoryListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<String[]> mDataList = null;

	/**
	 * sdfDate parses the stored text and the other four format parts of it. SimpleDateFormat is
	 * not thread-safe, so these shared instances suit only single-thread use such as getView on
	 * the UI thread.
	 */
	private SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat sdfDay = new SimpleDateFormat("dd", Locale.getDefault());
	private SimpleDateFormat sdfMonth = new SimpleDateFormat("M", Locale.getDefault());
	private SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.getDefault());
	private Preferences pre = null;

	public BackupHistoryListAdapter(Context context) {
		mContext = context;
		pre = new Preferences(mContext);
	}

	public void setDataList(List<String[]> list) {
		mDataList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not reached before setDataList is called.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public String[] getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_back_up_history_list_item, null);
			holder.v_dot_green = convertView.findViewById(R.id.v_dot_green);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_num_info = (TextView) convertView.findViewById(R.id.tv_num_info);
			holder.tv_mobile_type = (TextView) convertView.findViewById(R.id.tv_mobile_type);
			holder.rl_arrow = convertView.findViewById(R.id.rl_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String[] info = mDataList.get(position);

		String dateStr = info[1];
		// The day is two-digit. The month is formatted without a leading zero, then passed through
		// Utils.formatInteger and suffixed with 月. If parsing fails, the date views are left
		// empty.
		holder.tv_day.setText("");
		holder.tv_month.setText("");
		holder.tv_year.setText("");
		holder.tv_time.setText("");
		// A null or empty date skips parsing. The clears above keep a recycled row from showing
		// the previous entry's date.
		if (!TextUtils.isEmpty(dateStr)) {
			try {
				Date date = sdfDate.parse(dateStr);
				holder.tv_day.setText(sdfDay.format(date));
				holder.tv_month.setText(Utils.formatInteger(Integer.valueOf(sdfMonth.format(date))) + "月");
				holder.tv_year.setText(sdfYear.format(date));
				holder.tv_time.setText(sdfTime.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Index 2 is shown as the contact count and index 3 as the group count, concatenated as
		// given.
		holder.tv_num_info.setText("联系人" + info[2] + " , 分组" + info[3]);
		holder.tv_mobile_type.setText(info[4]);
		// The whole array rides on the arrow's tag, which is how the shared mListener knows which
		// entry was tapped.
		holder.rl_arrow.setTag(info);
		holder.rl_arrow.setOnClickListener(mListener);

		// Read on every bind, so a change to the stored id shows after the next redraw. The id
		// must be non-null, because equals is called on it.
		String lastBatchId = pre.getLastBackupBatchId();
		if (lastBatchId.equals(info[0])) {
			holder.v_dot_green.setVisibility(View.VISIBLE);
		}else{
			holder.v_dot_green.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private View v_dot_green;
		private TextView tv_day;
		private TextView tv_month;
		private TextView tv_year;
		private TextView tv_time;
		private TextView tv_num_info;
		private TextView tv_mobile_type;
		private View rl_arrow;
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the arrow view is handled; any other id is ignored.
			switch (v.getId()) {
			case R.id.rl_arrow:
				if (v.getTag() != null) {
					String[] info = (String[]) v.getTag();
					Intent intent = new Intent(mContext, BackupMemberListActivity.class);
					// The activity receives the full array under the "member_info" extra.
					intent.putExtra("member_info", info);
					mContext.startActivity(intent);

				}
				break;
			default:
				break;
			}
		}
	};
}
