/*
 * Screen for entering one new contact: name, post, mobile number, group, a hide-phone toggle and
 * any number of extra typed phone rows. initView binds the widgets with Finish disabled, and
 * initData resolves the target book, using a placeholder with id "0" when none is passed, then
 * runs load message 1001 to pick a default group. Its refresh attaches the listeners. After that,
 * any edit sets editedIndex and enables Finish. Finish validates the fields, builds a Member and
 * runs the add-or-edit message; a successful result is stored locally and broadcast before the
 * screen closes, and back with unsaved edits asks for confirmation first.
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
import com.talrivex.dongben.entity.Book;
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
 * Serves as its own click listener for the nav bar, group row, add-phone row and the confirm
 * dialog's buttons, as the text watcher for the main fields and phone-type labels, and as the
 * hide-phone toggle listener.
 */
public class AddContactActivity extends BaseActivity implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener{

	private TextView navLeft = null;
	private TextView navTitle = null;
	private TextView navFinish = null;
	private ToggleButton tb_hide_phone = null;
	/**滑动器*/
	private ScrollView mScrollView = null;
	//成员基本信息
	private EditText etMemberName = null;
	private EditText etMemberPost = null;
	private EditText etMemberPhone = null;
	private RelativeLayout rlSelectGroup = null;
	private TextView tvSelectedGroup = null;

	//成员电话列表
	private LinearLayout lvMemberPhones = null;

	//添加电话
	private LinearLayout tvMemberAddPhone = null;

	/**
	 * Model for the extra phone rows: entry i matches child i of lvMemberPhones and the tag stored
	 * on that row's views, so the list and the views are always rebuilt together.
	 */
	private ArrayList<PhoneNumber> phoneNumberList = new ArrayList<PhoneNumber>();

	/**选择电话类型时对应的电话列表位置*/
	private int selectedTypeIndex = 0;
	//标记编辑
	private boolean editedIndex = false;
	/**
	 * Created with this activity as listener, so its cancel and ok buttons arrive in onClick as
	 * btn_confirm_cancel and btn_confirm_ok.
	 */
	private TextButtonDialog dialog = null;

