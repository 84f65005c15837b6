/*
 * Shows one of two static member lists, read or unread, chosen by the intent's isRead flag, in a
 * list with pull refresh and pull load turned off. The lists and action are static, so their
 * contents are shared by every instance until onDestroy sets the lists to null and resets action.
 */
package com.talrivex.dongben.activity.msg;

import android.view.View;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.MessageReadMemberAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.entity.Member;

import java.util.ArrayList;
import java.util.List;

public class MessageReadMemberActivity extends BaseActivity implements View.OnClickListener {
	private XListView mListView=null;
	private MessageReadMemberAdapter mAdapter;  //底层适配器
	/**
	 * Shared static state: onDestroy sets both lists to null, and initData replaces a null list
	 * with an empty one.
	 */
	public static List<Member> unReadList = new ArrayList<Member>();
	public static List<Member> readList = new ArrayList<Member>();
	private boolean isRead;
	private List<Member> mDataList;
	/**
	 * Passed unchanged to the adapter, and reset to 0 when the activity is destroyed.
	 */
	public static int action = 0;

	@Override
	public void initView() {
		if(getIntent() != null){
			// A missing extra defaults to false, so the unread title and list are shown.
			isRead = getIntent().getBooleanExtra("isRead", false);
		}else{
			return;
		}
		setContentView(R.layout.activity_message_read_member);
		TextView iv_back = (TextView) findViewById(R.id.nav_img_back);
		TextView tv_title = (TextView) findViewById(R.id.nav_txt_title);
		iv_back.setOnClickListener(this);
		if(isRead){
			tv_title.setText("已读");
		}else{
			tv_title.setText("未读");
		}

		mListView = (XListView) findViewById(R.id.notice_list_listview);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setCacheColorHint(0);
	}


	@Override
	protected void initData() {
		if(unReadList==null){
			unReadList=new ArrayList<Member>();
		}
		if(readList==null){
			readList=new ArrayList<Member>();
		}

		// The adapter is built once from the list chosen by isRead. Later calls only refresh it,
		// so it keeps the list object it was given even if the static field is reassigned.
		if(mAdapter == null){
			if(isRead){
				mAdapter = new MessageReadMemberAdapter(this,readList,action);
			}else{
				mAdapter = new MessageReadMemberAdapter(this,unReadList,action);
			}
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(unReadList != null){
			unReadList = null;
		}
		if(readList != null){
			readList = null;
		}
		action = 0;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Views without an id return -1 and are ignored.
		if(id!=-1){
			switch (id) {
			case R.id.nav_img_back:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
