/*
 * Feeds page-load progress into the game list's progress bar and removes the loading view once
 * progress passes 15.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.webview.ProgressChromeClient;

final class GameListProgressListener implements ProgressChromeClient.ProgressListener {
    final GameListFragment fragment;

    GameListProgressListener(GameListFragment f) {
        fragment = f;
    }

    @Override
    public final void onProgressChanged(final int p) {
        if (p > 15) {
            fragment.hideLoadingView();
        }
        // The bar only moves forward: after 40, a report of 30 leaves it at 40.
        if (p > fragment.progressBar.getProgress()) {
            fragment.progressBar.setProgress(p);
        }
    }
}
