/*
 * Lets the user edit an existing contact member and save it remotely and locally. initView binds
 * the widgets with the save button disabled, and initData fills them from the member passed in the
 * intent and splits its extra numbers into phoneNumberList. Message 1001 looks up the member's
 * group, and only after that load does refresh attach the text watchers and click listeners, so
 * filling the fields never counts as an edit. Any later edit sets editedIndex, which enables
 * saving and makes back ask for confirmation. Saving copies the fields into currentMember, sends
 * it under the add-or-edit message, then broadcasts the result and closes.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.SelectGroupActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.MemberInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.PhoneNumber;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人管理中，编辑联系人
 * 
 */
public class EditContactActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

	/** 返回按钮 **/
	private TextView navLeft = null;
	/** 标题名称 **/
	private TextView navTitle = null;
	/** 完成按钮 **/
	private TextView navFinish = null;
	/**
	 * Checked means the number is hidden from others, the inverse of the member's publicForOther
	 * flag.
	 */
	private ToggleButton tb_hide_phone = null;

	/** 滚动条 **/
	private ScrollView mScrollView = null;
	/** 成员名称 **/
	private EditText etMemberName = null;
	/** 成员职位 **/
	private EditText etMemberPost = null;
	/** 成员电话 **/
	private EditText etMemberPhone = null;
	/** 选择分组 **/
	private RelativeLayout rlSelectGroup = null;
	/**
	 * Shows the group name; its text watcher is attached in refresh, so a group change marks the
	 * form edited.
	 */
	private TextView tvSelectedGroup = null;
	/** 联系人的多个电话号码列表 **/
	private LinearLayout lvMemberPhones = null;
	/** 添加号码 **/
	private LinearLayout tvMemberAddPhone = null;
	/** 电话号码的列表集合 */
	private ArrayList<PhoneNumber> phoneNumberList = new ArrayList<PhoneNumber>();
	/** 获取是哪一条电话item点击过来的 ，进入到编辑电话类型（手机，公司等类型）界面 **/
	private int selectedTypeIndex = 0;


	/** 当前选中的member对象 **/
	private Member currentMember = null;

	/** 是否编辑过 true 标示编辑过，默认false **/
	private boolean editedIndex = false;

	/** 对话框 **/
	private TextButtonDialog dialog = null;

	/**
	 * Supplies the login phone, token and book id used below.
	 */
	private Preferences pre = null;
	/** 当前成员选中的分组 **/
	private Group selectedGroup = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_manage_edit_contact);
		mScrollView = (ScrollView) findViewById(R.id.sv_add_member);
		etMemberName = (EditText) findViewById(R.id.et_member_name);
		etMemberPost = (EditText) findViewById(R.id.et_member_post);
		etMemberPhone = (EditText) findViewById(R.id.et_member_phone);

		rlSelectGroup = (RelativeLayout) findViewById(R.id.rl_select_group);
		tvSelectedGroup = (TextView) findViewById(R.id.tv_selected_group_text);

		tb_hide_phone = (ToggleButton) findViewById(R.id.tb_hide_phone);

		lvMemberPhones = (LinearLayout) findViewById(R.id.lv_member_phones);
		tvMemberAddPhone = (LinearLayout) findViewById(R.id.ll_member_add_phone);

		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		navTitle.setText("编辑联系人");
		navFinish.setText("保存");
		// Save stays disabled and grey until one of the edit handlers re-enables it.
		navFinish.setEnabled(false);
		navFinish.setTextColor(getResources().getColor(R.color.text_hint_gray));

	}

	@Override
	protected void initData() {
		// This activity is the dialog's click listener, so its confirm buttons arrive in onClick.
		dialog = new TextButtonDialog(this, R.style.progress_dialog, this);
		pre = new Preferences(this);
		Intent intent = getIntent();
		// The extra under this key is required: the lines that follow dereference currentMember
		// without a check.
		if (intent != null && intent.getExtras() != null) {
			currentMember = (Member) intent.getExtras().getSerializable(
					"intent_bundle_key_single_member_item");
		}

		// 设置联系人信息
		etMemberName.setText(currentMember.getName());// 联系人姓名
		etMemberPost.setText(currentMember.getPost());// 联系人公司职位
		etMemberPhone.setText(currentMember.getPhone());// 联系人手机
		tvSelectedGroup.setText(currentMember.getGroupName());// 联系人选择分组

		// The extra numbers are stored as one string; the String overload parses it into the list,
		// and editContact uses the List overload to build the string again.
		String phonenumber = currentMember.getContactOther();
		phoneNumberList = TelePhoneUtil.getPhoneNumbers(phonenumber);
		buildPhoneItem(phoneNumberList);// 列表展示

		// 如果手机号码等于登录的手机号码设置为不能编辑
		if (pre.getLoginPhone().equalsIgnoreCase(currentMember.getPhone())) {
			// The member whose phone matches the login phone cannot change that number.
			etMemberPhone.setEnabled(false);
		}
		// 设置是否对其他人隐藏号码
		tb_hide_phone.setChecked(currentMember.isPublicForOther() == true ? false
				: true);

		// The listener is attached after setChecked, so the initial state does not mark an edit.
		tb_hide_phone.setOnCheckedChangeListener(this);
		// Case 1001 in loadData resolves the group, and case 1001 in refresh then wires up the
		// screen.
		runLoadThread(1001, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_select_group: // 选择联系人分组
			Intent intent_select_group = new Intent(this,
					SelectGroupActivity.class);
			intent_select_group.putExtra(
					"intent_bundle_key_select_group", 0);
			intent_select_group.putExtra(
					"intent_bundle_key_selected_group", selectedGroup);
			intent_select_group.putExtra("Key_Book_Id",
					currentMember.getBookId());
			// Request code 0 is handled by the group case in onActivityResult.
			startActivityForResult(intent_select_group, 0);
			break;
		case R.id.ll_member_add_phone: // 添加电话
			addPhoneNumber();
			break;
		case R.id.nav_img_back: // 返回
			onBackPressed();
			break;
		case R.id.nav_img_finish: // 完成
			// Checks run in order and stop at the first failure. The phone must start with "1" and
			// be at least 11 characters: "13812345678" passes, while "1381234" and "23812345678"
			// fail.
			hideKeyboard();
			// 1、进行非空验证
			// 2、保存修改的联系人
			if (StringUtil.isStringEmpty(etMemberName.getText().toString())) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				etMemberName.requestFocus();
			} else if (StringUtil.isStringEmpty(etMemberPhone.getText()
					.toString())) {
				Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
				etMemberPhone.requestFocus();
			}else if (!(etMemberPhone.getText().toString().startsWith("1") && etMemberPhone.getText().toString().length()>=11)) {
				Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
				etMemberPhone.requestFocus();
			} else {

				editContact();
			}
			break;
		// These two cases are the confirm dialog's buttons, shown by onBackPressed.
		case R.id.btn_confirm_cancel: // dialog 取消当前编辑的内容
			dialog.dismiss();
			break;
		case R.id.btn_confirm_ok: // dialog 确定返回当前编辑的内容
			back();
			break;
		}

	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// Stays null for 1001, so refresh receives null there and does not read it.
		Msg msg = null;
		switch (messageId) {
		// 初始化
		case 1001:
			if (currentMember != null) {
				selectedGroup = GroupManager.getInstance(this).getGroup(
						currentMember.getBookId(), currentMember.getGroupId());
			}
			break;

		// 保存联系人信息
		case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
			// 拿到新联系人
			Member newMember = (Member) params;
			// An empty name returns a blank Msg without calling the server.
			msg = new Msg();
			// 名称为空视为保存直接返回
			if (StringUtil.isStringEmpty(newMember.getName())) {
				msg = new Msg();
				break;
			}

			// On success the local row is deleted under the old relation id, the server's ids,
			// order number and activation state are copied in, and the member is saved again. The
			// old row must go first because its relation id may change.
			msg = MemberInfoManager.addOrEditMember(pre.getToken(), newMember,
					"");
			if (msg.isSuccess() && msg.getData() != null) {
				MemberManager.getInstance(this).delMember(
						newMember.getRelationId(), newMember.getBookId());
				Member member = (Member) msg.getData();
				newMember.setRelationId(member.getRelationId());
				newMember.setId(member.getId());
				newMember.setOrdernum(member.getOrdernum());
				newMember.setIsActivating(member.getIsActivating());
				// Keeps the local image URL when the server returns an empty one.
				newMember
						.setImgurl(StringUtil.isStringEmpty(member.getImgurl()) ? newMember
								.getImgurl() : member.getImgurl());
				MemberManager.getInstance(this).saveMember(newMember);
				// refresh broadcasts this merged member, not the server copy.
				msg.setData(newMember);
			}
			break;
		// 删除联系人
		case Constants.MESSAGE_ID_DELETE_MEMBER_ITEM:
			// Deletes remotely first and removes the local row only if that succeeds.
			msg = MemberInfoManager.deleteMember(pre.getToken(),
					pre.getBookId(), currentMember.getRelationId());
			if (msg.isSuccess()) {
				MemberManager.getInstance(this).delMember(
						currentMember.getRelationId(),
						currentMember.getBookId());
			}
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		// 第一次加载后
		case 1001:
			if (selectedGroup != null) {
				tvSelectedGroup.setText(selectedGroup.getName());
			}
			// Watchers are attached here rather than in initData, so the setText calls there do
			// not count as edits.
			etMemberName.addTextChangedListener(this);
			etMemberPost.addTextChangedListener(this);
			etMemberPhone.addTextChangedListener(this);
			tvSelectedGroup.addTextChangedListener(this);

			// Save, group selection and adding a phone stay inert until the initial load finishes.
			navFinish.setOnClickListener(this);
			rlSelectGroup.setOnClickListener(this);
			tvMemberAddPhone.setOnClickListener(this);

			etMemberName.requestFocus();
			// 设置光标
			etMemberName.setSelection(etMemberName.getText().toString()
					.length());
			break;
		// 保存联系人
		case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
			// The loading dialog started in editContact shows the result message and closes.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(msg.getMsg(), msg.isSuccess(), true);
			}
			// A failed save leaves the screen open with the edits intact.
			if (msg.isSuccess()) {
				Intent intent_add_contact = new Intent(
						"intent_filter_string_manage_contact");
				intent_add_contact.putExtra("edit_member_info",
						(Member) msg.getData());
				sendBroadcast(intent_add_contact);
				back();
			}
			break;

		// 删除联系人之后
		case Constants.MESSAGE_ID_DELETE_MEMBER_ITEM:
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(msg.getMsg(), msg.isSuccess(), true);
			}
			if (msg.isSuccess()) {
				Intent intent_delete_contact = new Intent(
						"intent_filter_string_delete_contact");
				sendBroadcast(intent_delete_contact);
				back();
			}
			break;
		}
	}

	/**
	 * 保存编辑的联系人数据 首先现将联系人姓名，职位，电话等信息拿到然后放到联系人中，开始请求网络数据
	 */
	private void editContact() {
		// 将联系人信息设置到联系人中去
		if (selectedGroup != null) {
			// The group is overwritten only if one was resolved or chosen; otherwise the member
			// keeps its own.
			currentMember.setGroupId(selectedGroup.getId());
			currentMember.setGroupName(selectedGroup.getName());
		}
		currentMember.setName(etMemberName.getText().toString());
		currentMember.setPost(etMemberPost.getText().toString());
		currentMember.setPhone(etMemberPhone.getText().toString());

		// 设置电话
		currentMember.setContactOther(TelePhoneUtil
				.getPhoneNumbers(phoneNumberList));

		// Inverse of the toggle: checked means not public.
		currentMember.setPublicForOther(tb_hide_phone.isChecked() ? false
				: true);

		// refresh closes this loading dialog when the save result arrives.
		mDialog.startLoad();
		runLoadThread(Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT, currentMember);
	}

	/**
	 * 加号添加电话号码 选择一个尚未使用的电话类型，添加到列表最下面
	 */
	private void addPhoneNumber() {
		// Adding a row counts as an edit even if no number is typed.
		editedIndex = true;
		navFinish.setEnabled(true);
		navFinish.setTextColor(getResources().getColor(
				R.color.skin_font_color_6_white));
		PhoneNumber item = new PhoneNumber();
		// Labels the new row with the first type not already in use. For types [A, B, C] and
		// existing labels [A], the new row gets B. If every type is taken, the label is left
		// unset.
		String[] arr = Constants.CONTACT_PHONE_TYPES;

		// 遍历
		for (String dic : arr) {
			boolean index = false;
			for (PhoneNumber pn : phoneNumberList) {
				// 如果相等则表示该类型已经存在了
				if (dic.equals(pn.getNumberText())) {
					index = true;
					break;
				}
			}

			if (!index) {
				item.setNumberText(dic);
				break;
			}
		}

		// 添加到集合中
		phoneNumberList.add(item);
		// 列表展示数据
		buildPhoneItem(phoneNumberList);

		// 将屏幕滚动到最底部
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Posted so the scroll runs after the new rows are laid out and reaches the real
				// bottom.
				mScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * 展示电话号码item
	 * 
	 * @param listTemp
	 *            传进来的电话号码List集合
	 */
	private void buildPhoneItem(List<PhoneNumber> listTemp) {
		// Rebuilds every row from scratch and tags each view with its index. This keeps tags equal
		// to positions in phoneNumberList after a deletion shifts the later entries.
		int count = listTemp.size();
		lvMemberPhones.removeAllViews();
		for (int i = 0; i < count; i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.custom_text_number_item, null);
			ImageView deleteIcon = (ImageView) view
					.findViewById(R.id.custom_iv_icon_delete);
			final TextView leftText = (TextView) view
					.findViewById(R.id.custom_tv_text);
			final EditText phoneNumber = (EditText) view
					.findViewById(R.id.custom_et_number);

			leftText.setTextSize(18);
			phoneNumber.setTextSize(18);

			// 删除操作
			deleteIcon.setTag(i);
			deleteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editedIndex = true;
					navFinish.setEnabled(true);
					navFinish.setTextColor(getResources().getColor(
							R.color.skin_font_color_6_white));
					// The tag holds this row's current list index, valid because each removal
					// triggers a full rebuild.
					int position = (Integer) v.getTag();
					// 删除之后将集合重新传进去
					phoneNumberList.remove(position);
					buildPhoneItem(phoneNumberList);
				}
			});

			leftText.setText(listTemp.get(i).getNumberText());
			// 可以编辑的情况（手机、电话、公司、其他、公司电话），选择电话分类
			leftText.setTag(i);
			leftText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击那一条进入到电话分类的界面
					int position = (Integer) v.getTag();
					// Remembered so onActivityResult knows which row to relabel when request code
					// 1 returns.
					selectedTypeIndex = position;
					Intent intent = new Intent(EditContactActivity.this,
							SelectPhoneTypeActivity.class);
					intent.putExtra(
							"intent_bundle_key_select_phone_type", 1);
					intent.putExtra(
							"intent_bundle_key_selected_group",
							leftText.getText().toString());
					startActivityForResult(intent, 1);

				}
			});
			// When a type result changes the label, the shared afterTextChanged marks the form
			// edited.
			leftText.addTextChangedListener(this);

			// The text is set before the watcher is attached, so filling the row does not count as
			// an edit.
			phoneNumber.setText(listTemp.get(i).getPhoneNumber());
			phoneNumber.setTag(i);
			phoneNumber.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					int position = (Integer) phoneNumber.getTag();
					// Writes each keystroke straight into the list entry, so editContact reads the
					// current numbers without scanning the views.
					phoneNumberList.get(position).setPhoneNumber(s.toString());
					editedIndex = true;
					navFinish.setEnabled(true);
					navFinish.setTextColor(getResources().getColor(
							R.color.skin_font_color_6_white));
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			lvMemberPhones.addView(view);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// 分组
		case 0:
			if (resultCode == RESULT_OK) {
				selectedGroup = (Group) data
						.getSerializableExtra("intent_bundle_key_select_group");
				// An empty group name keeps the old label, though selectedGroup is still replaced.
				if (!StringUtil.isStringEmpty(selectedGroup.getName())) {
					tvSelectedGroup.setText(selectedGroup.getName());
				}
			}
			break;
		// 电话类型
		case 1:
			if (resultCode == RESULT_OK) {
				String selectedPhoneType = data
						.getStringExtra("intent_bundle_key_select_phone_type");
				if (!StringUtil.isStringEmpty(selectedPhoneType)) {
					// Updates the list entry and its existing row in place without a rebuild;
					// child index equals list index because rows are added in list order.
					phoneNumberList.get(selectedTypeIndex).setNumberText(
							selectedPhoneType);
					View llPhoneItem = lvMemberPhones
							.getChildAt(selectedTypeIndex);
					TextView leftText = (TextView) llPhoneItem
							.findViewById(R.id.custom_tv_text);
					leftText.setText(selectedPhoneType);
				}
			}
			break;
		}

		// Any non-cancelled result counts as an edit, even if the same value was picked again.
		if (resultCode != RESULT_CANCELED) {
			editedIndex = true;
		}
	}

	@Override
	public void onBackPressed() {
		// 未编辑过直接返回
		if (!editedIndex) {
			back();
		} else if (editedIndex) { // 编辑过则 dialog 提醒
			dialog.setDialogContent("是否放弃当前编辑");
			dialog.show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shared by the name, post, phone, group label and type label fields: any change enables
		// saving, and nothing clears the flag again.
		editedIndex = true;
		navFinish.setEnabled(true);
		navFinish.setTextColor(getResources().getColor(
				R.color.skin_font_color_6_white));
	}

	/**
	 * 是否隐私情况下的ToggleButton切换之后
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_hide_phone: // 隐私
			// Toggling back to the original state does not clear the edit flag.
			if (!editedIndex) {
				editedIndex = true;
				navFinish.setEnabled(true);
				navFinish.setTextColor(getResources().getColor(
						R.color.skin_font_color_6_white));
			}
			break;
		}
	}
}
