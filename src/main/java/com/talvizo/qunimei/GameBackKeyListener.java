package com.talvizo.qunimei;

import android.view.KeyEvent;
import android.view.View;

final class GameBackKeyListener implements View.OnKeyListener {
    final GameContentActivity activity;

    GameBackKeyListener(GameContentActivity a) {
        activity = a;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes the back press (its key down) only while web history exists; false lets the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && activity.webView.canGoBack()) {
            activity.webView.goBack();
            return true;
        } else {
            return false;
        }
    }
}
