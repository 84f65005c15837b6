/*
 * Backs a drag-sortable grid of contact books. Each cell shows the book name, member count,
 * manager name, admin icon and logo, plus a selection marker when the book's id matches the one
 * saved in Preferences. Cells are inflated fresh on every getView call and sized from the screen
 * width. The drag grid calls reorderItems to move a book inside the backing list and setHideItem
 * to hide the cell being dragged. Taps on the manager area are told apart from drags by a 5-pixel
 * movement threshold and are forwarded to the IBookListAdapter listener.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.component.CustomView.MTextView;
import com.talrivex.dongben.component.GridView.DragGridBaseAdapter;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;

import java.util.Collections;
import java.util.List;

/**
 * 通讯录列表
 */
public class ContactBookListAdapter extends BaseAdapter implements DragGridBaseAdapter {

	/**
	 * Receives the tap callbacks; when it is null, taps do nothing.
	 */
	private IBookListAdapter mAdapterListener = null;
	private Context mContext = null;
	private List<Book> mDataList = null;
	/**
	 * The screen metrics are read once, in the constructor, and are used to set each cell's
	 * height.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Holds the position of the book being dragged, or INVALID_POSITION when no drag is in
	 * progress.
	 */
	private int mHidePosition = AdapterView.INVALID_POSITION;
	/**
	 * Read on every bind to get the id of the currently selected book.
	 */
	private Preferences pre = null;
	private ImageLoader imageLoader = null;

	public ContactBookListAdapter(Context context, IBookListAdapter adapterListener) {
		mContext = context;
		mAdapterListener = adapterListener;
		pre = new Preferences(context);
		imageLoader = new ImageLoader(context);
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
	}

	public void setData(List<Book> bookData) {
		mDataList = bookData;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Book getItem(int position) {
		// Positions past the end return null, but negative positions are not guarded.
		return mDataList != null && position < getCount() ? mDataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no data, or a position out of range, the incoming convertView is returned as is.
		if (mDataList != null && position < getCount()) {
			Book book = mDataList.get(position);
			// A new view is inflated on every call and convertView is ignored. Because of this,
			// every cell starts visible, and the drag-hide below never needs to be undone.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_contact_book_list_item, null);
			holder.mBookName = (MTextView) convertView
					.findViewById(R.id.contact_book_name);
			holder.mPeopleNum = (TextView) convertView
					.findViewById(R.id.contact_book_people_num);
			holder.mAdminFlag = (ImageView) convertView
					.findViewById(R.id.iv_admin_flag);
			holder.mManagerName = (TextView) convertView
					.findViewById(R.id.contact_book_manager);
			holder.mBookName.setTextColor(mContext.getResources().getColor(R.color.common_green_color));
			holder.iv_book_logo = (ImageView) convertView.findViewById(R.id.iv_book_logo);
			holder.ll_book_name_info = (LinearLayout) convertView.findViewById(R.id.ll_book_name_info);
			holder.ll_manager_info = (LinearLayout)convertView.findViewById(R.id.ll_manager_info);
			
			holder.rl_main_item_view = convertView.findViewById(R.id.rl_main_item_view);
			holder.rl_selected_view = convertView.findViewById(R.id.rl_selected_view);
			
			convertView.setTag(holder);
			SpannableString ss = new SpannableString((TextUtils.isEmpty(book
					.getName()) ? "" : book.getName()));
			holder.mBookName.setMText(ss);
			// 公司人数
			holder.mPeopleNum.setText(book.getCompanynum() + "人");
			holder.mBookName.setMaxLines(0);
			holder.mManagerName.setText(book.getLordName());
			// 是否是自己的管理通迅录
			boolean isBookAdmin = book
					.getIsModify()
					.equalsIgnoreCase("True");
			if (isBookAdmin) {
				holder.mAdminFlag
				.setImageResource(R.drawable.img_book_admin_is_mine);
			} else {
				holder.mAdminFlag.setImageResource(R.drawable.img_book_admin);
			}
			
			// The position is stored as a tag so the single shared touch listener knows which book
			// was tapped.
			holder.ll_manager_info.setTag(position);
			holder.ll_manager_info.setOnTouchListener(mOnMyTouchListener);
			
			if(null!=dm){
				// The height is half the screen width minus 40 px; for example, a width of 1080
				// gives 1080/2 − 40 = 500 px, and the width is set to MATCH_PARENT.
				int item_height = (int) (dm.widthPixels/2f-40f);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, item_height);
				convertView.setLayoutParams(param);
			}
			// Touch listeners are cleared on the name area and the main view, so only the manager
			// area reaches onSingleTouch.
			holder.ll_book_name_info.setOnTouchListener(null);
			holder.rl_main_item_view.setOnTouchListener(null);
			
			//拖动过程中隐藏当前item
			if(position==mHidePosition) 
				convertView.setVisibility(View.INVISIBLE);
			
			// equals is called on the stored id, so the marker shows only for the book whose id
			// matches it exactly.
			if(pre.getBookId().equals(book.getId()))
				holder.rl_selected_view.setVisibility(View.VISIBLE);
			else
				holder.rl_selected_view.setVisibility(View.GONE);	
			
			imageLoader.DisplayImage(book.getImgUrl(), holder.iv_book_logo, R.drawable.img_book_default_logo);
		}
		return convertView;
	}

