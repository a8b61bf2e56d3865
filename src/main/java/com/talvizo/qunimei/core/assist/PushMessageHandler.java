/*
 * Handles custom Umeng push messages by keeping only the newest one as the manager's pending
 * message and starting the notification service with its custom payload.
 */
package com.talvizo.qunimei.core.assist;

import android.content.Context;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

final class PushMessageHandler extends UmengMessageHandler {
    
    final PushNotificationManager manager;
    
    PushMessageHandler(PushNotificationManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void dealWithCustomMessage(final Context context,
            final UMessage msg) {
        // A message still pending when a new one arrives is reported to UTrack as dismissed before
        // it is replaced.
        if (manager.pendingMessage != null) {
            UTrack.getInstance(context).trackMsgDismissed(manager.pendingMessage);
        }
        manager.pendingMessage = msg;
        DisplayNotificationService.startWithMessage(msg.custom);
    }
}
