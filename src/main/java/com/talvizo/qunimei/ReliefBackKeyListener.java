package com.talvizo.qunimei;

import android.view.KeyEvent;
import android.view.View;

final class ReliefBackKeyListener implements View.OnKeyListener {
    final ReliefActivity activity;

    ReliefBackKeyListener(ReliefActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = false;
        // Back steps through web history first, once per press (on key down). Returning false lets the key close normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && activity.webView.canGoBack()) {
            activity.webView.goBack();
            result = true;
        }
        return result;
    }
}
