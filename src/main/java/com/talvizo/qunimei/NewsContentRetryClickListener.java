/*
 * Click listener that retries loading news content: it shows the activity's transparent loader
 * first, then asks the activity to download the content again.
 */
package com.talvizo.qunimei;

import android.view.View;

final class NewsContentRetryClickListener implements View.OnClickListener
{

    final NewsContentActivity activity;

    NewsContentRetryClickListener(NewsContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A transparent loader covers the placeholder while the content downloads again. This
        // listener does not finish the activity itself.
        NewsContentActivity.showTransparentLoading(activity);
        activity.downloadContent();
    }
}
