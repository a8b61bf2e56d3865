/*
 * Click listener that passes every click to the news content activity's exitPage, so leaving the
 * screen always goes through that one method.
 */
package com.talvizo.qunimei;

import android.view.View;

final class NewsContentBackClickListener implements View.OnClickListener
{

    final NewsContentActivity activity;

    NewsContentBackClickListener(NewsContentActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click closes the content; the clicked view is ignored.
     */
    @Override
    public final void onClick(View view) {
        activity.exitPage();
    }
}
