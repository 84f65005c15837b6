/*
 * Shows a paged list of listings with two dropdown filters, one for area and one for classify.
 * Loading always uses message id 999: onRefresh, onLoadMore and filter picks set mPageIndex and
 * call runLoadThread, loadData builds the request from the current filters and page, and refresh
 * takes that Msg to replace or extend mDataList. The area choices come from the first successful
 * response, while the classify choices are fixed in initData. The two filter buttons share one
 * dropdown list and one adapter; currentType and the dropdown's tag record which choices are open,
 * and onItemClick reads them back.
 */
package com.talrivex.dongben.activity.yuewei;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.talrivex.dongben.adapter.YueWeiListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.YueWeiInfoManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.entity.TextCheckBox;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as click listener for the nav and filter buttons, as pull listener for the XListView, and
 * as item listener for both the listing list and the filter dropdown.
 */
public class YueWeiListActivity extends BaseActivity implements android.view.View.OnClickListener, 
	XListView.IXListViewListener,AdapterView.OnItemClickListener{
	
	private LinearLayout ll_no_data_container = null;
	private XListView mListView = null;
	private YueWeiListAdapter mAdapter = null;
	/**
	 * Page numbers start at 1. Refresh and any filter pick reset this to 1, load-more raises it,
	 * and a failed later page lowers it again.
	 */
	private int mPageIndex = 1;
	/**
	 * Parsed from msg.getResult(). An empty result gives 0, so every later load-more shows the
	 * no-more toast.
	 */
	private int mTotalPage = 0;
	private List<News> mDataList = null;
	/**
	 * Stays null until the first successful response fills it. Until then the area dropdown shows
	 * whatever the shared filter adapter already holds.
	 */
	private List<TextCheckBox> mAreaList = null;
	private List<TextCheckBox> mClassifyList = null;
	
	private View view_area_filter_triangle = null;
	private View view_classify_filter_triangle = null;
	private TextImageAdapter mFilterAdapter = null;
	private ListView lv_filter = null;
	private TextView rb_type_area = null;// 按地区
	private TextView rb_type_classify = null;// 按分类
	private static enum FILTER_TYPE {type_none,type_area,type_classify};
	/**
	 * Tells which dropdown is open. Tapping that same button again closes it, and the filter
	 * adapter shows the right-hand reason text only while this is type_area.
	 */
	private FILTER_TYPE currentType = FILTER_TYPE.type_none;
	
	/**
	 * Null before the first response. loadData sends an empty area for both null and "全部".
	 */
	private TextCheckBox currentArea = null;// 当前地区
	private TextCheckBox currentClassify = null;// 当前分类
	
	private TextButtonDialog tipDialog = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_yuewei_list);
		mListView = (XListView) findViewById(R.id.xlv_yuewei);
		mListView.setPullLoadEnable(true);
		mListView.setCacheColorHint(0);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// Stamps the pull header with the current time before any load has run.
		onLoaded();
		
		ll_no_data_container = (LinearLayout) findViewById(R.id.ll_no_data_container);
		
		// 初始化Title
		TextView bookIcon = (TextView) findViewById(R.id.nav_img_back);
		bookIcon.setOnClickListener(this);
		TextView tv_navbar_title = (TextView) findViewById(R.id.nav_txt_title);
		tv_navbar_title.setText("约位");
		TextView tvFinish = (TextView) findViewById(R.id.nav_img_finish);
		tvFinish.setText("洛阳");
		tvFinish.setOnClickListener(this);
		
		View rl_nav_bar_container = findViewById(R.id.rl_nav_bar_container);
		rl_nav_bar_container.setBackgroundColor(getResources().getColor(R.color.skin_bg_color_4_white));
		
		view_area_filter_triangle = findViewById(R.id.v_area_filter_triangle);
		view_classify_filter_triangle = findViewById(R.id.v_classify_filter_triangle);
		rb_type_area = (TextView) findViewById(R.id.rb_type_area);
		rb_type_area.setOnClickListener(this);
		rb_type_classify = (TextView) findViewById(R.id.rb_type_classify);
		rb_type_classify.setOnClickListener(this);
		
		lv_filter = (ListView) findViewById(R.id.lv_filter);
		lv_filter.setOnItemClickListener(this);
		// A finger lifted anywhere on the dropdown hides it and clears both button highlights.
		// Returning false leaves the event to the ListView, so the tapped row can still reach
		// onItemClick.
		lv_filter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					lv_filter.setVisibility(View.INVISIBLE);
					setFilterState(false,false);
				}
				return false;
			}
		});
		
		// Both buttons only dismiss the dialog; it is used for a one-line notice with a single
		// button.
		tipDialog = new TextButtonDialog(this, R.style.progress_dialog, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_confirm_cancel:// 取消
					tipDialog.dismiss();
					break;
				case R.id.btn_confirm_ok:// 确认
					tipDialog.dismiss();
					break;
				}
			}
		});
		tipDialog.isSingleButton(true);
	}

	@Override
	public void initData() {
		mClassifyList = new ArrayList<TextCheckBox>();
		// Index 0, "全部", is checked by default and means no classify filter is sent.
		String[] classifyArray = {"全部","工位","办公室"};
		for (int i = 0; i < classifyArray.length; i++) {
			TextCheckBox item = new TextCheckBox();
			item.setChecked(false);
			item.setId(classifyArray[i]);
			mClassifyList.add(item);
		}
		currentClassify = mClassifyList.get(0);
		currentClassify.setChecked(true);
		
		mDataList = new ArrayList<News>();
		mAdapter = new YueWeiListAdapter(this);
		mAdapter.setDataList(mDataList);
		mListView.setAdapter(mAdapter);
		mListView.startRefresh();
		
		mFilterAdapter = new TextImageAdapter(this);
		lv_filter.setAdapter(mFilterAdapter);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:// 获取约位列表
			String area = "";
			// For example, a selected "全部" or a null currentArea leaves area as "", so the request
			// is not narrowed by area.
			if(currentArea!=null&&!currentArea.getId().equals("全部")){
				area = currentArea.getId();
			}
			String classify = "";
			if(currentClassify!=null&&!currentClassify.getId().equals("全部")){
				classify = currentClassify.getId();
			}
			// The stored token goes with the current page and both filter strings on every
			// request.
			Preferences mPreferences = new Preferences(this);
			msg = YueWeiInfoManager.getYueWeiList(mPreferences.getToken(),mPageIndex,area,classify);
			break;
		}
		return msg;
	}
	
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:// 获取约位列表
			onLoaded();
			if (msg.isSuccess()&&msg.getData()!=null) {
				Object[] resultData = (Object[]) msg.getData();
				
				// resultData[0] holds the area choices and resultData[1] the listings. The areas
				// are taken only while mAreaList is empty, so later pages and refreshes keep the
				// user's checked area objects.
				if(mAreaList == null || mAreaList.size() == 0){// 解析行政区
					mAreaList = (List<TextCheckBox>) resultData[0];
					if(mAreaList.size() > 0){
						currentArea = mAreaList.get(0);
						currentArea.setChecked(true);
					}
				}
				
				List<News> list = (List<News>) resultData[1];// 获取工位列表
				
				// Integer.valueOf throws NumberFormatException if the result text is not numeric.
				mTotalPage = TextUtils.isEmpty(msg.getResult()) ? 0 : Integer
						.valueOf(msg.getResult());
				// Page 1 swaps in a new list object, which is why setDataList is called again
				// below instead of only notifying.
				if (mPageIndex == 1) {
					mDataList = list;
				} else {
					mDataList.addAll(list);
				}
				if(mAdapter == null)
				{
					mAdapter = new YueWeiListAdapter(this);
					mAdapter.setDataList(mDataList);
					mListView.setAdapter(mAdapter);
				}
				else{
					mAdapter.setDataList(mDataList);
					mAdapter.notifyDataSetChanged();
				}
			} else if (mPageIndex > 1) {
				mPageIndex--;
			}
			// Runs on both success and failure, so the empty view always matches whatever
			// mDataList now holds.
			if(mDataList!=null&&mDataList.size()>0){
				ll_no_data_container.setVisibility(View.GONE);
			}else{
				ll_no_data_container.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Stops both the header and footer spinners and writes the current time as yyyy-MM-dd
	 * HH:mm:ss.
	 */
	private void onLoaded() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mListView.setRefreshTime(strDate);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:// 切换城市
			tipDialog.setDialogContent("暂不支持切换其他城市。");
			tipDialog.show();
			break;
		case R.id.rb_type_area:// 按地区
			// A second tap on the open filter closes it. Otherwise the area choices are loaded
			// into the shared adapter, and the tag tells onItemClick which list the rows belong
			// to.
			if(currentType == FILTER_TYPE.type_area){
				lv_filter.setVisibility(View.INVISIBLE);
				setFilterState(false,false);
			}else{
				// If the areas have not loaded yet, the adapter keeps its previous data, which is
				// empty at first.
				if(mAreaList!=null){
					mFilterAdapter.setData(mAreaList);
					mFilterAdapter.notifyDataSetChanged();
				}
				lv_filter.setVisibility(View.VISIBLE);
				lv_filter.setTag(FILTER_TYPE.type_area);
				setFilterState(true,false);
			}
			break;
		case R.id.rb_type_classify:// 按分类
			if(currentType == FILTER_TYPE.type_classify){
				lv_filter.setVisibility(View.INVISIBLE);
				setFilterState(false,false);
			}else{
				if(mClassifyList!=null){
					mFilterAdapter.setData(mClassifyList);
					mFilterAdapter.notifyDataSetChanged();
				}
				lv_filter.setVisibility(View.VISIBLE);
				lv_filter.setTag(FILTER_TYPE.type_classify);
				setFilterState(false,true);
			}
			break;
		}
	}

	/**
	 * 设置筛选状态
	 * @param isAreaCheck
	 * @param isClassifyCheck
	 */
	private void setFilterState(boolean isAreaCheck,boolean isClassifyCheck){
		// Handles only three of the four flag combinations. Passing true for both matches no
		// branch and leaves colors and currentType unchanged.
		if(isAreaCheck && !isClassifyCheck){
			view_area_filter_triangle.setBackgroundResource(R.drawable.img_green_filter);
			rb_type_area.setTextColor(getResources().getColor(R.color.common_green_color));
			view_classify_filter_triangle.setBackgroundResource(R.drawable.img_gray_filter);
			rb_type_classify.setTextColor(Color.parseColor("#787878"));
			currentType = FILTER_TYPE.type_area;
		}else if(!isAreaCheck && isClassifyCheck){
			view_area_filter_triangle.setBackgroundResource(R.drawable.img_gray_filter);
			rb_type_area.setTextColor(Color.parseColor("#787878"));
			view_classify_filter_triangle.setBackgroundResource(R.drawable.img_green_filter);
			rb_type_classify.setTextColor(getResources().getColor(R.color.common_green_color));
			currentType = FILTER_TYPE.type_classify;
		}else if(!isAreaCheck && !isClassifyCheck){
			rb_type_area.setTextColor(Color.parseColor("#787878"));
			rb_type_classify.setTextColor(Color.parseColor("#787878"));
			view_classify_filter_triangle.setBackgroundResource(R.drawable.img_gray_filter);
			view_area_filter_triangle.setBackgroundResource(R.drawable.img_gray_filter);
			currentType = FILTER_TYPE.type_none;
		}
	}
	
	@Override
	public void onRefresh() {
		// After 500 ms, resets to page 1 and reloads with the current filters.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				runLoadThread(999, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, with mTotalPage 3 and mPageIndex 3, no request is made: the toast
				// shows and onLoaded stops the footer spinner.
				if (mPageIndex < mTotalPage) {
					mPageIndex++;
					runLoadThread(999, null);
				} else {
					Toast.makeText(YueWeiListActivity.this,
							"没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One listener serves both lists, and the parent's id decides which one was tapped.
		if(parent.getId() == R.id.lv_filter){
			FILTER_TYPE type = FILTER_TYPE.type_none;
			if(lv_filter.getTag()!=null){
				type = (FILTER_TYPE)lv_filter.getTag();
			}
			if(type == FILTER_TYPE.type_area && mAreaList != null){
				// Single selection: only the tapped row ends up checked, it becomes the current
				// filter, and the button label shows its name.
				for (int i = 0; i < mAreaList.size(); i++) {
					TextCheckBox item = mAreaList.get(i);
					if(i == position){
						item.setChecked(true);
						currentArea = item;
						rb_type_area.setText(item.getId());
					}else{
						item.setChecked(false);
					}
				}
			}else if(type == FILTER_TYPE.type_classify){
				// mClassifyList is always set in initData, so this branch does no null check.
				for (int i = 0; i < mClassifyList.size(); i++) {
					TextCheckBox item = mClassifyList.get(i);
					if(i == position){
						item.setChecked(true);
						currentClassify = item;
						rb_type_classify.setText(item.getId());
					}else{
						item.setChecked(false);
					}
				}
			}
			// Every tap in the dropdown, even with no tag set, restarts the list from page 1. The
			// touch listener has already hidden the dropdown by this point.
			mPageIndex = 1;
			runLoadThread(999, null);
		}else if(parent.getId() == R.id.xlv_yuewei){
			// Uses the row id rather than position. The bounds check skips any row whose id falls
			// outside mDataList.
			int index = (int)id;
			if(index>=0&&index<mDataList.size()){
				News infoItem = mDataList.get(index);
				Intent intent = new Intent(this,YueWeiDetailActivity.class);
				intent.putExtra("yue_wei_info", infoItem);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Renders TextCheckBox rows for the filter dropdown. The checked state drives the text color
	 * and the check image, and area mode shows each item's reason text instead of the image.
	 */
	private class TextImageAdapter extends BaseAdapter {

		private List<TextCheckBox> list = new ArrayList<TextCheckBox>();
		private Context context;
		
		public TextImageAdapter(Context context) {
			this.context = context;
		}
		
		public void setData(List<TextCheckBox> list){
			// Keeps the list by reference, so the checked flags set in onItemClick appear on the
			// next getView without calling setData again.
			this.list= list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, so the ids seen by onItemClick match list indexes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// New row views are inflated once and hold their children in a Holder tag; reused
			// views only rebind their data.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_yuewei_filter_view, null);
				holder = new Holder();
				holder.custom_left_text = (TextView) convertView.findViewById(R.id.custom_left_text);
				holder.custom_right_text = (TextView) convertView.findViewById(R.id.custom_right_text);
				holder.ivSelected = (ImageView) convertView.findViewById(R.id.custom_right_image);
				holder.view_divider_list_item = convertView.findViewById(R.id.view_divider_list_item);
				holder.view_divider_list_item.setVisibility(View.INVISIBLE);
				convertView.setBackgroundColor(Color.WHITE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			TextCheckBox item = list.get(position);
			holder.custom_left_text.setText(item.getId());
			
			if(item.isChecked()){
				holder.ivSelected.setVisibility(View.VISIBLE);
				holder.custom_left_text.setTextColor(getResources().getColor(R.color.common_green_color));
				holder.custom_right_text.setTextColor(getResources().getColor(R.color.common_green_color));
			}else{
				holder.ivSelected.setVisibility(View.GONE);
				holder.custom_left_text.setTextColor(getResources().getColor(R.color.skin_font_color_14_white));
				holder.custom_right_text.setTextColor(getResources().getColor(R.color.skin_font_color_14_white));
			}
			
			// Overrides the earlier image visibility: in area mode the check image is always
			// hidden and the reason text is shown instead.
			if(currentType == FILTER_TYPE.type_area){
				holder.custom_right_text.setText(item.getReason());
				holder.custom_right_text.setVisibility(View.VISIBLE);
				holder.ivSelected.setVisibility(View.GONE);
			}else{
				holder.custom_right_text.setVisibility(View.GONE);
				if(item.isChecked()){
					holder.ivSelected.setVisibility(View.VISIBLE);
				}else{
					holder.ivSelected.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}

		class Holder {
			private TextView custom_left_text;
			private TextView custom_right_text;
			private ImageView ivSelected;
			private View view_divider_list_item;
		}
	}
}