	//当前所属
	private Preferences pre = null;
	/**
	 * Set from the book's first group in load 1001 or by SelectGroupActivity; if the book has no
	 * groups it stays null and addContact sets no group id.
	 */
	private Group selectedGroup = null;
	/**
	 * Comes from the launching intent or becomes a placeholder book with id "0" in initData, so
	 * later getId calls always have a value.
	 */
	private Book mImportBook = null;	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_manage_add_contact);
		mScrollView = (ScrollView)findViewById(R.id.sv_add_member);
		etMemberName = (EditText)findViewById(R.id.et_member_name);
		etMemberPost = (EditText)findViewById(R.id.et_member_post);
		etMemberPhone = (EditText)findViewById(R.id.et_member_phone);
		rlSelectGroup = (RelativeLayout)findViewById(R.id.rl_select_group);
		tvSelectedGroup = (TextView)findViewById(R.id.tv_selected_group_text);
		tb_hide_phone = (ToggleButton)findViewById(R.id.tb_hide_phone);

		lvMemberPhones = (LinearLayout)findViewById(R.id.lv_member_phones);
		tvMemberAddPhone = (LinearLayout)findViewById(R.id.ll_member_add_phone);
		navTitle = (TextView)findViewById(R.id.nav_txt_title);

		navLeft = (TextView)findViewById(R.id.nav_img_back);

		navFinish = (TextView)findViewById(R.id.nav_img_finish);

		navLeft = (TextView)findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		navTitle.setText("手动添加联系人");
		navFinish.setText("完成");

		// Finish stays disabled and grey until the first edit; every edit path repeats the
		// enable-plus-white-colour pair.
		navFinish.setEnabled(false);
		navFinish.setTextColor(getResources().getColor(
				R.color.text_hint_gray));

	}

	@Override
	protected void initData() {
		dialog = new TextButtonDialog(this, R.style.progress_dialog, this);
		pre = new Preferences(this);
		Intent intent = getIntent();
		if(intent != null){			
			mImportBook = (Book) intent.getSerializableExtra("intent_bundle_key_add_member_on_book");
		}
		if(mImportBook == null){
			mImportBook = new Book();
			mImportBook.setId("0");
			mImportBook.setName("");
			mImportBook.setCreatLocation("");
			mImportBook.setLordName("未命名");
		}
		// Message 1001 only looks up the default group; listeners are attached in its refresh, so
		// nothing counts as an edit before then.
		runLoadThread(1001, null);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_select_group:
			intent = new Intent(this,SelectGroupActivity.class);
			// Request code 0 routes the picked group to the first branch of onActivityResult.
			intent.putExtra("intent_bundle_key_select_group", 0);
			intent.putExtra("intent_bundle_key_selected_group", selectedGroup);
			intent.putExtra("Key_Book_Id", mImportBook.getId());
			startActivityForResult(intent, 0);
			break;

		case R.id.ll_member_add_phone:
			addPhoneNumber();
			break;

		case R.id.nav_img_back:
			onBackPressed();
			break;
		case R.id.nav_img_finish:
			hideKeyboard();
			// Checks run in order name, mobile, format; the first failure toasts, focuses that
			// field and returns. The format rule only needs a leading 1 and at least 11
			// characters, so "13800000000" passes while "23800000000" or "1380" fail. Extra phone
			// rows are not checked.
			if (StringUtil.isStringEmpty(etMemberName.getText()
					.toString())) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT)
				.show();
				etMemberName.requestFocus();
				return;
			} else if (StringUtil.isStringEmpty(etMemberPhone.getText().toString()))
			{
				Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
				etMemberPhone.requestFocus();
				return;
			}else if(!etMemberPhone.getText().toString().startsWith("1") 
					|| etMemberPhone.getText().toString().length()<11){
				Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
				etMemberPhone.requestFocus();
				return;
			}
			addContact();

			break;
		case R.id.btn_confirm_cancel:
			dialog.dismiss();
			break;
		// Confirming the discard dialog leaves without saving.
		case R.id.btn_confirm_ok:
			back();
			break;
		default:
			break;
		}

	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = null;
		switch (messageId) {
		case 1001:
			// The first group the GroupManager returns for the book becomes the default; a null or
			// empty list leaves selectedGroup as it was, and msg stays null for this message.
			if(mImportBook != null){		
				List<Group> tempGroups = GroupManager.getInstance(this).getGroup(mImportBook.getId());
				if(tempGroups != null && tempGroups.size() > 0){
					selectedGroup = tempGroups.get(0);
				}
			}
			break;
			case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
				Member member = (Member) params;
				msg = new Msg();
				// With a blank name the server call is skipped and the new empty Msg is returned
				// unchanged.
				if(!StringUtil.isStringEmpty(member.getName())){					
					msg = MemberInfoManager.addOrEditMember(pre.getToken(), member,"");
					// On success the server's relation id, id, order number and activation flag
					// are copied onto the local member, and its image url only when non-empty,
					// before the member is saved locally and returned as the result data.
					if(msg.isSuccess() && msg.getData() != null){
						Member resultMember = (Member) msg.getData();
						member.setRelationId(resultMember.getRelationId());
						member.setId(resultMember.getId());
						member.setOrdernum(resultMember.getOrdernum());
						member.setIsActivating(resultMember.getIsActivating());
						if(!StringUtil.isStringEmpty(resultMember.getImgurl())){							
							member.setImgurl(resultMember.getImgurl());
						}
						MemberManager.getInstance(this).saveMember(member);
						msg.setData(member);
					}
				}

				break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1001:
			if(selectedGroup != null)
				tvSelectedGroup.setText(selectedGroup.getName());
			// Watchers are added after the default group name is set above, so that programmatic
			// text does not count as an edit.
			etMemberName.addTextChangedListener(this);
			etMemberPost.addTextChangedListener(this);
			etMemberPhone.addTextChangedListener(this);
			tvSelectedGroup.addTextChangedListener(this);
			navFinish.setOnClickListener(this);
			rlSelectGroup.setOnClickListener(this);
			tvMemberAddPhone.setOnClickListener(this);
			tb_hide_phone.setOnCheckedChangeListener(this);
			etMemberName.requestFocus();
			etMemberName.setSelection(etMemberName.getText().toString().length());
		break;
		case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
			// mDialog was started in addContact; endLoad shows the server message and success
			// state.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(msg.getMsg(),msg.isSuccess(),true);
			}
			if(msg.isSuccess()){	
				// Other screens listening for this action learn that contacts changed before this
				// screen closes.
				Intent intent = new Intent("intent_filter_string_manage_contact");
				sendBroadcast(intent);
				back();
			} 
			break;
		default:
			break;
		}
	}
	private void addContact(){
		if(mImportBook != null){			
			Member member = new Member();
			// A new member is sent with relation id "0"; the server's ids are copied back in
			// loadData.
			member.setRelationId("0");
			member.setBookId(mImportBook.getId());
			if(selectedGroup != null){
				member.setGroupId(selectedGroup.getId());
			}
			member.setName(etMemberName.getText().toString());
			member.setPost(etMemberPost.getText().toString());
			member.setPhone(etMemberPhone.getText().toString());
				// All extra phone rows are packed into one contact-other value by TelePhoneUtil.
				member.setContactOther(TelePhoneUtil.getPhoneNumbers(phoneNumberList));
			// Checked means hide, so the public flag is the inverse of the toggle.
			member.setPublicForOther(tb_hide_phone.isChecked() ? false : true);
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT, member);
		}
	}
	
	

	private void addPhoneNumber() {
		editedIndex = true;
		navFinish.setEnabled(true);
		navFinish.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
		PhoneNumber item = new PhoneNumber();
		// The new row gets the first type in CONTACT_PHONE_TYPES not already used as a row label,
		// e.g. with types A, B, C and rows A and C it gets B; if all are used it keeps
		// PhoneNumber's default label.
		String[] temps = Constants.CONTACT_PHONE_TYPES;
		for(String str : temps){
			boolean isInList = false;
			for(PhoneNumber pn : phoneNumberList){
				if(str.equals(pn.getNumberText())){
					isInList = true;
					break;
				}
			}
			if(!isInList){
				item.setNumberText(str);
				break;
			}
		}
		phoneNumberList.add(item);
		buildPhoneItem(phoneNumberList);
		// Posting lets the rebuilt rows be laid out before scrolling to the bottom to show the new
		// row.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	private void buildPhoneItem(List<PhoneNumber> listTemp) {
		int count = listTemp.size();
		 // Each call drops and re-inflates every row, so tags always equal list indexes; deleting
		 // row 1 of 3 makes the old row 2 become row 1.
		 lvMemberPhones.removeAllViews();  
		for(int i = 0 ; i < count ; i++){
		    View view = LayoutInflater.from(this).inflate(R.layout.custom_text_number_item, null);  
			ImageView deleteIcon = (ImageView) view
					.findViewById(R.id.custom_iv_icon_delete);
			final TextView leftText = (TextView) view.findViewById(R.id.custom_tv_text);
			final EditText phoneNumber = (EditText) view
					.findViewById(R.id.custom_et_number);
			leftText.setTextSize(18);
			phoneNumber.setTextSize(18);
			deleteIcon.setTag(i);
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editedIndex = true;
					navFinish.setEnabled(true);
					navFinish.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
					// The tag gives the row's current list index to remove.
					int position = (Integer) v.getTag();
					phoneNumberList.remove(position);
					buildPhoneItem(phoneNumberList);
				}
			});
			
			leftText.setText(listTemp.get(i).getNumberText());
			leftText.setTag(i);
			leftText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position=(Integer) v.getTag();
					// Remembers which row to relabel when request code 1 returns.
					selectedTypeIndex = position;
					Intent intent=new Intent(AddContactActivity.this,SelectPhoneTypeActivity.class);
					intent.putExtra("intent_bundle_key_select_phone_type", 1);
					intent.putExtra("intent_bundle_key_selected_group", leftText.getText().toString());
					startActivityForResult(intent, 1);
				}
			});
			// Label changes from the type picker go through afterTextChanged and mark the form
			// edited.
			leftText.addTextChangedListener(this);
			// The number is restored before its watcher is attached, so rebuilding rows does not
			// rewrite the list or set editedIndex.
			phoneNumber.setText(listTemp.get(i).getPhoneNumber());
			phoneNumber.setTag(i);
			phoneNumber.addTextChangedListener(new TextWatcher() {
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					int position = (Integer) phoneNumber.getTag();
					// Keeps phoneNumberList in step with typing, so addContact reads current
					// numbers without scanning the views.
					phoneNumberList.get(position).setPhoneNumber(s.toString());
					editedIndex = true;
					navFinish.setEnabled(true);
					navFinish.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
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
		case 0://选择完分组
			if(resultCode == RESULT_OK){
				selectedGroup = (Group) data.getSerializableExtra("intent_bundle_key_select_group");
				if(!StringUtil.isStringEmpty(selectedGroup.getName())){
					tvSelectedGroup.setText(selectedGroup.getName());
				}
			}
			break;
		default:
			break;
		}
		// Any non-cancel result, including a group pick, marks the form edited.
		if(resultCode != RESULT_CANCELED){			
			switch (requestCode) {
			case 1://选择完电话类型
				if(resultCode == RESULT_OK){
					String selectedPhoneType = data.getStringExtra("intent_bundle_key_select_phone_type");
					if(!StringUtil.isStringEmpty(selectedPhoneType)){
						// Updates the model entry and that row's label directly instead of
						// rebuilding every row.
						phoneNumberList.get(selectedTypeIndex).setNumberText(selectedPhoneType);
						TextView leftText = (TextView) lvMemberPhones.getChildAt(selectedTypeIndex).findViewById(R.id.custom_tv_text);
						leftText.setText(selectedPhoneType);
					}
				}
				break;

			default:
				break;
			}
			editedIndex = true;
		}
	}
	@Override
	public void onBackPressed() {
		// Without edits the screen closes at once; otherwise the discard dialog decides through
		// onClick.
		if(!editedIndex){
			back();
		} else if(editedIndex){	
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
		// Shared by the name, post, phone, group-name and phone-type label fields: any change
		// marks the form edited and enables Finish.
		editedIndex = true;
		navFinish.setEnabled(true);
		navFinish.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_hide_phone:
			// Only the first toggle change needs to enable Finish; later ones find editedIndex
			// already set.
			if(!editedIndex){
				editedIndex = true;
				navFinish.setEnabled(true);
				navFinish.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
			}
			break;

		default:
			break;
		}
	}
}
