/*
 * Links page load state to the game screen. A load start resets the progress bar to zero and shows
 * it; a finish hides the loading view and makes the bar invisible.
 */
package com.talvizo.qunimei;

import android.view.View;

import com.talvizo.qunimei.webview.PageClient;

final class GameWebViewListener implements PageClient.LoadStateListener {
    final GameContentActivity activity;

    GameWebViewListener(GameContentActivity a) {
        activity = a;
    }

    @Override
    public final void onLoadStart() {
        activity.progressBar.setProgress(0);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadFinish() {
        activity.hideLoadingView();
        activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
