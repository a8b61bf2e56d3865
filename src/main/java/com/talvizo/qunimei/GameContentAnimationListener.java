/*
 * Runs when the loading view's animation ends. It hides the loading view and detaches it from its
 * parent, then shows the web page and starts loading it.
 */
package com.talvizo.qunimei;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

final class GameContentAnimationListener implements Animation.AnimationListener {
    final GameContentActivity activity;

    GameContentAnimationListener(GameContentActivity a) {
        activity = a;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.loadingView.setVisibility(View.GONE);
        ViewParent p = activity.loadingView.getParent();
        // The view is removed only when its parent is a ViewGroup; otherwise it stays attached but
        // gone.
        if (p != null && p instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) p;
            g.removeView(activity.loadingView);
        }
        // The page is made visible before loading starts.
        GameContentActivity.showWebPage(activity);
        GameContentActivity.loadPage(activity);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
