/*
 * A single click handler shared by the feedback screen's views, dispatching by view id to open
 * contact entry, close the screen, or send feedback.
 */
package com.talvizo.qunimei;

import android.view.View;

final class FeedbackClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Views with any other id fall through the switch and do nothing.
        switch (v.getId()) {
        case R.id.feedback_add_contact:
            activity.openContact();
            break;
        case R.id.feedback_btn_back:
            activity.close();
            break;
        case R.id.feedback_send:
            activity.sendFeedback();
            break;
        }
    }
}
