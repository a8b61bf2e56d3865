/*
 * Turns on JavaScript and DOM storage in both constructors. It also records the last URL passed to
 * loadUrl that is not a javascript: call, so callers can ask which page is showing.
 */
package com.talvizo.qunimei.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's web view. JavaScript and DOM storage are on, since the pages talk to the app through
 * their JavaScript bridges.
 */
public class NewsWebView extends WebView {

	private String loadedUrl;

	public NewsWebView(Context context) {
		super(context);
		init();
	}

	public NewsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	@Override
	public void loadUrl(String url) {
		// "javascript:" calls run in the current page and do not change the loaded page.
		if (!url.startsWith("javascript:")) {
			// Example: loading a page and then calling loadUrl("javascript:updateImage(...)")
			// leaves getLoadedUrl returning the page.
			loadedUrl = url;
		}
		super.loadUrl(url);
	}

	/**
	 * The page last given to loadUrl; null before any page is loaded.
	 */
	public final String getLoadedUrl() {
		return loadedUrl;
	}

}
