/*
 * Shows a dialog with an optional title over a list of icon-and-text rows built from
 * ListDataEntity items. The constructor wraps the caller's list in a DialogListAdapter, and
 * onCreate binds that adapter to the layout's ListView with this dialog as the click handler. A
 * click first dismisses the dialog and then passes the same arguments to the caller's listener.
 * The adapter reads the display options (centering, text size, left margin, icon size) every time
 * it binds a row, so setting them before show affects all rows. setLocation is an empty hook that
 * receives the window attributes once the content exists.
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.preferences.StringUtil;
import com.talrivex.dongben.util.DensityUtil;

import java.util.List;

public class ListViewDialog extends Dialog implements AdapterView.OnItemClickListener{

	/**
	 * Receives each row click after the dialog is dismissed; when null, a click only closes the
	 * dialog.
	 */
	private AdapterView.OnItemClickListener listener = null;
	private boolean isCenter = false;
	private float textSize = 14f;
	private int leftMargin = 0;
	/**
	 * Zero equals DEFAULT_ICON_SIZE and keeps the icon at its natural size; any other value is
	 * used as the icon's width and height in pixels.
	 */
	private int iconSize = 0;
	private static final int DEFAULT_ICON_SIZE = 0;
	/**
	 * Opaque value the caller can attach and read back through getData; this class never reads it.
	 */
	private Object mData = null; 
	
	private String mTitle = null;
	
	public ListViewDialog(Context context, int theme, String title, List<ListDataEntity> dataList, AdapterView.OnItemClickListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.mTitle = title;
		// The default margin of 10dp is converted to pixels here, while setLeftMargin stores its
		// argument unchanged, so callers must pass pixels.
		leftMargin = DensityUtil.dip2px(context, 10);
		// The list is kept by reference, so the caller can change it and then call
		// setNotifyDataChange to redraw the rows.
		mDataList = dataList;
		mAdapter = new DialogListAdapter(context, mDataList);
	}
	
	public void setContentItemCenter(boolean isCenter){
		this.isCenter = isCenter;
	}
	
	public void setTextSize(float size){
		textSize = size;
	}
	
	public void setLeftMargin(int leftMargin){
		this.leftMargin = leftMargin;
	}
	
	public void setIconSize(int size){
		iconSize = size;
	}
	
	public void setData(Object data){
		mData = data;
	}
	
	public Object getData(){
		return mData;
	}
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list_view);
		
		TextView tvTitle = (TextView)this.findViewById(R.id.tv_title);
		tvTitle.setText(mTitle);
		// The text is set before the emptiness check, so a blank title leaves the TextView
		// collapsed rather than showing an empty line.
		if(StringUtil.isStringEmpty(mTitle)){
			tvTitle.setVisibility(View.GONE);
		}
		else{
			tvTitle.setVisibility(View.VISIBLE);
		}
		
		ListView listView = (ListView)this.findViewById(R.id.dialog_list_view);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
			
		// Runs last, after the content view exists, so an override can change the window's
		// attributes; the base version does nothing.
		setLocation(context, getWindow().getAttributes());
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every click closes the dialog, including clicks on rows whose isEnable is false, because
		// that flag only changes the text colour.
		dismiss();
		if(listener != null){
			listener.onItemClick(parent, view, position, id);
		}
	}
	
	public void setNotifyDataChange(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Empty by default; subclasses can override it to set gravity, offsets or size on the passed
	 * window attributes.
	 */
	protected void setLocation(Context context, WindowManager.LayoutParams layoutParams) {
	}
	
	
    
    /** data **/
    
    private Context context = null;
    private List<ListDataEntity> mDataList = null;
    private DialogListAdapter mAdapter = null;
    
    public static class ListDataEntity{
        public int drawableId = 0;
        public String text = "";
        public boolean isEnable = true;		//是否可用，不可用时文字显示为灰色
    }
    
    /** adapter **/
    class DialogListAdapter extends BaseAdapter
    {
        private List<ListDataEntity> list;
        private Context context;

        public DialogListAdapter(Context context, List<ListDataEntity> list)
        {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Text size is set only here, when a new row view is built. The per-row
            // updates below cover margin, gravity rule, icon, text and text colour.
            ListDataEntity dataItem = list.get(position);
            if (convertView == null)
            {
            	holder = new ViewHolder();
            	
            	// Each new row is a RelativeLayout with 10dp top and bottom padding that wraps a
            	// horizontal LinearLayout holding the icon and then the text.
            	RelativeLayout rl = new RelativeLayout(context);
            	rl.setPadding(0, DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
            	
            	/** 内容容器 **/
            	LinearLayout llContainer = new LinearLayout(context);
            	llContainer.setOrientation(LinearLayout.HORIZONTAL);
            	RelativeLayout.LayoutParams itemLp = new RelativeLayout.LayoutParams(
            			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            	rl.addView(llContainer, itemLp);
            	
            	/** 图标 **/
            	ImageView ivIcon = new ImageView(context);
            	LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
            			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            	lpIv.gravity = Gravity.CENTER_VERTICAL;
            	lpIv.rightMargin = DensityUtil.dip2px(context, 10);
            	llContainer.addView(ivIcon, lpIv);
            	
                TextView tvTitle = new TextView(context);
                tvTitle.setTextSize(textSize);
                if(dataItem.isEnable){
                	tvTitle.setTextColor(context.getResources().getColor(R.color.skin_font_color_1_white));
                }
                else{
                	tvTitle.setTextColor(context.getResources().getColor(R.color.gray_pressed));
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                llContainer.addView(tvTitle,lp);
                
                holder.tvTitle = tvTitle;
                holder.ivIcon = ivIcon;
                holder.llContainer = llContainer;
                
                convertView = rl;
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The container's params object stays with the row view when it is recycled, so the
            // margin and gravity rules are set again on every bind.
            RelativeLayout.LayoutParams itemLp = (RelativeLayout.LayoutParams)holder.llContainer.getLayoutParams();
            itemLp.leftMargin = leftMargin;
            // Centering adds CENTER_IN_PARENT. Otherwise, addRule with 0 clears that rule before
            // CENTER_VERTICAL is added, because a recycled row may still carry the rule from an
            // earlier bind.
            if(isCenter){
    			if(itemLp != null){
    				itemLp.addRule(RelativeLayout.CENTER_IN_PARENT);
    			}
            }
            else{
            	if(itemLp != null){
    				itemLp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
    				itemLp.addRule(RelativeLayout.CENTER_VERTICAL);
            	}
            }
            
            // A drawableId of 0 means no icon, and the icon view is set to GONE so the text starts
            // at the left margin.
            if(dataItem.drawableId != 0){
            	holder.ivIcon.setVisibility(View.VISIBLE);
            	holder.ivIcon.setImageResource(dataItem.drawableId);
            	LinearLayout.LayoutParams lpIcon = (LinearLayout.LayoutParams)holder.ivIcon.getLayoutParams();
            	if(lpIcon != null){
            		// For example, an iconSize of 48 gives a 48×48 px icon, and CENTER_INSIDE
            		// scales larger images down to fit; at the default of 0 the image is centred
            		// at its own size.
            		if(iconSize == DEFAULT_ICON_SIZE){
            			lpIcon.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            			lpIcon.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            			holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER);
            		}
            		else{
    	            	lpIcon.width = iconSize;
    	            	lpIcon.height = iconSize;
    	            	holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            		}
            	}
            }
            else{
            	holder.ivIcon.setVisibility(View.GONE);
            }
            holder.tvTitle.setText(dataItem.text);
            // The colour is applied again on every bind because a recycled row may come from an
            // item with a different isEnable state, so the creation-time colour is only an initial
            // value.
            if(dataItem.isEnable){
            	holder.tvTitle.setTextColor(context.getResources().getColor(R.color.skin_font_color_1_white));
            }
            else{
            	holder.tvTitle.setTextColor(context.getResources().getColor(R.color.gray_pressed));
            }
            return convertView;
        }

        /**
         * Stored as the row view's tag so that recycled rows are updated through these references
         * without rebuilding the view tree.
         */
        class ViewHolder
        {
        	private LinearLayout llContainer;
        	private ImageView ivIcon;
            private TextView tvTitle;
        }
    }
}
