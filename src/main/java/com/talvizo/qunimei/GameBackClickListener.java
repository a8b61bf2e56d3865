/*
 * Click handler that finishes the game content activity, whichever view it is set on.
 */
package com.talvizo.qunimei;

import android.view.View;

final class GameBackClickListener implements View.OnClickListener {
    final GameContentActivity activity;

    GameBackClickListener(GameContentActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
