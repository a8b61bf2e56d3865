package com.talvizo.qunimei.core.assist;

import android.content.Context;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

final class PushMessageHandler extends UmengMessageHandler {
    
    final PushManager manager;
    
    PushMessageHandler(PushManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void dealWithCustomMessage(final Context context,
            final UMessage msg) {
        String taskDesc = "UmengMessageHandler dealWithCustomAction msg = "
                + msg.custom;
        
        if (manager.lastMessage != null) {
            UTrack.getInstance(context).trackMsgDismissed(manager.lastMessage);
        }
        manager.lastMessage = msg;
        PushService.startWithMessage(msg.custom);
    }
}
