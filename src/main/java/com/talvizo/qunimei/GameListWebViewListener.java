/*
 * Ties page load state to the game list UI. A load start resets the progress bar to zero and shows
 * it; a finish hides the loading view and the bar.
 */
package com.talvizo.qunimei;

import android.view.View;

import com.talvizo.qunimei.webview.PageClient;

final class GameListWebViewListener implements PageClient.LoadStateListener {
    final GameListFragment fragment;

    GameListWebViewListener(GameListFragment f) {
        fragment = f;
    }

    @Override
    public final void onLoadStart() {
        fragment.progressBar.setProgress(0);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadFinish() {
        fragment.hideLoadingView();
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }
}
