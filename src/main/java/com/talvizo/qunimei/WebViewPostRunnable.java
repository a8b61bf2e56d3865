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
        NewsContentActivity.loadAllImages(callback.activity);
        // The loading view is hidden only while one exists. The content view is made visible last.
        if (callback.activity.loadingView != null) {
            NewsContentActivity.hideLoading(callback.activity);
        }
        NewsContentActivity.addCommentsToDanmaku(callback.activity);
        callback.activity.contentList.setVisibility(View.VISIBLE);
    }
}
