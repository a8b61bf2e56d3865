package com.talvizo.qunimei;

import android.content.Intent;

final class GameJsOpenRunnable implements Runnable {
    final GameJsExt ext;
    final String name;
    final String iconUrl;
    final String url;

    GameJsOpenRunnable(GameJsExt e, String n, String i, String u) {
        ext = e;
        name = n;
        iconUrl = i;
        url = u;
    }

    @Override
    public final void run() {
        // The extra keys name, icon_url and url form the contract with GameContentActivity; change
        // both sides together.
        Intent intent = new Intent(ext.mActivity,
                GameContentActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("icon_url", iconUrl);
        intent.putExtra("url", url);
        ext.mActivity.startActivity(intent);
    }
}
