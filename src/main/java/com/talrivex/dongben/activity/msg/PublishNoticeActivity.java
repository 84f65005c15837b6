/*
 * Lets the user compose a text notice of up to 3000 characters with up to three photos, pick
 * recipients on a separate selection screen, and publish it. initView wires the views and
 * registers a receiver for two broadcast actions. initData sizes the thumbnails, configures the
 * image loader, creates the photo folder and starts load 999 to check that at least one book
 * exists. loadData does the lookups and publishing on the load thread, and refresh applies the
 * results. The recipient fields filled by the receiver and the addImgPath list are the state
 * shared between these steps. addImgPath mirrors the thumbnails inserted at the front of
 * mPhotoLayout.
 */
package com.talrivex.dongben.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.talrivex.dongben.R;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CustomImage;
import com.talrivex.dongben.component.CustomView.CustomImage.DeleteImgListener;
import com.talrivex.dongben.component.manager.NoticeManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.ITransactionListener;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the navigation, photo and recipient views. It is also the
 * DeleteImgListener, so thumbnail deletions and the delete broadcast both end in deleteImg.
 */
public class PublishNoticeActivity extends BaseActivity implements
		OnClickListener, DeleteImgListener {
	private TextView tvRighTextView;
	private LinearLayout mTitleLayout = null;
	private LinearLayout mPhotoLayout = null;
	private TextView mGroupName = null;
	private EditText mContent = null;
	private TextView tv_word_num;
	private ImageView mAddImageView = null;
	private MyBroadCastReceiver receiver = null;
	/**
	 * Fallback camera output name, used only when savePath is empty.
	 */
	private static String fileName = "faceImage.jpg";
	/**
	 * Computed once from external storage plus the configured sub-path. The camera launch and
	 * onActivityResult both build the captured file from this folder.
	 */
	public String savePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Constants.PUBLISH_NOTICE_IMAGE_FILE_PATH;
	/**
	 * Set just before the camera is launched and read back in onActivityResult to find the photo,
	 * so it must survive between those two calls.
	 */
	private String mCaptureImageName = "";

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Rebuilt by the receiver on each selection. It ends up holding the id of the last book
	 * iterated.
	 */
	private String bookId = "";// 名单的ID
	/**
	 * Comma-terminated id list, for example "3,7,".
	 */
	private String groupIds = "";// 分组id
	private String groupTag = "";
	private String contactIds = "";// 联系人id

	/**
	 * Display labels for the selection. Publishing is enabled when the text is non-blank and any
	 * one of these is non-empty.
	 */
	private String bookNamestr;
	private String groupNamestr;
	private String contactNamestr;

	/**
	 * Newest path first because of add(0, ...), so index i matches child i of mPhotoLayout.
	 */
	private List<String> addImgPath = new ArrayList<String>();// 由addImgToView添加的图片路径
	private ImageView ivCamera, ivPicture, ivPicCount;
	private TextView tvPicCount;

	private TextButtonDialog tipsDialog = null;

	/**
	 * 存放所有已选联系人集合Map
	 */
	private Map<String, Object> mSelectSendMapData = new HashMap<String, Object>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_publish_notice);
		mTitleLayout = (LinearLayout) findViewById(R.id.choice_group_linear);
		mGroupName = (TextView) findViewById(R.id.iv_show_group_book);
		mContent = (EditText) findViewById(R.id.public_notic_edit);
		tv_word_num = (TextView) findViewById(R.id.tv_word_num);
		// Recomputes the remaining count against the 3000 limit on every edit: 120 characters
		// shows 2880, and longer text shows a negative number. The publish click rejects text over
		// 3000.
		mContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setNavFinishEnable();

				int length = mContent.getText().length();
				if (length >= 0) {
					tv_word_num.setText(String.valueOf(3000 - length));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mPhotoLayout = (LinearLayout) findViewById(R.id.send_notice_linearlayout);
		mAddImageView = (ImageView) findViewById(R.id.public_notic_img_add);
		mTitleLayout.setOnClickListener(this);
		mAddImageView.setOnClickListener(this);

		TextView tvLeftTextView = ((TextView) findViewById(R.id.nav_img_back));
		tvLeftTextView.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("发消息");
		tvRighTextView = (TextView) findViewById(R.id.nav_img_finish);
		tvRighTextView.setText("发布");
		// Runs before any recipient is chosen, so the publish button starts disabled.
		setNavFinishEnable();
		tvRighTextView.setOnClickListener(this);

		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);

		// Unregistered in onDestroy. One action delivers the recipient selection, the other the
		// index of an image deleted elsewhere.
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter(
				"intent_filter_string_choice_book");
		filter.addAction("intent_filter_string_after_delete_upload_image");
		registerReceiver(receiver, filter);

		// Both buttons only dismiss the dialog, and dismissing calls back(), so showing it always
		// leaves the screen. refresh shows it when no book exists.
		tipsDialog = new TextButtonDialog(this, R.style.progress_dialog,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_confirm_cancel:
							tipsDialog.dismiss();
							break;
						case R.id.btn_confirm_ok:
							tipsDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				back();
			}
		});
		tipsDialog.isSingleButton(true);
		tipsDialog.setDialogContent("您还没有创建名单，该功能无法使用。");

		ivCamera = (ImageView) findViewById(R.id.ivCamera);
		ivCamera.setOnClickListener(this);
		ivPicture = (ImageView) findViewById(R.id.ivPicture);
		ivPicture.setOnClickListener(this);
		ivPicCount = (ImageView) findViewById(R.id.ivPicCount);
		ivPicCount.setOnClickListener(this);
		tvPicCount = (TextView) findViewById(R.id.tvPicCount);

	}

	/**
	 * Uses trimmed text, so whitespace-only content keeps the button disabled even though the
	 * click check tests the raw text.
	 */
	private void setNavFinishEnable() {
		String content = mContent.getText().toString().trim();
		if (!TextUtils.isEmpty(content)
				&& (!TextUtils.isEmpty(bookNamestr)
						|| !TextUtils.isEmpty(groupNamestr) || !TextUtils
						.isEmpty(contactNamestr))) {
			tvRighTextView.setEnabled(true);
		} else {
			tvRighTextView.setEnabled(false);
		}
	}

	@Override
	protected void initData() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		// Fits three square tiles per row after reserving 70dp. For example, 1080px wide at
		// density 3 gives (1080 - 210) / 3 = 290px tiles with a 30px right margin. addImgToView
		// uses the same formula.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				(int) ((dm.widthPixels - dm.density * 70) / 3),
				(int) ((dm.widthPixels - dm.density * 70) / 3));
		lParams.rightMargin = (int) (dm.density * 10);
		mAddImageView.setLayoutParams(lParams);

		imageLoader.init(MainApplication.instance.mImageLoaderConfig);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.resetViewBeforeLoading()
				.cacheOnDisc()// SD卡缓存
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))// 图片加载好后渐入的动画时间
				.build();

		// The camera writes into this folder, so it must exist before any capture.
		File filePath = new File(savePath);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		// Message id 999 only checks whether any book is stored locally; refresh reacts to the
		// result.
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {

		// Returned as is when the sender's member record cannot be found, so nothing is published
		// in that case.
		Msg msg = new Msg();
		switch (messageId) {

		case 999:
			List<Book> bookList = BookManager.getInstance(this).getAllBook();
			boolean isHasBook = false;
			if (bookList != null && bookList.size() > 0) {
				isHasBook = true;
			}
			if (isHasBook) {
				msg.setData(true);
				msg.setSuccess(true);
			} else {
				msg.setData(false);
				msg.setSuccess(false);
			}
			break;

		case Constants.MESSAGE_ID_PUBLISH_NOTICE:
			// Unused slots stay empty strings, so the call always receives three non-null image
			// arguments from here.
			String[] imgsStrings = new String[3];
			imgsStrings[0] = "";
			imgsStrings[1] = "";
			imgsStrings[2] = "";
			int count = mPhotoLayout.getChildCount();
			// Children are one to three thumbnails plus one trailing child, which the loop skips.
			// With two photos the count is 3, so slots 0 and 1 are filled and slot 2 stays empty.
			if (count >= 2 && count <= 4) {
				for (int i = 0; i < count - 1; i++) {
					CustomImage item = (CustomImage) mPhotoLayout.getChildAt(i);
					if (!StringUtil.isStringEmpty(item.getBase64ImgStr())) {
						imgsStrings[i] = item.getBase64ImgStr();
					} else {
						// 可能是正在转地编码。。。,睡眠一秒再取数据
						try {
							// A second read after one second; whatever it returns, possibly still
							// empty, is sent.
							Thread.sleep(1000);
							imgsStrings[i] = item.getBase64ImgStr();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}

			// The sender's name, id and avatar come from the member matching the login phone and
			// saved book id. Only the first match is used.
			String minePhone = new Preferences(this).getLoginPhone();
			String mineBookId = new Preferences(this).getBookId();
			List<Member> list = MemberManager.getInstance(this).getMemberInfo(
					minePhone, mineBookId);
			Member member = null;
			if (list != null && list.size() > 0) {
				member = list.get(0);
			}

			if (member == null) {
				return msg;
			}
			// Sends the recipient lists built by the receiver, the shown label as the group name,
			// and a local timestamp such as "2020-01-31 08:05:00".
			msg = NoticeManager.publishNotice(
					new Preferences(this).getToken(),
					groupIds,
					contactIds,
					groupTag,
					mContent.getText().toString(),
					imgsStrings[0],
					imgsStrings[1],
					imgsStrings[2],
					bookId,
					member.getName(),
					member.getId(),
					member.getImgurl(),
					mGroupName.getText().toString(),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
							.getDefault()).format(new Date()));

			// On success the returned notice is stored locally once. This is skipped when the
			// notice is null or its id is already recorded.
			if (msg.isSuccess()) {
				// 插入本地数据库
				final Notice notice = (Notice) msg.getData();
				if (notice == null) {
					return msg;
				}
				if (NoticeDbManager.getInstance(this).hasNoticeRecord(
						notice.getId())) {
					return msg;
				}
				ITransactionListener iTranscation = new ITransactionListener() {
					@Override
					public Object execSQL(SQLiteDatabase dataBase) {
						NoticeDbManager.getInstance(PublishNoticeActivity.this)
								.insertNotice(dataBase, notice);

						return null;
					}
				};
				// The insert runs inside the transaction helper, which passes the open database to
				// execSQL.
				SqliteTools.getInstance(this).execTransaction(iTranscation);

				// 广播新发布的通知
				Intent intent = new Intent(
						"intent_filter_string_receive_notice");
				intent.putExtra("book_id", notice.getCompanyId());
				intent.putExtra("notice_text", notice.getContent());
				sendBroadcast(intent);

			}

			break;

		}
		return msg;
	}

	@Override
	public void refresh(int messageId, Object params) {

		// A null result is treated as a network failure and ends the loading dialog with that
		// message.
		if (params == null) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH, null);
			}
		} else {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.onlyEndLoadAnimation();
			}
			Msg msg = (Msg) params;
			switch (messageId) {
			case 999:
				// Load 999 fails only when no book exists; the dialog then closes the screen once
				// dismissed.
				if (!msg.isSuccess()) {
					tipsDialog.show();
				}
				break;
			case Constants.MESSAGE_ID_PUBLISH_NOTICE:
				// Shows the server's message either way. The screen finishes only on success, so a
				// failed attempt keeps the draft.
				Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
				if (msg.isSuccess()) {
					finish();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add tile only hides the keyboard; photos are added through the camera and gallery
		// buttons.
		case R.id.public_notic_img_add:
			hideKeyboard();
			break;
		case R.id.nav_img_back:
			finish();
			break;
		case R.id.nav_img_finish:
			// Checks run in order: empty text, over 3000 characters, no recipients, no connection.
			// Each stops with a toast before the loading dialog starts.
			String content = mContent.getText().toString();
			if (null == content || "".equals(content)) {
				Toast.makeText(this, "动态内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mContent.getText().length() > 3000) {
				Toast.makeText(this, "发送消息内容超出,请分条发送!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if ((TextUtils.isEmpty(bookNamestr))
					&& TextUtils.isEmpty(groupNamestr)
					&& TextUtils.isEmpty(contactNamestr)) {
				Toast.makeText(this, "请选择分组", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!ConnectionUtil.isConnection(this)) {
				Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				return;
			}
			mDialog.setShowMessage("正在发布");
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_PUBLISH_NOTICE, null);
			break;
		case R.id.choice_group_linear:
			// Seeds the selection screen's static map with the current choice so it opens
			// preselected. The new choice returns through the broadcast, not as an activity
			// result.
			if (MulSelectBookActivity.selectSendMapData == null) {
				MulSelectBookActivity.selectSendMapData = new HashMap<String, Object>();
			} else {
				MulSelectBookActivity.selectSendMapData.clear();
			}
			MulSelectBookActivity.selectSendMapData.putAll(mSelectSendMapData);
			Intent intent = new Intent(this, MulSelectBookActivity.class);
			startActivity(intent);
			break;
		case R.id.ivCamera: {
			// More than two paths means three photos are already attached, which is the limit.
			if (addImgPath.size() > 2) {
				Toast.makeText(this, "最多只支持上传三张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			hideKeyboard();
			Intent intentFromGapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (SDCardUtil.hasSDcard()) {
				// 指定调用相机拍照后照片的储存路径
				File fileImg = null;
				// A timestamp name keeps each capture in its own file instead of overwriting
				// earlier ones.
				if (!savePath.equals("")) {
					mCaptureImageName = System.currentTimeMillis() + ".jpg";
					fileImg = new File(savePath, mCaptureImageName);
				} else {
					fileImg = new File(Environment.getExternalStorageDirectory(), fileName);
				}
				intentFromGapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImg));
				startActivityForResult(intentFromGapture, Constants.REQUEST_CODE_IMAGE_CAPTURE);
			} else {
				Toast.makeText(this, "内存卡被拔出：头像图片等功能将暂时不可用！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		case R.id.ivPicture: {
			if (addImgPath.size() > 2) {
				Toast.makeText(this, "最多只支持上传三张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			hideKeyboard();
			Intent intentFromGallery = new Intent();// 指定开启系统相册的Action
			intentFromGallery.setType("image/*"); // 设置文件类型
			// Below API 19 the gallery is opened with GET_CONTENT, otherwise with PICK.
			if (Build.VERSION.SDK_INT < 19) {
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			} else {
				intentFromGallery.setAction(Intent.ACTION_PICK);
			}
			startActivityForResult(intentFromGallery, Constants.REQUEST_CODE_GET_LOCAL_IMAGE);
			break;
		}

		case R.id.ivPicCount: {
			Intent intentPic = new Intent(this, ViewPagerActivity.class);
			// Opens the viewer on the first image, with every path passed as img1, img2 and so on.
			int selectIndex = 1;
			for (int i = 0; i < addImgPath.size(); i++) {
				intentPic.putExtra("img" + (i + 1), addImgPath.get(i));
			}
			intentPic.putExtra("index", selectIndex);
			intentPic.putExtra("isCanDelOperate", true);
			startActivity(intentPic);
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Zero is Activity.RESULT_CANCELED, so a cancelled camera or gallery adds nothing.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case Constants.REQUEST_CODE_IMAGE_CAPTURE: // 拍照
			if (SDCardUtil.hasSDcard()) {
				File tempFile = new File(savePath, mCaptureImageName);
				getImg(Uri.fromFile(tempFile));
			}
			break;
		case Constants.REQUEST_CODE_GET_LOCAL_IMAGE: // 相册
			getImg(data.getData());
			break;
		default:
			break;
		}
	}

	/**
	 * A file: URI from the camera gives its path directly. A content URI from the gallery is
	 * resolved to a file path through the MediaStore DATA column.
	 */
	private void getImg(Uri url) {
		String imgPath;
		if (url.toString().startsWith("file")) {
			// 拍照
			imgPath = url.getPath();
		} else {
			// 选择相册
			Uri uri = url;
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor imageCursor = getContentResolver().query(uri, proj, null,
					null, null);
			int columnIndex = imageCursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			imageCursor.moveToFirst();
			imgPath = imageCursor.getString(columnIndex);
			imageCursor.close();
		}
		addImgToView(imgPath);
	}

	private void addImgToView(final String imgPath) {
		final CustomImage imageView = new CustomImage(this);
		String newImgPath = imgPath;
		if (!newImgPath.equals("")
				&& !(newImgPath.startsWith("file://") || newImgPath
						.startsWith("http://"))) {
			newImgPath = "file://" + newImgPath;
		}
		imageView.displayImage(imageLoader, options, newImgPath);
		// Inserted at the front, matching addView(imageView, 0) below, so list and child indexes
		// stay aligned for the delete broadcast.
		addImgPath.add(0, newImgPath);
		// The thumbnail's own delete mark is hidden; removal goes through the viewer and the
		// delete broadcast.
		imageView.mDelete.setVisibility(View.GONE);
		imageView.setDeleteImgListener(this);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishNoticeActivity.this,
						ViewPagerActivity.class);
				// The viewer index is 1-based. It points at the entry whose path equals this
				// thumbnail's path and stays 1 if none matches.
				int selectIndex = 1;
				for (int i = 0; i < addImgPath.size(); i++) {
					intent.putExtra("img" + (i + 1), addImgPath.get(i));
					if (addImgPath.get(i).equals(imageView.getPath())) {
						selectIndex = i + 1;
					}
				}
				intent.putExtra("index", selectIndex);
				intent.putExtra("isCanDelOperate", true);
				startActivity(intent);
			}
		});

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				(int) ((dm.widthPixels - dm.density * 70) / 3),
				(int) ((dm.widthPixels - dm.density * 70) / 3));
		lParams.rightMargin = (int) (dm.density * 10);
		imageView.setLayoutParams(lParams);
		mPhotoLayout.addView(imageView, 0);

		// Four children means three thumbnails plus the trailing child, so the add tile is hidden.
		if (mPhotoLayout.getChildCount() == 4) {
			mAddImageView.setVisibility(View.GONE);
		}
		if (addImgPath.size() > 0) {
			tvPicCount.setText(addImgPath.size() + "");
			ivPicCount.setVisibility(View.VISIBLE);
		} else {
			tvPicCount.setText("");
			ivPicCount.setVisibility(View.GONE);
		}
	}

	/* 广播接收者 */
	class MyBroadCastReceiver extends BroadcastReceiver {
		/**
		 * For the choice action, every recipient field is cleared and rebuilt from a copy of the
		 * selection screen's map. Books hold groups under "data", and groups hold members under
		 * "data". A group with state 2 adds its id and tag, and adds its name only when its book
		 * is not state 2. A book with state 2 shows just the book name. For a group whose state is
		 * not 2, every member in it is added to the contact lists.
		 */
		@SuppressWarnings({ "unchecked", "unused" })
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"intent_filter_string_choice_book")) {// 选择单位或者群组
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					bookNamestr = "";
					groupNamestr = "";
					contactNamestr = "";
					bookId = "";
					groupIds = "";
					groupTag = "";
					contactIds = "";
					mSelectSendMapData.clear();
					if (MulSelectBookActivity.selectSendMapData != null) {
						mSelectSendMapData
								.putAll(MulSelectBookActivity.selectSendMapData);
					}

					for (Object bookMap : mSelectSendMapData.values()) {
						Map<String, Object> bookItem = (Map<String, Object>) bookMap;
						bookId = (String) bookItem.get("id");
						int stateBook = (Integer) bookItem.get("state");
						if (stateBook == 2) {
							bookNamestr += bookItem.get("name") + " ";
						}

						Map<String, Object> groupMap = (Map<String, Object>) bookItem
								.get("data");
						for (Object groupMapItem : groupMap.values()) {
							Map<String, Object> groupItem = (Map<String, Object>) groupMapItem;
							int stateGroup = (Integer) groupItem.get("state");
							if (stateGroup == 2) {
								groupIds += groupItem.get("id") + ",";
								groupTag += groupItem.get("tag") + ",";
								if (stateBook != 2) {
									groupNamestr += groupItem.get("name") + " ";
								}
							}

							Map<String, Object> memMap = (Map<String, Object>) groupItem
									.get("data");
							for (Object memMapItem : memMap.values()) {
								Map<String, Object> memItem = (Map<String, Object>) memMapItem;
								if (stateGroup != 2) {
									contactIds += memItem.get("id") + ",";
									contactNamestr += memItem.get("name") + " ";
								}
							}
						}
					}

					// Re-evaluated here because the recipient labels may have changed from empty
					// to non-empty or back.
					setNavFinishEnable();
					mGroupName.setText(bookNamestr + groupNamestr
							+ contactNamestr);
					Log.d("gyb", "bookId---" + bookId + "---groupIds-->"
							+ groupIds + "---contactIds--" + contactIds
							+ "--groupTag--" + groupTag);
				}
			} else if (intent
					.getAction()
					.equals("intent_filter_string_after_delete_upload_image")) {
				// The same index removes the thumbnail view and its path, which relies on both
				// being inserted at the front. The default of -1 makes a broadcast without an
				// index do nothing.
				int deleteIndex = intent.getIntExtra("deleteIndex", -1);
				if (deleteIndex >= 0) {
					mPhotoLayout.removeViewAt(deleteIndex);
					deleteImg(addImgPath.get(deleteIndex));
				}

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView so the receiver does not outlive the activity.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void deleteImg(String path) {
		addImgPath.remove(path);
		if (mPhotoLayout.getChildCount() <= 3
				&& mAddImageView.getVisibility() == View.GONE) {
			mAddImageView.setVisibility(View.VISIBLE);
		}
		if (addImgPath.size() > 0) {
			tvPicCount.setText(addImgPath.size() + "");
			ivPicCount.setVisibility(View.VISIBLE);
		} else {
			tvPicCount.setText("");
			ivPicCount.setVisibility(View.GONE);
		}

	}

}
