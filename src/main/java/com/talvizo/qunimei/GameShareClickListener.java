/*
 * Opens the share panel for the current game, using the activity's title, icon URL and URL, with
 * the share_game string as the text.
 */
package com.talvizo.qunimei;

import android.view.View;

final class GameShareClickListener implements View.OnClickListener {
    final GameContentActivity activity;

    GameShareClickListener(GameContentActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        String content = activity.activity.getString(R.string.share_game);
        activity.openShare(activity.title,
                activity.iconUrl, content, activity.url);
    }
}
