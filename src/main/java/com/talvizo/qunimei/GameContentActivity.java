/*
 * Hosts one web game page named by the launching intent's "name", "url" and optional "icon_url"
 * extras, and closes itself when the intent or either required extra is missing. onCreate wires
 * the web view to listener objects for page, progress and back-key events, and hideLoadingView,
 * showWebPage and loadPage are the hooks those objects can use to change the screen. Page scripts
 * reach the native side through the GameJsExt object registered under the name newsgame. Web view
 * timers, cookie syncing and page statistics are paused and resumed together with the activity.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.core.assist.StatisticsManager.PageName;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.webview.ProgressChromeClient;
import com.talvizo.qunimei.webview.NewsWebView;
import com.talvizo.qunimei.webview.PageClient;
import com.umeng.socialize.media.UMImage;

public class GameContentActivity extends Activity {
    Activity activity = null;
    NewsWebView webView = null;
    View loadingView;
    ProgressBar progressBar;
    String title, iconUrl, url;
    /**
     * Set on the first hideLoadingView call, so the hide animation starts at most once.
     */
    boolean loadingHidden;

    final void openShare(String name, String iconUrl, String text, String url) {
        // Without an icon URL the share content carries no image.
        UMImage image = null;
        if (!TextUtils.isEmpty(iconUrl)) {
            image = new UMImage(activity, iconUrl);
        }

        SocicalController.getInstance().setShareContent(name, text, AbsChannel.Type.GAME,
                image, url);
        SocicalController.getInstance().openShare(activity,
                new GameShareResultListener(this));
        // The statistics call runs after the share panel has been opened and any exception from it
        // is swallowed, so reporting cannot stop the share.
        try {
            StatisticsManager.getInstance().onEventWithParam(StatisticsManager.EventName.CONTENT_SHARE,
                    StatisticsManager.gameType);
        } catch (Exception e) {
            // nothing to do.
        }
    }

    final void hideLoadingView() {
        if (loadingView != null && !loadingHidden) {
            loadingHidden = true;
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.content_loading_hide);
            loadingView.startAnimation(animation);
            animation.setAnimationListener(new GameContentAnimationListener(this));
        }
    }

    static void showWebPage(GameContentActivity activity) {
        activity.webView.setVisibility(View.VISIBLE);
    }

    // The page loads here only if onCreate has not loaded it already.
    static void loadPage(GameContentActivity activity) {
        if (TextUtils.isEmpty(activity.webView.getLoadedUrl())) {
            activity.webView.loadUrl(activity.url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        title = intent.getStringExtra("name");
        iconUrl = intent.getStringExtra("icon_url");
        url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        activity = this;

        setContentView(R.layout.activity_game);
        TextView view = (TextView) findViewById(R.id.title);
        view.setText(title);
        webView = (NewsWebView) findViewById(R.id.webview);
        loadingView = findViewById(R.id.webview_loading);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        findViewById(R.id.back).setOnClickListener(new GameBackClickListener(this));
        findViewById(R.id.share).setOnClickListener(new GameShareClickListener(this));

        // The cookie sync manager is created here so that onPause and onResume can obtain it with
        // getInstance.
        CookieSyncManager.createInstance(this);
        PageClient webViewClient = new PageClient(new GameWebViewListener(this));
        webView.setWebViewClient(webViewClient);
        ProgressChromeClient webChromeClient = new ProgressChromeClient(new GameWebProgressListener(this));
        webView.setWebChromeClient(webChromeClient);
        webView.setOnKeyListener(new GameBackKeyListener(this));
        // Exposes GameJsExt to page scripts as the global object newsgame.
        webView.addJavascriptInterface(new GameJsExt(this), "newsgame");
        webView.loadUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            String newTitle = intent.getStringExtra("name");
            String newUrl = intent.getStringExtra("url");
            // The activity is reused for a new game only when both name and url are present;
            // icon_url is taken as given and may be absent.
            if (!TextUtils.isEmpty(newTitle) && !TextUtils.isEmpty(newUrl)) {
                title = newTitle;
                ((TextView) findViewById(R.id.title)).setText(title);
                url = newUrl;
                iconUrl = intent.getStringExtra("icon_url");
                webView.loadUrl(url);
            }
        }
        super.onNewIntent(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();

        CookieSyncManager.getInstance().stopSync();
        // webView stays null when onCreate finished early, hence the null checks here, in onResume
        // and in onDestroy.
        if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
        }

        // Page end and pause reporting mirror the start and resume calls in onResume.
        StatisticsManager.getInstance().onPageEnd(PageName.WEBGAME_CHANNEL_DETAIL);
        StatisticsManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();

        CookieSyncManager.getInstance().startSync();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }

        StatisticsManager.getInstance().onPageStart(PageName.WEBGAME_CHANNEL_DETAIL);
        StatisticsManager.getInstance().onResume();
    }
}
