/*
 * Reacts to feedback conversation sync: when developer replies arrive, it refreshes the reply list
 * and scrolls it to the end; sent user replies need no action.
 */
package com.talvizo.qunimei;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

final class FeedbackSyncListener implements Conversation.SyncListener {
    final FeedbackActivity activity;

    FeedbackSyncListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSendUserReply(final List<Reply> replyList) {
    }

    @Override
    public final void onReceiveDevReply(final List<DevReply> replyList) {
        // A null list skips the refresh, but an empty list still triggers it.
        if (replyList != null) {
            activity.replyAdapter.notifyDataSetChanged();
            activity.scrollToBottom();
        }
    }
}
