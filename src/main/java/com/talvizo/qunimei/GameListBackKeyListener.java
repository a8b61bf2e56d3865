package com.talvizo.qunimei;

import android.view.KeyEvent;
import android.view.View;

final class GameListBackKeyListener implements View.OnKeyListener {
    final GameListFragment fragment;

    GameListBackKeyListener(GameListFragment f) {
        fragment = f;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back (its key down) is consumed only while the web view has history; otherwise false passes it on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && fragment.webView.canGoBack()) {
            fragment.webView.goBack();
            return true;
        } else {
            return false;
        }
    }
}
