/*
 * Shows the game channel as a web page inside a tab fragment. onActivityCreated attaches page,
 * progress and back-key listeners and the GameJsExt bridge, and loadHomePage loads a fixed start
 * URL only when the web view has nothing loaded yet. Showing the tab reloads the current page,
 * hiding it loads the start page if none is loaded, and refreshing scrolls to the top. Web view
 * timers and cookie syncing follow the fragment's pause and resume.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;

import com.talvizo.qunimei.view.NewsFragment;
import com.talvizo.qunimei.webview.ProgressChromeClient;
import com.talvizo.qunimei.webview.NewsWebView;
import com.talvizo.qunimei.webview.PageClient;

public class GameListFragment extends NewsFragment {
    Activity activity = null;
    NewsWebView webView = null;
    View loadingView;
    ProgressBar progressBar;
    /**
     * Set on the first hideLoadingView call, so the hide animation runs at most once.
     */
    boolean loadingHidden;

    final void hideLoadingView() {
        if (loadingView != null && !loadingHidden) {
            loadingHidden = true;
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.content_loading_hide);
            loadingView.startAnimation(animation);
            animation.setAnimationListener(new GameListAnimationListener(this));
        }
    }

    static void showWebView(GameListFragment fragment) {
        fragment.webView.setVisibility(View.VISIBLE);
    }

    static void restoreHomePage(GameListFragment fragment) {
        fragment.loadHomePage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The container is passed only for layout parameters and the view is not attached; the
        // fragment manager adds it.
        View contentView = inflater.inflate(R.layout.news_gameview, container, false);

        webView = (NewsWebView) contentView.findViewById(R.id.webview);
        loadingView = contentView.findViewById(R.id.webview_loading);
        progressBar = (ProgressBar) contentView.findViewById(R.id.webview_progress);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Creating the cookie sync manager here lets onPause and onResume obtain it with
        // getInstance.
        CookieSyncManager.createInstance(activity);
        PageClient webViewClient = new PageClient(new GameListWebViewListener(this));
        webView.setWebViewClient(webViewClient);
        ProgressChromeClient webChromeClient = new ProgressChromeClient(new GameListProgressListener(this));
        webView.setWebChromeClient(webChromeClient);
        webView.setOnKeyListener(new GameListBackKeyListener(this));
        webView.addJavascriptInterface(new GameJsExt(activity), "newsgame");

        // Only the fragment at index 0 loads its start page immediately.
        if (index == 0) {
            loadHomePage();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();

        CookieSyncManager.getInstance().stopSync();
        if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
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
    }

    @Override
    public final String getPageName() {
        // The page name is the channel alias, or an empty name when no channel is set.
        if (channel != null) {
            return channel.getAlias();
        } else {
            return "";
        }
    }

    @Override
    public final void onFragmentShow() {
        if (webView != null) {
            webView.reload();
        }
        super.onFragmentShow();
    }

    @Override
    public final void onFragmentHide() {
        if (webView != null) {
            loadHomePage();
        }
        super.onFragmentHide();
    }

    @Override
    public final void onFragmentRefresh() {
        if (webView != null) {
            // pageUp(true) jumps to the top of the page rather than moving up by one page.
            webView.pageUp(true);
        }
        super.onFragmentRefresh();
    }

    private void loadHomePage() {
        String url = webView.getLoadedUrl();
        // An already loaded page is kept, so calls after the first load change nothing.
        if (TextUtils.isEmpty(url)) {
            webView.loadUrl("https://games.example/game/");
        }
    }
}
