/*
 * Shows, creates and edits a name card, with startMode from the intent choosing a read-only detail
 * view (1), an edit view (2) or a new card (0). initData fills the form from a serialized
 * CardNameInfoBean or a JSON extra. Contact values live in two PhoneNumber lists: topList for
 * mobile, tel, fax and email kinds, and buttomList for addr, post, web and im kinds.
 * buildPhoneItem renders each list as rows whose EditTexts write back into the same PhoneNumber
 * objects. Saving walks those rows to refill the bean, converts it with NameCardConvert, posts it
 * to VCARD_SAVE, stores the reply locally through NameCardManager and broadcasts a refresh action.
 * editedIndex drives the discard prompt on back, and mIsFirstInit keeps programmatic fills from
 * counting as edits until shortly after the window gains focus.
 */
package com.talrivex.dongben.activity.scan;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.SelectAddressInfoTypeActivity;
import com.talrivex.dongben.activity.contact.contactmanage.SelectMemberInfoTypeActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.MessageResult;
import com.talrivex.dongben.entity.NameCard.NameCardItem;
import com.talrivex.dongben.entity.NameCardInfo.CardNameInfoBean;
import com.talrivex.dongben.entity.PhoneNumber;
import com.talrivex.dongben.entity.UploadCardMessageResult;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DBParser;
import com.talrivex.dongben.util.LocationUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick dispatches on view id for the navigation, add-row and
 * delete buttons.
 */
