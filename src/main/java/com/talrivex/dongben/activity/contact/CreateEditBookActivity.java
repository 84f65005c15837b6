/*
 * Lets the user create a new phone book, or edit one passed in the launching intent, with a name,
 * a creator name and a logo image. initData reads the mode flag and fills the form for editing. It
 * also starts a location lookup whose result becomes the creation address, and queues message 1001
 * to load the logged-in member's name. Finish validates the fields and queues
 * MESSAGE_ID_CREATE_BOOK; loadData sends the book through BookInfoManager.addOrEditBook and stores
 * the returned data locally and in Preferences. refresh then broadcasts change notices and closes
 * the page, while text edits and image results make back ask for confirmation.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.ContactManageMenuActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.LocationUtil;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.UploadUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CreateEditBookActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	/**
	 * Read from the launching bundle; it decides which id and fields are sent, whether the creator
	 * name is required and which broadcasts follow success.
	 */
	private boolean isCreateBook = false;
	private TextView navLeft = null;
	private TextView navTitle = null;
	private TextView navFinish = null;
	private EditText etBookName = null;
	private EditText etBookCreaterName = null;
	private ImageView ivPhoneBookLogo = null;
	private ImageLoader imageLoader = null;
	private UploadUtil mUploadUtil = null;
	private Book currentBook = null;
	/**
	 * Stays empty until the location callback runs, so a create submitted before that sends an
	 * empty address.
	 */
	private String mCreateAddress = "";
	private TextButtonDialog backDialog = null;
	/**
	 * Set by afterTextChanged; when true, back shows the discard dialog instead of leaving at
	 * once.
	 */
	private boolean editedIndex = false;
	/**
	 * Written back to the edited book as String.valueOf, so it is stored as "true" or "false".
	 */
	private boolean mIsPublic  = true;
	private LinearLayout ll_creater_name = null; 
	/**
	 * 对话框事件
	 */
	private View.OnClickListener mBackDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel only closes the dialog; confirm closes it and leaves the page, dropping the
			// edits.
			switch (v.getId()) {
			case R.id.btn_confirm_cancel:
				backDialog.dismiss();
				break;
			case R.id.btn_confirm_ok:
				backDialog.dismiss();
				back();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_create_edit_book);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		etBookName = (EditText) findViewById(R.id.et_book_name);
		etBookCreaterName = (EditText) findViewById(R.id.et_book_creater_name);
		ll_creater_name = (LinearLayout) findViewById(R.id.ll_creater_name);
		etBookName.addTextChangedListener(this);
		etBookCreaterName.addTextChangedListener(this);
		ivPhoneBookLogo = (ImageView) findViewById(R.id.iv_phone_book_logo);
		ivPhoneBookLogo.setOnClickListener(this);
		// The upload helper shows the chosen picture in the logo view and later supplies it as
		// Base64 for the submit.
		mUploadUtil = new UploadUtil(CreateEditBookActivity.this,
				ivPhoneBookLogo);
		mUploadUtil.setRoundImgUseful(false);
		backDialog = new TextButtonDialog(CreateEditBookActivity.this,
				R.style.progress_dialog, mBackDialogListener);
		backDialog.setDialogContent("是否放弃当前编辑");
	}

	@Override
	protected void initData() {
		imageLoader = new ImageLoader(this);
		imageLoader.setRoundImgUseful(false);
		navLeft.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing key reads as false, which selects edit mode.
		isCreateBook = bundle
				.getBoolean("intent_bundle_key_create_edit_phone_book_title");
		if (isCreateBook) {
			navTitle.setText("新建打卡电话本");
			mIsPublic = true;
		} else {
			navTitle.setText("编辑打卡电话本");
			// Edit mode hides the creator row because the submit sends the book's stored lord name
			// instead.
			etBookCreaterName.setVisibility(View.GONE);
			ll_creater_name.setVisibility(View.GONE);
			currentBook = (Book) bundle
					.getSerializable("intent_bundle_key_edit_phone_book");
			// Without a book this returns before the finish button is set up and before location
			// and name loading start.
			if (currentBook == null) {
				return;
			}
			String bookImg = currentBook.getImgUrl();
			String bookName = currentBook.getName();
			// Any case of "True", such as "true" or "TRUE", counts as public.
			mIsPublic = currentBook.getIsState().equalsIgnoreCase("True");
			imageLoader.DisplayImage(bookImg, ivPhoneBookLogo,
					R.drawable.img_phonebook_pic);
			etBookName.setText(bookName);
		}
		navFinish.setText("完成");
		// Finish starts disabled and is enabled only by afterTextChanged once the required fields
		// are filled.
		navFinish.setEnabled(false);
		navFinish.setTextColor(getResources().getColor(R.color.text_hint_gray));
		navFinish.setOnClickListener(this);
		LocationUtil mLocationUtil = new LocationUtil(
				getApplicationContext()) {
			@Override
			protected void doOperation(String province, String city,
					String district, double longitude, double latitude) {
				super.doOperation(province, city, district, longitude, latitude);
				// The parts are joined with no separator.
				mCreateAddress = province + city + district;
			}
		};
		mLocationUtil.startLocation();
		// Message 1001 fetches the login name, which refresh puts into the creator field.
		this.runLoadThread(1001, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = new Msg();
		Preferences pre = new Preferences(CreateEditBookActivity.this);
		switch (messageId) {
		// The name is looked up for the book id and login phone currently held in Preferences.
		case 1001:
			// 获取登录者用户名
			String name = MemberManager.getInstance(
					CreateEditBookActivity.this).getLoginName(
					pre.getBookId(), pre.getLoginPhone());
			data.setData(name);
			data.setSuccess(true);
			break;

		case Constants.MESSAGE_ID_CREATE_BOOK:
			// 新建或编辑打卡电话本
			String bookName = etBookName.getText().toString();
			String createrName = etBookCreaterName.getText().toString();
			// Create sends "0" as the id with the typed creator name and located address; edit
			// sends the existing id, stored lord name and creation location, so only name and
			// image change.
			if (isCreateBook) {
				data = BookInfoManager.addOrEditBook(pre.getToken(),
						"0", bookName,
						createrName, mCreateAddress,
						mUploadUtil.getPhotoBase64());
			} else {
				data = BookInfoManager.addOrEditBook(pre.getToken(),
						currentBook.getId(), etBookName.getText()
								.toString(),
						currentBook.getLordName(), currentBook
								.getCreatLocation(), mUploadUtil
								.getPhotoBase64());
			}
			if (data.isSuccess()) {
				if (isCreateBook) {
					if (data.getData() != null
							&& data.getData() instanceof ObjectEntity) {
						ObjectEntity entity = (ObjectEntity) data.getData();
						// Only the first book, group and member of the response are saved.
						if (entity.getBookList().size() > 0) {
							Book book = entity.getBookList().get(0);
							if (book != null) {
								// The new book is ordered after every stored one, e.g. a largest
								// index of 4 gives 5.
								int maxOrder = BookManager.getInstance(
										CreateEditBookActivity.this)
										.getMaxOrderIndex() + 1;
								book.setOrderNum(maxOrder);
								BookManager.getInstance(
										CreateEditBookActivity.this)
										.saveBook(book);
								// The new book becomes the current book in Preferences.
								pre.setBookId(book.getId());
								pre.setBookName(book.getName());
								pre.setBookState(book.getIsState());
								pre.setIsmodify(book.getIsModify());
								pre.setBookImageUrl(book.getImgUrl());
							}
						}
						if (entity.getGroupList().size() > 0) {
							Group group = entity.getGroupList().get(0);
							if (group != null) {
								GroupManager.getInstance(
										CreateEditBookActivity.this)
										.saveGroup(group);
							}
						}

						if (entity.getMemberList().size() > 0) {
							Member member = entity.getMemberList().get(0);
							if (member != null) {
								MemberManager.getInstance(
										CreateEditBookActivity.this)
										.saveMember(member);
							}
						}
					}
				} else {
					if (data.getData() != null
							&& data.getData() instanceof ObjectEntity) {
						ObjectEntity entity = (ObjectEntity) data.getData();
						if (entity.getBookList().size() > 0) {
							Book book = entity.getBookList().get(0);
							if (book != null) {
								// The local copy takes its name and public flag from the form; the
								// image URL is replaced only when the server returns a non-empty
								// one, so no new picture keeps the old URL.
								currentBook.setName(etBookName.getText()
										.toString());
								currentBook
										.setIsState(String.valueOf(mIsPublic));
								if (!StringUtil.isStringEmpty(book.getImgUrl()))
									currentBook.setImgUrl(book.getImgUrl());
								BookManager.getInstance(
										CreateEditBookActivity.this)
										.updateBook(currentBook);
								// Preferences are refreshed only when the edited book is the
								// current one.
								if(currentBook.getId().equals(pre.getBookId())){
									pre.setBookName(currentBook.getName());
									pre.setBookState(currentBook.getIsState());
									pre.setIsmodify(currentBook.getIsModify());
									pre.setBookImageUrl(currentBook.getImgUrl());
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
		// For a submit this is the server's Msg, whose text and success flag refresh reads.
		return data;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1001:
			if (msg.getData() != null) {
				etBookCreaterName.setText((String) msg.getData());
			}
			// Filling the creator field fires afterTextChanged, which marks the form edited and
			// may enable finish; resetting here keeps the prefilled name from counting as an edit.
			editedIndex = false;
			navFinish.setEnabled(false);
			navFinish.setTextColor(getResources()
					.getColor(R.color.text_hint_gray));
			break;

		case Constants.MESSAGE_ID_CREATE_BOOK:
			// The loading dialog ends with the server's message whether the call succeeded or not.
			mDialog.endLoad(msg.getMsg(), null);
			if (msg.isSuccess()) {
				// A new book always triggers the book-change broadcast and opens the contact menu;
				// an edit broadcasts only when it touched the current book.
				if (isCreateBook) {
					Intent intentBroad = new Intent(
							"intent_filter_string_after_select_book"); // 通知更新书本数据
					sendBroadcast(intentBroad);
					Intent intent = new Intent(this,
							ContactManageMenuActivity.class);
					startActivity(intent);
				} else {
					if (currentBook != null
							&& currentBook.getId().equals(
									new Preferences(this).getBookId())) {
						Intent intentBroad = new Intent(
								"intent_filter_string_after_select_book"); // 通知更新书本数据
						sendBroadcast(intentBroad);
					}
				}
				// Both modes tell the book detail page to refresh before this page closes.
				sendBroadcast(new Intent("intent_filter_string_edit_book")); //通知本详情刷新
				back();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone_book_logo:
			mUploadUtil.showDialog();
			break;
		case R.id.nav_img_back:
			onBackPressed();
			break;
		case R.id.nav_img_finish:
			hideKeyboard();
			String bookName = etBookName.getText().toString();
			String createrName = etBookCreaterName.getText().toString();
			// The same checks as afterTextChanged are repeated here so an empty field gets focus
			// and a message.
			if (bookName.equals("")) {
				etBookName.requestFocus();
				Toast.makeText(CreateEditBookActivity.this, "电话本名称不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The creator name is required only in create mode, where its row is shown.
			if (createrName.equals("") && isCreateBook) {
				etBookCreaterName.requestFocus();
				Toast.makeText(CreateEditBookActivity.this, "创建者名称不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (isCreateBook && Constants.isUseUmengFlag) {
				MobclickAgent.onEvent(this,
						Constants.U_MENG_CREATE_BOOK_ID);
			}
			mDialog.startLoad();
			this.runLoadThread(Constants.MESSAGE_ID_CREATE_BOOK, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel runs the image handling and then marks the form edited.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// The camera image is read from faceImage.jpg at the external storage root and cropped
			// only when an SD card is present.
			case Constants.REQUEST_CODE_IMAGE_CAPTURE:
				// 拍照文件保存在外部存储根目录下
				if (SDCardUtil.hasSDcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							"faceImage.jpg");
					mUploadUtil.startPhotoZoom(Uri.fromFile(tempFile));
				}
				break;
			case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:
				mUploadUtil.startPhotoZoom(data.getData());
				break;
			case Constants.REQUEST_CODE_RESULT_IMAGE:
				if (data != null) {
					mUploadUtil.getImageToView(data);
				}
				break;
			}
			// Called with null so a new image counts as an edit and the finish button is
			// re-evaluated; the argument is not read.
			afterTextChanged(null);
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
		editedIndex = true;
		String bookName = etBookName.getText().toString();
		String createrName = etBookCreaterName.getText().toString();
		// In edit mode an empty creator field is ignored, so a non-empty book name alone enables
		// finish.
		if (bookName.equals("")
				|| (createrName.equals("") && isCreateBook)) {
			navFinish.setEnabled(false);
			navFinish.setTextColor(getResources().getColor(
					R.color.text_hint_gray));
		} else {
			navFinish.setEnabled(true);
			navFinish.setTextColor(getResources().getColor(
					R.color.text_blue));
		}
	}

	@Override
	public void onBackPressed() {
		// Unsaved changes need confirmation through the dialog before back() runs.
		if (editedIndex) {
			backDialog.show();
		} else {
			back();
		}
	}
}
