/*
 * Renders coupon cards from a CardCouponInfo list supplied through setDataList, with a count of
 * zero until a list is set. Each coupon's getColorType value is a colour resource id that does two
 * jobs: it picks one of nine strip drawables and it colours the money text. The icon is loaded
 * from a URL by an ImageLoader set up once in the constructor. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.CardCouponInfo;
import com.talrivex.dongben.loadimage.ImageLoader;

import java.util.List;

public class CardCouponListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<CardCouponInfo> mDataList = null;
	/**
	 * The loader is shared by all rows, with round images turned off and original images turned
	 * on, so icons are not cropped or scaled down.
	 */
	protected ImageLoader imageLoader = null;

	public CardCouponListAdapter(Context context) {
		mContext = context;
		imageLoader = new ImageLoader(context);
		imageLoader.setRoundImgUseful(false);
		imageLoader.setIsUseOriginalImg(true);// 加载原始图片
	}

	public void setDataList(List<CardCouponInfo> data) {
		this.mDataList = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list stays empty until setDataList is called.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public CardCouponInfo getItem(int position) {
		// Only a null list is guarded here; an index past the end still throws from List.get.
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_card_coupon_list_item, null);
			holder.iv_color_view = (ImageView) convertView
					.findViewById(R.id.iv_color_view);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.tv_coupon_code = (TextView) convertView
					.findViewById(R.id.tv_coupon_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CardCouponInfo couponInfo = mDataList.get(position);
		// The switch compares the colour resource id with the R.color constants; for example,
		// card_coupon_color_3 picks img_card_coupon_color_3. An unmatched id leaves the strip
		// unchanged, so a recycled row keeps the previous coupon's strip.
		switch (couponInfo.getColorType()) {
		case R.color.card_coupon_color_1:
			holder.iv_color_view
					.setImageResource(R.drawable.img_card_coupon_color_1);
			break;
		case R.color.card_coupon_color_2:
			holder.iv_color_view
					.setImageResource(R.drawable.img_card_coupon_color_2);
			break;
		case R.color.card_coupon_color_3:
			holder.iv_color_view
					.setImageResource(R.drawable.img_card_coupon_color_3);
			break;
		case R.color.card_coupon_color_4:
			holder.iv_color_view
					.setImageResource(R.drawable.img_card_coupon_color_4);
			break;
		case R.color.card_coupon_color_5:
			holder.iv_color_view
					.setImageResource(R.drawable.img_card_coupon_color_5);
			break;
		case R.color.card_coupon_color_6:
			holder.iv_color_view
					.setImageResource(R.drawable.img_card_coupon_color_6);
			break;
		case R.color.card_coupon_color_7:
			holder.iv_color_view
					.setImageResource(R.drawable.img_card_coupon_color_7);
			break;
		case R.color.card_coupon_color_8:
			holder.iv_color_view
					.setImageResource(R.drawable.img_card_coupon_color_8);
			break;
		case R.color.card_coupon_color_9:
			holder.iv_color_view
					.setImageResource(R.drawable.img_card_coupon_color_9);
			break;

		default:
			break;
		}

		holder.tv_title.setText(couponInfo.getTitle());

		// The begin and end times are joined with a hyphen; for example, "A" and "B" give "A-B".
		String date = couponInfo.getBeginTime() + "-" + couponInfo.getEndTime();
		holder.tv_date.setText(date);

		holder.tv_address.setText(couponInfo.getAddress());

		holder.tv_money.setText(couponInfo.getMoney());

		// getColor resolves the same id as a colour resource. So, unlike the switch above, this
		// line needs getColorType to be a real colour id.
		holder.tv_money.setTextColor(mContext.getResources().getColor(
				couponInfo.getColorType()));

		holder.tv_coupon_code.setText(couponInfo.getCouponCode());

		// Passes 0 as the default-image argument, where the other adapters pass a drawable.
		imageLoader.DisplayImage(couponInfo.getIconUrl(), holder.iv_icon, 0);

		return convertView;
	}

	class ViewHolder {
		private ImageView iv_color_view;
		private TextView tv_title;
		private ImageView iv_icon;
		private TextView tv_date;
		private TextView tv_address;
		private TextView tv_money;
		private TextView tv_coupon_code;
	}
}
