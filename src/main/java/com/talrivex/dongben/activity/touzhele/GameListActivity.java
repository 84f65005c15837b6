/*
 * Shows a screen with a rolling ad banner above two game lists, one of games already downloaded to
 * the device and one of games not yet downloaded. initData starts both loads through
 * runLoadThread; loadData does the blocking work for each task code and returns a Msg, and refresh
 * reads that Msg back under the same code to fill the views. When offline, the banner is rebuilt
 * from ad JSON that an earlier online load cached in Preferences. A local broadcast receiver keeps
 * both lists in step with install, uninstall, download-progress and download-complete events by
 * changing the shared list fields and notifying the adapters. Finished downloads are parsed on a
 * single-thread executor, then moved between the lists on the UI thread.
 */
package com.talrivex.dongben.activity.touzhele;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.TouzheleListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.AutoNewsViewPagerNoClick;
import com.talrivex.dongben.component.manager.GameManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Game;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.GetAppsUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 偷着乐游戏列表界面
 */
public class GameListActivity extends BaseActivity {

	private TextView mTvDownLoad = null;
	private TextView mTvNoDownLoad = null;
	private ListView mListViewDownLoad = null;
	private ListView mListViewNoDownLoad = null;
	private AutoNewsViewPagerNoClick mNewsViewPager = null;
	private TouzheleListAdapter mDownLoadAdapter = null;
	private TouzheleListAdapter mNoDownLoadAdapter = null;
	/**
	 * Stays null until the game-list result reaches refresh, which is why the receiver checks for
	 * null before looping.
	 */
	private List<Game> mNoDownLoadList = null;
	private List<Game> mDownLoadList = null;

