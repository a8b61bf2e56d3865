package com.talvizo.qunimei;

import android.view.View;

final class NewsContentBackListener implements View.OnClickListener
{

    final NewsContentActivity activity;

    NewsContentBackListener(NewsContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // State is saved before the views are recycled. This listener does not finish the activity
        // itself.
        activity.saveState();
        activity.recycleViews();
    }
}
