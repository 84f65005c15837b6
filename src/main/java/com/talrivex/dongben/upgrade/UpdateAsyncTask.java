/*
 * Downloads the update archive and turns the outcome into notification and broadcast updates. The
 * constructor fixes the target path and posts a 0% notification, but only when info is non-null.
 * doInBackground checks storage, then streams the file and reports progress about every ten
 * percent. It then checks the package and signature, and sends message 1 on success or message 0
 * on failure to updateHandler. The handler builds the install intent, or the failure notice, and
 * broadcasts a progress of "100" or "-1". The task's own return value is always null.
 */
package com.talrivex.dongben.upgrade;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Downloads the APK into this app's private files folder as dongben.apk, which the installer may
 * read but only this app can write. Progress is reported through
 * notification 0 and an in-app "intent_filter_string_update_apk_progress" broadcast. Installing is
 * offered only if the archive matches this app's package name and signatures.
 */
public class UpdateAsyncTask extends AsyncTask<Integer, Integer, String> {
	private Context mContext;
	private TextView textView;
	private ProgressBar progressView;
	private AlertDialog downloadDialog;
	private boolean interceptFlag = false;

	private boolean sdExists = false;
	// 通知单
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private int titleId = 0;

	private Intent updateIntent = null;
	/**
	 * Stays null until the handler's success case builds the install intent, so earlier
	 * notifications do nothing when tapped.
	 */
	private PendingIntent updatePendingIntent = null;

	File file;
	String apkFileName = "dongben.apk";
	private UpdateApkInfo apkInfo;
	private String fileName;

	public UpdateAsyncTask(Context context, UpdateApkInfo info) {
		mContext = context;
		apkInfo = info;

		if (apkInfo != null) {
			fileName = mContext.getFilesDir().getAbsolutePath() + "/" + apkFileName;
			file = new File(fileName);

			String serviceName = Context.NOTIFICATION_SERVICE;
			// downLoadNotification
			updateNotificationManager = (NotificationManager) mContext
					.getSystemService(serviceName);
			updateNotification = new Notification();

			// 设置图标
			updateNotification.icon = R.drawable.img_login_logo;
			// 设置tickerText
			updateNotification.tickerText = "开始下载";
			// 显示/重置更新通知
			updateNotification.setLatestEventInfo(mContext, "System", "0%",
					updatePendingIntent);
			// Every notify in this class uses id 0, so each update replaces the previous
			// notification.
			updateNotificationManager.notify(0, updateNotification);
		}
	}

	private boolean checkSoftStage() throws IOException {
		// The download goes ahead only when external storage reports mounted, even though the file
		// lives in the private files folder.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (!file.exists()) {
				file.createNewFile();
				file.setReadable(true, false);
			}
			sdExists = true;
		} else {
			// This runs in doInBackground, so the toast is shown on the handler's (main) thread.
			updateHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "检测到手机没有存储卡,请安装内存卡后再升级。",
							Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}
		return true;
	}

	@Override
	protected String doInBackground(Integer... params) {
		try {
			// The return value is ignored; sdExists carries the result. An IOException from
			// creating the file sends the failure message and leaves sdExists false, so no
			// download starts.
			checkSoftStage();
		} catch (IOException e1) {
			e1.printStackTrace();
			updateHandler.sendEmptyMessage(0);
		}
		// When offline, no message is sent and the notification stays at its last state.
		if ((apkInfo != null)
				&& CheckUpdateAsyncTask.isNetworkAvailable(mContext)) {
			if (apkInfo != null) {
				if (sdExists) {
					Message message = updateHandler.obtainMessage();
					message.what = 1;
					long fileSize = downloadUpdateFile(apkInfo.getApkurl(),
							fileName);

					// Zero bytes, for example after a connection error or a 404, or a failed
					// package check, leads to the failure message.
					if (fileSize > 0 && hasSameSignature(fileName)) {
						updateHandler.sendMessage(message);
					} else {
						message.what = 0;
						updateHandler.sendMessage(message);
					}
				}
			}
		}

		return null;
	}

	/**
	 * 校验下载的APK与当前应用包名及签名一致
	 */
	private boolean hasSameSignature(String path) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element, in order, so the
			// archive needs the same signer set as the installed app.
			return archive != null && archive.signatures != null
					&& archive.signatures.length > 0
					&& mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 从服务器中拉取对应的APK
	 */
	private long downloadUpdateFile(String dowload_url, String string) {

		// Minimum rise in percent between two progress reports.
		int down_step = 10;// 提示step
		long totalsize = 0;// 已经下载的字节数
		int downloadCount = 0;// 已通知的进度百分比
		int updateCount = 0;// 断点续传的起始位置
		int updateTotalSize;// 文件总大小

		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection httpConnection = null;
		try {

			URL url = new URL(dowload_url);

			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (updateCount > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ updateCount + "-");
			}

			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(10000);
			updateTotalSize = httpConnection.getContentLength();

			// Other error codes make getInputStream throw, which the catch turns into a return of
			// 0 bytes.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}

			inputStream = httpConnection.getInputStream();
			File file = new File(string);
			// FileOutputStream truncates the file, so every download rewrites it from byte 0.
			fileOutputStream = new FileOutputStream(file);

			byte[] buffer = new byte[4096];
			int readsize = 0;

			while ((readsize = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, readsize);
				totalsize += readsize;

				// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次

				if (downloadCount == 0
						|| (int) (totalsize * 100 / updateTotalSize)
								- down_step > downloadCount) {
					downloadCount += 10;
					// The multiplication is done in long before the cast, so large files do not
					// overflow the percent.
					int curProgress = (int) (((totalsize * 100) / updateTotalSize));
					// 更新进度
					Intent intent0 = new Intent(
							"intent_filter_string_update_apk_progress");
					intent0.putExtra("progress",
							String.valueOf(curProgress));
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent0);
					// 改变通知栏
					updateNotification.setLatestEventInfo(mContext, "正在下载",
							curProgress + "%", updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);

					Log.i("totalsize=", downloadCount + "");
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			try {
				if (httpConnection != null) {
					httpConnection.disconnect();
				}

				if (inputStream != null) {
					inputStream.close();
				}

				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}

			} catch (Exception es) {
			}

		}

		// A stream that breaks midway still returns its partial byte count; such a file then
		// depends on the package check, where an archive that cannot be parsed yields null info
		// and fails.
		return totalsize;
	}

	/**
	 * 文件更新Handler,动态的展示加载进度
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 下载失败
				updateNotification.setLatestEventInfo(mContext, "System",
						"下载失败", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				// 更新进度
				Intent intent0 = new Intent(
						"intent_filter_string_update_apk_progress");
				// "-1" tells progress receivers that the download failed.
				intent0.putExtra("progress", "-1");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent0);

				break;
			case 1:// 下载成功
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// The install intent is created only here, after the package and signature check
				// has passed.
				updatePendingIntent = PendingIntent.getActivity(mContext, 0,
						intent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒

				updateNotification.setLatestEventInfo(mContext, apkFileName,
						"下载完成,点击安装", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);

				// 更新进度
				Intent intent1 = new Intent(
						"intent_filter_string_update_apk_progress");
				intent1.putExtra("progress", "100");
				if (file != null) {
					// File is Serializable, so receivers can read the downloaded archive from the
					// "apk_file" extra.
					intent1.putExtra("apk_file", file);
				}
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
				break;
			default:
				break;
			}

		}
	};

}
