/*
 * Routes a click by the clicked view's id: left goes to praise or score, mid to favorite, and both
 * right_layout and right_image to share. Any other id is ignored.
 */
package com.talvizo.qunimei.view;

import android.view.View;

import com.talvizo.qunimei.R;

final class ActionClickDispatcher implements View.OnClickListener {
    final ActionButtons.ActionButtonListener listener;

    ActionClickDispatcher(ActionButtons.ActionButtonListener actionButtonListener) {
        listener = actionButtonListener;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.left_layout:
            listener.onPraiseOrScoreClick();
            break;
        case R.id.mid_layout:
            listener.onFavoriteClick();
            break;
        case R.id.right_layout:
        case R.id.right_image:
            listener.onShareClick();
            break;
        default:
            break;
        }
    }
}
