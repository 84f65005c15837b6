/*
 * Binds a list of red-envelope records, optionally headed by one summary row that appears only
 * when adList is non-empty. The header shows a logo, a name, an amount and a month filter label.
 * Tapping the label opens a month picker, and onDateSet stores the chosen month in the label's
 * tag, relabels it and passes it to the listener. Record positions shift down by one while the
 * header is present. onDateSet reads the cached header view, which exists because the picker can
 * only be opened from that header.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.RedEnvelope;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.simonvt.datepicker.DatePickDialog;

public class RedRecordListAdapter extends BaseAdapter implements
		DatePickDialog.OnDateSetListener {
	/**
	 * Header row, inflated once and returned for position 0 on every call; its date filter tag
	 * carries the selected "yyyy/MM" month between getView and onDateSet.
	 */
	private View mViewTop = null;
	private Context context;
	private List<RedEnvelope> list = new ArrayList<RedEnvelope>();
	/**
	 * Header data: any non-empty list adds the header row, and only a list of exactly three
	 * entries is read as logo URL, name and amount.
	 */
	private List<String> adList = new ArrayList<String>();
	private ImageLoader mImageLoader = null;
	private DatePickDialog mDateDialog = null;
	private IRedRecordListener mListener = null;

	public RedRecordListAdapter(Context context) {
		this.context = context;
		mImageLoader = new ImageLoader(context);
		// Created once and reused; the picked month comes back through onDateSet.
		mDateDialog = new DatePickDialog(context, this, "选择日期", "确定", "取消");
	}

	public void setListener(IRedRecordListener listener) {
		this.mListener = listener;
	}

	public void setDataList(List<RedEnvelope> mList) {
		// Replaced by reference with no notifyDataSetChanged, so the caller must trigger the
		// refresh.
		this.list = mList;
	}

	public void setAdList(List<String> adlist) {
		this.adList = adlist;
	}

	@Override
	public int getCount() {
		int count = 0;
		// With a header the count is the record count plus one, e.g. 5 records and a 3-entry
		// adList give 6 rows.
		if ((adList == null || adList.size() == 0)) {
			count = list.size();
		} else {
			count = list.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		Object object = null;
		if ((adList == null || adList.size() == 0)) {
			object = list.get(index);
		} else {
			// Position 0 returns adList itself, and records shift by one, so position 1 maps to
			// list index 0.
			if (index == 0) {
				object = adList;
			} else {
				object = list.get(index - 1);
			}
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (adList != null && adList.size() > 0 && position == 0) {

			// Runs only on first build: the tag starts at the current month, with Calendar's
			// zero-based month plus one and padded, e.g. 3 becomes "03". Later calls keep whatever
			// tag onDateSet stored.
			if (mViewTop == null) {
				mViewTop = View.inflate(context,
						R.layout.adapter_red_record_top_item_view, null);
				TextView tv_date_filter = (TextView) mViewTop
						.findViewById(R.id.tv_date_filter);
				Calendar calOverTime = Calendar.getInstance();
				int year = calOverTime.get(Calendar.YEAR);
				int month = calOverTime.get(Calendar.MONTH) + 1;
				String dateCur = year + "/"
						+ (month < 10 ? "0" + month : month);
				tv_date_filter.setTag(dateCur);
				tv_date_filter.setOnClickListener(mOncliClickListener);
			}
			ImageView iv_member_logo = (ImageView) mViewTop
					.findViewById(R.id.iv_member_logo);
			TextView tv_member_name = (TextView) mViewTop
					.findViewById(R.id.tv_member_name);
			TextView tv_money = (TextView) mViewTop
					.findViewById(R.id.tv_money);
			TextView tv_date_filter = (TextView) mViewTop
					.findViewById(R.id.tv_date_filter);
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月",
						Locale.getDefault());
				// Appending "/01" gives a year/month/day string for Date(String); any parse
				// failure is swallowed and the label keeps its previous text.
				Date curDate = new Date((String) tv_date_filter.getTag()
						+ "/01");
				String strDate = formatter.format(curDate);
				tv_date_filter.setText(strDate);
			} catch (Exception e) {
			}
			// Other list sizes leave logo, name and amount untouched; an empty amount shows "0".
			if (adList.size() == 3) {
				mImageLoader.DisplayImage(adList.get(0), iv_member_logo,
						R.drawable.img_red_head);
				tv_member_name.setText(adList.get(1)+"共收到");
				tv_money.setText(StringUtil.isStringEmpty(adList.get(2))?"0":adList.get(2));
			}
			return mViewTop;
		}
		Holder holder;
		// The instanceof check stops a recycled header view from being reused as a record row.
		if (convertView == null || !(convertView.getTag() instanceof Holder)) {
			convertView = View.inflate(context,
					R.layout.adapter_red_record_item_view, null);
			holder = new Holder();

			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvtime = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// getItem applies the header offset itself, so the raw position is passed.
		RedEnvelope item = (RedEnvelope) getItem(position);

		String strMoney = item.getMoney();
		// A non-empty amount gets the currency suffix; a null amount throws inside the try and is
		// shown as null.
		try {
			if (!strMoney.equals("")) {
				strMoney += "元";
			}
		} catch (Exception e) {
		}
		holder.tvPrice.setText(strMoney);
		holder.tvTitle.setText(item.getTitle());
		// An empty time clears whatever text the recycled row already had.
		if (!StringUtil.isStringEmpty(item.getTime())) {
			// The time must be a form Date(String) accepts, since no exception is caught here.
			SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日",
					Locale.getDefault());
			Date curDate = new Date(item.getTime());
			String strDate = formatter.format(curDate);
			holder.tvtime.setText(strDate);
		} else {
			holder.tvtime.setText("");
		}
		return convertView;
	}

	class Holder {
		private TextView tvPrice, tvTitle, tvtime;
	}

	@Override
	public void onDateSet(int year, int month) {
		// The month is used as given and padded like getView's, e.g. 7 becomes "07", so the tag
		// keeps the same "yyyy/MM" form.
		String monthStr = "";
		if (month < 10) {
			monthStr = "0" + month;
		} else {
			monthStr = String.valueOf(month);
		}
		String date = year + "/" + monthStr;
		TextView tv_date_filter = (TextView) mViewTop
				.findViewById(R.id.tv_date_filter);
		tv_date_filter.setTag(date);
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月",
					Locale.getDefault());
			Date curDate = new Date((String) tv_date_filter.getTag() + "/01");
			String strDate = formatter.format(curDate);
			tv_date_filter.setText(strDate);
		} catch (Exception e) {
		}
		if (mListener != null) {
			// The listener gets the same padded "yyyy/MM" string that was stored in the tag.
			mListener.filterDate(date);
		}
	}

	private View.OnClickListener mOncliClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Only the date filter id opens the picker; other ids are ignored.
			switch (arg0.getId()) {
			case R.id.tv_date_filter:
				mDateDialog.show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Receives each month picked in the filter dialog.
	 */
	public interface IRedRecordListener {
		public void filterDate(String date);
	}
}
