/*
 * Opens the share panel through GameJsExt for a game, using the share_game string as the share
 * text along with the captured name, icon URL and page URL.
 */
package com.talvizo.qunimei;

final class GameJsShareRunnable implements Runnable {
    final GameJsExt ext;
    final String name;
    final String iconUrl;
    final String url;

    GameJsShareRunnable(GameJsExt e, String name, String iconUrl, String url) {
        ext = e;
        this.name = name;
        this.iconUrl = iconUrl;
        this.url = url;
    }

    @Override
    public final void run() {
        String text = ext.mActivity.getString(R.string.share_game);
        ext.openShare(name, iconUrl, text, url);
    }
}
