package com.talrivex.dongben.activity.msg;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.talrivex.dongben.R;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.NoticeManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDetailActivity extends BaseActivity implements OnClickListener {
	private LinearLayout mLayout=null;
	private Notice mNotice=null;
	private ImageView ivImghead;
	private TextView tvSendTo,tvUnRead,tvReaded,tv_from,tv_time,tv_contentTextView;
	private LinearLayout layNotice,laylookState,layUnReadMembers,layReadedMembers;
	private View vUnReadLine;
	private LayoutParams textViewLP,imageViewLP,layItemLP;
	private int screenWidth;
	private boolean mFrom = false;
	private com.talrivex.dongben.loadimage.ImageLoader mImageLoader;

	@Override
	public void initView() {
		setContentView(R.layout.activity_message_detail);
		init();
		imageLoader2.init(MainApplication.instance.mImageLoaderConfig);
		options= new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.iv_small)
		.showImageOnFail(R.drawable.ic_error)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

	private void init(){
		TextView iv_back = (TextView) findViewById(R.id.nav_img_back);
		iv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.nav_txt_title);
		tv_from=(TextView) findViewById(R.id.message_detail_from);
		tv_time=(TextView) findViewById(R.id.message_detail_time);
		tv_contentTextView=(TextView) findViewById(R.id.message_detail_content);
		mLayout=(LinearLayout) findViewById(R.id.message_detail_linear);
		tv_title.setText("消息详情");

		ivImghead=(ImageView) findViewById(R.id.ivImghead);
		tvSendTo=(TextView) findViewById(R.id.tvSendTo);
		tvUnRead=(TextView) findViewById(R.id.tvUnRead);
		tvUnRead.setOnClickListener(this);
		vUnReadLine=findViewById(R.id.vUnReadLine);
		tvReaded=(TextView) findViewById(R.id.tvReaded);
		tvReaded.setOnClickListener(this);
		layNotice=(LinearLayout) findViewById(R.id.layNotice);
		layNotice.setOnClickListener(this);
		laylookState=(LinearLayout) findViewById(R.id.laylookState);
		laylookState.setOnClickListener(this);
		layUnReadMembers=(LinearLayout) findViewById(R.id.layUnReadMembers);
		layReadedMembers=(LinearLayout) findViewById(R.id.layReadedMembers);
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null){
			mNotice = (Notice) intent.getExtras().getSerializable("notification_entity");
			if(mNotice != null){
				try {
					Preferences pre = new Preferences(this);
					List<Member> list = MemberManager.getInstance(this).getMemberInfo(pre.getLoginPhone(), pre.getBookId());
					if(list != null && list.size() > 0){
						Member mem = list.get(0);
						if(mem != null){
							if(mem.getId().equals(mNotice.getmMemberId())){
								mFrom = true;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		runLoadThread(Constants.MESSAGE_ID_GET_MSG_LOCAL_BY_ID,null);
		runLoadThread(1008,null);
	}

	@Override
	protected void initData() {
		if(unReadList==null){
			unReadList=new ArrayList<Member>();
		}
		if(readList==null){
			readList=new ArrayList<Member>();
		}
		mImageLoader = new com.talrivex.dongben.loadimage.ImageLoader(this);
		cacelDialog = new TextButtonDialog(this, R.style.progress_dialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.btn_confirm_cancel:
					cacelDialog.dismiss();
					break;
				case R.id.btn_confirm_ok:
					cacelDialog.dismiss();
					if(MessageReadMemberActivity.unReadList == null){
						MessageReadMemberActivity.unReadList = new ArrayList<Member>();
					}
					MessageReadMemberActivity.unReadList.addAll(unVisiteList);
					Intent intent=new Intent(MessageDetailActivity.this,MessageReadMemberActivity.class);
					intent.putExtra("isRead", false);
					startActivity(intent);
					break;
				}
			}
		});
		WindowManager windowManager =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		screenWidth = (int)((dm.widthPixels - 82*dm.density)/6);
		layItemLP = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
		layItemLP.rightMargin = (int) (10*dm.density);

		imageViewLP = new LayoutParams(screenWidth, screenWidth);

		textViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewLP.topMargin = (int) (3*dm.density);
	}

	@Override
	protected Object loadData(int behaivor_flag, Object args) {
		Msg msg = new Msg();
		switch (behaivor_flag) {
		case Constants.MESSAGE_ID_READ_MESSAGE_DETAIL:
			msg = NoticeManager.readNotice(
					new Preferences(this).getToken(), mNotice.getId());
			break;

		case Constants.MESSAGE_ID_GET_IMG:
			String[] urls=new String[3];
			urls[0]=mNotice.getImg1s();
			urls[1]=mNotice.getImg2s();
			urls[2]=mNotice.getImg3s();
			Object[] data=new Object[3];
			for(int i=0;i<urls.length;i++){
				if(!StringUtil.isStringEmpty(urls[i])){
					data[i]=urls[i];
				}
			}
			msg.setSuccess(true);
			msg.setData(data);
			break;
		case Constants.MESSAGE_ID_SEND_MSG_TO_UNREAD:
			msg = NoticeManager.pushNoticeToUnRead(
					new Preferences(this).getToken(), mNotice.getId());
			break;
		case 1008:
			msg = NoticeManager.getReadNameListNew(
					new Preferences(this).getToken(), mNotice.getId());
			break;
			//数据库读取数据
		case Constants.MESSAGE_ID_GET_MSG_LOCAL_BY_ID:
			Notice localNotice = NoticeDbManager.getInstance(this).getNoticeInfo(mNotice.getId()); 
			if(localNotice != null){
				msg.setSuccess(true);
				msg.setData(localNotice);
			}
			break;
			//进入详情页面后从网络请求一次数据之后存入数据库并发出广播
		case Constants.MESSAGE_ID_GET_MSG_BY_ID:
			msg = NoticeManager.getReadNameListNew(
					new Preferences(this).getToken(), mNotice.getId());
			if(msg.isSuccess()){
				Object[] objects = (Object[]) msg.getData();
				if(objects != null && objects[2] != null){
					final Notice notice = (Notice) objects[2];
					if(notice != null){
						boolean hasExist = NoticeDbManager.getInstance(this).hasNoticeRecord(notice.getId());
						if(!hasExist){
							SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

								@Override
								public Object execSQL(SQLiteDatabase dataBase) {
									NoticeDbManager.getInstance(MessageDetailActivity.this).insertNotice(dataBase, notice);
									return null;
								}
							};
							SqliteTools.getInstance(this).execTransaction(iTranscation);
							Intent intent = new Intent("intent_filter_string_receive_notice");
							intent.putExtra("book_id", notice.getCompanyId());
							intent.putExtra("notice_text", notice.getContent());
							sendBroadcast(intent);
						}
					}
				}
			}
			break;
		}
		return msg;
	}


	private List<Member> unReadList=new ArrayList<Member>();
	private List<Member> readList=new ArrayList<Member>();
	private List<Member> unVisiteList=new ArrayList<Member>();
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int behaivor_flag, Object args) {
		Msg msg = (Msg)args;
		switch (behaivor_flag) {
		case 1008:
			if(msg!=null){
				if(msg.isSuccess() && unReadList!=null && readList!=null){
					Object[] datas=(Object[])msg.getData();
					unReadList.clear();
					readList.clear();
					List<Member> arrts=(List<Member>) datas[0];
					if(arrts!=null && arrts.size()>0)
						unReadList.addAll(arrts);
					List<Member> menbors=(List<Member>)datas[1];
					if(menbors!=null && menbors.size()>0)
						readList.addAll(menbors);
					if(readList.size()>0 ||unReadList.size()>0 ){
						laylookState.setVisibility(View.VISIBLE);
					}else{
						laylookState.setVisibility(View.GONE);
					}
					if(readList.size()>=0){
						setLookInfoData(true);
						String num=readList.size()+"";
						if(readList.size()<10 && readList.size()>0){
							num="0"+num;
						}
						tvReaded.setText("已读"+num+"人");
					}
					if(unReadList.size()>0){
						if(mFrom){
							layNotice.setVisibility(View.VISIBLE);
						}else{
							layNotice.setVisibility(View.GONE);
						}
						String num=unReadList.size()+"";
						if(unReadList.size()<10 && unReadList.size()>0){
							num="0"+num;
						}
						tvUnRead.setText("未读"+num+"人");
						setLookInfoData(false);
						unVisiteList.clear();
						for(int i=0;i<unReadList.size();i++){
							if(unReadList.get(i).getIsActivating().equalsIgnoreCase("false")){
								unVisiteList.add(unReadList.get(i));
							}
						}
					}else{
						tvUnRead.setVisibility(View.GONE);
						vUnReadLine.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case Constants.MESSAGE_ID_GET_IMG:
			Object[] data=(Object[])msg.getData();
			int count=data.length;
			for(int i=0;i<count;i++){
				if(data[i]!=null){
					WindowManager windowManager =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics dm = new DisplayMetrics();
					windowManager.getDefaultDisplay().getMetrics(dm);
					String bmUrl=(String)data[i];
					ImageView imageView=new ImageView(this);
					LayoutParams lParams=new LayoutParams((int)((dm.widthPixels-70*dm.density)/3), (int)((dm.widthPixels-70*dm.density)/3));
					lParams.rightMargin=(int)(10*dm.density);
					imageView.setLayoutParams(lParams);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageLoader2.displayImage(bmUrl, imageView, options);
					mLayout.addView(imageView);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(MessageDetailActivity.this,ViewPagerActivity.class);
							intent.putExtra("img1", mNotice.getImg1());
							intent.putExtra("img2", mNotice.getImg2());
							intent.putExtra("img3", mNotice.getImg3());
							//点击的图片在列表中的序号，从1开始
							int index=1;
							for(int i=0;i<mLayout.getChildCount();i++){
								if(v==mLayout.getChildAt(i)){
									index=i+1;
									break;
								}
							}
							intent.putExtra("index", index);
							startActivity(intent);
						}
					});
				}
			}
			break;
		case Constants.MESSAGE_ID_READ_MESSAGE_DETAIL:
			if(msg!=null && msg.isSuccess()){
				mNotice.setUnRead("false");
				SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

					@Override
					public Object execSQL(SQLiteDatabase dataBase) {
						String noticeSql  = NoticeDbManager.getInstance(MessageDetailActivity.this).getUpdateNotice(mNotice);
						dataBase.execSQL(noticeSql);
						return null;
					}
				};
				SqliteTools.getInstance(this).execTransaction(iTranscation);
				Intent intent = new Intent("intent_filter_string_read_notification");
				intent.putExtra("message_id", mNotice.getId());
				sendBroadcast(intent);
			}
			break;
		case Constants.MESSAGE_ID_GET_MSG_LOCAL_BY_ID:
			if(msg.isSuccess()){
				mNotice = (Notice) msg.getData();
				refreshView();
			}else{
				//从网络请求一次
				runLoadThread(Constants.MESSAGE_ID_GET_MSG_BY_ID,null);
			}
			break;
		case Constants.MESSAGE_ID_GET_MSG_BY_ID:
			if(msg.isSuccess()){
				Object[] objects = (Object[]) msg.getData();
				if(objects != null && objects[2] != null){
					mNotice = (Notice) objects[2];
					refreshView();
				}
			}
			break;
		case Constants.MESSAGE_ID_SEND_MSG_TO_UNREAD:
			if(msg!=null && msg.isSuccess()){
				Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void refreshView(){
		if(mNotice!=null){
			mImageLoader.DisplayImage(mNotice.getUserImg(), ivImghead, R.drawable.img_head_default);
			tvSendTo.setText("发送给:"+mNotice.getSendTo());
			String time = mNotice.getAddTime();
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date date = format.parse(time);
				format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				time = format.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tv_from.setText("来自:"+mNotice.getMemberName());
			tv_time.setText(time);
			tv_contentTextView.setText(mNotice.getContent());
			if(mNotice.getImg1s().equals("null")&&mNotice.getImg2s().equals("null")&&mNotice.getImg3s().equals("null")){
				mLayout.setVisibility(View.GONE);
			}else{
				mLayout.setVisibility(View.VISIBLE);
				runLoadThread(Constants.MESSAGE_ID_GET_IMG, null);
			}
			if(mNotice!=null && mNotice.getUnRead().equals("true")){
				runLoadThread(Constants.MESSAGE_ID_READ_MESSAGE_DETAIL,null); 
			}
		}
	}

	private TextButtonDialog cacelDialog;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id!=-1){
			switch (id) {
			case R.id.nav_img_back:
				finish();
				break;
			case R.id.nav_img_finish:  //跳转查看已读人员详情
				Intent intent=new Intent(MessageDetailActivity.this,MessageReadMemberActivity.class);
				intent.putExtra("noticeId", mNotice.getId());
				startActivity(intent);
				break;
				//查看未读
			case R.id.tvUnRead:
				layUnReadMembers.setVisibility(View.VISIBLE);
				layReadedMembers.setVisibility(View.GONE);
				tvUnRead.setTextColor(getResources().getColor(R.color.common_green_color));
				tvReaded.setTextColor(getResources().getColor(R.color.skin_font_color_4_white));
				if(unReadList.size()>0 && mFrom){
					layNotice.setVisibility(View.VISIBLE);
				}else{
					layNotice.setVisibility(View.GONE);
				}
				break;
				//查看已读
			case R.id.tvReaded:
				layUnReadMembers.setVisibility(View.GONE);
				layReadedMembers.setVisibility(View.VISIBLE);
				tvUnRead.setTextColor(getResources().getColor(R.color.skin_font_color_4_white));
				tvReaded.setTextColor(getResources().getColor(R.color.common_green_color));
				layNotice.setVisibility(View.GONE);
				break;
			case R.id.layNotice:
				if(unVisiteList.size()>0){
					cacelDialog.setDialogContent("成员中有人未使用动本,为确保消息送达可以发送短信提醒对方");
					cacelDialog.show();
					cacelDialog.setButtonText("取消", "查看");
				}
				runLoadThread(Constants.MESSAGE_ID_SEND_MSG_TO_UNREAD, null); 

			default:
				break;
			}
		}
	}

	protected ImageLoader imageLoader2 = ImageLoader.getInstance();
	DisplayImageOptions options;
	private void setLookInfoData(final boolean witchState){
		List<Member> memberList=unReadList;
		layUnReadMembers.setVisibility(View.VISIBLE);
		layReadedMembers.setVisibility(View.GONE);
		tvUnRead.setTextColor(getResources().getColor(R.color.common_green_color));
		tvReaded.setTextColor(getResources().getColor(R.color.skin_font_color_4_white));
		if(witchState){
			memberList=readList;
			layUnReadMembers.setVisibility(View.GONE);
			layReadedMembers.setVisibility(View.VISIBLE);
			tvUnRead.setTextColor(getResources().getColor(R.color.skin_font_color_4_white));
			tvReaded.setTextColor(getResources().getColor(R.color.common_green_color));
		}
		for(int i=0;i<memberList.size();i++){
			LinearLayout layItem = new LinearLayout(MessageDetailActivity.this);
			layItem.setOrientation(LinearLayout.VERTICAL);
			layItem.setGravity(Gravity.CENTER_HORIZONTAL);
			layItem.setLayoutParams(layItemLP);
			if(i<5){
				ImageView imageView = new ImageView(MessageDetailActivity.this);
				imageView.setLayoutParams(imageViewLP);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageLoader.DisplayImage(memberList.get(i).getImgurl(), imageView, R.drawable.img_head_default);

				TextView textView = new TextView(MessageDetailActivity.this);
				textView.setTextColor(getResources().getColor(R.color.skin_font_color_4_white));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView.setSingleLine();
				textView.setLayoutParams(textViewLP);

				textView.setText(memberList.get(i).getName());

				layItem.addView(imageView);
				layItem.addView(textView);

				if(witchState){
					layReadedMembers.addView(layItem);
				}else{
					layUnReadMembers.addView(layItem);
				}

			}else{
				ImageView imageView = new ImageView(MessageDetailActivity.this);
				imageView.setLayoutParams(imageViewLP);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(R.drawable.img_readstaute_more);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(MessageReadMemberActivity.unReadList == null){
							MessageReadMemberActivity.unReadList = new ArrayList<Member>();
						}
						MessageReadMemberActivity.unReadList.addAll(unReadList);

						if(MessageReadMemberActivity.readList == null){
							MessageReadMemberActivity.readList = new ArrayList<Member>();
						}
						MessageReadMemberActivity.readList.addAll(readList);
						MessageReadMemberActivity.action = 1;

						Intent intent=new Intent(MessageDetailActivity.this,MessageReadMemberActivity.class);
						intent.putExtra("isRead", witchState);
						startActivity(intent);
					}
				});
				if(witchState){
					layReadedMembers.addView(imageView);
				}else{
					layUnReadMembers.addView(imageView);
				}
				break;
			}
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
	}
}
