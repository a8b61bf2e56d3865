/*
 * Passes each onProgressChanged value from WebChromeClient to an optional listener, after the
 * default handling.
 */
package com.talvizo.qunimei.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that hands the page's load progress to a listener; the listener may be null.
 */
public class ProgressChromeClient extends WebChromeClient {

	private final ProgressListener listener;

	public ProgressChromeClient(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (listener != null) {
			listener.onProgressChanged(newProgress);
		}
	}

	/**
	 * progress is the raw value WebChromeClient reports, in the range 0 to 100.
	 */
	public interface ProgressListener {
		void onProgressChanged(int progress);
	}

}
