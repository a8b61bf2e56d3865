/*
 * Shows the disclaimer page bundled in the app's assets in a web view, with a back control and a
 * key listener attached to the web view. It reports page start and end to statistics as it resumes
 * and pauses.
 */
package com.talvizo.qunimei;

import android.os.Bundle;
import android.view.Menu;

import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.webview.NewsWebView;

public class ReliefActivity extends AnimationActivity {

    NewsWebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relif);
        findViewById(R.id.back).setOnClickListener(new ReliefCloseClickListener(this));
        webView = (NewsWebView) findViewById(R.id.webview);
        webView.setOnKeyListener(new ReliefBackKeyListener(this));
        webView.loadUrl("file:///android_asset/disclaimer.html");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the superclass teardown; it is null only if onCreate
        // did not reach the lookup.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsManager.getInstance().onPageEnd(StatisticsManager.PageName.RELIEF);
        StatisticsManager.getInstance().onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().onPageStart(StatisticsManager.PageName.RELIEF);
        StatisticsManager.getInstance().onResume();
    }
}