	private MyBroadCastReceiver receiver = null;
	private ScrollView mSvList = null;
	/**
	 * A single worker, so finished downloads are parsed one at a time in the order their
	 * broadcasts arrive.
	 */
	private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_game_list);

		// Registered with LocalBroadcastManager here and unregistered in onDestroy, so only
		// broadcasts sent through LocalBroadcastManager in this process reach it: install,
		// uninstall, download finished and download progress.
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter(
				"intent_filter_string_add_package");
		filter.addAction("intent_filter_string_removed_package");
		filter.addAction("intent_filter_string_download_package");
		filter.addAction("intent_filter_string_downloading_package");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

		mTvDownLoad = (TextView) findViewById(R.id.game_list_tv_already_download);
		mTvNoDownLoad = (TextView) findViewById(R.id.game_list_tv_no_download);
		mSvList = (ScrollView) findViewById(R.id.sv_list_game);

		mListViewDownLoad = (ListView) findViewById(R.id.game_list_already_downLoad);
		mListViewNoDownLoad = (ListView) findViewById(R.id.game_list_no_downLoad);

		// 初始化导航
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		TextView title = (TextView) findViewById(R.id.nav_txt_title);
		title.setText("偷着乐");
		navLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});

		mNewsViewPager = (AutoNewsViewPagerNoClick) findViewById(R.id.game_list_auto_news);

		// A tapped game that is not yet downloaded opens GameDetail, with the Game passed as a
		// Serializable extra under the key below.
		mListViewNoDownLoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Game game = null;
				game = mNoDownLoadAdapter.getItem(position);
				if (game != null) {
					Intent intent = new Intent(GameListActivity.this,
							GameDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(
							"intent_bundle_key_touzhele_game_item",
							game);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		mListViewDownLoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Status "1" means the package file is on disk, so the tap installs it from the
				// saved path; "2" means it is installed, so the tap launches it by package name;
				// any other status does nothing.
				Game game = null;
				game = mDownLoadAdapter.getItem(position);
				if (game != null) {
					if (game.getGameStatus().equals("1")) {
						// 下载过
						GetAppsUtil.anzhuangApplication(GameListActivity.this,
								game.getGameInstallPackagePath());
					} else if (game
							.getGameStatus()
							.equals("2")) {
						// 已安装
						GetAppsUtil.startAppByPackageName(
								game.getPackageName(), GameListActivity.this);
					}
				} else {
					Toast.makeText(GameListActivity.this, "未找到该应用，请先下载",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	@Override
	protected void initData() {
		// Ended by onlyEndLoadAnimation once the game-list result reaches refresh.
		mDialog.startLoad();

		// Online, fresh ads are fetched and cached by loadData; offline, the last cached JSON
		// array of img_url and target_url objects is rebuilt into News items, e.g. one object
		// gives a one-page banner.
		if (ConnectionUtil.isConnection(this)) {
			runLoadThread(Constants.MESSAGE_ID_GET_ROLLING_IMG, null);
		} else {
			// 没有网络缓存广告位
			String touzheleJson = new Preferences(this).getTouzheleAdInfo();
			// loadData caches an empty string when the server returned no ads, so in that case the
			// banner is left unset.
			if (!StringUtil.isStringEmpty(touzheleJson)) {
				try {
					JSONArray jsonArray = new JSONArray(touzheleJson);
					List<News> list = new ArrayList<News>();
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							News news = new News();
							news.setBigPictureUrl(json.getString("img_url"));
							news.setTargetURL(json.getString("target_url"));

							list.add(news);
						}

					}

					if (list != null && list.size() > 0) {
						mNewsViewPager.initPagerAdapter(list);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// The game list is requested whether or not there is a connection.
		runLoadThread(Constants.MESSAGE_ID_GET_GAME_LIST_INFO, null);

	}

	/*
	 * 生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Rolling runs only between onResume and onPause, so the banner animates only while the
		// screen is visible.
		mNewsViewPager.startAutoRolling();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mNewsViewPager.endAutoRolling();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	/**
	 * Runs the blocking request for a task code and returns its Msg. Ad results are also cached as
	 * JSON, which initData reads when offline.
	 */
	@Override
	protected Object loadData(int taskCode, Object object) {
		Msg msg = new Msg();
		switch (taskCode) {
		case Constants.MESSAGE_ID_GET_ROLLING_IMG:
			msg = GameManager.getNewsList();
			List<News> listAd = (List<News>) msg.getData();
			if (listAd != null && listAd.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (News news : listAd) {
					JSONObject json = null;
					try {
						json = new JSONObject();
						json.put("img_url", news.getBigPictureUrl());
						json.put("target_url", news.getTargetURL());
						jsonArray.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				new Preferences(this).setTouzheleAdInfo(jsonArray.toString());
			} else {
				// Clears the cache so an offline start shows no stale ads.
				new Preferences(this).setTouzheleAdInfo("");
			}
			break;
		case Constants.MESSAGE_ID_GET_GAME_LIST_INFO:
			msg = GameManager.getGameList(new Preferences(this).getToken());
			List<Game> list = (List<Game>) msg.getData();
			// The downloaded games are worked out from the same server list, so both lists come
			// from one request.
			List<Game> downloadList = GetAppsUtil.getDownloadedGameInfos(this,
					list);

			// The Msg data is replaced by this two-slot array even when the request failed;
			// refresh casts it to Object[] for this task code.
			Object[] objects = new Object[2];
			// objects[0]是游戏列表，objects[1]是已下载的游戏列表
			objects[0] = list;
			objects[1] = downloadList;

			msg.setData(objects);
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int taskCode, Object object) {
		super.refresh(taskCode, object);
		Msg msg = (Msg) object;
		switch (taskCode) {
		case Constants.MESSAGE_ID_GET_ROLLING_IMG:
			if (msg.isSuccess()) {
				List<News> listAd = (List<News>) msg.getData();
				if (listAd != null && listAd.size() > 0) {
					mNewsViewPager.initPagerAdapter(listAd);
				}
			}
			break;
		case Constants.MESSAGE_ID_GET_GAME_LIST_INFO:
			// The downloaded list is shown even when the request failed. The not-downloaded list
			// is shown only on success.
			mDialog.onlyEndLoadAnimation();

			Object[] obj = (Object[]) msg.getData();
			mDownLoadList = (List<Game>) obj[1];
			mDownLoadAdapter = new TouzheleListAdapter(this, mDownLoadList);
			mListViewDownLoad.setAdapter(mDownLoadAdapter);
			// E.g. three local games give the header "已下载游戏（3）".
			mTvDownLoad.setText("已下载游戏（" + mDownLoadList.size() + "）");

			if (msg.isSuccess()) {
				// 列表
				mNoDownLoadList = (List<Game>) obj[0];
				mNoDownLoadAdapter = new TouzheleListAdapter(this,
						mNoDownLoadList);
				mListViewNoDownLoad.setAdapter(mNoDownLoadAdapter);
				mTvNoDownLoad.setText("未下载游戏（" + mNoDownLoadList.size() + "）");
			}
			// Returns the outer ScrollView to the top once the lists have been rebuilt.
			mSvList.smoothScrollTo(0, 0);
			break;
		default:
			break;
		}
	}

	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {

				if (intent.getAction().equals(
						"intent_filter_string_add_package")) {

					// 安装
					String packageNameString = intent.getExtras().getString(
							"add_package");
					// Marks the first downloaded game with the installed package name as "2", so
					// its next tap launches it instead of installing it.
					for (int i = 0; mDownLoadList != null && i < mDownLoadList.size(); i++) {
						Game game = mDownLoadList.get(i);
						String name = game.getPackageName();
						if (packageNameString.equals(name)) {
							game.setGameStatus("2");
							mDownLoadAdapter.notifyDataSetChanged();
							break;
						}
					}

				} else if (intent.getAction().equals(
						"intent_filter_string_removed_package")) {

					// 卸载
					String packageNameString = intent.getExtras().getString(
							"removed_package");
					// Sets the matching game back to "1", so a tap reinstalls it from its saved
					// package path.
					for (int i = 0; mDownLoadList != null && i < mDownLoadList.size(); i++) {
						Game game = mDownLoadList.get(i);
						String name = game.getPackageName();
						if (packageNameString.equals(name)) {
							game.setGameStatus("1");
							mDownLoadAdapter.notifyDataSetChanged();
							break;
						}
					}

				} else if (intent.getAction().equals(
						"intent_filter_string_downloading_package")) {

					// 正在下载
					String fileWebUrl = intent.getStringExtra("file_web_url");
					// Defaults to 0 when the broadcast carries no percent. Only the first
					// not-downloaded game whose download URL matches, ignoring case, is set to
					// status "3" with this percent.
					int percent = intent.getIntExtra("percent_download", 0);
					// 更新下载地址相同的第一项的进度
					if (mNoDownLoadList != null && mNoDownLoadList.size() > 0) {
						for (Game item : mNoDownLoadList) {
							if (item.getGameDownloadURL().equalsIgnoreCase(
									fileWebUrl)) {
								item.setGameStatus("3");
								item.setCurrentPercent(percent);
								mNoDownLoadAdapter.notifyDataSetChanged();
								break;
							}
						}
					}

				} else if (intent.getAction().equals(
						"intent_filter_string_download_package")) {
					// 下载完成
					final boolean isSuccess = intent.getBooleanExtra(
							"is_success", false);
					// Copied into final locals so the worker and UI runnables can read them.
					final String fileName = intent.getStringExtra("file_path_name");
					final String fileWebUrl = intent.getStringExtra("file_web_url");
					mThreadPool.execute(new Runnable() {
						
						@Override
						public void run() {
							
							// 增加已下载列表，删除未下载列表
							if (isSuccess && mNoDownLoadAdapter != null
									&& mDownLoadAdapter != null) {

								Game parsedInfo = null;
								{

									// The downloaded file is read as a package archive. Pointing
									// sourceDir and publicSourceDir at the file lets the label and
									// icon load from the archive itself.
									PackageManager pm = getPackageManager();
									PackageInfo info = pm.getPackageArchiveInfo(
											fileName, PackageManager.GET_ACTIVITIES);
									if (info != null) {
										Game gameInfo = new Game();
										ApplicationInfo appInfo = info.applicationInfo;
										appInfo.sourceDir = fileName;
										appInfo.publicSourceDir = fileName;
										String appName = pm.getApplicationLabel(
												appInfo).toString();
										String packageName = appInfo.packageName;
										String versionName = info.versionName;
										int versionCode = info.versionCode;
										android.graphics.drawable.Drawable icon = pm
												.getApplicationIcon(appInfo);
										gameInfo.setPackageName(packageName);
										gameInfo.setVersionCode(versionCode);
										gameInfo.setVersionName(versionName);
										gameInfo.setLogoIcon(icon);
										gameInfo.setGameName(appName);
										// Status "1", so tapping the new entry installs from
										// fileName.
										gameInfo.setGameStatus("1");
										gameInfo.setGameInstallPackagePath(fileName);
										parsedInfo = gameInfo;
									}

								}
								// Stays null when the archive could not be parsed. The UI step
								// then moves nothing.
								final Game downloadedInfo = parsedInfo;

								// The lists and views are changed on the UI thread, where the
								// adapters read them.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										int count = mNoDownLoadAdapter.getCount();
										Game game = null;
										// Walks backwards from the last position and removes the
										// last game whose URL matches, ignoring case. E.g. with 5
										// entries and a match at index 2, that entry leaves the
										// not-downloaded list and downloadedInfo is appended to
										// the downloaded list.
										for (int i = count - 1; downloadedInfo != null && i >= 0; i--) {
											game = mNoDownLoadList.get(i);
											if (game.getGameDownloadURL().equalsIgnoreCase(
													fileWebUrl)) {
												game = mNoDownLoadList.remove(i);
												break;
											} else {
												game = null;
											}
										}
										// game is non-null only when a match was removed, so a
										// download with no matching entry adds nothing.
										if (game != null) {
											mDownLoadList.add(downloadedInfo);
										}
										// Both headers and adapters are refreshed even when
										// nothing moved.
										mTvDownLoad.setText("已下载游戏（"
												+ mDownLoadList.size() + "）");
										mTvNoDownLoad.setText("未下载游戏（"
												+ mNoDownLoadList.size() + "）");
										mNoDownLoadAdapter
												.notifyDataSetChanged();
										mDownLoadAdapter.notifyDataSetChanged();
									}
								});

							}
							
							
						}
					});
					
				}
			}

		}

	}

}
