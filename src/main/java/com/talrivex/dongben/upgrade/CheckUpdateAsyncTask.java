/*
 * Checks on a background thread whether a newer build exists and reports the result to a listener.
 * doInBackground returns "fail" at once when there is no connection. Otherwise it asks
 * UpdataInfoUtil for update info, sending the stored token, version name and version code.
 * onPostExecute runs on the main thread: it compares the server's version code with the installed
 * one, sets the upgrade flag and passes the info, which may be null, to the listener.
 */
package com.talrivex.dongben.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.talrivex.dongben.preferences.Preferences;

public class CheckUpdateAsyncTask extends AsyncTask<Integer, Integer, String> {
	private Context context;
	private UpdataInfoUtil infoUtil;
	private UpdateApkInfo apkInfo;
	private String bendiVersion;
	private AlertDialog noticeDialog;

	Preferences ps;

	private ICheckUpdateAsyncTask mListener = null;

	public interface ICheckUpdateAsyncTask {
		public void doOperationAfterCheck(UpdateApkInfo info);
	};

	public CheckUpdateAsyncTask(Context context, ICheckUpdateAsyncTask listener) {
		this.context = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Integer... params) {
		if (isNetworkAvailable(context)) {
			try {
				// Any exception here, including one from the log line when no info came back, is
				// swallowed, so "success" is returned whenever the network was up.
				apkInfo = getUpateApkInfo();
				Log.i("apkInfo", apkInfo.getVersion().toString());
			} catch (Exception e) {
			}
			return "success";
		} else {
			return "fail";
		}
	}

	/**
	 * 请求服务端数据
	 */
	private UpdateApkInfo getUpateApkInfo() throws Exception {
		infoUtil = new UpdataInfoUtil(context);
		return infoUtil.getUpdataInfo(new Preferences(context).getToken(),
				getVersion(), getVersionCode());
	}

	/**
	 * 获取当前程序的版本号
	 */
	private String getVersion() {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			bendiVersion = info.versionName;
			return bendiVersion;
		} catch (Exception e) {
			e.printStackTrace();
			// An empty name is sent to the server when the package lookup fails.
			return "";
		}
	}

	/**
	 * 获取当前程序的versionCode
	 */
	private int getVersionCode() {
		// Stays 0 when the lookup fails, so any positive server code counts as newer.
		int versionCode = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Static so that UpdateAsyncTask can run the same connectivity check before downloading.
	 */
	public static boolean isNetworkAvailable(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean available = false;
		if (cm != null) {
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			if (netinfo != null && netinfo.isConnected()) {
				available = true;
			}
		}
		return available;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if ("success".equals(result)) {
			if (apkInfo != null) {
				// Example: server "12" against an installed 11 sets upgrade true; "11" against 11
				// sets it false.
				int versionCode = Integer.parseInt(apkInfo.getVersionCOde());
				if (versionCode <= getVersionCode()) {
					apkInfo.setUpgrade(false);
				} else {
					apkInfo.setUpgrade(true);
				}
			}
		}
		// The listener is called in every case and receives null when offline or when the fetch
		// produced nothing.
		if (mListener != null) {
			mListener.doOperationAfterCheck(apkInfo);
		}
	}
}
