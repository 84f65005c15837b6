package com.talrivex.dongben.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonEventExecute;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.library.dialog.CustomProgressDialog;

/**
 * Base of the fragments, with the load pattern of BaseActivity: the first onCreateView returns
 * initView(inflater, container, savedInstanceState) after which initData() runs; a page that its pager
 * builds again gets that view back, with what it holds. runLoadThread runs loadData on a worker thread
 * and mHandler hands its result to refresh on the main thread, or ends the session as BaseActivity's does.
 */
public class BaseFram extends Fragment {

	public static ImageView mRemaindImg = null;

	protected CustomProgressDialog mDialog = null;

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Msg && Constants.MSG_STATUS_CODE_REMOTE_LOGIN.equals(((Msg) msg.obj).getStatusCode())) {
				CommonEventExecute.controlRemoteLogin(getMyContext());
				return;
			}
			refresh(msg.what, msg.obj);
		}
	};

	private View mView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mDialog = new CustomProgressDialog(getActivity(), R.style.progress_dialog, null);
			mView = initView(inflater, container, savedInstanceState);
			initData();
		} else if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		return mView;
	}

	/** The page keeps its own view; a pager's saved state is kept by position and may be another page's. */
	@Override
	public void setInitialSavedState(SavedState state) {
	}

	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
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

	protected void runLoadThread(final int messageId, final Object params) {
		new Thread() {
			@Override
			public void run() {
				Object result = loadData(messageId, params);
				mHandler.sendMessage(mHandler.obtainMessage(messageId, result));
			}
		}.start();
	}

	/** The activity, or the application once the fragment is detached. */
	protected Context getMyContext() {
		return getActivity() != null ? getActivity() : MainApplication.instance;
	}
}
