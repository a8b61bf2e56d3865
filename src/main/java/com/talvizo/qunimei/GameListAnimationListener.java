/*
 * When the loading view's animation ends, hides that view and detaches it from its parent, then
 * shows the list fragment's web view and restores its home page.
 */
package com.talvizo.qunimei;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

final class GameListAnimationListener implements Animation.AnimationListener {
    final GameListFragment fragment;

    GameListAnimationListener(GameListFragment f) {
        fragment = f;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.loadingView.setVisibility(View.GONE);
        ViewParent p = fragment.loadingView.getParent();
        // The view is detached only when its parent is a ViewGroup; otherwise it stays attached
        // but gone.
        if (p != null && p instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) p;
            g.removeView(fragment.loadingView);
        }
        // The web view is made visible before the home page is restored.
        GameListFragment.showWebView(fragment);
        GameListFragment.restoreHomePage(fragment);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
