/*
 * Shows a menu of member actions (edit, delete, send, change manager) whose entries and dividers
 * are hidden or shown for the current member. All four entries share the caller's click listener,
 * which can tell them apart by view id and read the target through getMember. setMember can be
 * called before or after the dialog is created: initView returns early while the views are
 * missing, and onCreate calls it again once they exist. The window is made narrower than the
 * screen, with a light dim, and closes on back or outside touch.
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;

public class ManageMemberMenuDialog extends Dialog {

	private TextView tv_menu_edit = null;
	private TextView tv_menu_delete = null;
	private TextView tv_menu_send = null;
	private TextView tv_menu_change_manager = null;
	
	private View v_menu_divider_1 = null;
	private View v_menu_divider_2 = null;
	private View v_menu_divider_3 = null;
	
	private DetailMemberInfo memberInfo = null;
	
	/**
	 * One listener serves all four menu entries.
	 */
	private View.OnClickListener mListener = null; 
	
	public ManageMemberMenuDialog(Context context,
			View.OnClickListener listener) {
		super(context, R.style.progress_dialog);
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_manage_member_detail_menu);
        
        tv_menu_edit = (TextView)findViewById(R.id.tv_menu_edit);
        tv_menu_delete = (TextView)findViewById(R.id.tv_menu_delete);
        tv_menu_send = (TextView)findViewById(R.id.tv_menu_send);
        tv_menu_change_manager = (TextView)findViewById(R.id.tv_menu_change_manager);
        
        v_menu_divider_1 = findViewById(R.id.v_menu_divider_1);
        v_menu_divider_2 = findViewById(R.id.v_menu_divider_2);
        v_menu_divider_3 = findViewById(R.id.v_menu_divider_3);
        
        tv_menu_edit.setOnClickListener(mListener);
        tv_menu_delete.setOnClickListener(mListener);
        tv_menu_send.setOnClickListener(mListener);
        tv_menu_change_manager.setOnClickListener(mListener);
        
        
        // Applies a member that was set before the dialog was first shown.
        initView();
        
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The width is the screen minus 100dp; for example, if dip2px gives 300 px, a 1080 px-wide
        // screen gets a 780 px window.
        getWindow().getAttributes().width =  dm.widthPixels - DensityUtil.dip2px(getContext(), 100);
        getWindow().getAttributes().dimAmount = 0.3f;
        
        setCancelable(true);
        setCanceledOnTouchOutside(true);
	}
	
	
	
	
	public void setMember(DetailMemberInfo info){
		this.memberInfo = info;
		
		initView();
	}
	
	public DetailMemberInfo getMember(){
		return memberInfo;
	}
	
	/**根据不同的情况显示不同的菜单*/
	private void initView(){
		// Before onCreate the views are null, so only the member is stored and the layout waits
		// for onCreate.
		if(tv_menu_edit == null || tv_menu_delete == null
				|| tv_menu_send == null || tv_menu_change_manager == null){
			return;
		}
		
		Preferences pre = new Preferences(getContext());
		
		
		/**没有修改权限或在系统本里面时，只显示发短信*/
		if(memberInfo != null && memberInfo.isHasModify() && !memberInfo.isInSystemBook()){
			
			/**是自己的成员信息*/
			if(memberInfo != null && memberInfo.getPhone().equals(pre.getLoginPhone())){
				tv_menu_edit.setVisibility(View.VISIBLE);
				tv_menu_delete.setVisibility(View.GONE);
				tv_menu_send.setVisibility(View.VISIBLE);
				tv_menu_change_manager.setVisibility(View.GONE);
				
				v_menu_divider_1.setVisibility(View.GONE);
		        v_menu_divider_2.setVisibility(View.VISIBLE);
		        v_menu_divider_3.setVisibility(View.GONE);
		        tv_menu_send.setBackgroundResource(R.drawable.selector_dialog_bottom_radius);
				
			}
			else{
				// For another member with modify rights, all four entries and dividers are shown
				// and "send" uses the plain list background because it is not the last entry.
				tv_menu_edit.setVisibility(View.VISIBLE);
				tv_menu_delete.setVisibility(View.VISIBLE);
				tv_menu_send.setVisibility(View.VISIBLE);
				tv_menu_change_manager.setVisibility(View.VISIBLE);
				
				v_menu_divider_1.setVisibility(View.VISIBLE);
		        v_menu_divider_2.setVisibility(View.VISIBLE);
		        v_menu_divider_3.setVisibility(View.VISIBLE);
		        tv_menu_send.setBackgroundResource(R.drawable.select_listview_color);
			}
		}
		else{
			tv_menu_edit.setVisibility(View.GONE);
			tv_menu_delete.setVisibility(View.GONE);
			tv_menu_send.setVisibility(View.VISIBLE);
			tv_menu_change_manager.setVisibility(View.GONE);
			
			v_menu_divider_1.setVisibility(View.GONE);
	        v_menu_divider_2.setVisibility(View.GONE);
	        v_menu_divider_3.setVisibility(View.GONE);
	        tv_menu_send.setBackgroundResource(R.drawable.select_listview_color);
		}
	}
	
	
}
