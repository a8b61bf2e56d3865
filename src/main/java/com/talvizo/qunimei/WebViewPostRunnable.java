package com.talvizo.qunimei;

import android.view.View;

final class WebViewPostRunnable implements
        Runnable {

    final WebViewCallback callback;

    WebViewPostRunnable(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.activity.onWebReady();
        // Scroll position is restored only while a loading view exists. The content view is made
        // visible last.
        if (callback.activity.loadingView != null) {
            callback.activity.restoreScrollPosition();
        }
        callback.activity.updateNavigation();
        callback.activity.contentView.setVisibility(View.VISIBLE);
    }
}
