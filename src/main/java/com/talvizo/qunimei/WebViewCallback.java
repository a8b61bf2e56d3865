/*
 * When the web page finishes loading, hides the placeholder and schedules the follow-up work to
 * run half a second later on the UI thread. The load-start callback does nothing.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.webview.PageClient;

final class WebViewCallback implements
        PageClient.LoadStateListener {

    final NewsContentActivity activity;

    WebViewCallback(NewsContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadStart() {}

    @Override
    public final void onLoadFinish() {
        NewsContentActivity.hidePlaceholder(activity);
        activity.webView.postDelayed(new WebViewPostRunnable(this), 500L);
    }
}
