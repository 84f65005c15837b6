/*
 * Downloads files over HTTP on a shared pool of five threads, saving each under the external
 * storage root plus a caller-given folder, named after the last path segment of the URL. Each
 * DownloadThread reports to a status-bar notification keyed by its thread id and to local
 * broadcasts: intent_filter_string_downloading_package carries the percent, and
 * intent_filter_string_download_package gives the saved path and success. The constructor shows
 * the first notification, run prepares the file through checkSoftStage, downloadUpdateFile streams
 * the body, and updateHandler turns the outcome into a finished or failed notification.
 */
package com.talrivex.dongben.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.talrivex.dongben.R;
import com.talrivex.dongben.upgrade.CheckUpdateAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadUtil {

	/**
	 * At most five downloads run at once; later ones wait in the pool's queue.
	 */
	private static ExecutorService mThreadPool = Executors.newFixedThreadPool(5);
	private static final String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Cycles through 1 to 100 and doubles as the notification id, so the 101st download reuses the
	 * notification of the first.
	 */
	private static int mThreadId = 0;
	
	public static void execute(Context context, String fileURL, String filePath)
	{
		mThreadId ++;
		if (mThreadId > 100)
			mThreadId = 1;
		
		DownloadThread download = new DownloadThread(context, fileURL, filePath, mThreadId);
		mThreadPool.execute(download);
	}
	
	
	
	public static class DownloadThread implements Runnable
	{

		File file;
		NotificationManager updateNotificationManager = null;
		Notification updateNotification = null;
		PendingIntent updatePendingIntent = null;
		Context mContext = null;
		String apkURL = "", fileName = "";
		private boolean sdExists = false;
		int threadId = 0;
		String apkName = "";
		
		private String mFilePath = "";
		private int mCurrentPercent = 0;
		
		public DownloadThread(Context context, String apkUrl, String filePath, int threadId)
		{
			mContext = context;
			apkURL = apkUrl;
			mFilePath = filePath;
			
			this.threadId = threadId;
			
			// With an empty URL no notification or broadcast is made, and run later returns
			// without downloading.
			if(!StringUtil.isStringEmpty(apkURL)){
				// A URL ending in /files/app.apk gives apkName app.apk, which names both the
				// notification and the saved file.
				String[] name = apkURL.trim().split("/");
				apkName = name[name.length - 1];
				
				String service = Context.NOTIFICATION_SERVICE;
				updateNotificationManager = (NotificationManager) mContext.getSystemService(service);
				
				updateNotification = new Notification();

				updateNotification.icon = R.drawable.img_login_logo;
				updateNotification.tickerText = "开始下载";
				// The PendingIntent is still null here; a tap target is attached only when the
				// download succeeds.
				updateNotification.setLatestEventInfo(mContext, apkName, "0%", updatePendingIntent);
				
				updateNotificationManager.notify(this.threadId, updateNotification);

				/** 发送信息通知Activity 正在下载文件*/  
				Intent intentBroad = new Intent("intent_filter_string_downloading_package");
				intentBroad.putExtra("percent_download", mCurrentPercent);
				intentBroad.putExtra("file_web_url", apkURL);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroad);
			}
			
			
			
		}
		
		public String getApkURL()
		{
			return apkURL;
		}

		public void setApkURL(String apkURL)
		{
			this.apkURL = apkURL;
		}
		
		public int getmCurrentPercent()
		{
			return mCurrentPercent;
		}

		public void setmCurrentPercent(int mCurrentPercent)
		{
			this.mCurrentPercent = mCurrentPercent;
		}
		
		
		/**
		 * Created in a field initializer, so it binds to the looper of the thread that constructs
		 * DownloadThread, the caller of execute, and its messages run there rather than on the
		 * pool thread. what 0 means failure, what 1 success.
		 */
		private Handler updateHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				Intent intentBroad = new Intent("intent_filter_string_download_package");

				switch (msg.what)
				{
					case 0:
						updateNotification.setLatestEventInfo(mContext, "System", "下载失败", updatePendingIntent);
						updateNotificationManager.notify(threadId, updateNotification);

						intentBroad.putExtra("file_path_name", "");
						intentBroad.putExtra("file_web_url", apkURL);
						intentBroad.putExtra("is_success", false);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroad);
						
						break;
					case 1:
						// The finished notification opens the saved file as an Android package, so
						// tapping it starts installation.
						Uri uri = Uri.fromFile(file);
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
						updatePendingIntent = PendingIntent.getActivity(mContext, 0, installIntent, 0);

						updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒				
						updateNotification.setLatestEventInfo(mContext, apkName, "下载完成,点击安装", updatePendingIntent);
						
						updateNotificationManager.notify(threadId, updateNotification);
						
						intentBroad.putExtra("file_path_name", fileName);
						intentBroad.putExtra("file_web_url", apkURL);
						intentBroad.putExtra("is_success", true);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroad);
						break;
				}

			}
		};

		
		@Override
		public void run()
		{
			try
			{
				//检查内存卡状态
				boolean isSuccess = checkSoftStage();
				// Without mounted external storage the thread returns quietly, with no failure
				// notification or broadcast.
				if(!isSuccess)
					return;
			}
			catch(IOException e1)
			{
				e1.printStackTrace();
				// A failure while creating the folder or file is reported only when there is a
				// URL, since the notification exists only in that case.
				if (!StringUtil.isStringEmpty(apkURL))
					updateHandler.sendEmptyMessage(0);
				return;
			}

			//判断网络状态
			if (StringUtil.isStringEmpty(apkURL) || !CheckUpdateAsyncTask.isNetworkAvailable(mContext))
			{
				return;
			}
			

			if (StringUtil.isStringEmpty(apkURL))
			{
				return;
			}

			
			if(sdExists)
			{
				// 下载成功时返回下载的大小，失败时为0
				Message message = updateHandler.obtainMessage();
				message.what = 1;
				// Any byte count above zero counts as success; an exception inside the download
				// resets the count to 0 and so reports failure.
				if (downloadUpdateFile(apkURL, fileName) > 0)
				{
					updateHandler.sendMessage(message);
				}
				else
				{
					message.what = 0;
					updateHandler.sendMessage(message);
				}
			}
			
		}

		/**
		 * Creates the folder savePath + mFilePath if needed and an empty target file, recording
		 * its full path in fileName for the success broadcast; returns false when external storage
		 * is not mounted.
		 */
		private boolean checkSoftStage() throws IOException
		{
			boolean result = true;
			if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			{
				File filePath = new File(savePath + mFilePath);
				if (!filePath.exists())
				{
					filePath.mkdirs();
				}

				fileName = savePath + mFilePath + "/" + apkName;
				
				file = new File(fileName);
				if (!file.exists())
				{
					file.createNewFile();
				}
				sdExists = true;
			}
			else
			{
				result = false;
			}
			return result;
		}
		
		private long downloadUpdateFile(String downloadUrl, String targetFile)
		{
			int downloadCount = 0;
			int currentSize = 0;
			long totalSize = 0;
			int updateTotalSize = 0;

			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try
			{
				URL url = new URL(downloadUrl);

				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
				
				if (currentSize > 0)
				{
					httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
				}

				// 40-second connect and read timeouts; a timeout throws, and the catch turns it
				// into a 0 result.
				httpConnection.setConnectTimeout(40000);
				httpConnection.setReadTimeout(40000);
				
				// getContentLength gives -1 when the server sends no length; then the percent
				// stays 0 and only the first chunk triggers a progress update.
				updateTotalSize = httpConnection.getContentLength();
				// Only 404 is checked here; for other codes of 400 and above getInputStream
				// throws, which also ends in the catch.
				if (httpConnection.getResponseCode() == 404)
				{
					throw new Exception("fail!");
				}
				
				is = httpConnection.getInputStream();

				File file = new File(targetFile);
				// Opening the stream truncates the file made by checkSoftStage, so the download
				// starts from an empty file.
				fos = new FileOutputStream(file);
				
				byte[] buffer = new byte[4096];
				int readsize = 0;

				while ((readsize = is.read(buffer)) > 0)
				{
					fos.write(buffer, 0, readsize);
					totalSize += readsize;
					// 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次
					if (updateTotalSize > 0)
						mCurrentPercent = (int) (totalSize * 100/updateTotalSize);
					
					// Throttles updates: downloadCount rises by 5 per update, so after the first
					// chunk the percent must exceed downloadCount + 5. Example: after the update
					// at 0% (count 5), the next fires at 11% (count 10), then at 16%.
					if ((downloadCount == 0) || (mCurrentPercent - 5) > downloadCount)
					{
						downloadCount += 5;
						
						updateNotification.setLatestEventInfo(mContext, "正在下载:" + apkName, mCurrentPercent + "%",
								updatePendingIntent);
						updateNotificationManager.notify(threadId, updateNotification);

						/** 发送信息通知Activity 正在下载文件*/  
						Intent intentBroad = new Intent("intent_filter_string_downloading_package");
						intentBroad.putExtra("percent_download", mCurrentPercent);
						intentBroad.putExtra("file_web_url", apkURL);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroad);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Zero marks failure for run, even when some bytes were already written.
				totalSize = 0;
			}
			finally
			{
				try
				{
					// Close errors are swallowed so they cannot change the returned size.
					if (httpConnection != null)
					{
						httpConnection.disconnect();
					}
					if (is != null)
					{
						is.close();
					}
					if (fos != null)
					{
						fos.flush();
						fos.close();
					}
				}
				catch (Exception ex)
				{
				}
			}
			return 	totalSize;
		}

	}
	
	
}