public class CreateCardManualActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.nav_img_back)
	private TextView nav_left;// 左上角按钮
	@ViewInject(R.id.nav_txt_title)
	private TextView nav_txt_title;// 中间文字
	@ViewInject(R.id.nav_img_finish)
	private TextView nav_right;// 右上角按钮

	// edittext
	@ViewInject(R.id.et_commpaney)
	private EditText etCommpaney; // 公司
	@ViewInject(R.id.et_depart)
	private EditText etDepart; // 部门
	@ViewInject(R.id.et_position)
	private EditText etPosition; // 职位
	@ViewInject(R.id.et_people_name_card)
	private EditText mEtName; // 姓名

	@ViewInject(R.id.creat_card_btn_delete)
	private Button btnDeleteButton;

	@ViewInject(R.id.member_address_linear)
	private LinearLayout buttomLayout; // 数据底部布局
	@ViewInject(R.id.tv_address_add_info)
	private TextView tvAddButtom; // 添加数据Add

	@ViewInject(R.id.member_phones_linear)
	private LinearLayout topLinearLayout; // 数据头部布局
	@ViewInject(R.id.tv_member_add_info)
	private TextView tvAddTop;

	/**
	 * Read from the name_card_startMode extra in initView. switchDetailToEditMode moves it from 1
	 * to 2, and processData inserts for 0 but updates for 2.
	 */
	private int startMode = 0;// 从详情页面进来的为1， 从编辑页面跳转进来的为2， 什么都没有的为0
	/**
	 * Read only by onBackPressed: when true outside detail mode, leaving asks for confirmation
	 * through cacelDialog. Watchers set it to the negation of mIsFirstInit, so fills made during
	 * init leave it false.
	 */
	private boolean editedIndex = false;// 检测有没编辑过
	/**
	 * Index of the topList row whose type picker was opened with request code 1; onActivityResult
	 * relabels that row, so it must still point at the same row when the result arrives.
	 */
	private int selectedTypeIndex = 0;// 当前手机号类别的序号
	/**
	 * Index of the buttomList row whose picker was opened with request code 2; used the same way
	 * as selectedTypeIndex.
	 */
	private int selectedTypeAddressIndex = 0;// 当前地址类别的序号

	/**
	 * The card being shown or built. It comes from the name_card_detail_info extra, from the
	 * message_extra JSON, or is a fresh instance in create mode, and upLoadData clears and refills
	 * its lists from the form.
	 */
	private CardNameInfoBean bean;

	/**
	 * Each PhoneNumber holds a row's type label and value; the row EditText's tag points at the
	 * same object, so typing updates it in place.
	 */
	private List<PhoneNumber> topList = new ArrayList<PhoneNumber>(); // 头部数据集合
	/**
	 * Rows for the lower section, labeled with CONTACT_ADDRESS_TYPES entries.
	 */
	private List<PhoneNumber> buttomList = new ArrayList<PhoneNumber>(); // 底部地址数据集合
	/**
	 * Passed to buildPhoneItem so row callbacks know which list and which picker they belong to;
	 * only the top value feeds mPhone in manageTextChange.
	 */
	private final String WHICH_LOCATION_TOP = "top";
	private final String WHICH_LOCATION_BOTTOM = "bottom";
	/**
	 * Cached name and first mobile-typed value; setViewShowState enables the right nav button only
	 * when both are non-empty.
	 */
	private String mPeopleName;
	private String mPhone;
	/**
	 * True while initData fills the fields so watchers do not mark the card edited;
	 * onWindowFocusChanged clears it 500 ms after the window gains focus.
	 */
	private boolean mIsFirstInit = false;
	
	/**
	 * Delete confirmation; its OK button dismisses and calls delData with bean.id.
	 */
	private TextButtonDialog delDialog = null;
	/**
	 * Discard confirmation; its OK button finishes the activity without saving.
	 */
	private TextButtonDialog cacelDialog = null;

	/**
	 * Inflates and injects the views, attaches edit-tracking watchers to the name, company,
	 * department and position fields, and reads the start mode.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_create_card_manual);
		// ViewUtils.inject fills the @ViewInject fields from the layout just set, so it must
		// follow setContentView and come before any field is used.
		ViewUtils.inject(this);
		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
		mEtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText calls made while mIsFirstInit is true, such as those in setViewData,
				// leave editedIndex false; later typing sets it true.
				editedIndex = mIsFirstInit ? false : true;
				// Cached because setViewShowState checks this field rather than reading the
				// EditText.
				mPeopleName = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				setViewShowState();
			}
		});
		etCommpaney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				editedIndex = mIsFirstInit ? false : true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				setViewShowState();
			}
		});
		etDepart.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				editedIndex = mIsFirstInit ? false : true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etPosition.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				editedIndex = mIsFirstInit ? false : true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				setViewShowState();
			}
		});
		// A missing extra yields 0, the create mode.
		startMode = getIntent().getIntExtra("name_card_startMode", 0);
	}

	/**
	 * Builds both confirm dialogs and wires the listeners, then picks a mode. A bean with
	 * startMode 1 or 2 is shown read-only and unlocked for 2. No bean with startMode 0 starts a
	 * new card, optionally seeded from the message_extra JSON, with a location lookup filling
	 * scanAddr. Other combinations set neither title nor data.
	 */
	@Override
	protected void initData() {
		
		delDialog = new TextButtonDialog(this, R.style.progress_dialog, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_confirm_cancel:
					delDialog.dismiss();
					break;
				case R.id.btn_confirm_ok:
					delDialog.dismiss();
					// Deletes the card currently held in bean by its id; the dialog is dismissed
					// first so it does not stay over the loading dialog.
					delData(bean.id);
					break;

				default:
					break;
				}
			}
		});
		
		cacelDialog = new TextButtonDialog(this, R.style.progress_dialog, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_confirm_cancel:
					cacelDialog.dismiss();
					break;
				case R.id.btn_confirm_ok:
					cacelDialog.dismiss();
					finish();
					break;

				default:
					break;
				}
			}
		});
		
		nav_left.setOnClickListener(this);
		nav_right.setOnClickListener(this);
		// Serializable extra carrying an existing card; null when creating.
		bean = (CardNameInfoBean) this.getIntent().getSerializableExtra("name_card_detail_info");
		tvAddTop.setOnClickListener(this);
		tvAddButtom.setOnClickListener(this);
		btnDeleteButton.setOnClickListener(this);
		
		if (null != bean && (startMode == 1 || startMode == 2)) {
			nav_txt_title.setText("名片详情");
			nav_right.setText("编辑");
			// Raised before setViewData so the setText calls it makes leave editedIndex false.
			mIsFirstInit = true;
			setViewData(bean, false);
			// With mIsFirstInit true this resets editedIndex to false.
			editedIndex = mIsFirstInit ? false : true;
			// Takes element 0 of name and of mobile, using an empty string for a null list, an
			// empty list or an empty first value; setViewShowState needs both cached values.
			mPeopleName = (bean.name == null || bean.name.size() == 0) ? "" : (TextUtils.isEmpty(bean.name.get(0)) ? "" : bean.name.get(0));
			mPhone = (bean.mobile == null || bean.mobile.size() == 0) ? "" : (TextUtils.isEmpty(bean.mobile.get(0)) ? "" : bean.mobile.get(0));
			btnDeleteButton.setVisibility(View.GONE);
			// Mode 2 renders read-only first and then unlocks the same rows, so both entry paths
			// share one fill step.
			if (startMode == 2) {
				switchDetailToEditMode();
			}
		} else if (null == bean && startMode == 0) {
			nav_txt_title.setText("创建名片");
			nav_right.setText("保存");
			btnDeleteButton.setVisibility(View.GONE);

			// Optional JSON extra that DBParser turns into a bean used to prefill the new card.
			String json = getIntent().getStringExtra("message_extra");
			if (json != null && !"".equals(json)) {
				bean = DBParser.parse(json, CardNameInfoBean.class);
				editedIndex = mIsFirstInit ? false : true;
				mPeopleName = (bean.name == null || bean.name.size() == 0) ? "" : (TextUtils.isEmpty(bean.name.get(0)) ? "" : bean.name.get(0));
				mPhone = (bean.mobile == null || bean.mobile.size() == 0) ? "" : (TextUtils.isEmpty(bean.mobile.get(0)) ? "" : bean.mobile.get(0));
			}
			// Create mode still needs a bean because the save path writes the form into it.
			if(null == bean){
				bean = new CardNameInfoBean();
			}
			// 获取定位地址，设置为扫描地址
			bean.id = "0";
			// A new card carries id and templateId "0"; upload sends templateId as template_id,
			// and processData copies the id the server returns into the stored item.
			bean.templateId = "0";
			// doOperation runs when LocationUtil reports a position and stores the resolved
			// address in bean.scanAddr, using a fixed placeholder when the address is empty.
			LocationUtil mLocationUtil = new LocationUtil(getApplicationContext()) {

				@Override
				protected void doOperation(double longitude, double latitude, String detailPoiAddr) {
					super.doOperation(longitude, latitude, detailPoiAddr);
					if (null != bean) {
						if (!StringUtil.isStringEmpty(detailPoiAddr)) {
							bean.scanAddr = detailPoiAddr;
						} else {
							bean.scanAddr = "未知";
						}
					}
				}
			};
			mLocationUtil.startLocation();
			// Raised just before filling so the prefilled values trigger watchers that leave
			// editedIndex false.
			mIsFirstInit = true;
			setViewData(bean, true);
			// With no mobile values, topList has no row labeled CONTACT_MEMBER_TYPES[0], so
			// addPhoneNumber adds exactly that type, the one the save check looks for.
			if(bean.mobile == null || bean.mobile.size() == 0){
				addPhoneNumber();
			}
		}
	}
	
	/**
	 * Example: name "A" with mPhone "" keeps the button disabled until a row labeled
	 * CONTACT_MEMBER_TYPES[0] gets a value.
	 */
	private void setViewShowState(){
		if(!TextUtils.isEmpty(mPeopleName) && !TextUtils.isEmpty(mPhone)){
			nav_right.setEnabled(true);
		}else{
			nav_right.setEnabled(false);
		}
	}

	/**
	 * 根据列表数据设置显示
	 * 
	 * @param linearlayout
	 * @param listTemp
	 * @param isEditEnable
	 * @param which
	 */
	private void buildPhoneItem(final LinearLayout linearlayout, final List<PhoneNumber> listTemp, final boolean isEditEnable, final String which) {
		// Rebuilds the whole section from listTemp: existing rows are removed and one inflated row
		// is added per entry, so row index i always equals list index i, which the delete and
		// picker callbacks rely on through their view tags.
		final LinearLayout mLayout = linearlayout;
		final int count = listTemp.size();
		linearlayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.custom_text_number_item_new, null);
			ImageView deleteIcon = (ImageView) view.findViewById(R.id.custom_iv_icon_delete);
			final TextView leftText = (TextView) view.findViewById(R.id.custom_tv_text);
			final EditText phoneNumber = (EditText) view.findViewById(R.id.custom_et_number);
			final ImageView rowImageView = (ImageView) view.findViewById(R.id.custom_iv_icon_arrow);
			ImageView verticalLineView = (ImageView) view.findViewById(R.id.custom_v_vertical_line);
			ImageView horizontalLineView = (ImageView) view.findViewById(R.id.text_number_horizontal_line);
			ImageButton imgCallImageView = (ImageButton) view.findViewById(R.id.img_call);
			// Tag holds the index at build time; because every delete rebuilds the section, tags
			// match the list again after each removal.
			deleteIcon.setTag(Integer.valueOf(i));
			deleteIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					editedIndex = true;
					final int position = ((Integer) v.getTag()).intValue();
					// Removing shifts later entries down. Example: deleting index 1 of three rows
					// leaves two rows, rebuilt and re-tagged 0 and 1.
					listTemp.remove(position);
					// Rebuilt as editable because delete icons are shown only in edit mode.
					buildPhoneItem(mLayout, listTemp, true, which);
					// Refreshes mPhone in case the removed row was the first mobile-typed one.
					manageTextChange(which);
					setViewShowState();
				}
			});

			leftText.setTag(Integer.valueOf(i));
			leftText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final int position = ((Integer) v.getTag()).intValue();
					if (which.equals(WHICH_LOCATION_TOP)) {
						Intent intent = new Intent(CreateCardManualActivity.this, SelectMemberInfoTypeActivity.class);
						intent.putExtra("intent_bundle_key_select_phone_type", 1);
						intent.putExtra("intent_bundle_key_selected_group", leftText.getText().toString());
						// Remember which row asked, since the result only carries the chosen
						// label.
						selectedTypeIndex = position;
						// Request code 1 routes the result to topList in onActivityResult; code 2
						// below routes it to buttomList.
						startActivityForResult(intent, 1);
					} else if (which.equals(WHICH_LOCATION_BOTTOM)) {
						Intent intent = new Intent(CreateCardManualActivity.this, SelectAddressInfoTypeActivity.class);
						intent.putExtra("intent_bundle_key_select_phone_type", 1);
						intent.putExtra("intent_bundle_key_selected_group", leftText.getText().toString());
						selectedTypeAddressIndex = position;
						startActivityForResult(intent, 2);
					}
				}
			});
			// Added before setText below, so setting the initial label also runs it; changing a
			// label can add or remove the mobile row, so manageTextChange re-reads mPhone.
			leftText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					editedIndex = mIsFirstInit ? false : true;
					manageTextChange(which);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					setViewShowState();
				}
			});
			leftText.setText(listTemp.get(i).getNumberText());
			// The tag links the EditText to its PhoneNumber; the watcher writes typed text into
			// that object, and getViewData reads the tag when saving.
			phoneNumber.setTag(listTemp.get(i));
			phoneNumber.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					PhoneNumber number = (PhoneNumber) phoneNumber.getTag();
					// Keeps the list in step with the screen, so rebuilding a section after an add
					// or delete keeps values not yet saved.
					number.setPhoneNumber(s.toString());
					editedIndex = mIsFirstInit ? false : true;
					manageTextChange(which);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					setViewShowState();
				}
			});
			phoneNumber.setText(listTemp.get(i).getPhoneNumber());
			// The call button stays hidden on this screen in both modes.
			imgCallImageView.setVisibility(View.INVISIBLE);
			// 根据布局模式确认控件是否可用
			phoneNumber.setEnabled(isEditEnable);
			leftText.setEnabled(isEditEnable);
			if (isEditEnable) {
				deleteIcon.setVisibility(View.VISIBLE);
				rowImageView.setVisibility(View.VISIBLE);
				verticalLineView.setVisibility(View.VISIBLE);
				// Only the last row's bottom divider is switched with the mode.
				if (i == count - 1) {
					horizontalLineView.setVisibility(View.VISIBLE);
				}
			} else {
				deleteIcon.setVisibility(View.GONE);
				rowImageView.setVisibility(View.GONE);
				verticalLineView.setVisibility(View.INVISIBLE);
				if (i == count - 1) {
					horizontalLineView.setVisibility(View.GONE);
				}
			}
			linearlayout.addView(view);
		}
	}

	/**
	 * 设置显示的详情数据
	 * 
	 * @param item
	 * @param isEditEnable
	 */
	private void setViewData(CardNameInfoBean item, boolean isEditEnable) {
		// Appends a row for every value: mobile, tel, fax and email get CONTACT_MEMBER_TYPES
		// entries 0 to 3, and addr, post, web and im get CONTACT_ADDRESS_TYPES entries 0 to 3;
		// setDataTopViewList and setDataButtomViewList reverse this on save. Example: mobile [a,
		// b] and tel [c] yield three top rows in that order. Rows are appended to the existing
		// lists, and only element 0 of comp, dept, title and name is shown.
		if (null != item) {
			if (item.mobile != null && item.mobile.size() >= 1) {
				for (int i = 0; i < item.mobile.size(); i++) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setNumberText(Constants.CONTACT_MEMBER_TYPES[0]);
					phoneNumber.setPhoneNumber(item.mobile.get(i));
					topList.add(phoneNumber);
				}
			}

			if (item.tel != null && item.tel.size() >= 1) {
				for (int i = 0; i < item.tel.size(); i++) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setNumberText(Constants.CONTACT_MEMBER_TYPES[1]);
					phoneNumber.setPhoneNumber(item.tel.get(i));
					topList.add(phoneNumber);
				}
			}

			if (item.fax != null && item.fax.size() >= 1) {
				for (int i = 0; i < item.fax.size(); i++) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setNumberText(Constants.CONTACT_MEMBER_TYPES[2]);
					phoneNumber.setPhoneNumber(item.fax.get(i));
					topList.add(phoneNumber);
				}
			}

			if (item.email != null && item.email.size() >= 1) {
				for (int i = 0; i < item.email.size(); i++) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setNumberText(Constants.CONTACT_MEMBER_TYPES[3]);
					phoneNumber.setPhoneNumber(item.email.get(i));
					topList.add(phoneNumber);
				}
			}

			if (item.addr != null && item.addr.size() >= 1) {
				for (int i = 0; i < item.addr.size(); i++) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setNumberText(Constants.CONTACT_ADDRESS_TYPES[0]);
					phoneNumber.setPhoneNumber(item.addr.get(i));
					buttomList.add(phoneNumber);
				}
			}

			if (item.post != null && item.post.size() >= 1) {
				for (int i = 0; i < item.post.size(); i++) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setNumberText(Constants.CONTACT_ADDRESS_TYPES[1]);
					phoneNumber.setPhoneNumber(item.post.get(i));
					buttomList.add(phoneNumber);
				}
			}

			if (item.web != null && item.web.size() >= 1) {
				for (int i = 0; i < item.web.size(); i++) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setNumberText(Constants.CONTACT_ADDRESS_TYPES[2]);
					phoneNumber.setPhoneNumber(item.web.get(i));
					buttomList.add(phoneNumber);
				}
			}

			if (item.im != null && item.im.size() >= 1) {
				for (int i = 0; i < item.im.size(); i++) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setNumberText(Constants.CONTACT_ADDRESS_TYPES[3]);
					phoneNumber.setPhoneNumber(item.im.get(i));
					buttomList.add(phoneNumber);
				}
			}

			// Both lists are complete before rendering, so each section is built once.
			buildPhoneItem(topLinearLayout, topList, isEditEnable, WHICH_LOCATION_TOP);
			buildPhoneItem(buttomLayout, buttomList, isEditEnable, WHICH_LOCATION_BOTTOM);

			if (item.comp != null && item.comp.size() > 0) {
				etCommpaney.setText(item.comp.get(0)); // 公司
			}
			if (item.dept != null && item.dept.size() > 0) {
				etDepart.setText(item.dept.get(0));// 部门
			}
			if (item.title != null && item.title.size() > 0) {
				etPosition.setText(item.title.get(0));// 职位
			}
			if (item.name != null && item.name.size() > 0) {
				mEtName.setText(item.name.get(0));// 姓名
			}
			// In detail mode all four text fields are disabled, and the add links are hidden
			// below.
			mEtName.setEnabled(isEditEnable);
			etCommpaney.setEnabled(isEditEnable);
			etDepart.setEnabled(isEditEnable);
			etPosition.setEnabled(isEditEnable);
			if (isEditEnable) {
				tvAddTop.setVisibility(View.VISIBLE);
				tvAddButtom.setVisibility(View.VISIBLE);
			} else {
				tvAddTop.setVisibility(View.GONE);
				tvAddButtom.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Applies a picked type label to the row recorded when the picker opened: request 1 updates
	 * topList, request 2 updates buttomList. Result code 0 returns before editedIndex is touched;
	 * any other result marks the card edited.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0)
			return;
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				final String selectedPhoneType = data.getStringExtra("intent_bundle_key_select_phone_type");
				if (!StringUtil.isStringEmpty(selectedPhoneType)) {
					// Model and label view are both updated because the row is not rebuilt here;
					// setText on the label also fires its watcher, which refreshes mPhone.
					topList.get(selectedTypeIndex).setNumberText(selectedPhoneType);
					View view = topLinearLayout.getChildAt(selectedTypeIndex);
					TextView leftText = (TextView) view.findViewById(R.id.custom_tv_text);
					leftText.setText(selectedPhoneType);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				final String selectedPhoneType = data.getStringExtra("intent_bundle_key_select_phone_type");
				if (!StringUtil.isStringEmpty(selectedPhoneType)) {
					buttomList.get(selectedTypeAddressIndex).setNumberText(selectedPhoneType);
					View view = buttomLayout.getChildAt(selectedTypeAddressIndex);
					TextView leftText = (TextView) view.findViewById(R.id.custom_tv_text);
					leftText.setText(selectedPhoneType);
				}
			}
			break;
		}
		editedIndex = true;
	}

	/**
	 * Recursively toggles a section between read-only and editable. EditText is tested before
	 * TextView and ImageButton before ImageView because each is a subclass of the latter, so the
	 * more specific rule wins. Enabling hides image buttons and shows plain image views; disabling
	 * does the reverse, removing image views with GONE.
	 */
	private void setEditViewEnable(ViewGroup layout, boolean enable) {
		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = layout.getChildAt(i);
			if (view instanceof EditText) {
				((EditText) view).setEnabled(enable);
			} else if (view instanceof TextView) {
				((TextView) view).setEnabled(enable);
			} else if (view instanceof ImageButton) {
				((ImageButton) view).setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
			} else if (view instanceof ImageView) {
				if (enable) {
					((ImageView) view).setVisibility(View.VISIBLE);
				} else {
					((ImageView) view).setVisibility(View.GONE);
				}
			} else if (view instanceof ViewGroup) {
				// Recursing into nested groups reaches the contents of each inflated row.
				ViewGroup group = (ViewGroup) view;
				setEditViewEnable(group, enable);
			}
		}
	}

	/**
	 * Makes each direct child visible; the views inside rows are left to setEditViewEnable.
	 */
	private void showChildViews(ViewGroup layout) {
		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = layout.getChildAt(i);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Walks the upper section recursively; for each EditText tagged with a PhoneNumber it appends
	 * the text to the bean list chosen by that row's label, skipping untagged EditTexts. Returns
	 * the given item, or null for null input; recursive results are ignored because they mutate
	 * the same item.
	 */
	private CardNameInfoBean getViewData(ViewGroup layout, CardNameInfoBean item) {
		CardNameInfoBean info = null;
		if (item == null) {
			info = null;
		} else {
			int count = layout.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = layout.getChildAt(i);
				if (view instanceof EditText) {
					EditText edit = (EditText) view;
					if (edit.getTag() == null) {
						continue;
					} else if (edit.getTag() instanceof PhoneNumber) {
						PhoneNumber num = (PhoneNumber) edit.getTag();
						// Text comes from the view rather than the PhoneNumber; the two agree
						// because the row watcher copies every change.
						setDataTopViewList(num, edit.getText().toString(), item, Constants.CONTACT_MEMBER_TYPES);
					}
				} else if (view instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) view;
					getViewData(group, item);
				}
			}
			info = item;
		}
		return info;
	}

	/**
	 * Same walk for the lower section, routing values by CONTACT_ADDRESS_TYPES.
	 */
	private CardNameInfoBean getButtomViewData(ViewGroup layout, CardNameInfoBean item) {
		CardNameInfoBean info = null;
		if (item == null) {
			info = null;
		} else {
			int count = layout.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = layout.getChildAt(i);
				if (view instanceof EditText) {
					EditText edit = (EditText) view;
					if (edit.getTag() == null) {
						continue;
					} else if (edit.getTag() instanceof PhoneNumber) {
						PhoneNumber num = (PhoneNumber) edit.getTag();
						setDataButtomViewList(num, edit.getText().toString(), item, Constants.CONTACT_ADDRESS_TYPES);
					}
				} else if (view instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) view;
					getButtomViewData(group, item);
				}
			}
			info = item;
		}
		return info;
	}

	/**
	 * Maps a row label by its index in strs: 0 addr, 1 post, 2 web, 3 im, creating each list on
	 * first use. A label matching none of the four adds nothing.
	 */
	private void setDataButtomViewList(PhoneNumber num, String text, CardNameInfoBean info, String[] strs) {
		if (num.getNumberText().equals(strs[0])) {
			if (info.addr == null) {
				info.addr = new ArrayList<String>();
			}
			info.addr.add(text);
		} else if (num.getNumberText().equals(strs[1])) {
			if (info.post == null) {
				info.post = new ArrayList<String>();
			}
			info.post.add(text);
		} else if (num.getNumberText().equals(strs[2])) {
			if (info.web == null) {
				info.web = new ArrayList<String>();
			}
			info.web.add(text);
		} else if (num.getNumberText().equals(strs[3])) {
			if (info.im == null) {
				info.im = new ArrayList<String>();
			}
			info.im.add(text);
		}
	}

	/**
	 * Maps a row label by its index in strs: 0 mobile, 1 tel, 2 fax, 3 email, creating each list
	 * on first use. A label matching none of the four adds nothing.
	 */
	private void setDataTopViewList(PhoneNumber num, String text, CardNameInfoBean info, String[] strs) {
		if (num.getNumberText().equals(strs[0])) {
			if (info.mobile == null) {
				info.mobile = new ArrayList<String>();
			}
			info.mobile.add(text);
		} else if (num.getNumberText().equals(strs[1])) {
			if (info.tel == null) {
				info.tel = new ArrayList<String>();
			}
			info.tel.add(text);
		} else if (num.getNumberText().equals(strs[2])) {
			if (info.fax == null) {
				info.fax = new ArrayList<String>();
			}
			info.fax.add(text);
		} else if (num.getNumberText().equals(strs[3])) {
			if (info.email == null) {
				info.email = new ArrayList<String>();
			}
			info.email.add(text);
		}
	}

	/**
	 * The right nav button either switches detail mode to edit mode or, in create and edit mode,
	 * validates and saves: the name must be non-empty, and the first row labeled
	 * CONTACT_MEMBER_TYPES[0] must exist and hold a value.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.creat_card_btn_delete:
			delDialog.setDialogContent("确定删除名片");
			delDialog.show();
			break;
		case R.id.tv_member_add_info:
			// Adding a row counts as an edit; addAddressNumber sets the flag itself.
			editedIndex = true;
			addPhoneNumber();
			break;
		case R.id.tv_address_add_info:
			addAddressNumber();
			break;
		case R.id.nav_img_back:
			onBackPressed();
			break;
		case R.id.nav_img_finish:
			if (startMode == 1) {
				switchDetailToEditMode();
			} else if (startMode == 0 || startMode == 2) {
				if (StringUtil.isStringEmpty(mEtName.getText().toString())) {
					Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// 判断手机号
					PhoneNumber mobileItem = getTextChangeItem(topList, Constants.CONTACT_MEMBER_TYPES[0]);
					// getTextChangeItem returns only the first matching row, so only that row's
					// value is checked here.
					if (null == mobileItem) {
						Toast.makeText(this, "至少添加一个手机", Toast.LENGTH_SHORT).show();
					} else {
						if (StringUtil.isStringEmpty(mobileItem.getPhoneNumber())) {
							Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
						} else {
							// Keyboard is hidden before the loading dialog starts.
							hideKeyboard();
							upLoadData();
						}
					}
				}
			}

			break;
		}
	}

	/**
	 * 切换到编辑模式
	 */
	private void switchDetailToEditMode() {
		// Unlocks the rows already built instead of rebuilding them, so the shown values stay.
		// Setting startMode to 2 makes the next right-button click save, and processData update
		// rather than insert.
		showChildViews(topLinearLayout);
		showChildViews(buttomLayout);
		setEditViewEnable(topLinearLayout, true);
		setEditViewEnable(buttomLayout, true);
		tvAddTop.setVisibility(View.VISIBLE);
		tvAddButtom.setVisibility(View.VISIBLE);
		etCommpaney.setEnabled(true);
		etDepart.setEnabled(true);
		etPosition.setEnabled(true);
		mEtName.setEnabled(true);
		btnDeleteButton.setVisibility(View.VISIBLE);
		nav_right.setText("保存");
		nav_txt_title.setText("编辑名片");
		startMode = 2;
	}

	/**
	 * 手机号增加的方法
	 */
	private void addPhoneNumber() {
		// Picks the first CONTACT_MEMBER_TYPES entry no row uses yet and keeps the literal default
		// label when all are taken. Example: rows labeled entries 0 and 2 make the new row entry
		// 1.
		PhoneNumber item = new PhoneNumber();
		item.setNumberText("手机");
		String[] array = Constants.CONTACT_MEMBER_TYPES;
		for (String dic : array) {
			boolean isExist = false;
			for (PhoneNumber pn : topList) {
				if (dic.equals(pn.getNumberText())) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				item.setNumberText(dic);
				break;
			}
		}

		topList.add(item);
		// The rebuild keeps typed values because each row's watcher has already copied them into
		// its PhoneNumber.
		if (null != bean && startMode == 1) {
			buildPhoneItem(topLinearLayout, topList, false, WHICH_LOCATION_TOP);
		} else if (startMode == 2 || startMode == 0) {
			buildPhoneItem(topLinearLayout, topList, true, WHICH_LOCATION_TOP);
		}
	}

	/**
	 * 地址增加的方法
	 */
	private void addAddressNumber() {
		// Same selection over CONTACT_ADDRESS_TYPES: the first unused address type wins, else the
		// literal default label.
		editedIndex = true;
		PhoneNumber item = new PhoneNumber();
		item.setNumberText("地址");
		String[] array = Constants.CONTACT_ADDRESS_TYPES;
		for (String dic : array) {
			boolean isExist = false;
			for (PhoneNumber pn : buttomList) {
				if (dic.equals(pn.getNumberText())) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				item.setNumberText(dic);
				break;
			}
		}
		buttomList.add(item);
		if (null != bean && startMode == 1) {
			buildPhoneItem(buttomLayout, buttomList, false, WHICH_LOCATION_BOTTOM);
		} else if (startMode == 2 || startMode == 0) {
			buildPhoneItem(buttomLayout, buttomList, true, WHICH_LOCATION_BOTTOM);
		}
	}

	/**
	 * 删除名片
	 * 
	 * @param id
	 *            - 名片ID
	 */
	private void delData(String id) {
		// Posts the token and a json_str holding type "1" and the id to VCARD_DELETE; the loading
		// animation ends on both success and failure.
		mDialog.startLoad();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", new Preferences(this).getToken());
		JSONObject josnParam = new JSONObject();
		try {
			josnParam.put("type", "1");
			josnParam.put("ids", id);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.addBodyParameter("json_str", josnParam.toString());
		loadData(HttpMethod.POST, Constants.VCARD_DELETE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The reply is handled before the animation ends; processDelData finishes the
				// activity in either case.
				processDelData(info.result);
				mDialog.onlyEndLoadAnimation();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.onlyEndLoadAnimation();
			}
		});
	}

	// 删除名片数据
	private void processDelData(String result) {
		// On success removes the card from the local store by bean.id and broadcasts the refresh
		// action; the activity finishes whether or not the server reported success.
		final MessageResult msg = DBParser.parse(result, MessageResult.class);
		if (!msg.success) {
			Toast.makeText(CreateCardManualActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
		} else {
			// 删除数据库
			NameCardManager.getInstance(CreateCardManualActivity.this).cleanCard(bean.id);
			Intent intent = new Intent("intent_filter_string_manage_name_card");
			sendBroadcast(intent);
		}
		finish();
	}

	/**
	 * 上传数据
	 */
	private void upLoadData() {
		// Clears every bean list before the walk below, because getViewData and the field writes
		// append; without this, a re-saved card would carry each value twice.
		mDialog.startLoad();
		if (bean.name != null) {
			bean.name.clear();
		}
		if (bean.title != null) {
			bean.title.clear();
		}
		if (bean.tel != null) {
			bean.tel.clear();
		}
		if (bean.mobile != null) {
			bean.mobile.clear();
		}
		if (bean.dept != null) {
			bean.dept.clear();
		}
		if (bean.comp != null) {
			bean.comp.clear();
		}
		if (bean.addr != null) {
			bean.addr.clear();
		}
		if (bean.post != null) {
			bean.post.clear();
		}
		if (bean.fax != null) {
			bean.fax.clear();
		}
		if (bean.email != null) {
			bean.email.clear();
		}
		if (bean.web != null) {
			bean.web.clear();
		}
		if (bean.im != null) {
			bean.im.clear();
		}
		// Order: top rows, bottom rows, then the four text fields, each stored as a single-element
		// list.
		bean = getViewData(topLinearLayout, bean);
		bean = getButtomViewData(buttomLayout, bean);
		if (bean.comp == null) {
			bean.comp = new ArrayList<String>();
		}
		bean.comp.add(etCommpaney.getText().toString());// 公司
		if (bean.dept == null) {
			bean.dept = new ArrayList<String>();
		}
		bean.dept.add(etDepart.getText().toString());// 部门
		if (bean.title == null) {
			bean.title = new ArrayList<String>();
		}
		bean.title.add(etPosition.getText().toString());// 职位
		if (bean.name == null) {
			bean.name = new ArrayList<String>();
		}
		bean.name.add(mEtName.getText().toString());// 姓名
		bean.isSelf = false;
		// NameCardConvert builds the NameCardItem whose fields, not the bean's, go into the JSON
		// below.
		final NameCardItem item = NameCardConvert.convertCardInfoToItem(bean);

		if (item != null) {
			String photoBase64 = "";
			String phone = new Preferences(this).getLoginPhone();
			String bookId = new Preferences(this).getBookId();

			// The user id comes from the first local member matching the login phone and book id,
			// otherwise from preferences; if both are empty, the animation ends and nothing is
			// sent.
			List<Member> list = MemberManager.getInstance(CreateCardManualActivity.this).getMemberInfo(phone, bookId);
			String userId;
			if (null != list && list.size() > 0) {
				Member mem = list.get(0);
				userId = mem.getId();
			} else {
				userId = new Preferences(CreateCardManualActivity.this).getId();
			}
			if (TextUtils.isEmpty(userId)) {
				mDialog.onlyEndLoadAnimation();
				return;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("id", item.id);
				jsonObject.put("name", item.name);
				jsonObject.put("mobile", item.mobile);
				jsonObject.put("tel", item.tel);
				jsonObject.put("email", item.email);
				jsonObject.put("comp", item.comp);
				jsonObject.put("dept", item.dept);
				jsonObject.put("title", item.title);
				jsonObject.put("addr", item.addr);
				jsonObject.put("img_addr", item.img_addr);
				// Fields this screen does not edit are sent as empty strings.
				jsonObject.put("add_time", "");
				jsonObject.put("fax", item.fax);
				jsonObject.put("web", item.web);
				jsonObject.put("im", item.im);
				jsonObject.put("post", item.post);
				jsonObject.put("degree", "");
				jsonObject.put("mbox", "");
				jsonObject.put("htel", "");
				jsonObject.put("numOther", "");
				jsonObject.put("other", "");
				jsonObject.put("extTel", "");
				jsonObject.put("is_mine", String.valueOf(true));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// photoBase64 is empty here, so img_byte_str is sent empty.
			upload(item, jsonObject.toString(), photoBase64);
		}
	}

	/**
	 * 上传数据
	 * 
	 * @param item
	 *            - 名片对象
	 * @param json
	 *            - json串
	 */
	private void upload(final NameCardItem item, String json, String str) {
		// Posts the card JSON, image string and bean.templateId to VCARD_SAVE; processData then
		// updates the same item from the reply.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", new Preferences(this).getToken());
		params.addBodyParameter("vcard_json_str", json);
		params.addBodyParameter("img_byte_str", str);
		params.addBodyParameter("template_id", bean.templateId);

		loadData(HttpMethod.POST, Constants.VCARD_SAVE, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processData(item, info.result);
				
				mDialog.onlyEndLoadAnimation();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.onlyEndLoadAnimation();
			}

		});
	}

	// 手动录入保存数据
	private void processData(NameCardItem item, String result) {
		// On failure shows the server message and stays open so the user can retry. On success
		// copies the server id, add time and template fields into the item, then inserts it and
		// records it as the current card (mode 0) or updates it (mode 2), broadcasts and finishes.
		UploadCardMessageResult msg = DBParser.parse(result, UploadCardMessageResult.class);
		if (!msg.success) {
			Toast.makeText(CreateCardManualActivity.this, msg.msg, Toast.LENGTH_SHORT).show();
		} else {
			if (msg.result != null && (startMode == 0 || startMode == 2)) {
				item.id = msg.result.id;
				item.add_time = msg.result.add_time;
				item.template_id = msg.result.template_id;
				// The returned template image path is relative, so NEW_IMG_URL is prefixed before
				// storing.
				item.template_img_url = Constants.NEW_IMG_URL + msg.result.template_img_url;
				// Case-insensitive compare: "True" or "true" gives true, anything else false.
				item.is_mine = msg.result.is_mine.equalsIgnoreCase("True");
			}
			Toast.makeText(CreateCardManualActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			NameCardManager manager = new NameCardManager(CreateCardManualActivity.this);
			if (startMode == 0) {
				manager.insertData(item);
				new Preferences(CreateCardManualActivity.this).setCurrentNameCardId(item.id);
			} else if (startMode == 2) {
				manager.updateData(item);
			}
			Intent intentBroadcast = new Intent("intent_filter_string_manage_name_card");
			sendBroadcast(intentBroadcast);
			finish();
		}
	}

	/**
	 * Detail mode never prompts, since its fields cannot be edited.
	 */
	@Override
	public void onBackPressed() {
		// 编辑过且不是详情模式时，提示是否放弃编辑
		if (startMode == 1 || (!editedIndex)) {
			back();
		} else {
			cacelDialog.setDialogContent("确定放弃当前编辑");
			cacelDialog.show();
		}
	}

	/**
	 * Only the upper section affects the save button: it re-finds the first row labeled
	 * CONTACT_MEMBER_TYPES[0] and caches its value in mPhone, or an empty string when no such row
	 * exists or its value is empty.
	 */
	private void manageTextChange(String which) {
		if (which.equals(WHICH_LOCATION_TOP)) {
			PhoneNumber mobileItem = getTextChangeItem(topList, Constants.CONTACT_MEMBER_TYPES[0]);
			editedIndex = mIsFirstInit ? false : true;
			mPhone = (mobileItem == null) ? "" : (TextUtils.isEmpty(mobileItem.getPhoneNumber()) ? "" : mobileItem.getPhoneNumber());
		}
	}
	
	/**
	 * Linear search for the first row whose label equals key; returns null for a null or empty
	 * list or no match. Labels must be non-null since equals is called on them.
	 */
	private PhoneNumber getTextChangeItem(List<PhoneNumber> list, String key){
		PhoneNumber item = null;
		if (list != null && list.size() > 0) {
			for (PhoneNumber pn : list) {
				String tagKey = pn.getNumberText();
				if (tagKey.equals(key)) {
					item = pn;
					break;
				}
			}
		}
		return item;
	}

	/**
	 * Clears mIsFirstInit 500 ms after the window gains focus, giving the initial setText calls
	 * and their watchers time to run before edits start counting; later focus gains post the same
	 * clear again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mIsFirstInit = false;
				}
			}, 500);
		}
	}

}
