/*
 * Forwards WebViewClient's page-start and page-finish callbacks to a listener after the default
 * handling. The listener is called without a null check, so it must be given.
 */
package com.talvizo.qunimei.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client that tells its listener when a page starts and finishes loading.
 */
public class PageClient extends WebViewClient {

	private final LoadStateListener listener;

	public PageClient(LoadStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		listener.onLoadStart();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		listener.onLoadFinish();
	}

	/**
	 * onLoadStart pairs with onPageStarted and onLoadFinish with onPageFinished. Each fires once
	 * per callback the web view makes.
	 */
	public interface LoadStateListener {
		void onLoadStart();

		void onLoadFinish();
	}

}
