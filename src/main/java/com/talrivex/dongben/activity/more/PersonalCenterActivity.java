/*
 * Shows the logged-in user's member card for the current phone book and lets them replace the head
 * image. initData starts a background lookup, and refresh uses the resulting Member to fill the
 * views. Tapping the image opens UploadUtil's picker, and onActivityResult chains a camera shot or
 * gallery pick into a crop and then, once the crop returns, into an upload task. After a
 * successful upload the member row is updated locally and the new Member is broadcast so that
 * other screens reload.
 */
package com.talrivex.dongben.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.TextTextLayout;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.PhoneNumber;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.TelePhoneUtil;
import com.talrivex.dongben.util.UploadUtil;

import java.io.File;
import java.util.List;

public class PersonalCenterActivity extends BaseActivity implements
	View.OnClickListener{
	private TextView navLeft = null;
	private TextView navTitle = null;
	private ImageView btnMemberLogo = null;
	private UploadUtil mUploadUtil = null;
	private ImageLoader imageLoader = null;
	private LinearLayout lyParentLayout = null;
	
	private TextView tvName = null;
	private TextView tvPost = null;
	private RelativeLayout layPost = null;
	private TextView tvPhone = null;
	private TextView tvGroup = null;
	
	private Member mPersonalInfo = null;
	private Preferences pre = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_personal_center);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		lyParentLayout = (LinearLayout)findViewById(R.id.parent_linear_layout);
		tvName = (TextView)findViewById(R.id.tv_name);
		tvPost = (TextView)findViewById(R.id.tv_post);
		layPost = (RelativeLayout)findViewById(R.id.lay_post);
		tvPhone = (TextView)findViewById(R.id.tv_phone);
		tvGroup = (TextView)findViewById(R.id.tv_group);
		
		btnMemberLogo = (ImageView)findViewById(R.id.btn_member_logo);
		imageLoader = new ImageLoader(this);
		mUploadUtil = new UploadUtil(this,btnMemberLogo);
		pre = new Preferences(this);
	}
	

	@Override
	protected void initData() {
		navLeft.setOnClickListener(this);
		navTitle.setText("个人中心");
		btnMemberLogo.setOnClickListener(this);
		runLoadThread(Constants.MESSAGE_ID_GET_PERSONAL_INFO, null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_member_logo:
			mUploadUtil.showDialog();
			break;
		case R.id.nav_img_back:
			back();
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or crop step ends the chain here, so no upload starts.
		if (resultCode == Activity.RESULT_CANCELED){
			return;
		}else{
			switch (requestCode) {
			case Constants.REQUEST_CODE_IMAGE_CAPTURE:
				// The camera shot is read back from faceImage.jpg on external storage, so the crop
				// starts only when that storage is present.
				if (SDCardUtil.hasSDcard()) {  
					File tempFile = new File(Environment.getExternalStorageDirectory(),
							"faceImage.jpg");
					mUploadUtil.startPhotoZoom(Uri.fromFile(tempFile));
				}
				break;
			case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:
				mUploadUtil.startPhotoZoom(data.getData());
				break;
			case Constants.REQUEST_CODE_RESULT_IMAGE:
				// The crop result is handed to UploadUtil, and the upload task then sends its
				// getPhotoBase64 value.
				if (data != null) {
					mUploadUtil.getImageToView(data);
					mDialog.startLoad();
					runLoadThread(Constants.MESSAGE_ID_UPDATE_PERSONAL_IMG, null);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected Object loadData(int id, Object params) {
		Msg msg = new Msg();
		switch (id) {
		case Constants.MESSAGE_ID_GET_PERSONAL_INFO:
			// The card is the first member row that matches the login phone and the saved book id.
			// With no match, the Msg carries no data and refresh leaves the views empty.
			List<Member> members = MemberManager.getInstance(this).getMemberInfo(
					pre.getLoginPhone(),
					pre.getBookId());
			if(members != null && members.size() > 0){
				mPersonalInfo = members.get(0);
				msg.setData(mPersonalInfo);
				msg.setSuccess(true);
			}
			break;
		case Constants.MESSAGE_ID_UPDATE_PERSONAL_IMG:
			// The path is stored locally only when task 1007 has set mPersonalInfo. The server returns a path that is
			// prefixed with Constants.NEW_IMG_URL before it is stored locally.
			msg = UserManager.contactUploadImg(pre.getToken(),mUploadUtil.getPhotoBase64());
			// 成功后保存到本地
			if(msg.isSuccess() && msg.getData() != null){
				String imgUrl = (String) msg.getData();
				// An empty returned path still keeps the success flag but clears the data, so the
				// broadcast in refresh then carries a null member.
				if(!StringUtil.isStringEmpty(imgUrl) && mPersonalInfo != null){
					mPersonalInfo.setImgurl(Constants.NEW_IMG_URL + imgUrl);
					MemberManager.getInstance(this).updateMemberHeadImg(mPersonalInfo.getImgurl(), mPersonalInfo.getId());
					msg.setData(mPersonalInfo);
				}else{
					msg.setData(null);
				}
			}
			break;
		}

		return msg;
	}

	@Override
	protected void refresh(int id, Object params) {
		Msg msg = (Msg) params;
		switch (id) {
		case Constants.MESSAGE_ID_GET_PERSONAL_INFO:
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(msg.getMsg(), msg.isSuccess(), false);
			}
			Member member = (Member) msg.getData();
			if(member != null){
				tvName.setText(!StringUtil.isStringEmpty(member.getName()) ? member.getName():"未命名");
				// The post row is hidden when the member has no post.
				if(StringUtil.isStringEmpty(member.getPost())) layPost.setVisibility(RelativeLayout.GONE);
				else layPost.setVisibility(RelativeLayout.VISIBLE);
				tvPost.setText(member.getPost());
				tvPhone.setText(member.getPhone());
				tvGroup.setText(member.getGroupName());
				imageLoader.DisplayImage(member.getImgurl(), btnMemberLogo, R.drawable.img_head_default);
				// Each extra number parsed from the contact field becomes one row appended to the
				// parent layout.
				List<PhoneNumber> list = TelePhoneUtil.getPhoneNumbers(member.getContactOther());
				int length = list.size();
				for (int i = 0; i < length; i++) {
					TextTextLayout component = new TextTextLayout(this);
					component.setContent(list.get(i)
							.getNumberText(), list.get(i)
							.getPhoneNumber());
					lyParentLayout.addView(component);
				}
			}
			break;
		case Constants.MESSAGE_ID_UPDATE_PERSONAL_IMG:
			mDialog.endLoad(msg.getMsg(), msg.isSuccess());
			if(msg.isSuccess()){
				// Uses the same action that BookDetailActivity listens for, so an open details
				// screen reloads as well.
				Intent intent = new Intent("intent_filter_string_manage_contact");
				intent.putExtra("edit_member_info", (Member)msg.getData());
				sendBroadcast(intent);
			}
			break;
		}
	}

}
