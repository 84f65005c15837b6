package com.talrivex.dongben.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talrivex.dongben.upgrade.CheckUpdateAsyncTask;

/**
 * Network state and the name of the Wi-Fi in use.
 */
public class ConnectionUtil {

	/**
	 * True when some network is connected.
	 */
	public static boolean isConnection(Context context) {
		return CheckUpdateAsyncTask.isNetworkAvailable(context);
	}

	/**
	 * True when a Wi-Fi network is connected.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * SSID of the Wi-Fi in use, without quotes; "" when none is known.
	 */
	public static String getWifiName(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals("<unknown ssid>")) {
			return "";
		}
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
