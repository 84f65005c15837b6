/*
 * Lays a list of labels out as a grid inside a container, as rows of columnNum cells separated by
 * thin grey lines, each cell taking an equal share of its row. Both overloads clear the container
 * first, so repeated calls replace the grid rather than append to it. They share the same row,
 * padding and divider logic. The second overload also puts an icon, loaded through the given
 * ImageLoader, in front of each label. Slots past the end of the list get blank cells and hidden
 * dividers, so a partial last row keeps the column widths of the rows above.
 */
package com.talrivex.dongben.activity.yuewei;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.DensityUtil;

import java.util.List;

public class YueWeiTools {

	/**
	 * 构造基础介绍、配套设施、专属增值所需的视图
	 * 
	 * @param context
	 * @param infoList
	 * @param columnNum
	 *            列数
	 * @param parent
	 */
	public static void buildInfoView(Context context, List<String> infoList, int columnNum, ViewGroup parent) {
		// 先清空父视图
		parent.removeAllViews();
		// Null or empty input leaves the container empty, since it has already been cleared.
		if (infoList == null || infoList.size() == 0) {
			return;
		}
		int fontColor = context.getResources().getColor(R.color.skin_font_color_13_white);
		int dividerColor = Color.parseColor("#d4d4d4");
		// The row loop steps i by columnNum, so i is the index of each row's first item; 7 items
		// in 3 columns give rows starting at 0, 3 and 6.
		int size = infoList.size();

		// 按行循环，每行里面要循环columnNum次
		for (int i = 0; i < size; i += columnNum) {
			// 非第一行，上方先加一条横向分隔线
			if (i > 0) {
				View vDivider = new View(context);
				vDivider.setBackgroundColor(dividerColor);
				// A 0.5dp line spanning the full width, placed between rows and never above the
				// first.
				parent.addView(vDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(context, 0.5f)));
			}

			LinearLayout llItem = new LinearLayout(context);
			llItem.setOrientation(LinearLayout.HORIZONTAL);
			// 5dp padding around each row; the same value is reused as the margin on both sides of
			// vertical dividers.
			int padding5 = DensityUtil.dip2px(context, 5);
			llItem.setPadding(padding5, padding5, padding5, padding5);
			// 显示columnNum列
			for (int j = 0; j < columnNum; j++) {
				// Breaks only when the last row holds a single item. With size 7 and 3 columns,
				// the row at i 6 stops at j 1, leaving one full-width cell. With size 8 the last
				// row starts at 6, so there is no break, and the third slot gets a hidden divider
				// and an empty cell to keep three equal columns.
				if (i == size - 1 && i + j == size) {
					break;
				}
				// 竖线
				if (j > 0) {
					View vDividerVertical = new View(context);
					vDividerVertical.setBackgroundColor(dividerColor);
					LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(DensityUtil.dip2px(context,
							0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
					lpDivider.gravity = Gravity.CENTER_VERTICAL;
					lpDivider.leftMargin = padding5;
					lpDivider.rightMargin = padding5;
					// INVISIBLE, unlike GONE, keeps the divider's width and margins, so padded
					// slots line up with full rows.
					vDividerVertical.setVisibility(i + j < size ? View.VISIBLE : View.INVISIBLE);
					llItem.addView(vDividerVertical, lpDivider);
				}

				// 文本
				TextView tvKey = new TextView(context);
				tvKey.setTextColor(fontColor);
				tvKey.setTextSize(14);
				tvKey.setText(i + j < size ? infoList.get(i + j) : "");
				tvKey.setGravity(Gravity.LEFT);
				tvKey.setBackgroundColor(Color.WHITE);
				// Width 0 with weight 1 splits the row width equally among the cells.
				LinearLayout.LayoutParams lpKey = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				lpKey.gravity = Gravity.CENTER_VERTICAL;
				llItem.addView(tvKey, lpKey);
			}
			parent.addView(llItem);
		}
	}

	/**
	 * 构造基础介绍、配套设施、专属增值所需的视图
	 * 
	 * @param context
	 * @param infoList
	 * @param columnNum
	 *            列数
	 * @param parent
	 */
	public static void buildInfoView(Context context, List<String[]> infoList, int columnNum, ViewGroup parent,
			ImageLoader imageLoader) {
		// 先清空父视图
		parent.removeAllViews();
		// Same early return as the text-only overload.
		if (infoList == null || infoList.size() == 0) {
			return;
		}
		int fontColor = context.getResources().getColor(R.color.skin_font_color_13_white);
		int dividerColor = Color.parseColor("#d4d4d4");
		int size = infoList.size();

		// 按行循环，每行里面要循环columnNum次
		for (int i = 0; i < size; i += columnNum) {
			// 非第一行，上方先加一条横向分隔线
			if (i > 0) {
				View vDivider = new View(context);
				vDivider.setBackgroundColor(dividerColor);
				parent.addView(vDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(context, 0.5f)));
			}

			LinearLayout llItem = new LinearLayout(context);
			llItem.setOrientation(LinearLayout.HORIZONTAL);
			int padding5 = DensityUtil.dip2px(context, 5);
			llItem.setPadding(padding5, padding5, padding5, padding5);
			// 显示columnNum列
			for (int j = 0; j < columnNum; j++) {
				// Same single-item last-row break as above: with 3 columns, 4 items give a second
				// row of one full-width cell.
				if (i == size - 1 && i + j == size) {
					break;
				}
				// 竖线
				if (j > 0) {
					View vDividerVertical = new View(context);
					vDividerVertical.setBackgroundColor(dividerColor);
					LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(DensityUtil.dip2px(context,
							0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
					lpDivider.gravity = Gravity.CENTER_VERTICAL;
					lpDivider.leftMargin = padding5;
					lpDivider.rightMargin = padding5;
					vDividerVertical.setVisibility(i + j < size ? View.VISIBLE : View.INVISIBLE);
					llItem.addView(vDividerVertical, lpDivider);
				}

				// 图标加文本
				LinearLayout llIconText = new LinearLayout(context);
				llItem.setBackgroundColor(Color.WHITE);
				llItem.setOrientation(LinearLayout.HORIZONTAL);

				// imageview(icon)
				ImageView ivIcon = new ImageView(context);
				// The icon is a fixed 15dp square, centred vertically against its label.
				LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 15));
				lpIcon.gravity = Gravity.CENTER_VERTICAL;
				ivIcon.setLayoutParams(lpIcon);
				// Element 0 of each array is the image source and element 1 the label, so each
				// array needs at least two entries, and imageLoader must be non-null. Padded slots
				// pass an empty source.
				imageLoader.DisplayImage(i + j < size ? infoList.get(i + j)[0] : "", ivIcon, 0);

				// textview(key)
				TextView tvKey = new TextView(context);
				tvKey.setTextColor(fontColor);
				tvKey.setTextSize(14);
				tvKey.setText(i + j < size ? infoList.get(i + j)[1] : "");
				tvKey.setGravity(Gravity.LEFT);
				tvKey.setBackgroundColor(Color.WHITE);
				// The label wraps its content, 5dp after the icon. The icon-and-label pair as a
				// whole takes the equal weighted share, so both sit at the start of their cell.
				LinearLayout.LayoutParams lpKey = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lpKey.gravity = Gravity.CENTER_VERTICAL;
				lpKey.leftMargin = DensityUtil.dip2px(context, 5);
				
				llIconText.addView(ivIcon);
				llIconText.addView(tvKey, lpKey);
				LinearLayout.LayoutParams lpIconText = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				lpIconText.gravity = Gravity.CENTER_VERTICAL;
				llItem.addView(llIconText, lpIconText);
			}
			parent.addView(llItem);
		}
	}
}
