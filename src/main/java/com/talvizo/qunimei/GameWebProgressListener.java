/*
 * Moves the game page's progress bar forward as the page loads, and hides the loading view once
 * progress exceeds 15.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.webview.ProgressChromeClient;

final class GameWebProgressListener implements ProgressChromeClient.ProgressListener {
    final GameContentActivity activity;

    GameWebProgressListener(GameContentActivity a) {
        activity = a;
    }

    @Override
    public final void onProgressChanged(int p) {
        if (p > 15) {
            activity.hideLoadingView();
        }
        // Lower values are ignored, so the bar never steps back; a report of 60 followed by 50
        // leaves it at 60.
        if (p > activity.progressBar.getProgress()) {
            activity.progressBar.setProgress(p);
        }
    }
}
