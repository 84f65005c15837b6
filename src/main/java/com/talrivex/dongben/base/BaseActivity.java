package com.talrivex.dongben.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonEventExecute;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.library.dialog.CustomProgressDialog;

/**
 * Base of the screens. onCreate calls initView() (sets the content view), initView(Bundle), then
 * initData(). runLoadThread runs loadData on a worker thread and hands its result to refresh on the
 * main thread, through mHandler, which passes every message to refresh(what, obj). The screen
 * finishes on the exit broadcast; the back key calls back().
 */
public class BaseActivity extends FragmentActivity implements CustomProgressDialog.ICustomProgressDialog {

	protected CustomProgressDialog mDialog = null;

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply saying the account logged in on another phone ends the session here.
			if (msg.obj instanceof Msg && Constants.MSG_STATUS_CODE_REMOTE_LOGIN.equals(((Msg) msg.obj).getStatusCode())) {
				CommonEventExecute.controlRemoteLogin(BaseActivity.this);
				return;
			}
			refresh(msg.what, msg.obj);
		}
	};

	private boolean mIsHasFragment = false;

	private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = new CustomProgressDialog(this, R.style.progress_dialog, this);
		IntentFilter filter = new IntentFilter(Constants.INTENT_FILTER_STRING_EXIT_ACTIVITY);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mExitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mExitReceiver, filter);
		}
		initView();
		initView(savedInstanceState);
		initData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mExitReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A screen that builds its fragments in initView must not get the saved ones back too.
		if (mIsHasFragment) {
			outState.remove("android:support:fragments");
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	protected void initView() {
	}

	protected void initView(Bundle savedInstanceState) {
	}

	protected void initData() {
	}

	/** Runs on a worker thread; its result reaches refresh(messageId, result). */
	protected Object loadData(int messageId, Object params) {
		return null;
	}

	/** Runs on the main thread. */
	protected void refresh(int messageId, Object params) {
	}

	/** Sends the request through xUtils; the callback runs on the main thread. */
	protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callback) {
		new HttpUtils().send(method, url, params, callback);
	}

	protected void runLoadThread(final int messageId, final Object params) {
		new Thread() {
			@Override
			public void run() {
				Object result = loadData(messageId, params);
				mHandler.sendMessage(mHandler.obtainMessage(messageId, result));
			}
		}.start();
	}

	public void back() {
		finish();
	}

	public void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	protected void setIsHasFragment(boolean isHasFragment) {
		mIsHasFragment = isHasFragment;
	}

	@Override
	public void onDialogFinish(Object data) {
	}
}
