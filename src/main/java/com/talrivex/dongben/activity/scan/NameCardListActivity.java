/*
 * Shows the saved business cards grouped under date headers, fetches them from the server when the
 * local database has none, and lets the user photograph a card for recognition. Each resume reads
 * the local store; an empty result switches to a POST request whose reply fills the list and is
 * written back to the database on a background thread. A camera capture goes to the fixed temp
 * file, a worker thread runs recognition on it, and the handler then opens manual card creation
 * with the recognized text and the photo path.
 */
package com.talrivex.dongben.activity.scan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hanvon.HWCloudManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.NameCardListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.NameCardInfo;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DBParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "ShowToast" })
public class NameCardListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener{
	public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	// The name is fixed once, when the class is first initialized, so every capture in the process
	// writes the same file.
	public static File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());// 创建一个以当前时间为名称的文件
	@ViewInject(R.id.nav_img_back)
	private TextView nav_img_back;
	@ViewInject(R.id.nav_txt_title)
	private TextView nav_txt_title;
	@ViewInject(R.id.lv_namecard)
	private ListView listview;
	@ViewInject(R.id.btn_take_picture)
	private ImageButton btn_take_picture;
	// Holds either the local cards with inserted header items or the server result, depending on
	// which path getData took.
	private List<NameCard.NameCardItem> list;
	private NameCardListAdapter mAdapter;
	// Passed to every adapter this activity builds; it is created once in initView and never
	// replaced.
	private List<NameCard.NameCardItem> removeList;
	
	/** 名片识别  */
	private HWCloudManager hwCloudManagerBcard;
	private DiscernHandler discernHandler;
	// Written by the recognition worker thread and by onActivityResult, then read by
	// DiscernHandler.
	String result = null;
	String picPath = null;
	public boolean isFlag = true;
	public boolean isLocal = true;
	
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_namecard_list);
		ViewUtils.inject(this);
		// The recognition client is created here, so DiscernThread must not run before initView.
		hwCloudManagerBcard = new HWCloudManager(this,"YOUR_HWCLOUD_API_KEY");
		// Created in initView, so it delivers messages on the thread that ran initView.
		discernHandler = new DiscernHandler();
		removeList = new ArrayList<NameCard.NameCardItem>();
	}

	@Override
	protected void initData() {
		nav_txt_title.setText("名片夹");
		nav_img_back.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		btn_take_picture.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list current after returning from detail or creation
		// screens.
		getData();
	}

	private void getData() {
		list =NameCardManager.getInstance(this).getAllNameCard();
		
		// An empty or missing local list triggers the server fetch; isLocal false is what the
		// adapter later receives.
		if(null==list||list.size()==0){
			isLocal = false;
			getNameCardData();
			return;
		}
		isLocal = true;
		
		// 在每组相同添加时间的名片前插入一个分组标题项
		NameCard.NameCardItem nameCardItem=new NameCard.NameCardItem();
		nameCardItem.add_time=list.get(0).add_time;
		nameCardItem.type=0;
		list.add(0,nameCardItem);
		
		// The bound is re-read each pass because insertions grow the list. Only consecutive cards
		// with equal add_time share a header: times A,A,B become hA,A,A,hB,B, with the header for
		// B inserted at index 3 when i is 2.
		for(int i=0;i<list.size()-1;i++){
			if(!list.get(i).add_time.equals(list.get(i+1).add_time)){
				NameCard.NameCardItem nameCardItem2=new NameCard.NameCardItem();
				nameCardItem2.add_time=list.get(i+1).add_time;
				nameCardItem2.type=0;
				
				list.add(i+1, nameCardItem2);
			}
		}
		
		
		mAdapter = new NameCardListAdapter(this, list,removeList,isFlag,isLocal);
		listview.setAdapter(mAdapter);
	}
	
	/**
	 * 名片夹
	 * 根据用户ID获取用户名片列表
	 */
	private void getNameCardData() {
		// The user id comes from the first member matching the saved login phone and book id; with
		// no such member, no request is sent.
		String phone = new Preferences(this).getLoginPhone();
		String bookId = new Preferences(this).getBookId();
		List<Member> list = MemberManager.getInstance(this).getMemberInfo(phone,bookId);
		if(list!=null&&list.size()>0){
			String userId = list.get(0).getId();
			mDialog.startLoad();
			RequestParams params = new RequestParams();
			params.addBodyParameter("token",new Preferences(this).getToken());
			params.addBodyParameter("userId", userId);
			loadData(HttpRequest.HttpMethod.POST, Constants.VCARD_GET_BY_USER_ID, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.d("response_json---" + responseInfo.result);
					processData(responseInfo.result);
					// The loading animation ends on both success and failure, so the dialog never
					// stays up after the request.
					mDialog.onlyEndLoadAnimation();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.d("response_fail---" +msg);
					mDialog.onlyEndLoadAnimation();
				}
			});
		}
		
	}
	/**
	 * 处理服务器返回的名片列表数据，显示并保存到本地数据库
	 */
	private void processData(String json) {
		// When success is false, the current adapter stays as it was and nothing is stored.
		NameCard msg = DBParser.parse(json, NameCard.class);
		if (msg.success) {
			list = msg.result;
			mAdapter = new NameCardListAdapter(this, list,removeList,isFlag,isLocal);
			listview.setAdapter(mAdapter);

			// Database inserts run off the UI thread, one insert per card. The thread reads the
			// field list, so a later assignment to list before it finishes changes what it saves.
			new Thread() {
				@Override
				public void run() {
					NameCardManager nameCardManager=	NameCardManager.getInstance(NameCardListActivity.this);
					for (NameCard.NameCardItem nameCardItem : list) {
						nameCardManager.insertData(nameCardItem);
					}
				}
			}.start();
		}
	}
	
	
	
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		// The item comes from the adapter and is passed whole to the detail screen with start mode
		// 1.
		NameCardInfo.CardNameInfoBean item = (NameCardInfo.CardNameInfoBean) adapter.getAdapter().getItem(position);
		Intent intent = new Intent(this,NameCardDetailActivity.class);
		intent.putExtra("name_card_detail_startMode", 1);
		intent.putExtra("name_card_detail_info", item);
		startActivity(intent);
	}
	
	/** 拍照保存图片  */
	private static String getPhotoFileName() {
		// The quoted IMG is literal text, so the pattern yields names like
		// IMG_20240101_120000.jpg.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.btn_take_picture:
			// The dialog started here is ended either in onActivityResult on cancel or in
			// DiscernHandler after recognition.
			mDialog.startLoad();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full image to tempFile instead of returning a thumbnail in the
			// result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra( "android.intent.extra.videoQuality", 1 );
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// A cancelled or failed capture only stops the loading animation.
			if (resultCode != RESULT_OK) {
				mDialog.onlyEndLoadAnimation();
				break;
			}
			Uri uri = Uri.fromFile(tempFile);
			picPath = uri.getPath();	
			DiscernThread discernThread = new DiscernThread();
			// Recognition blocks, so it runs on a new thread rather than in this callback.
			new Thread(discernThread).start();
			break;
		case PHOTO_REQUEST_GALLERY:

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/** 名片识别子线程  */
	public class DiscernThread implements Runnable{
		@Override
		public void run() {
			try {
				// The chns language code is passed with the saved photo path; any exception is
				// turned into a null result.
				result = hwCloudManagerBcard.cardLanguage("chns", picPath);
			} catch (Exception e) {
				result = null;
			}
			
			Bundle mBundle = new Bundle();
			mBundle.putString("responce", result);
			Message msg = new Message();
			msg.setData(mBundle);
			// The result travels under the key responce, which handleMessage reads back.
			discernHandler.sendMessage(msg);
		}
	}
	
	// Runs on the thread that built it and ends the dialog whether or not recognition returned
	// text.
	@SuppressLint("HandlerLeak")
	public class DiscernHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mDialog.onlyEndLoadAnimation();
			String responce = msg.getData().getString("responce");
			// A null or empty recognition result opens nothing, leaving the user on the list.
			if (!TextUtils.isEmpty(responce)){
				Intent intent = new Intent(NameCardListActivity.this,CreateCardManualActivity.class);
				intent.putExtra("message_extra", responce);
				intent.putExtra("message_extra2", picPath);
				startActivity(intent);
			}
		}
	}
}
