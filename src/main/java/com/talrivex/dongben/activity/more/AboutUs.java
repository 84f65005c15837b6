/*
 * Shows the "about" screen: the app version read from PackageManager, and four menu rows. Three
 * rows open the welcome pages, the help center web page and feedback. The fourth runs an update
 * check. The check first tests the network through ConnectionUtil. If there is a connection, it
 * starts CheckUpdateAsyncTask, which reports back through doOperationAfterCheck. A newer version
 * opens a confirm dialog, and confirming downloads the apk with UpdateAsyncTask, using the apkInfo
 * saved by the callback.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.IconTextArrowLayout;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.upgrade.CheckUpdateAsyncTask;
import com.talrivex.dongben.upgrade.UpdateApkInfo;
import com.talrivex.dongben.upgrade.UpdateAsyncTask;
import com.talrivex.dongben.util.ConnectionUtil;

/**
 * 关于我们
 * 
 * 
 */
public class AboutUs extends BaseActivity implements View.OnClickListener ,CheckUpdateAsyncTask.ICheckUpdateAsyncTask{
	/**
	 * 表头布局头左侧
	 */
	private TextView navLeft = null;
	/**
	 * 表头布局标题
	 */
	private TextView navTitle = null;
	/**
	 * 存放菜单内容
	 */
	private String[] moreContentList = { "欢迎页", "帮助中心", "意见反馈", "检查新版本" };
	/**
	 * 存放欢迎页布局
	 */
	private IconTextArrowLayout italHuanyingye = null;
	/**
	 * 存放意见反馈布局
	 */
	private IconTextArrowLayout italYijianFankui = null;
	/**
	 * 存放帮助中心布局
	 */
	private IconTextArrowLayout italBangzhu = null;
	/**
	 * 存放检查更新布局
	 */
	private IconTextArrowLayout italJianchaGengxin = null;
	
	/**
	 * Takes this activity as its listener, so its btn_confirm_ok and btn_confirm_cancel clicks
	 * arrive in onClick below.
	 */
	private TextButtonDialog dialog = null;
	// 新版本的apk信息
	private UpdateApkInfo apkInfo = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_about_us);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		italHuanyingye = (IconTextArrowLayout) findViewById(R.id.ital_huanyingye);
		italYijianFankui = (IconTextArrowLayout) findViewById(R.id.ital_yijian_fankui);
		italBangzhu = (IconTextArrowLayout) findViewById(R.id.ital_bangzhu);
		italJianchaGengxin = (IconTextArrowLayout) findViewById(R.id.ital_jiancha_gengxin);
		
		// 更新提示对话框
		dialog = new TextButtonDialog(this, R.style.progress_dialog, this);
		
		TextView versionText = (TextView) findViewById(R.id.tv_about_us_version);
		PackageManager manager;
		try {
			manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// If the package lookup fails, the exception is only printed and the version text
			// stays as the layout set it.
			versionText.setText("动本V" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {
		// 文字颜色
		int colorFont = getResources().getColor(
				R.color.skin_font_color_1_white);
		navLeft.setOnClickListener(this);
		navTitle.setText("关于动本");

		// 初始化欢迎页信息
		italHuanyingye.setContent(R.drawable.img_welcome,
				moreContentList[0], null, true);
		italHuanyingye.setOnClickListener(this);
		italHuanyingye.setTextColor(colorFont, colorFont);

		// 初始化帮助中心
		italBangzhu.setContent(R.drawable.img_help,
				moreContentList[1], null, true);
		italBangzhu.setOnClickListener(this);
		italBangzhu.setTextColor(colorFont, colorFont);

		// 初始化意见反馈
		italYijianFankui.setContent(R.drawable.img_yijian,
				moreContentList[2], null, true);
		italYijianFankui.setOnClickListener(this);
		italYijianFankui.setTextColor(colorFont, colorFont);

		// 检查更新
		italJianchaGengxin.setContent(R.drawable.img_update,
				moreContentList[3], null, true);
		italJianchaGengxin.setOnClickListener(this);
		italJianchaGengxin.setTextColor(colorFont, colorFont);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			hideKeyboard();
			back();
			break;
		case R.id.ital_huanyingye:
			Intent intent1 = new Intent(this, WelcomePagesActivity.class);
			startActivity(intent1);
			break;
		case R.id.ital_bangzhu:
			Intent intent2 = new Intent(this, CommonWebActivity.class);
			intent2.putExtra("intent_bundle_key_common_web_view_url", Constants.HELP_CENTER_HOME_URL);
			intent2.putExtra("intent_bundle_key_common_web_view_title", "帮助中心");
			startActivity(intent2);
			break;
		case R.id.ital_yijian_fankui:
			Intent intent3 = new Intent(this, FeedbackActivity.class);
			startActivity(intent3);
			break;
		case R.id.ital_jiancha_gengxin:
			Toast.makeText(AboutUs.this, "正在检查更新...", Toast.LENGTH_SHORT).show();
			checkUpdate();
			break;
		case R.id.btn_confirm_cancel:
			dialog.dismiss();
			break;
		case R.id.btn_confirm_ok:
			dialog.dismiss();
			// 下载新版本
			new UpdateAsyncTask(getApplicationContext(), apkInfo).execute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查更新是否有网络等
	 * 
	 */
	private void checkUpdate() {
		// The loading dialog opens before the network test. With no connection it is closed at
		// once with the network message, and no task starts.
		mDialog.startLoad();
		if (ConnectionUtil.isConnection(this) == false) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH, null);
			}
		} else {
			CheckUpdateAsyncTask checkAsyncTask = new CheckUpdateAsyncTask(this,
					this);
			checkAsyncTask.execute(10);
		}
	}

	@Override
	public void doOperationAfterCheck(UpdateApkInfo apkInfotemp) {
		this.apkInfo = apkInfotemp;
		// Only a non-null result with isUpgrade true ends the animation and shows the update
		// dialog. A null result and a not-newer version both end with "已是最新版本".
		if (apkInfo != null && apkInfo.isUpgrade() == true) {
			// 只是结束动画
			mDialog.onlyEndLoadAnimation();
			// 显示更新对话框
			dialog.setDialogContent("发现新版本:\n" + apkInfo.getDescription(),15.0F);
			dialog.show();
			dialog.diyUpdateDialog();
		}else {
			mDialog.endLoad("已是最新版本", null);
		}
	}
	
}
