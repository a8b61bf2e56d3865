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
        // Back steps through web history first. Returning false lets the key close normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.webView.canGoBack()) {
            activity.webView.goBack();
            result = true;
        }
        return result;
    }
}