	class ViewHolder {
		private MTextView mBookName;
		private TextView mPeopleNum;
		private TextView mManagerName;
		private ImageView mAdminFlag;

		private ImageView iv_book_logo;
		private LinearLayout ll_book_name_info;
		private LinearLayout ll_manager_info;
		
		private View rl_main_item_view;
		private View rl_selected_view;
	}

	/**
	 * One listener instance serves every cell, and downPoint keeps the coordinates of the latest
	 * ACTION_DOWN. Each ACTION_UP is therefore measured against whichever press came last.
	 */
	private View.OnTouchListener mOnMyTouchListener = new View.OnTouchListener() {
		PointF downPoint = new PointF();

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				downPoint.x = event.getX();
				downPoint.y = event.getY();
				break;
			case MotionEvent.ACTION_UP:

			// 判断触摸者是否想要触发点击事件,而不是拖动事件：

				float diffX = event.getX() - downPoint.x;
				float diffY = event.getY() - downPoint.y;
				// The distance is measured in view-local pixels. For example, a press at (10,10)
				// and a release at (13,14) give a diff of (3,4) and a length of 5, which is not
				// below 5, so no tap fires. A release at (12,13) gives about 3.6 and does fire.
				float diffLen = PointF.length(diffX, diffY);
				if (diffLen < 5f) {
					// 触发点击
					Object obj = view.getTag();
					if (obj != null && obj instanceof Integer) {
						int comePosition = (Integer) obj;
						onSingleTouch(view, comePosition);
					}

				}
				break;
			}
			// Every event is consumed, so the view's own onTouchEvent, and any click handling on
			// it, never runs.
			return true;
		}
	};

	/**
	 * 每项条目中控件的点击事件处理
	 * 
	 * @param view
	 * @param comePosition
	 */
	private void onSingleTouch(View view, int comePosition) {

		// The view id decides which callback receives the tagged position.
		switch (view.getId()) {
					
			case R.id.ll_book_name_info:
				//编辑通讯录名称
				if(mAdapterListener != null){
					mAdapterListener.editBookName(comePosition);
				}
				break;
			case R.id.ll_manager_info:
				//管理通讯录
				if(mAdapterListener != null){
					mAdapterListener.manageBook(comePosition);
				}
				break;

		}
	}
	
	/**
	 * 当一个item被拖动到其他postion的时候，讲被拖动的postion之前的position的item向后移位
	 */
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// The dragged book is saved first and then bubbled through adjacent swaps. For example,
		// with [A,B,C,D], old 0 and new 2, swapping (0,1) gives [B,A,C,D] and swapping (1,2) gives
		// [B,C,A,D]. The final set then writes A where it already sits. Both positions must be
		// valid indices, and the view is not notified here.
		Book temp = mDataList.get(oldPosition);
		if(oldPosition < newPosition){ //如果抓的item的position 小于 放置的item的position，即被拖item后移。
			for(int i=oldPosition;i<newPosition;i++){
				Collections.swap(mDataList, i, i+1);
		    }
		}else 
		if(oldPosition > newPosition){ //前移
			for(int i=oldPosition; i>newPosition; i--){
				 Collections.swap(mDataList, i, i-1);
		    }
		}
		mDataList.set(newPosition, temp);
	}

	/**
	 * 当hideItem的position不等于放置的position的时候，都会调用getView方法，导致被抓item的隐藏位置
	 * item被显示。所以hideItem的position部位INVALID_POSITION 的时候都要隐藏当前item
	 * 
	 */
	@Override
	public void setHideItem(int hidePosition) {
		// notifyDataSetChanged makes getView rebuild the cells so the dragged one stays invisible;
		// passing INVALID_POSITION shows every cell again.
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}
	
	/**
	 * Both methods receive the adapter position taken from the tapped view's tag.
	 */
	public interface IBookListAdapter{
		void editBookName(int position);
		void manageBook(int position);
	}
}
