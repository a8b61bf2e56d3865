/*
 * Listens for Wi-Fi network state broadcasts and asks OfflineDownloadService to start downloading
 * when Wi-Fi is connected, or to stop when it is in any other state. Other actions, and broadcasts
 * without Wi-Fi network info, are ignored.
 */
package com.talvizo.qunimei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

public class NetworkStatusChange extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
					if (info.getState() == State.CONNECTED) {
						OfflineDownloadService.requestStartDownload();
					} else {
						OfflineDownloadService.requestStopDownload();
					}
				}
			}
		}
	}
}
