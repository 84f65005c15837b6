/*
 * Shows one contact's detail screen: a list of that person's memberships, under a header with the
 * avatar, an invite link, the last clock-in and a remark. initView builds the views and reads the
 * contact from the launch intent, and initData then queues message 999 (attendance flag) and
 * MESSAGE_ID_GET_CONTACT_INFO through runLoadThread. Each job is built in loadData as a Msg and
 * applied by refresh, keyed on the same messageId. currentMember is the shared state that nearly
 * every step reads; a manage-contact broadcast replaces it. inviteTime is written on click or by
 * loadData and read in refresh.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.ShowBigImageActivity;
import com.talrivex.dongben.activity.playcard.MapAddressDetailActivity;
import com.talrivex.dongben.adapter.DetailContactListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.MTextView;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.component.manager.MemberInfoManager;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.InviteTimeDbManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.EditRemarkDialog;
import com.talrivex.dongben.dialog.ManageMemberMenuDialog;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.DetailMemberInfo;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own header views, for the list adapter's rows and for
 * ManageMemberMenuDialog, so onClick sees view ids from all three.
 */
public class DetailContactActivity extends BaseActivity implements
		OnClickListener {

	private TextView navLeft = null;
	private TextView navTitle = null;

	private ImageView ivMemberLogo = null;
	//其它信息布局
	private RelativeLayout rl_other_info = null;
	//上次打卡布局
	private LinearLayout ll_last_play_card_info = null;
	//上次打卡时间
	private TextView tv_play_card_time = null;
	//上次打卡地址
	private TextView tv_play_card_address = null;
	//上个打卡的分隔条
	private View view_play_card_divider = null;

	//备注布局
	private LinearLayout ll_remark = null;
	//动态设置备注的颜色
	private MTextView tv_remark_content = null;
	// 邀请文本
	private TextView tv_invite = null;

	/**
	 * Holds view_detail_contact_top as a header view, so the avatar, invite and remark views
	 * scroll with the member list.
	 */
	private ListView lvfs_detail_contact = null;
	// 备注对话框
	private EditRemarkDialog editRemarkDialog = null;
	// 编辑对话框
	private ManageMemberMenuDialog mMenuDialog = null;

	/**
	 * Created on the first contact-info refresh and reused afterwards; it stays null until then,
	 * so onClick's pop-menu case depends on that load having finished.
	 */
	private DetailContactListAdapter mMemberInfoAdapter = null;

	private ImageLoader imageLoader = null;

	/**
	 * The contact being shown. It comes from the launch intent and is replaced by the broadcast
	 * receiver. initData dereferences it, so the screen needs that extra to be present.
	 */
	private DetailMemberInfo currentMember = null;

	/**
	 * Source of the login phone, token, modify flag and book state that drive permissions and
	 * network calls here.
	 */
	private Preferences pre = null;

	// 上传工具类
	private UploadUtil mUploadUtil = null;
	// 删除名片对话框
	private TextButtonDialog deleteDialog = null;

	// 转换管理员对话框
	private TextButtonDialog changeManagerDialog = null;
	// 邀请时间
	private String inviteTime = "";

	/**
	 * The receiver is registered before anything else and unregistered in onDestroy; these two
	 * calls must stay paired.
	 */
	@Override
	protected void initView() {
		// 注册广播接收者
		IntentFilter intentFilter = new IntentFilter();
		// The receiver below reacts only to this action, so it must match the action the edit
		// screen broadcasts.
		intentFilter.addAction("intent_filter_string_manage_contact");
		registerReceiver(broadcastReceiver, intentFilter);

		setContentView(R.layout.activity_contact_manage_detail_contact);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.img_back);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			navLeft.setCompoundDrawables(drawable, null, null, null);
		}

		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		View rl_nav_bar_container = findViewById(R.id.rl_nav_bar_container);
		// A colour of 0 is fully transparent, so the header background shows through the nav bar.
		rl_nav_bar_container.setBackgroundColor(0);
		lvfs_detail_contact = (ListView) findViewById(R.id.lvfs_detail_contact);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.view_detail_contact_top, null);
		// The header is added before any adapter is set, which older ListView versions require.
		lvfs_detail_contact.addHeaderView(headerView);

		tv_invite = (TextView) headerView.findViewById(R.id.tv_invite);
		tv_invite.setOnClickListener(this);

		ivMemberLogo = (ImageView) headerView
				.findViewById(R.id.btn_member_logo);

		rl_other_info = (RelativeLayout) headerView.findViewById(R.id.rl_other_info);
		ll_last_play_card_info = (LinearLayout) headerView.findViewById(R.id.ll_last_play_card_info);
		tv_play_card_time = (TextView) headerView.findViewById(R.id.tv_play_card_time);
		tv_play_card_address = (TextView) headerView.findViewById(R.id.tv_play_card_address);
		view_play_card_divider = headerView.findViewById(R.id.view_play_card_divider);

		ll_remark = (LinearLayout) headerView.findViewById(R.id.ll_remark);
		tv_remark_content = (MTextView) headerView.findViewById(R.id.tv_remark_content);
		ll_remark.setOnClickListener(this);
		ll_last_play_card_info.setOnClickListener(this);

		tv_remark_content.setTextColor(Color.parseColor("#c8c8c8"));
		// This view is looked up on the activity layout, not on the inflated header.
		MTextView tv_zaigangzhuangtai = (MTextView) findViewById(R.id.tv_zaigangzhuangtai);
		SpannableString ss = new SpannableString("状态");
		tv_zaigangzhuangtai.setTextColor(Color.parseColor("#c8c8c8"));
		tv_zaigangzhuangtai.setMText(ss);
		ivMemberLogo.setOnClickListener(this);
		Intent intent = getIntent();
		// Without this extra currentMember stays null, and initData cannot run.
		if (intent != null && intent.getExtras() != null) {
			currentMember = (DetailMemberInfo) intent
					.getExtras()
					.getSerializable(
							"intent_bundle_key_single_member_item");
		}
	}

	@Override
	protected void initData() {
		// The dialogs are created here, not in initView, so no click handler may run before
		// initData.
		mMenuDialog = new ManageMemberMenuDialog(this, this);
		deleteDialog = new TextButtonDialog(this, R.style.progress_dialog,
				deleteContactListener);
		changeManagerDialog = new TextButtonDialog(this,
				R.style.progress_dialog, changeManagerListener);
		pre = new Preferences(this);

		mUploadUtil = new UploadUtil(this, ivMemberLogo);
		imageLoader = new ImageLoader(this);
		// 显示头像
		imageLoader.DisplayImage(
				StringUtil.formatThumbImgUrl(currentMember.getImgurl()),
				ivMemberLogo, R.drawable.img_head_default);

		// Message 999 reports whether the contact's book has attendance enabled, and refresh uses
		// that to lay out the clock-in and remark section.
		runLoadThread(999, null);
		//获取成员列表
		runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		// The adapter tags each row's menu button with its position in the adapter's own data,
		// which is passed straight to getItem.
		case R.id.tv_pop_menu:
			if (v.getTag() != null && v.getTag() instanceof Integer) {
				int position = (Integer) v.getTag();
				mMenuDialog.setMember(mMemberInfoAdapter
						.getItem(position));
				mMenuDialog.show();
			}
			break;
		// The edit, delete, send and change-manager entries all act on the member the menu dialog
		// was last given in the tv_pop_menu case.
		case R.id.tv_menu_edit:
			mMenuDialog.dismiss();
			if (mMenuDialog.getMember() != null) {
				// 跳到"编辑联系人页面"
				Intent intent = new Intent(this, EditContactActivity.class);
				intent.putExtra(
						"intent_bundle_key_single_member_item",
						mMenuDialog.getMember());
				startActivity(intent);
			}
			break;
		case R.id.tv_menu_delete:
			mMenuDialog.dismiss();
			if (mMenuDialog.getMember() != null) {
				deleteDialog.setDialogContent("确定删除联系人？");
				deleteDialog.setData(mMenuDialog.getMember());
				deleteDialog.show();
			}
			break;
		// Builds a text card for the chosen member. For example, a member with no post and one
		// extra number gives name, company, department and mobile lines, then that number's label
		// and value.
		case R.id.tv_menu_send:
			mMenuDialog.dismiss();
			DetailMemberInfo mem = mMenuDialog.getMember();
			if ( mem != null) {
				// An "smsto:" URI with no number lets the user pick the recipient; the card goes
				// in the sms_body extra.
				Uri smsToUri_tel = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri_tel);
				StringBuilder builder = new StringBuilder();
				builder.append("姓名：").append(mem.getName()).append("\n");
				builder.append("公司：").append(mem.getBookName()).append("\n");
				if(!TextUtils.isEmpty(mem.getPost())){
					builder.append("职位：").append(mem.getPost()).append("\n");
				}
				builder.append("部门：").append(mem.getGroupName()).append("\n");
				builder.append("手机：").append(mem.getPhone()).append("\n");
				
				ArrayList<PhoneNumber> phoneNumberList = TelePhoneUtil
						.getPhoneNumbers(mem.getContactOther());
				for (PhoneNumber pn : phoneNumberList) {
					builder.append(pn.getNumberText()+"：").append(pn.getPhoneNumber()).append("\n");
				}
				String smsInfo = builder.toString();
				// Drops the single trailing newline left by the last appended line.
				if(!TextUtils.isEmpty(smsInfo)&&smsInfo.endsWith("\n")){
					smsInfo = smsInfo.substring(0, smsInfo.length()-1);
				}
				intent.putExtra("sms_body",smsInfo); 
				startActivity(intent);
			}
			break;
		case R.id.tv_menu_change_manager:
			mMenuDialog.dismiss();
			if (mMenuDialog.getMember() != null) {
				changeManagerDialog.setDialogContent("确定将管理员转换为"
						+ mMenuDialog.getMember().getName() + "？");
				changeManagerDialog.setData(mMenuDialog.getMember());
				changeManagerDialog.show();
			}
			break;
		// If the logged-in phone matches the contact's phone, this is the user's own card, so
		// tapping opens the upload dialog; otherwise it opens the one-image viewer at index 0.
		case R.id.btn_member_logo:
			if (pre.getLoginPhone().equals(currentMember.getPhone())) {
				// 本人
				mUploadUtil.showDialog();
			} else {
				// 普通联系人---小头像点击,去到大图页面
				Intent intent = new Intent(this,
						ShowBigImageActivity.class);
				intent.putExtra("key_img_url_array",
						new String[] { currentMember.getImgurl() });
				intent.putExtra("key_default_res_id",
						R.drawable.img_head_default);
				intent.putExtra("key_current_index", 0);
				startActivity(intent);
			}
			break;
		// The timestamp is taken now and stored in inviteTime as well as passed on, so refresh can
		// show the invited state as soon as the request succeeds.
		case R.id.tv_invite:
			inviteTime = String.valueOf(System.currentTimeMillis());
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_EDIT_INVITE_CONTACT_TIME_INFO,
					inviteTime);
			break;
			// 地址详情
		case R.id.ll_last_play_card_info:
			// The map screen opens only when a last clock-in address exists.
			if (!StringUtil.isStringEmpty(currentMember.getLastAddress())) {
				Intent intent = new Intent(
						this,
						MapAddressDetailActivity.class);
				intent.putExtra("initial_address",
						currentMember.getLastAddress());
				intent.putExtra("initial_longtiude",
						currentMember.getLastLongitude());
				intent.putExtra("initial_latiude",
						currentMember.getLastLatitude());
				startActivity(intent);
			}
			break;
		case R.id.ll_remark:
			// The remark dialog is built once and reused; its confirm button sends the typed
			// remark to the remark-edit job.
			if(editRemarkDialog==null){
				editRemarkDialog = new EditRemarkDialog(this,
						R.style.progress_dialog, new OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btn_confirm:
									editRemarkDialog.dismiss();
									mDialog.startLoad();
									runLoadThread(
											Constants.MESSAGE_ID_EDIT_CONTACT_REMARK_INFO,
											editRemarkDialog.getRemark());
									break;
								default:
									break;
								}
							}
						});
			}
			editRemarkDialog.show();
			editRemarkDialog.setRemark(currentMember.getRemark());
			break;
		default:
			break;
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// Cases 1002, 1015 and 1051 leave msg null when params fail their checks; 999 and 1010
		// always build one.
		Msg msg = null;
		switch (messageId) {
		// isSetWorkAttend is true only when the book is found locally and its work-attend status
		// is "1"; otherwise the result is false.
		case 999:
			msg = new Msg();
			boolean isSetWorkAttend = false;
			if (currentMember != null) {
				Book book = BookManager.getInstance(this).getBookById(
						currentMember.getBookId());
				if (book != null && book.getWorkAttendStatus().equals("1")) {
					isSetWorkAttend = true;
				} else {
					isSetWorkAttend = false;
				}
			}
			msg.setData(isSetWorkAttend);
			break;
		// The logged-in user's first membership in the target book supplies the relation id of the
		// manager being replaced by memInfo's relation.
		case Constants.MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA:
			if (params != null && params instanceof DetailMemberInfo) {
				DetailMemberInfo memInfo = (DetailMemberInfo) params;
				List<Member> dataList = MemberManager
						.getInstance(DetailContactActivity.this).getMemberInfo(
								pre.getLoginPhone(), memInfo.getBookId());
				if (dataList != null && dataList.size() > 0) {
					msg = BookInfoManager.changeManager(pre.getToken(),
							memInfo.getBookId(), dataList.get(0)
									.getRelationId(), memInfo.getRelationId());
					// On server success the local book is updated too. If it is the book shown
					// here, the modify flag is cleared, so setOtherInfo no longer treats the user
					// as an editor, and a manager-update broadcast goes out.
					if(msg.isSuccess()){
						BookManager.getInstance(DetailContactActivity.this).changeManager(memInfo.getBookId(), dataList.get(0)
								.getRelationId(),memInfo.getRelationId());
						if (currentMember.getBookId().equals(
								memInfo.getBookId())) {
							pre.setIsmodify("false");
							Intent intent = new Intent(
									"intent_filter_string_update_manager");
							sendBroadcast(intent);
						}
					}
				} else {
					msg = new Msg();
				}
			}
			break;
		// inviteTime is read from the local table here and consumed by refresh's setInviteView.
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			msg = new Msg();
			msg.setSuccess(true);
			inviteTime = InviteTimeDbManager.getInstance(
					DetailContactActivity.this).getInviteTime(
					currentMember.getId());
			List<DetailMemberInfo> memList = null;
			// With a phone, every membership for that phone is loaded. Without one, only the
			// single member matching book, group and relation is loaded.
			if (!TextUtils.isEmpty(currentMember.getPhone())) {
				memList = MemberManager.getInstance(
						DetailContactActivity.this).getMemberInfo(
						currentMember.getPhone());
				//排出系统通讯录中的部门管理员
				DetailMemberInfo tempMem = null;
				int count = memList.size();
				// The loop walks backwards so removing an item never shifts entries not yet
				// visited. For example, [A, current B, system manager C] gives: i=2 removes C, i=1
				// removes B, and B is then reinserted to give [B, A].
				for (int i = count-1; i >= 0; i--) {
					if(memList.get(i).isInSystemBook()&&memList.get(i).getIsManager().equalsIgnoreCase("True")){
						memList.remove(i);
					}else if(memList.get(i).getRelationId().equals(currentMember.getRelationId())){
						tempMem = memList.remove(i);
						// The shown member's system-book flag is copied onto currentMember, and
						// refresh later uses it to hide the other-info section.
						currentMember.setInSystemBook(tempMem.isInSystemBook());
					}
				}
				if(tempMem!=null){
					memList.add(0, tempMem);
				}
			} else {
				memList = new ArrayList<DetailMemberInfo>();
				DetailMemberInfo mem = MemberManager
						.getInstance(DetailContactActivity.this)
						.getMemberInfo(currentMember.getBookId(),currentMember.getGroupId(),currentMember.getRelationId());
				if (mem != null){
					currentMember.setInSystemBook(mem.isInSystemBook());
					memList.add(mem);
				}
			}
			msg.setData(memList);
			break;
		// The local member is deleted only after the server delete succeeds; the delete broadcast
		// is sent only when the member was in the book shown here.
		case Constants.MESSAGE_ID_DELETE_MEMBER_ITEM:
			if (params != null && params instanceof DetailMemberInfo) {
				DetailMemberInfo memInfo = (DetailMemberInfo) params;
				msg = MemberInfoManager.deleteMember(pre.getToken(),
						memInfo.getBookId(), memInfo.getRelationId());
				if (msg.isSuccess()) {
					// 根据关系id 删除 member表 对应成员和分组成员信息
					MemberManager.getInstance(DetailContactActivity.this)
							.delMember(memInfo.getRelationId(),
									memInfo.getBookId());
					if (currentMember.getBookId().equals(memInfo.getBookId())) {
						Intent intent = new Intent(
								"intent_filter_string_delete_contact");
						sendBroadcast(intent);
					}
				}
			}
			break;
		// The photo comes from mUploadUtil's base64 data. On success the returned path is prefixed
		// with NEW_IMG_URL and written both to currentMember and to the local member row for that
		// id.
		case Constants.MESSAGE_ID_UPDATE_PERSONAL_IMG:
			msg = UserManager.contactUploadImg(pre.getToken(),
					mUploadUtil.getPhotoBase64());
			if (msg.isSuccess() && msg.getData() != null) {
				String imgUrl = (String) msg.getData();
				if (!StringUtil.isStringEmpty(imgUrl)) {
					currentMember.setImgurl(Constants.NEW_IMG_URL + imgUrl);
					// 保存在通讯录仓库----编辑成功，更新本地
					MemberManager.getInstance(DetailContactActivity.this)
							.updateMemberHeadImg(currentMember.getImgurl(),
									currentMember.getId());
				}
			}
			break;
		// A null remark produces a fresh Msg, so no server call is made.
		case Constants.MESSAGE_ID_EDIT_CONTACT_REMARK_INFO:
			if (params != null) {
				String remark = (String) params;
				msg = UserManager.editContactRemark(pre.getToken(),
						currentMember.getRelationId(), remark);
			} else {
				msg = new Msg();
			}
			break;
		// The sender name comes from the logged-in user's first membership in this book. On
		// success the invite time is inserted if none is stored for the member, and updated
		// otherwise.
		case Constants.MESSAGE_ID_EDIT_INVITE_CONTACT_TIME_INFO:
			if (params != null) {
				List<Member> dataList = MemberManager
						.getInstance(DetailContactActivity.this).getMemberInfo(
								pre.getLoginPhone(), currentMember.getBookId());
				if (dataList != null && dataList.size() > 0) {
					msg = MemberInfoManager.inviteMember(pre.getToken(),dataList.get(0).getName(),currentMember.getName(),pre.getBookName(),currentMember.getPhone());
					if(msg.isSuccess()){
						String time = (String) params;
						String tempTime = InviteTimeDbManager.getInstance(
								DetailContactActivity.this).getInviteTime(
								currentMember.getId());
						if (tempTime == null || tempTime.equals("")) {
							InviteTimeDbManager.getInstance(
									DetailContactActivity.this).insert(
									currentMember.getId(), time);
						} else {
							InviteTimeDbManager.getInstance(
									DetailContactActivity.this).update(
									currentMember.getId(), time);
						}
					}
				} else {
					msg = new Msg();
				}
			}
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		// params is the Msg that loadData returned for the same messageId.
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:
			boolean isSetWorkAttend = false;
			// Falls back to false when the Msg data is not a Boolean.
			if (msg.getData() != null && msg.getData() instanceof Boolean) {
				isSetWorkAttend = (Boolean) msg.getData();
			}
			setOtherInfo(currentMember.getRemark(), currentMember.getLastTime(), currentMember.getLastAddress(),
					currentMember.getLastLongitude(), currentMember.getLastLatitude(),isSetWorkAttend);
			break;
		case Constants.MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA:
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(msg.getMsg(), null);
			}
			// The contact list is reloaded after a manager change, whether or not the change
			// succeeded.
			runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
			break;
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			if (msg.isSuccess()) {
				// 显示邀请状态
				setInviteView(inviteTime);
				List<DetailMemberInfo> memList = (List<DetailMemberInfo>) msg
						.getData();
				// The adapter is created on the first load and given this activity as listener;
				// later loads swap in the new data.
				if (mMemberInfoAdapter == null) {
					mMemberInfoAdapter = new DetailContactListAdapter(this,
							memList, this);
					lvfs_detail_contact.setAdapter(mMemberInfoAdapter);
				} else {
					mMemberInfoAdapter.setData(memList);
					mMemberInfoAdapter.notifyDataSetChanged();
				}
				if(currentMember.isInSystemBook()){
					//系统通讯录中的成员
					rl_other_info.setVisibility(View.GONE);
					tv_invite.setVisibility(View.GONE);
				}
			}
			break;
		case Constants.MESSAGE_ID_DELETE_MEMBER_ITEM:
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(msg.getMsg(), null);
			}
			if (msg.isSuccess()) {
				// A successful delete leaves the screen.
				back();
			}
			break;
		case Constants.MESSAGE_ID_UPDATE_PERSONAL_IMG:
			mDialog.endLoad(msg.getMsg(), msg.isSuccess());
			if (msg.isSuccess()) {
				// 显示头像
				imageLoader
						.DisplayImage(
								StringUtil.formatThumbImgUrl(currentMember
										.getImgurl()), ivMemberLogo,
								R.drawable.img_head_default);
				// 发送广播
				Intent intent = new Intent(
						"intent_filter_string_after_change_personal_headimg");
				// The broadcast carries the new full image URL and the member id.
				intent.putExtra("img_url",
						currentMember.getImgurl());
				intent.putExtra("user_id", currentMember.getId());
				sendBroadcast(intent);
			}
			break;
		case Constants.MESSAGE_ID_EDIT_CONTACT_REMARK_INFO:
			mDialog.endLoad(msg.getMsg(), msg.isSuccess());
			// 备注编辑成功,更新本地,发送广播
			if (msg.isSuccess()) {
				// The new remark is taken from the Msg result and stored on currentMember, so a
				// later broadcast keeps it; an empty remark shows the input hint.
				String remark = msg.getResult();
				currentMember.setRemark(remark);
				tv_remark_content.setMText(TextUtils.isEmpty(remark)?new SpannableString("请输入内容"):new SpannableString(remark));
				// 发送广播
				Intent intent = new Intent(
						"intent_filter_string_after_edit_contact_remark");
				sendBroadcast(intent);
			}
			break;
		case Constants.MESSAGE_ID_EDIT_INVITE_CONTACT_TIME_INFO:
			mDialog.endLoad(msg.getMsg(), null);
			if (msg.isSuccess()) {
				// inviteTime was set in onClick just before the request, so the difference is near
				// zero and the grey invited label appears.
				setInviteView(inviteTime);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is RESULT_CANCELED, so cancelled capture, gallery or crop steps do
		// nothing.
		if (resultCode != 0) {
			switch (requestCode) {
			case Constants.REQUEST_CODE_IMAGE_CAPTURE:
				// 拍照
				if (SDCardUtil.hasSDcard()) {
					// The camera step reads the fixed faceImage.jpg file from external storage and
					// only runs when an SD card is present.
					File tempFile = new File(Environment
							.getExternalStorageDirectory(), "faceImage.jpg");
					mUploadUtil.startPhotoZoom(Uri.fromFile(tempFile));
				}
				break;

			case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:
				// 相册
				mUploadUtil.startPhotoZoom(data.getData());
				break;
			case Constants.REQUEST_CODE_RESULT_IMAGE:
				// 截取图片
				if (data != null) {
					// After cropping, the upload starts only if the image could be put into the
					// view; otherwise a toast reports an invalid image.
					if (mUploadUtil.getImageToView(data)) {
						// 编辑(用户头像)
						mDialog.startLoad();
						runLoadThread(
								Constants.MESSAGE_ID_UPDATE_PERSONAL_IMG, null);
					} else {
						Toast.makeText(this, "无效的图片", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}

	private void setOtherInfo(String remark,String playCardTime,String playCardAddress,String longitude, String Latitude,boolean isSetWorkAttend) {
		//上次打卡信息
		tv_play_card_time.setText(playCardTime);
		//上次打卡地址
		tv_play_card_address.setText(playCardAddress);
		//备注内容
		tv_remark_content.setMText(TextUtils.isEmpty(remark) ? new SpannableString("请输入内容") : new SpannableString(remark));

		// The four branches cover each combination of empty or non-empty remark and clock-in time.
		// An editor is a user whose modify flag is "True" or who is viewing their own card. For
		// example, an empty remark with time "08:30", a non-editor and attendance off hides the
		// whole section.
		if (remark.equals("") && playCardTime.equals("")) {
			//都为空
			//管理员或自己
			if(pre.getIsmodify().equalsIgnoreCase("True")||currentMember.getPhone().equals(pre.getLoginPhone())){
				// An editor with no data still sees the remark row, so a first remark can be
				// added.
				rl_other_info.setVisibility(View.VISIBLE);
				ll_last_play_card_info.setVisibility(View.GONE);
				view_play_card_divider.setVisibility(View.GONE);
				ll_remark.setVisibility(View.VISIBLE);
				ll_remark.setEnabled(true);
			}else{
				//普通联系人或老板
				rl_other_info.setVisibility(View.GONE);
			}
		}else if(!remark.equals("") && playCardTime.equals("")){
			//备注有内容，打卡信息为空
			rl_other_info.setVisibility(View.VISIBLE);
			ll_last_play_card_info.setVisibility(View.GONE);
			view_play_card_divider.setVisibility(View.GONE);
			ll_remark.setVisibility(View.VISIBLE);
			//管理员或自己可以编辑备注
			if(pre.getIsmodify().equalsIgnoreCase("True")||currentMember.getPhone().equals(pre.getLoginPhone())){
				ll_remark.setEnabled(true);
			}else{
				ll_remark.setEnabled(false);
			}
		}else if(remark.equals("") && !playCardTime.equals("")){
			//备注为空，打卡信息不为空
			//管理员或自己
			if(pre.getIsmodify().equalsIgnoreCase("True")||currentMember.getPhone().equals(pre.getLoginPhone())){
				rl_other_info.setVisibility(View.VISIBLE);
				
				// The clock-in row and its divider appear only when the book has attendance
				// enabled.
				if(isSetWorkAttend){
					ll_last_play_card_info.setVisibility(View.VISIBLE);
					view_play_card_divider.setVisibility(View.VISIBLE);
				}else{
					ll_last_play_card_info.setVisibility(View.GONE);
					view_play_card_divider.setVisibility(View.GONE);
				}
				
				ll_remark.setVisibility(View.VISIBLE);
				ll_remark.setEnabled(true);
			}else{
				//普通联系人或老板
				if(isSetWorkAttend){
					rl_other_info.setVisibility(View.VISIBLE);
					ll_last_play_card_info.setVisibility(View.VISIBLE);
				}else{
					rl_other_info.setVisibility(View.GONE);
					ll_last_play_card_info.setVisibility(View.GONE);
				}
				// Non-editors never see an empty remark row or the divider.
				view_play_card_divider.setVisibility(View.GONE);
				ll_remark.setVisibility(View.GONE);
			}
		}else if(!remark.equals("") && !playCardTime.equals("")){
			//备注和打卡信息都不为空
			rl_other_info.setVisibility(View.VISIBLE);

			if(isSetWorkAttend){
				ll_last_play_card_info.setVisibility(View.VISIBLE);
				view_play_card_divider.setVisibility(View.VISIBLE);
			}else{
				ll_last_play_card_info.setVisibility(View.GONE);
				view_play_card_divider.setVisibility(View.GONE);
			}
			ll_remark.setVisibility(View.VISIBLE);
			// A non-empty remark is visible to everyone, but only editors can tap it to edit.
			if(pre.getIsmodify().equalsIgnoreCase("True")||currentMember.getPhone().equals(pre.getLoginPhone())){
				ll_remark.setEnabled(true);
			}else{
				ll_remark.setEnabled(false);
			}
		}
	}

	/**
	 * 设置邀请状态
	 */
	private void setInviteView(String inviteTime) {
		// The invite link appears only when the book state is "True" and the member is not
		// activated.
		if (pre.getBookState().equalsIgnoreCase("True")) {
			// 已开卡
			if (currentMember.getIsActivating().equalsIgnoreCase("True")) {
				// 已激活
				tv_invite.setVisibility(View.GONE);
			} else {
				// 未激活
				// 判断60min内是否 邀请过
				if (inviteTime != null && !inviteTime.equals("")) {
					// For example, an invite sent 30 minutes ago gives a diff of 1,800,000 ms,
					// which is under the 3,600,000 ms cycle, so the grey invited label shows;
					// after two hours the green underlined link returns.
					long time = Long.valueOf(inviteTime);
					long diff = System.currentTimeMillis() - time;
					// 1h
					long cycle = 1 * 60 * 60 * 1000;
					if (diff < cycle) {
						tv_invite.setText("已邀请");
						tv_invite.setTextColor(Color.rgb(200, 200, 200));
						tv_invite.setVisibility(View.VISIBLE);
					} else {
						// 显示可邀请
						tv_invite.setText(Html
								.fromHtml("<u>还未激活 , 发短信通知(免费)</u>"));
						tv_invite.setTextColor(getResources().getColor(
								R.color.common_green_color));
						tv_invite.setVisibility(View.VISIBLE);
					}
				} else {
					// 显示可邀请
					tv_invite.setText(Html.fromHtml("<u>还未激活 , 发短信通知(免费)</u>"));
					tv_invite.setTextColor(getResources().getColor(
							R.color.common_green_color));
					tv_invite.setVisibility(View.VISIBLE);
				}
			}
		} else {
			tv_invite.setVisibility(View.GONE);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 修改联系人哦页面退出，此页面刷新
			if (intent.getAction().equals(
					"intent_filter_string_manage_contact")
					&& intent != null && intent.getExtras() != null) {
				// An edited member from the same book replaces currentMember. Its remark, last
				// clock-in and flags are copied from the old object first, so this screen's values
				// are kept.
				DetailMemberInfo mem = (DetailMemberInfo) intent.getExtras()
						.getSerializable("edit_member_info");
				if (mem != null
						&& currentMember.getBookId().equals(mem.getBookId())) {
					//刷新后的联系人
					mem.setRemark(currentMember.getRemark());
					mem.setLastAddress(currentMember.getLastAddress());
					mem.setLastTime(currentMember.getLastTime());
					mem.setLastLongitude(currentMember.getLastLongitude());//经度
					mem.setLastLatitude(currentMember.getLastLatitude());//纬度
					mem.setHasModify(currentMember.isHasModify());
					mem.setInSystemBook(currentMember.isInSystemBook());
					currentMember = mem;
				}
				// The contact list is reloaded for any such broadcast, even when the book ids
				// differ.
				runLoadThread(
						Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
			}
		}
	};

	// 删除联系人对话框监听
	private OnClickListener deleteContactListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_cancel:
				deleteDialog.dismiss();
				break;
			// The member stored with setData in onClick is passed as params to the delete job.
			case R.id.btn_confirm_ok:
				deleteDialog.dismiss();
				// 发送请求
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_DELETE_MEMBER_ITEM,
						deleteDialog.getData());
				break;
			default:
				break;
			}
		}
	};
	// 转换管理员对话框监听
	private OnClickListener changeManagerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_cancel:
				changeManagerDialog.dismiss();
				break;
			case R.id.btn_confirm_ok:
				changeManagerDialog.dismiss();
				mDialog.startLoad();
				// The member stored with setData in onClick becomes the new manager in the
				// change-manager job.
				runLoadThread(Constants.MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA,
						changeManagerDialog.getData());
				break;
			default:
				break;
			}
		}
	};

}
