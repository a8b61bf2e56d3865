/*
 * Picks the network proxy for a URI and checks connectivity, both through the application's
 * ConnectivityManager. On pre-Honeycomb devices using mobile data it reads the legacy system proxy
 * host and port; otherwise the default ProxySelector decides. When no proxy can be found it falls
 * back to a direct connection.
 */
package com.talvizo.qunimei.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.talvizo.qunimei.NewsApplication;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;

/**
 * 用来处理代理
 */
public final class ProxyUtils {

	public static Proxy getProxy(URI uri) {
		Proxy proxy = Proxy.NO_PROXY;
		ConnectivityManager cm = (ConnectivityManager) NewsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			String hostStr = android.net.Proxy.getHost(NewsApplication.getInstance());
			int portInt = android.net.Proxy.getPort(NewsApplication.getInstance());
			if (!TextUtils.isEmpty(hostStr)) {
				// A port of -1 means none was configured, so port 80 is assumed; with an empty
				// host the result stays NO_PROXY.
				if (portInt == -1) {
					portInt = 80;
				}
				SocketAddress addr = new InetSocketAddress(hostStr, portInt);
				proxy = new Proxy(Proxy.Type.HTTP, addr);
			}
		} else {
			try {
				// Only the first entry of the selector's list is used, and an
				// IllegalArgumentException leaves the result at NO_PROXY.
				proxy = ProxySelector.getDefault().select(uri).get(0);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		}
		return proxy;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) NewsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Any exception during the lookup counts as no network, just like a missing or
			// unavailable one.
			final NetworkInfo network = cm.getActiveNetworkInfo();
			if (network != null && network.isAvailable()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

}
