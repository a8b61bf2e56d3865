package com.talvizo.qunimei;

final class NewsContentRefreshRunnable implements Runnable
{

    final NewsContentActivity activity;

    NewsContentRefreshRunnable(NewsContentActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the static comments empty-view update for the activity given at construction.
     */
    @Override
    public final void run() {
        NewsContentActivity.updateCommentsEmptyView(activity);
    }

}
