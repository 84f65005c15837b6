package com.talrivex.dongben.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Game;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs and opens the games of 偷着乐 and lists the ones downloaded to the card.
 */
public class GetAppsUtil {

	/**
	 * Hands the APK at apkPath to the system installer.
	 */
	public static void anzhuangApplication(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Opens the installed app packageName; nothing happens when it isn't installed.
	 */
	public static void startAppByPackageName(String packageName, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * The games whose APK lies in the download folder (status "2" when installed, else "1"); each
	 * is taken out of serverList, which may be null.
	 */
	public static List<Game> getDownloadedGameInfos(Context context, List<Game> serverList) {
		List<Game> games = new ArrayList<Game>();
		File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Constants.TOUZHELE_APK_FILE_PATH).listFiles();
		PackageManager pm = context.getPackageManager();
		for (int i = 0; files != null && i < files.length; i++) {
			String fileName = files[i].getAbsolutePath();
			PackageInfo info = fileName.endsWith(".apk") ? pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES) : null;
			if (info == null) {
				continue;
			}
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = fileName;
			appInfo.publicSourceDir = fileName;
			Game game = new Game();
			game.setPackageName(appInfo.packageName);
			game.setVersionCode(info.versionCode);
			game.setVersionName(info.versionName);
			game.setLogoIcon(pm.getApplicationIcon(appInfo));
			game.setGameName(pm.getApplicationLabel(appInfo).toString());
			game.setGameStatus(pm.getLaunchIntentForPackage(appInfo.packageName) != null ? "2" : "1");
			game.setGameInstallPackagePath(fileName);
			games.add(game);
			for (int j = serverList == null ? -1 : serverList.size() - 1; j >= 0; j--) {
				if (appInfo.packageName.equals(serverList.get(j).getPackageName())) {
					serverList.remove(j);
				}
			}
		}
		return games;
	}
}
