package com.talvizo.qunimei;

import android.view.View;

final class NewsContentClickListener implements View.OnClickListener
{

    final NewsContentActivity activity;

    NewsContentClickListener(NewsContentActivity activity) {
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
