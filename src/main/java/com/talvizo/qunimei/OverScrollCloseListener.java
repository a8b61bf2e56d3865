/*
 * Closes the article page when the list is pulled past a fifth of the screen height, which
 * requires a negative offset. For example, on a 1920-pixel screen the threshold is 384, so an
 * offset of -400 triggers the exit.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.OverScrollListView;

final class OverScrollCloseListener implements
        OverScrollListView.OverScrollListener {

    final NewsContentActivity activity;
    final OverScrollListView view;

    OverScrollCloseListener(NewsContentActivity activity, OverScrollListView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onOverScroll(float offset) {
        final float minScrollDelta = CommonUtils.getScreenHeight() / 5 ;
        if (-offset > minScrollDelta) {
            // The listener is removed first, so further over-scroll events during the exit cannot
            // call exitPage again.
            view.setOverScrollListener(null);
            activity.exitPage();
            activity.overridePendingTransition(0, R.anim.activity_out);
        }
    }

}
