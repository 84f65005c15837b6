/*
 * Builds a screen where the user gathers photos from the camera or the gallery, shows each in a
 * row with delete and preview controls, and on "完成" sends them with the incoming book's name,
 * owner name, location and a logo string to create a contact book. The children of mPhotoLayout
 * and the entries of addImgPath are kept aligned by index, and every removal path removes from
 * both at the same position. initView registers a broadcast receiver that onDestroy unregisters.
 * Pressing finish starts runLoadThread, whose result arrives in refresh, which on success
 * broadcasts, opens the book list and leaves this screen.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.ContactBookListActivity;
import com.talrivex.dongben.activity.msg.ViewPagerActivity;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CustomImage;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.fragment.CreateBookTypeFragment;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照添加通讯录
 *
 */
public class TakePhotoContactActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Shows the capture or pick dialog and remembers the capture file name that onActivityResult
	 * reads back.
	 */
	private UploadUtil uploadUtil = null;
	private LinearLayout mPhotoLayout = null;// 拍摄发布布局
	/**
	 * Directory for captured photos; initData creates it if missing, and it is handed to
	 * uploadUtil before each capture.
	 */
	public String savePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Constants.PUBLISH_NOTICE_IMAGE_FILE_PATH;
	private Book mCurBook = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<String> addImgPath = new ArrayList<String>();
	private DisplayImageOptions options;
	private MyBroadCastReceiver receiver = null;

	@Override
	protected void initView() {
		// Registered before the layout is set and unregistered in onDestroy, so deletions
		// broadcast from other screens reach this one while it exists.
		receiver = new MyBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"intent_filter_string_after_delete_upload_image");
		registerReceiver(receiver, intentFilter);
		setContentView(R.layout.activity_take_photo_contact);
		mPhotoLayout = (LinearLayout) findViewById(R.id.send_notice_linearlayout);
		final View v_take_photo = findViewById(R.id.v_take_photo);
		v_take_photo.setOnClickListener(this);
		TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
		nav_img_back.setOnClickListener(this);
		TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
		nav_txt_title.setText("拍照上传通讯录");
		TextView nav_img_finish = (TextView) findViewById(R.id.nav_img_finish);
		nav_img_finish.setText("完成");
		nav_img_finish.setOnClickListener(this);
		View v_divider = findViewById(R.id.v_divider);
		v_divider.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		uploadUtil = new UploadUtil(this);
		imageLoader.init(MainApplication.instance.mImageLoaderConfig);
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and each image fades in
		// over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(0).showImageOnFail(0)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		File filePath = new File(savePath);
		if (!filePath.exists())
			filePath.mkdirs();
		// 接收传过来的值
		Intent intent = getIntent();
		// The book to create comes from "key_book_info"; an optional "imgPath" extra is shown at
		// once as the first photo.
		if (intent != null) {
			mCurBook = (Book) intent
					.getSerializableExtra("key_book_info");
			final String imgPath = intent.getStringExtra("imgPath");
			if (!TextUtils.isEmpty(imgPath)) {
				addImgToView(imgPath);
			}
		}
	}

	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_CREATE_BOOK:
			// Always three slots, so unused slots stay empty; with two photos, slots 0 and 1 hold
			// their strings and slot 2 stays "". With more than three children, every slot stays
			// empty.
			String[] imgsStrings = { "", "", "" };
			int count = mPhotoLayout.getChildCount();
			if (count <= 3) {
				for (int i = 0; i < count; i++) {
					final CustomImage item = (CustomImage) mPhotoLayout.getChildAt(
							i).findViewById(R.id.ci_image);

					if (!StringUtil.isStringEmpty(item.getBase64ImgStr())) {
						imgsStrings[i] = item.getBase64ImgStr();
					} else {
						// 图片尚未编码完成时稍等再取
						try {
							// Retries once after one second; whatever getBase64ImgStr returns then
							// is used, even if it is still empty.
							Thread.sleep(1000);
							imgsStrings[i] = item.getBase64ImgStr();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The logo string is read from a static field of CreateBookTypeFragment and is "" when
			// that field is null.
			String photoBase64 = CreateBookTypeFragment.mUploadUtilOnBookLogo == null ? ""
					: CreateBookTypeFragment.mUploadUtilOnBookLogo
							.getPhotoBase64();
			msg = DealImportAndAddContactTool.excuteCreateBookByTakePhoto(this,
					mCurBook.getName(), mCurBook.getLordName(),
					mCurBook.getCreatLocation(), photoBase64, imgsStrings);
			break;
		}
		return msg;
	}

	public void refresh(int messageId, Object params) {
		// A null result is treated as a network failure: the dialog ends with the network message
		// and nothing else happens.
		if (params == null) {
			if ((mDialog != null) && (mDialog.isShowing())) {
				mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH, null);

			}
			return;
		}
		if ((mDialog != null) && (mDialog.isShowing())) {
			mDialog.onlyEndLoadAnimation();

		}
		Msg msg = (Msg) params;
		Intent intent = null;
		switch (messageId) {
		case Constants.MESSAGE_ID_CREATE_BOOK:
			mDialog.onlyEndLoadAnimation();
			// On failure only the loading animation stops and the user stays here. On success,
			// other screens are notified by broadcast before this one goes back.
			if (msg.isSuccess()) {
				Intent intentBroad = new Intent(
						"intent_filter_string_after_create_book_by_take_photo");
				sendBroadcast(intentBroad);
				intent = new Intent(this, ContactBookListActivity.class);
				startActivity(intent);
				back();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			finish();
			break;
		case R.id.nav_img_finish:
			int count = mPhotoLayout.getChildCount();
			// Accepts one to three photos, matching the three slots in loadData; for example, zero
			// or four photos show the toast and start nothing.
			if (count <= 0 || count >= 4) {
				Toast.makeText(this, "目前仅支持上传最多三张图片", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			mDialog.setShowMessage("正在创建");
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_CREATE_BOOK, null);
			break;
		case R.id.v_take_photo:
			// The path is set before the dialog so that onActivityResult can rebuild the captured
			// file from savePath and the stored name.
			uploadUtil.setCaptureImagePath(savePath);
			uploadUtil.showDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity.RESULT_CANCELED is 0, so a cancelled capture or pick adds nothing.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:
			getImg(data.getData());
			break;
		case Constants.REQUEST_CODE_IMAGE_CAPTURE:
			// The capture is read back only when an SD card is present; otherwise the result is
			// dropped.
			if (SDCardUtil.hasSDcard()) {
				File tempFile = new File(savePath, uploadUtil
						.getCaptureImageName());
				Uri uri = Uri.fromFile(tempFile);
				getImg(uri);
			}
			break;

		default:
			break;
		}
	}

	private void getImg(Uri url) {
		String imgPath;
		// File URIs give their path directly; other URIs are resolved through the MediaStore DATA
		// column of the first row.
		if (url.toString().startsWith("file")) {
			imgPath = url.getPath();
		} else {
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

	private void addImgToView(String imgPath) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.adapter_img_txt_delete_item_view, null);
		final TextView tv_content = (TextView) view
				.findViewById(R.id.tv_content);
		tv_content.setText("ceshiceshiceshi" + "测试测试测设");
		final CustomImage imageView = (CustomImage) view
				.findViewById(R.id.ci_image);
		if (!imgPath.equals("")&& !imgPath.startsWith("file://")&& !imgPath.startsWith("http://")) {			
			imgPath = "file://" + imgPath;
		}
		imageView.displayImage(imageLoader, options, imgPath);
		addImgPath.add(imgPath);
		// 删除按钮绑定事件
		imageView.mDelete.setVisibility(View.VISIBLE);
		imageView.mDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds the first entry equal to this image's path; if none matches, selectIndex
				// stays 0 and the first photo is removed.
				int selectIndex = 0;
				for (int i = 0; i < addImgPath.size(); i++) {
					if (addImgPath.get(i).equals(imageView.getPath())) {
						selectIndex = i;
						break;
					}
				}
				mPhotoLayout.removeViewAt(selectIndex);
				// remove(Object) drops the first equal string, which is the entry at selectIndex
				// because the loop stops at the first match.
				addImgPath.remove(addImgPath.get(selectIndex));
			}
		});
		// 图片点击事件
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TakePhotoContactActivity.this,
						ViewPagerActivity.class);
				// Preview indices are 1-based: extras "img1".."imgN" carry every path, and "index"
				// is the last matching position plus one, or 1 by default.
				int selectIndex = 1;
				for (int i = 0; i < addImgPath.size(); i++) {
					intent.putExtra("img" + (i + 1), addImgPath.get(i));
					if (addImgPath.get(i).equals(imageView.getPath())) {
						selectIndex = i + 1;
					}
				}
				intent.putExtra("index", selectIndex);
				// The preview is opened without delete controls.
				intent.putExtra("isCanDelOperate", false);
				startActivity(intent);
			}
		});
		mPhotoLayout.addView(view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals("intent_filter_string_after_delete_upload_image")) {
				final int deleteIndex = intent.getIntExtra("deleteIndex", -1);
				// A missing "deleteIndex" gives -1, which the bounds check rejects; checking both
				// sizes keeps the view and the path list aligned.
				if (deleteIndex >= 0 && deleteIndex < addImgPath.size()
						&& deleteIndex < mPhotoLayout.getChildCount()) {
					mPhotoLayout.removeViewAt(deleteIndex);
					addImgPath.remove(addImgPath.get(deleteIndex));
				}
			}
		}
	}
}
