/*
 * Opens a new game content screen from GameJsExt. It passes the name, icon URL and page URL
 * captured at construction as the "name", "icon_url" and "url" extras.
 */
package com.talvizo.qunimei;

import android.content.Intent;

final class GameJsOpenRunnable implements Runnable {
    final GameJsExt ext;
    final String name;
    final String iconUrl;
    final String url;

    GameJsOpenRunnable(GameJsExt e, String name, String iconUrl, String url) {
        ext = e;
        this.name = name;
        this.iconUrl = iconUrl;
        this.url = url;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(ext.mActivity,
                GameContentActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("icon_url", iconUrl);
        intent.putExtra("url", url);
        ext.mActivity.startActivity(intent);
    }
}
