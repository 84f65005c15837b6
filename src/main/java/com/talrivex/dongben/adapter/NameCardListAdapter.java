/*
 * Shows business cards in two row layouts chosen by each card's id. Cards whose id parses to a
 * negative number use a layout with a title shown only above the first row. All other cards,
 * including those with an empty or non-numeric id, use a layout with month headers. In that
 * layout, a header appears when a row's scan month or its isSelf flag differs from the row above
 * it. Name, title, company and image are bound the same way in both layouts. The call button on
 * each row opens a CallDialog for that row's card.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.scan.NameCardConvert;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.dialog.CallDialog;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.NameCardInfo;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NameCardListAdapter extends DBBaseAdapter<NameCardInfo.CardNameInfoBean, ListView>{
	
	ImageLoader bitmapUtils;
	
	public NameCardListAdapter(Context context, List<NameCardInfo.CardNameInfoBean> list) {
		super(context, list);
		// The image loader is created and configured once per adapter and shared by all rows.
		bitmapUtils = new ImageLoader(context);
		this.list = list;
		bitmapUtils.setMaxSize(150, 150);
		bitmapUtils.setIsUseOriginalImg(false);
	}
	
	/**
	 * The card tab's form; removeList is the tab's own.
	 */
	public NameCardListAdapter(Context context, List<NameCardInfo.CardNameInfoBean> list, List<NameCardInfo.CardNameInfoBean> removeList) {
		// Delegates to the two-argument form; the removeList argument is not stored.
		this(context, list);
	}

	/**
	 * The scan list's form: its cards come as NameCardItem and are shown as CardNameInfoBean rows. Its
	 * title entries (type 0) are left out: the rows show their month titles themselves.
	 */
	public NameCardListAdapter(Context context, List<NameCard.NameCardItem> items, List<NameCard.NameCardItem> removeList, boolean isFlag, boolean isLocal) {
		// Starts from a new empty list and fills it, so the caller's items list itself is never
		// shown or changed.
		this(context, new ArrayList<NameCardInfo.CardNameInfoBean>());
		for (NameCard.NameCardItem item : items) {
			if (item.type != 0) {
				list.add(NameCardConvert.convertItemToCardInfo(item));
			}
		}
	}

	/**
	 * Replaces the list and refreshes at once; open call listeners read the new list by index from
	 * then on.
	 */
	public void setDataList(List<NameCardInfo.CardNameInfoBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getViewTypeCount(){
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NameCardInfo.CardNameInfoBean bean = list.get(position);
		// An empty or unparsable id leaves nId at 0, so that card takes the month-header layout.
		int nId = 0;
		if (!TextUtils.isEmpty(bean.id)) {
			try{
				nId = Integer.parseInt(bean.id);
			}catch(Exception e){}
		}
		if (nId < 0) {
			Holder holder;
			// The instanceof check makes a recycled view from the other layout get inflated again
			// rather than cast to the wrong holder.
			if(convertView != null && convertView.getTag() instanceof Holder){
				holder = (Holder) convertView.getTag();
			}else{
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_namecard_list, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}
			// A missing name list, an empty one, or an empty first entry all show "未知".
			if (bean.name != null && bean.name.size() > 0) {
				String strName = bean.name.get(0);
				if (StringUtil.isStringEmpty(strName)) {
					holder.tv_name.setText("未知");
				}else {
					holder.tv_name.setText(strName);
				}
			}else{
				holder.tv_name.setText("未知");
			}

			if (bean.title != null && bean.title.size() > 0) {
				holder.tv_title.setText(bean.title.get(0));
			}else{
				holder.tv_title.setText("");
			}
			
			// The company line is hidden unless the first entry has text; showing it again is
			// needed for recycled rows.
			if (bean.comp != null && bean.comp.size() > 0) {
				String strComp = bean.comp.get(0);
				if (StringUtil.isStringEmpty(strComp)) {
					holder.tv_comp.setVisibility(View.GONE);
				}else {
					holder.tv_comp.setText(strComp);
					holder.tv_comp.setVisibility(View.VISIBLE);
				}
			}else{
				holder.tv_comp.setVisibility(View.GONE);
			}
			if (!StringUtil.isStringEmpty(bean.imgurl)) {
				bitmapUtils.DisplayImage(getRealImgPath(bean.imgurl),
						holder.iv_img, R.drawable.img_head_default);
			}else{
				holder.iv_img.setImageResource(R.drawable.img_head_default);
			}

			holder.iv_call.setOnClickListener(new CallOnClickListener(position));
			// The star title shows only above the first row, and the divider is hidden there in
			// its place.
			if (position == 0) {
				holder.tv_star_title.setVisibility(View.VISIBLE);
				holder.v_divider_horizontal.setVisibility(View.GONE);
			}else{
				holder.tv_star_title.setVisibility(View.GONE);
				holder.v_divider_horizontal.setVisibility(View.VISIBLE);
			}
		}else{
			Holder2 holder2;
			if(convertView != null && convertView.getTag() instanceof Holder2){
				holder2 = (Holder2) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_namecard_list2, null);
				holder2 = new Holder2();
				ViewUtils.inject(holder2, convertView);
				convertView.setTag(holder2);
			}
			// Scan dates are parsed with the second pattern and re-shown as year and month with
			// the first, so two rows compare equal when they fall in the same month.
			final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
			String preTime = "",nextTime = "";
			final DateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
			// The first row always gets a header; if its date fails to parse, the header shows
			// empty text.
			if (position == 0) {
				String nextTimeString = list.get(position).scanDate;
				try {
					Date dDate = formatDate.parse(nextTimeString);
					nextTime = format.format(dDate);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				holder2.mLayout.setVisibility(View.VISIBLE);
				holder2.tv_date.setText(nextTime);
				holder2.v_divider_horizontal.setVisibility(View.GONE);
			}else {
				// isSelf of this row and the row above is compared first; a change there forces a
				// header even within the same month.
				boolean isSelfPre = list.get(position-1).isSelf;
				boolean isSelf = list.get(position).isSelf;
				String nextTimeString = list.get(position).scanDate;
				Date dDate;
				try {
					dDate = formatDate.parse(nextTimeString);
					nextTime = format.format(dDate);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String preTimeString = list.get(position-1).scanDate;
				try {
					dDate = formatDate.parse(preTimeString);
					preTime = format.format(dDate);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (isSelfPre != isSelf) {
					holder2.mLayout.setVisibility(View.VISIBLE);
					holder2.tv_date.setText(nextTime);
					holder2.v_divider_horizontal.setVisibility(View.GONE);
				}else {
					// Rows whose dates both fail to parse both give "", compare equal, and so have
					// their header hidden.
					if (nextTime.equals(preTime)) {
						holder2.mLayout.setVisibility(View.GONE);
						holder2.v_divider_horizontal.setVisibility(View.VISIBLE);
					}else {
						holder2.mLayout.setVisibility(View.VISIBLE);
						holder2.tv_date.setText(nextTime);
						holder2.v_divider_horizontal.setVisibility(View.GONE);
					}
				}
			}
			if (bean.name != null && bean.name.size() > 0) {
				String strName = bean.name.get(0);
				if (StringUtil.isStringEmpty(strName)) {
					holder2.tv_name.setText("未知");
				}else {
					holder2.tv_name.setText(strName);
				}
			}else{
				holder2.tv_name.setText("未知");
			}

			if (bean.title != null && bean.title.size() > 0) {
				holder2.tv_title.setText(bean.title.get(0));
			}else{
				holder2.tv_title.setText("");
			}
			
			if (bean.comp != null && bean.comp.size() > 0) {
				String strComp = bean.comp.get(0);
				if (StringUtil.isStringEmpty(strComp)) {
					holder2.tv_comp.setVisibility(View.GONE);
				}else {
					holder2.tv_comp.setText(strComp);
					holder2.tv_comp.setVisibility(View.VISIBLE);
				}
			}else{
				holder2.tv_comp.setVisibility(View.GONE);
			}
			
			// Each bind makes a new listener holding this row's position.
			holder2.iv_call.setOnClickListener(new CallOnClickListener(position));
			if (!StringUtil.isStringEmpty(bean.imgurl)) {
				bitmapUtils.DisplayImage(getRealImgPath(bean.imgurl),
						holder2.iv_img, R.drawable.img_head_default);
			}else{
				holder2.iv_img.setImageResource(R.drawable.img_head_default);
			}
		}
		return convertView;
	}
	
	/**
	 * Splits the stored value on "|" and uses the second part when there are two or more,
	 * otherwise the only part. Constants.NEW_IMG_URL is prefixed unless the part already starts
	 * with it. For example, "a|b" gives NEW_IMG_URL + "b", and "x|" gives NEW_IMG_URL + "x",
	 * because split drops trailing empty strings.
	 */
	private String getRealImgPath(String imgurl) {
		String realPath = "";
		String[] arrayUrl = imgurl.split("\\|");
		if (arrayUrl != null) {
			if (arrayUrl.length == 1) {
				if (arrayUrl[0].startsWith(Constants.NEW_IMG_URL)) {
					realPath = arrayUrl[0];
				}else {
					realPath = Constants.NEW_IMG_URL+arrayUrl[0];
				}
			}else if (arrayUrl.length > 1) {
				if (arrayUrl[1].startsWith(Constants.NEW_IMG_URL)) {
					realPath = arrayUrl[1];
				}else {
					realPath = Constants.NEW_IMG_URL+arrayUrl[1];
				}
			}
		}
		return realPath;
	}
	
	class Holder2{
		@ViewInject(R.id.iv_img)
		private ImageView iv_img;
		@ViewInject(R.id.tv_name)
		private TextView tv_name;
		@ViewInject(R.id.tv_comp)
		private TextView tv_comp;
		@ViewInject(R.id.tv_title)
		private TextView tv_title;
		@ViewInject(R.id.iv_call)
		private ImageView iv_call;
		@ViewInject(R.id.v_divider_horizontal)
		private View v_divider_horizontal;
		@ViewInject(R.id.tv_date)
		private TextView tv_date;
		@ViewInject(R.id.name_card_list_linear)
		private LinearLayout mLayout;
	}
	
	class Holder{
		@ViewInject(R.id.iv_img)
		private ImageView iv_img;
		@ViewInject(R.id.tv_name)
		private TextView tv_name;
		@ViewInject(R.id.tv_comp)
		private TextView tv_comp;
		@ViewInject(R.id.tv_title)
		private TextView tv_title;
		@ViewInject(R.id.iv_call)
		private ImageView iv_call;
		@ViewInject(R.id.tv_star_title)
		private TextView tv_star_title;
		@ViewInject(R.id.v_divider_horizontal)
		private View v_divider_horizontal;
	}
	
	public class CallOnClickListener implements View.OnClickListener{
		private int position;
		/**
		 * Only the index is kept, not the card, so the dialog shows whatever card sits at that
		 * index when the button is tapped.
		 */
		public CallOnClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The dialog can be closed by the back key or by touching outside it.
			CallDialog callDialog = new CallDialog(context, R.style.MyDialogStyle, list.get(position), 0);
            callDialog.setCancelable(true);
            callDialog.setCanceledOnTouchOutside(true);
            callDialog.show();
		}
		
	}
}
