/*
 * Displays one game passed in the starting intent and drives its download, install and launch
 * button from a string status code. initData fills the text and button state, registers a local
 * broadcast receiver and starts loading the screenshot list under message id 1035. The receiver
 * listens for install, download-finished and download-progress broadcasts, checks each against
 * this game's URL, updates the game's status and percent, and redraws the controls. A finished
 * download counts only if its file resolves inside the app's download folder. The receiver is
 * unregistered in onDestroy.
 */
package com.talrivex.dongben.activity.touzhele;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.GameManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Game;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DownloadUtil;
import com.talrivex.dongben.util.GetAppsUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GameDetail extends BaseActivity implements View.OnClickListener {

	
	
	/**
	 * Null when the intent lacks the extra; initData then skips all setup, including the receiver
	 * and the image load.
	 */
	private Game currentGameItem = null;
	private ImageView ivGameLogo = null;
	private TextView tvGameName = null;
	private ProgressBar pbGameSt = null;
	private Button btnGameSt = null;
	private LinearLayout layGameImages = null;
	private TextView tvGameDesc = null;
	private TextView tvGameDeveloper = null;
	private ImageLoader imageLoader = null;
	/**
	 * A second loader is kept because the screenshot one is switched to unrounded, original-size
	 * images, while the logo loader keeps its defaults.
	 */
	private ImageLoader gameImagesLoader = null;
	private TextView mTvPercent = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_touzhele_detail);

		/** 初始化状态栏部分 */
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		TextView navFinish = (TextView) findViewById(R.id.nav_img_finish);
		navTitle.setText("游戏详情");
		navLeft.setOnClickListener(this);
		navFinish.setOnClickListener(this);

		/** 初始化详情部分 */
		ivGameLogo = (ImageView) findViewById(R.id.touzhele_iv_game_logo);
		tvGameName = (TextView) findViewById(R.id.touzhele_tv_game_name);
		pbGameSt = (ProgressBar) findViewById(R.id.touzhele_pb_game_control);
		btnGameSt = (Button) findViewById(R.id.touzhele_btn_game_control);
		layGameImages = (LinearLayout) findViewById(R.id.touzhele_lay_game_images);
		tvGameDesc = (TextView) findViewById(R.id.touzhele_tv_game_desc);
		tvGameDeveloper = (TextView) findViewById(R.id.touzhele_tv_game_developer);
		mTvPercent = (TextView) findViewById(R.id.touzhele_tv_progress_percent);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			currentGameItem = (Game) intent.getExtras().getSerializable(
					"intent_bundle_key_touzhele_game_item");
		}
		imageLoader = new ImageLoader(this);
		gameImagesLoader = new ImageLoader(this);
		gameImagesLoader.setRoundImgUseful(false);
		gameImagesLoader.setIsUseOriginalImg(true);
	}

	@Override
	protected void initData() {
		if (currentGameItem != null) {
			imageLoader.DisplayImage(currentGameItem.getGameLogo(),
					ivGameLogo, R.drawable.img_phonebook_pic);
			tvGameName.setText(currentGameItem.getGameName());
			tvGameDesc.setText(Html.fromHtml(currentGameItem.getDescription()));
			tvGameDeveloper.setText("信息\n" + "开发商："
					+ currentGameItem.getGameDeveloper() + "\n" + "版本："
					+ currentGameItem.getVersionName() + "\n" + "大小："
					+ currentGameItem.getGameSize());
			// 状态 "3"：下载中
			if (currentGameItem.getGameStatus().equals("3")) {
				// While downloading, the progress bar and percent replace the button, resuming
				// from the stored percent.
				pbGameSt.setVisibility(View.VISIBLE);
				mTvPercent.setVisibility(View.VISIBLE);
				btnGameSt.setVisibility(View.GONE);
				pbGameSt.setProgress(currentGameItem.getCurrentPercent());
				mTvPercent.setText(currentGameItem.getCurrentPercent() + "%");
			} else
				initButtonStatus(currentGameItem.getGameStatus());
			btnGameSt.setOnClickListener(this);

			// 注册广播，监听安装及下载状态
			IntentFilter filter = new IntentFilter();
			filter.addAction("intent_filter_string_add_package");
			filter.addAction("intent_filter_string_download_package");
			filter.addAction("intent_filter_string_downloading_package");
			LocalBroadcastManager.getInstance(this).registerReceiver(installedReceiver, filter);

			// 获取游戏详情
			mDialog.startLoad();
			// Message id 1035 ties this request to the matching cases in loadData and refresh.
			runLoadThread(1035,
					null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.touzhele_btn_game_control:
			// 状态 "0"：未下载，"1"：待安装，"2"：已安装
			if (currentGameItem.getGameStatus().equals(
					"0")) {
				// The progress views appear before any broadcast arrives, so the screen shows 0%
				// until the first downloading update.
				pbGameSt.setVisibility(View.VISIBLE);
				mTvPercent.setVisibility(View.VISIBLE);
				btnGameSt.setVisibility(View.GONE);
				pbGameSt.setProgress(0);
				mTvPercent.setText("0" + "%");
				// Completion and progress come back through the broadcasts handled by
				// installedReceiver.
				DownloadUtil
						.execute(this, currentGameItem.getGameDownloadURL(),
								Constants.TOUZHELE_APK_FILE_PATH);
			} else if (currentGameItem.getGameStatus().equals(
					"1")) {
				GetAppsUtil.anzhuangApplication(this,
						currentGameItem.getGameInstallPackagePath());
			} else if (currentGameItem.getGameStatus().equals(
					"2")) {
				GetAppsUtil.startAppByPackageName(
						currentGameItem.getPackageName(), this);
			}
			break;
		default:
			break;

		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// Any id other than 1035 returns an empty Msg.
		Msg msg = new Msg();
		switch (messageId) {
		case 1035:// 获取游戏详情图标
			Preferences pre = new Preferences(this);
			msg = GameManager.getGameDetailImages(pre.getToken(),
					currentGameItem.getId());
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		// params is cast to Msg, matching the object loadData returns for 1035.
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1035:// 获取游戏详情图标
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.onlyEndLoadAnimation();
				}
			}
			// A failed or null response leaves the screenshot strip empty with no message.
			if (msg != null && msg.isSuccess()) {
				List<String> gameImages = (List<String>) msg.getData();
				initImages(gameImages);
			}
			break;
		}
	}

	/**
	 * Codes other than 0, 1 and 2, such as 3, leave the controls as they are.
	 */
	private void initButtonStatus(String btnStatus) {
		if (btnStatus.equals("0")) {
			pbGameSt.setVisibility(View.GONE);
			mTvPercent.setVisibility(View.GONE);
			btnGameSt.setVisibility(View.VISIBLE);
			btnGameSt.setText("下载游戏");
		} else if (btnStatus.equals("1")) {
			pbGameSt.setVisibility(View.GONE);
			mTvPercent.setVisibility(View.GONE);
			btnGameSt.setVisibility(View.VISIBLE);
			btnGameSt.setText("安装");
		} else if (btnStatus.equals("2")) {
			pbGameSt.setVisibility(View.GONE);
			mTvPercent.setVisibility(View.GONE);
			btnGameSt.setVisibility(View.VISIBLE);
			btnGameSt.setText("打开");
		}
	}

	private void initImages(final List<String> gameImages) {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Sizes are given in dp and converted to pixels, so at density 2.0 each image is 320 by
		// 568 pixels.
		int imgWidth = (int) (160 * dm.density);
		int imgHeight = (int) (284 * dm.density);

		// Views are appended without clearing, so each successful load adds to the strip.
		if (gameImages != null && gameImages.size() > 0) {
			for (final String imageTemp : gameImages) {
				ImageView img = new ImageView(this);
				img.setLayoutParams(new ViewGroup.LayoutParams(imgWidth, imgHeight));
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// A 10 pixel right padding spaces the screenshots apart in the horizontal layout.
				img.setPadding(0, 0, 10, 0);
				gameImagesLoader.DisplayImage(imageTemp,
						img, R.drawable.img_phonebook_pic);
				layGameImages.addView(img);
			}
		}
	}

	private BroadcastReceiver installedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// An install broadcast sets status 2 without checking which package was added.
			if (intent
					.getAction()
					.equals("intent_filter_string_add_package")) {
				currentGameItem
						.setGameStatus("2");
				initButtonStatus(currentGameItem.getGameStatus());
			} else if (intent
					.getAction()
					.equals("intent_filter_string_download_package")) {
				// A missing is_success extra counts as a failed download.
				boolean isSuccess = intent
						.getBooleanExtra("is_success", false);
				String fileName = intent.getStringExtra("file_path_name");
				String fileWebUrl = intent.getStringExtra("file_web_url");
				// The comparison ignores case, so broadcasts for other games' downloads fall
				// through untouched.
				if (fileWebUrl.equalsIgnoreCase(currentGameItem
						.getGameDownloadURL())) {
					// Both a reported success and a file inside the download folder are needed;
					// otherwise the game goes back to status 0 and 0% so the user can download
					// again.
					if (isSuccess && isInDownloadFolder(fileName)) {
						currentGameItem
								.setGameStatus("1");
						currentGameItem.setCurrentPercent(100);
						currentGameItem.setGameInstallPackagePath(fileName);
						initButtonStatus(currentGameItem.getGameStatus());
					} else {
						currentGameItem
								.setGameStatus("0");
						currentGameItem.setCurrentPercent(0);
						initButtonStatus(currentGameItem.getGameStatus());
					}

				}

			} else if (intent
					.getAction()
					.equals("intent_filter_string_downloading_package")) {
				// Progress values go straight to the bar and label, and the percent is kept on the
				// game so the state survives a redraw.
				int percent = intent.getIntExtra("percent_download", 0);
				String fileWebUrl = intent.getStringExtra("file_web_url");
				if (fileWebUrl.equalsIgnoreCase(currentGameItem
						.getGameDownloadURL())) {
					currentGameItem.setCurrentPercent(percent);
					pbGameSt.setVisibility(View.VISIBLE);
					mTvPercent.setVisibility(View.VISIBLE);
					btnGameSt.setVisibility(View.GONE);
					pbGameSt.setProgress(percent);
					mTvPercent.setText(percent + "%");
				}
			}
		}
	};

	/**
	 * Returns true only when the path resolves inside the download folder; a null path or an
	 * IOException during resolution gives false.
	 */
	private boolean isInDownloadFolder(String path) {
		if (path == null) {
			return false;
		}
		try {
			// Canonical paths resolve dot segments and symbolic links before the comparison.
			String base = new File(Environment.getExternalStorageDirectory(), Constants.TOUZHELE_APK_FILE_PATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps a sibling such as apk_old from passing as inside a base
			// of apk.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The receiver is unregistered here so broadcasts stop reaching the controls after the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (installedReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(installedReceiver);
		}
	}

}
