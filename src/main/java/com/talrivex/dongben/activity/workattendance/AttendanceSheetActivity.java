/*
 * Shows an attendance report for one attendance group and date range in a WebView, and lets the
 * user share it. The group id and the start and end dates come from the Intent, and initView
 * builds the screen only when all three are non-empty. initData starts the loading dialog and runs
 * message 999: loadData asks WorkAttendManager for the report address, and refresh then loads it
 * or shows the no-data layout. The loading animation ends when the page finishes, when the page
 * fails, when the request fails, or when no data comes back.
 */
package com.talrivex.dongben.activity.workattendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

/**
 * 考勤报表
 * 
 *
 */
public class AttendanceSheetActivity extends BaseActivity implements
		View.OnClickListener {
	//参数
	private String bookId = "";//考勤组ID
	private String dateStart = "";//日期起始
	private String dateEnd = "";//日期结束
	private WebView wvBrowse;
	private Button btnSend;
	private LinearLayout layNoData;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		//获取参数
		Intent myData = getIntent();
		if(myData!=null){
			bookId = myData.getStringExtra("book_id");
			dateStart = myData.getStringExtra("start_date");
			dateEnd = myData.getStringExtra("end_date");
			// A missing or empty extra returns before setContentView, so none of the views or
			// listeners below are set up. A missing extra also leaves the field null instead of
			// "".
			if(TextUtils.isEmpty(bookId)||TextUtils.isEmpty(dateStart)||TextUtils.isEmpty(dateEnd)){
				return;
			}
		}else{
			return;
		}
		setContentView(R.layout.activity_attendance_sheet);
		TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
		imgLeft.setOnClickListener(this);
		TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);
		txt_title.setText("考勤报表");
		layNoData = (LinearLayout)findViewById(R.id.layNoData);
		wvBrowse = (WebView) findViewById(R.id.wbSheet);
		wvBrowse.setHorizontalScrollBarEnabled(false);
		wvBrowse.setHorizontalScrollbarOverlay(false);
		wvBrowse.setVerticalScrollBarEnabled(false);
		wvBrowse.setVerticalScrollbarOverlay(false);
		wvBrowse.setScrollbarFadingEnabled(false);
		// The value is a percentage, so the page starts at one and a half times its size.
		wvBrowse.setInitialScale(150);
		// Both callbacks end the loading animation that initData started, so it stops whether the
		// page loads or fails.
		wvBrowse.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mDialog.onlyEndLoadAnimation();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mDialog.onlyEndLoadAnimation();
			}
			
		});
		WebSettings setting = wvBrowse.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);// 设置使用内置的缩放控件
		setting.setDisplayZoomControls(false);// 隐藏原生的缩放控件
		// A wide viewport together with overview mode fits the page width to the screen. Pinch
		// zoom still works, because the on-screen zoom buttons are only hidden.
		setting.setUseWideViewPort(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setLoadWithOverviewMode(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 发送
		btnSend = (Button)findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mDialog.startLoad();
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
			case 999:
				// The token stored in Preferences, together with the three Intent values,
				// identifies the report. refresh casts whatever comes back to Msg.
				msg = WorkAttendManager.check_get_report_url(new Preferences(this).getToken(), bookId, dateStart, dateEnd);
				break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
			case 999:
				if(msg!=null&&msg.isSuccess()){
					if(msg.getData()!=null){
						String[] htmlUrl = (String[])msg.getData();
						wvBrowse.loadUrl("http://" + htmlUrl[0]);
					}else{
						// A successful reply with no data means there is no report, so the no-data
						// layout is shown and no page is loaded.
						mDialog.onlyEndLoadAnimation();
						layNoData.setVisibility(View.VISIBLE);
					}
				}else{
					// On failure only the animation ends. The no-data layout keeps the visibility
					// the layout gives it.
					mDialog.onlyEndLoadAnimation();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSend:
			{
				Intent intent = new Intent(this, ShareToFriendActivity.class);
				intent.putExtra("share_url", "");
				// Slashes in both dates become dashes in the share title. The URL, content and
				// image are left empty, while the work-attendance flag, the group id and the
				// unchanged dates are passed on for the share screen.
				intent.putExtra("share_title", "考勤结果(" + dateStart.replace("/", "-") + " 至 " + dateEnd.replace("/", "-") + ")");
				intent.putExtra("share_content", "");
				intent.putExtra("share_img_url", "");
				intent.putExtra("share_is_work_attend", true);//是否分享考勤打卡
				intent.putExtra("share_work_attend_book_id", bookId);//考勤账户
				intent.putExtra("share_work_attend_start_date", dateStart);
				intent.putExtra("share_work_attend_end_date", dateEnd);
				startActivity(intent);
				break;
			}
			case R.id.nav_img_back:
				back();
				break;
		}
	}
}
