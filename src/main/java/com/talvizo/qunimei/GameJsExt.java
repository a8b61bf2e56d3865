/*
 * Bridge object that web game pages call: play, share and back are invoked from page script, and
 * each posts a runnable to the main thread instead of working directly, because WebView calls
 * JavascriptInterface methods on a background thread. openShare builds the share content for a
 * game, opens the share panel and records a share event.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.webview.JsBridgeBase;
import com.umeng.socialize.media.UMImage;

public class GameJsExt extends JsBridgeBase {
    Activity mActivity = null;
    private Handler mHandler = null;

    GameJsExt(Activity activity) {
        mActivity = activity;
        // The handler is bound to the main looper whatever thread builds it, so posted tasks
        // always run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void play(final String name, final String iconUrl, final String url) {
        Runnable task = new GameJsOpenRunnable(this, name, iconUrl, url);
        mHandler.post(task);
    }

    @JavascriptInterface
    public void share(final String name, final String iconUrl, final String url,
            final String text) {
        Runnable task = new GameJsShareRunnable(this, name, iconUrl, url);
        mHandler.post(task);
    }

    @JavascriptInterface
    public void back() {
        Runnable task = new GameJsFinishRunnable(this);
        mHandler.post(task);
    }

    final void openShare(String name, String iconUrl, String text, String url) {
        UMImage image = null;
        if (!TextUtils.isEmpty(iconUrl)) {
            image = new UMImage(mActivity, iconUrl);
        }

        SocicalController.getInstance().setShareContent(name, text, AbsChannel.Type.GAME,
                image, url);
        SocicalController.getInstance().openShare(mActivity,
                new GameJsShareResultListener(this));
        // A failure in statistics reporting is ignored, and it happens after the share panel has
        // already been opened.
        try {
            StatisticsManager.getInstance().onEventWithParam(StatisticsManager.EventName.CONTENT_SHARE,
                    StatisticsManager.gameType);
        } catch (Exception e) {
            // nothing to do.
        }
    }
}
