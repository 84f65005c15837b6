/*
 * Republishes every broadcast it receives as the app broadcast
 * "intent_filter_string_after_network_change" carrying an is_net_connected flag.
 */
package com.talrivex.dongben.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyNetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileNetwork = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetwork = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();

		boolean isConnect = false;
		// The flag is true when the mobile, Wi-Fi or currently active network reports connected; a
		// null NetworkInfo counts as not connected.
		if ((mobileNetwork != null && mobileNetwork.isConnected())
				|| (wifiNetwork != null && wifiNetwork.isConnected())
				|| (activeNetInfo != null && activeNetInfo.isConnected())) {
			isConnect = true;
		}

		Intent intentChange = new Intent(
				"intent_filter_string_after_network_change");
		intentChange.putExtra("is_net_connected", isConnect);
		context.sendBroadcast(intentChange);

	}

}
