/*
 * Runs the start-up screen: it shows a cached start image, then either loads book data straight
 * away (offline) or first checks for an app update and refreshes the cached image (online).
 * loadData builds a Msg for each message id, and refresh casts its param back to that Msg to pick
 * the current book, save it in Preferences and open MainTabActivity. The update dialog, the local
 * progress broadcasts and the fields apkFile and isDownloading together drive a forced upgrade:
 * download, show progress, then install on the next click. An optional upgrade hands control back
 * to book loading through onDismiss.
 */
package com.talrivex.dongben.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.upgrade.CheckUpdateAsyncTask;
import com.talrivex.dongben.upgrade.UpdateApkInfo;
import com.talrivex.dongben.upgrade.UpdateAsyncTask;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.HttpUtils_2;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadDataActivity extends BaseActivity implements
		View.OnClickListener,CheckUpdateAsyncTask.ICheckUpdateAsyncTask,DialogInterface.OnDismissListener {
	
	/** 更新提示窗口 **/
	private TextButtonDialog dialog = null;
	/** 欢迎界面 **/
	private ImageView mIvStartPage = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_load_data);	
		
		// This action must match the one checked in onReceive, and the receiver is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_update_apk_progress");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

		mIvStartPage = (ImageView) this.findViewById(R.id.img_welcome_relative);		
		dialog = new TextButtonDialog(this,R.style.progress_dialog,this);
		// If no image is cached this returns null and the layout's own image stays.
		Bitmap backBm = HttpUtils_2.getBitmapFromFile(this,Constants.APP_START_PAGE_FILE_NAME);
		if( backBm != null){
			mIvStartPage.setBackgroundColor(0);
			mIvStartPage.setScaleType(ImageView.ScaleType.FIT_XY);
			mIvStartPage.setImageBitmap(backBm);
		}
	}

	@Override
	protected void initData() {		
		// Offline, the update check and image fetch are skipped. Online, book data is not
		// requested here; it is requested only from doOperationAfterCheck or onDismiss.
		if(!ConnectionUtil.isConnection(this)){
			Toast.makeText(this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
			//加载离线数据
			runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA,null);
		}else{
			//检查升级
			checkUpdate();		
			// The start image request is issued alongside the update check rather than after it.
			runLoadThread(Constants.MESSAGE_ID_GET_IMG,null);	
		}
	}

	@Override
	protected Object loadData(int id, Object param) {
		// 加载共享数据
		Msg msg = new Msg();
		switch(id){
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			Preferences preferences = new Preferences(this);
			// Server data is passed on only on success, but the local database is read in every
			// case, so books cached earlier still reach refresh when the request fails.
			msg = BookInfoManager.get_book_list_by_token(preferences.getToken());
			if(msg.isSuccess()){
				ObjectEntity objectEntities = (ObjectEntity) msg.getData(); 
				ChaYiDataControl.dealChaYiData(this, objectEntities);
			}
			
			// 从本地数据库读取全部通讯录
			List<Book> list = BookManager.getInstance(this).getAllBook();
			// A null list becomes empty so the loop in refresh can run without a null check.
			if(list == null){
				list = new ArrayList<Book>();
			}
			Book book = null; 
			if(list.size() >0){
				book = list.get(0);
			}
			// Replaces msg's data with this fixed layout: index 0 is the full list, index 1 is its
			// first book or null. refresh reads these exact indexes.
			Object[] resultData ={
					list,
					book
					
			};
			msg.setData(resultData);
			break;
		//获取开机启动图片
		case Constants.MESSAGE_ID_GET_IMG:
			// The image is downloaded only when the returned URL differs from the stored one, so
			// an unchanged URL costs no download.
			msg = UserManager.getStartImage("dengluye");
			if(msg!=null&&msg.isSuccess()){
				//如果获取到存储的URL和现在返得URL不同则需要更新本地主页背景数据
				if(!(new Preferences(this).getMainPageImageURL().equals((String)msg.getData()))){
					//保存主界面的bitmap到指定路径文件
					HttpUtils_2.storeBitmapToFile(this,(String)msg.getData(), Constants.APP_MAIN_PAGE_FILE_NAME);
					//同时保存URL
					new Preferences(this).setMainPageImageURL((String)msg.getData());
				}
			}
			break;
		}
		// For the image id, msg may be null. refresh has no case for that id, so it causes no
		// screen change.
		return msg;		
	}

	@Override
	protected void refresh(int id, Object param) {
		super.refresh(id, param);
		Msg msg = (Msg)param;
		switch(id){
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			//不管是否成功 都进主页
			Object[] resultData =(Object[]) msg.getData();
			List<Book> list = (List<Book>) resultData[0];
			Preferences pre = new Preferences(this);
			Book valueBook = null;
			// The stored book id wins if it is still in the list. The first book is used only when
			// no id is stored. Example: stored id "7", list without "7": valueBook is null and the
			// id is not empty, so book is null and every saved book field is cleared.
			for (Book book : list) {					
				if(book.getId().equals(pre.getBookId())){
					valueBook = book;
					break;
				}
			}
			Book firstBook = null;
		    if(pre.getBookId().equals("") && list.size()>0){					
				if(resultData[1]!=null && resultData[1] instanceof Book){
					firstBook = (Book) resultData[1];
					
				}
			}
			Book book = null;
			if(valueBook!=null){
				book = valueBook;
			}else{
				book =firstBook;
			}		
			if(book != null){				
					pre.setBookId(book.getId());
					pre.setBookName(book.getName());
					pre.setBookState(book.getIsState());	
					pre.setIsmodify(book.getIsModify());
					pre.setBookImageUrl(book.getImgUrl());
					pre.setBookIsSystem(book.isSystemCreate());
			}else{
					pre.setBookId("");
					pre.setBookName("");
					pre.setBookState("");	
					pre.setIsmodify("");
					pre.setBookImageUrl("");		
					pre.setBookIsSystem(false);
			}
			// The main screen opens even if the server request failed.
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			back();
			break;
		}

	}
	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		CheckUpdateAsyncTask checkAsyncTask = new CheckUpdateAsyncTask(this,this);
		checkAsyncTask.execute(10);
	}

	/**检查版本更新回调接口方法
	 * @param apkInfo 版本信息，为空时直接加载数据
	 */
	public void doOperationAfterCheck(UpdateApkInfo apkInfo) {		
		
		// Stored first so onClick can later read the same UpdateApkInfo back from the dialog.
		dialog.setData(apkInfo);
		if(apkInfo == null || !apkInfo.isUpgrade()){		
			runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA, null);
		}else{
			//当更新类型为强制更新
			if(apkInfo.isForcedUpgrade()){
				//初始状态，dialog右下按钮是立刻更新dialog
				dialog.setDialogContent("发现新版本:\n"+apkInfo.getDescription(),15);
				dialog.show();
				dialog.diyUpdateDialog();
				dialog.isSingleButton(true);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				// With no dismiss listener, a forced upgrade never reaches book loading, so the
				// user stays on this screen until installing.
				dialog.setOnDismissListener(null);
				 
				// 将父类的 mShowing 置为 false，使 dismiss 不能关闭窗口
				try {
					// Any failure here is swallowed, and the dialog then keeps its normal dismiss
					// behaviour.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				} catch (Exception e) {
				}

			}else if (apkInfo.isUpgrade()) {
					//初始状态，dialog右下按钮是立刻更新dialog
					dialog.setDialogContent("发现新版本:\n"+apkInfo.getDescription(),15);
					dialog.show();
					dialog.diyUpdateDialog();
					dialog.isSingleButton(false);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					// Cancel, an outside touch and the confirm button all dismiss the dialog, and
					// each of these leads to onDismiss and so to book loading.
					dialog.setOnDismissListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_confirm_ok:
				if(dialog.getData()!=null&&dialog.getData() instanceof UpdateApkInfo ){
					UpdateApkInfo apkInfo = (UpdateApkInfo) dialog.getData();
					
					// Forced flow: once the file is downloaded a click installs it; during a
					// download clicks are ignored; otherwise a download starts and the button
					// shows 0%.
					if(apkInfo.isForcedUpgrade()){
						if(apkFile!=null){
							Uri uri = Uri.fromFile(apkFile);
	        				Intent installIntent = new Intent(Intent.ACTION_VIEW);
	        				installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
	        				startActivity(installIntent);
	        				break;
						}else{
							if(isDownloading){
								break;
							}
							isDownloading = true;
							dialog.setSingleButtonText("正在下载 0%");
						}
						
					}else{
						// Optional flow: dismissing starts book loading, so the download below
						// runs alongside it.
						dialog.dismiss();
					}
					new UpdateAsyncTask(getApplicationContext(), apkInfo){
						@Override
						protected void onPostExecute(String result) {
							// Clearing the flag lets a failed forced download be restarted by the
							// next click.
							isDownloading = false;
						}
					}.execute();
				}
			break;
		case R.id.btn_confirm_cancel:
			 dialog.dismiss();
		 break;
		}
	}
	
	/** apk升级文件 */
	private File apkFile = null;	
	/** 强制升级下载是否进行中 */
	private boolean isDownloading = false;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				if("intent_filter_string_update_apk_progress".equals(intent.getAction())){
					String progress = intent.getStringExtra("progress");
					// Progress text is shown as a percentage, except for two special values. "100"
					// switches the button to install and keeps the sent file. "-1" shows a failure
					// message and clears the file, so the next click downloads again.
					if(dialog!=null&& !TextUtils.isEmpty(progress) ){
						dialog.setSingleButtonText("正在下载 "+progress+"%");
						if(progress.equals("100")){
							dialog.setSingleButtonText("点击安装 ");
							apkFile = (File) intent.getSerializableExtra("apk_file");
						}else if(progress.equals("-1")){
							dialog.setSingleButtonText("下载失败,重新下载");
							apkFile = null;
						}
					}
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the receiver unregistered so neither outlives the activity.
		if(dialog!=null){
			dialog.dismiss();
		}
		if(mReceiver!=null){
			 LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reached only for an optional upgrade dialog, since the forced path removes this
		// listener.
		runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA, null);
	}
}
