package com.talvizo.qunimei;

final class GameJsShareRunnable implements Runnable {
    final GameJsExt ext;
    final String name;
    final String iconUrl;
    final String url;

    GameJsShareRunnable(GameJsExt e, String n, String i, String u) {
        ext = e;
        name = n;
        iconUrl = i;
        url = u;
    }

    @Override
    public final void run() {
        // The share_game text fills openShare's third argument, after name and icon URL.
        String text = ext.mActivity.getString(R.string.share_game);
        ext.openShare(name, iconUrl, text, url);
    }
}
