/*
 * Push-notification click handler that keeps a reference to its PushNotificationManager and gives
 * custom-action clicks an empty body.
 */
package com.talvizo.qunimei.core.assist;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

final class CustomClickHandler extends UmengNotificationClickHandler {

    final PushNotificationManager manager;

    CustomClickHandler(PushNotificationManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
    }

}
