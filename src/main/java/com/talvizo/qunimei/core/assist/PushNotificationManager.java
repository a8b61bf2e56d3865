/*
 * Lazily created shared wrapper around the push library's PushAgent. The constructor builds the
 * click and message handlers, and init registers them with the agent. init must run first:
 * enablePush, disablePush and onAppStart do nothing while pushAgent is still null. pendingMessage
 * holds one message awaiting analytics. trackClick and trackDismiss each report it and then clear
 * it, so for a given message only the first of the two calls is sent.
 */
package com.talvizo.qunimei.core.assist;

import android.content.Context;

import com.talvizo.qunimei.NewsApplication;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public final class PushNotificationManager {

    private static PushNotificationManager instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PushNotificationManager getInstance() {
        if (instance == null)
            instance = new PushNotificationManager();
        return instance;
    }

    private PushAgent pushAgent = null;
    UmengNotificationClickHandler clickHandler;
    UmengMessageHandler messageHandler;
    /**
     * Cleared after one report, so each pending message is tracked at most once.
     */
    UMessage pendingMessage;

    public PushNotificationManager() {
        clickHandler = new CustomClickHandler(this);
        messageHandler = new PushMessageHandler(this);
    }

    public final void trackClick() {
        if (pendingMessage != null) {
            UTrack.getInstance(NewsApplication.getInstance()).
                    trackMsgClick(pendingMessage);
            pendingMessage = null;
        }
    }

    public final void trackDismiss() {
        if (pendingMessage != null) {
            UTrack.getInstance(NewsApplication.getInstance()).
                    trackMsgDismissed(pendingMessage);
            pendingMessage = null;
        }
    }

    /**
     * Only the first call takes effect; later calls keep the existing agent and ignore their
     * context.
     */
    public final void init(Context context) {
        if (pushAgent == null) {
            pushAgent = PushAgent.getInstance(context);
            pushAgent.setNotificationClickHandler(clickHandler);
            pushAgent.setMessageHandler(messageHandler);
        }
    }

    /**
     * RuntimeExceptions from the agent are swallowed, so a failure to enable never reaches the
     * caller.
     */
    public final void enablePush() {
        if (pushAgent != null) {
            try {
                pushAgent.enable();
            } catch (RuntimeException re) {
                // ignored
            }
        }
    }

    /**
     * Behaves like enablePush: it does nothing before init and swallows RuntimeExceptions.
     */
    public final void disablePush() {
        if (pushAgent != null) {
            try {
                pushAgent.disable();
            } catch (RuntimeException re) {
                // ignored
            }
        }
    }

    /**
     * Silently skipped if init has not yet created the agent.
     */
    public final void onAppStart() {
        if (pushAgent != null) {
            pushAgent.onAppStart();
        }
    }
}
