// Stand-in for Umeng Push's PushAgent: keeps the handlers and the enabled state; no push server is reached, so a message arrives only when a test hands one to the registered handler (getMessageHandler / getNotificationClickHandler).
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    private boolean enabled;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void enable() {
        // Only the flag changes in this stub; Umeng Push's enable also registers the device with
        // the push service.
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Marks an app start; there is no server to report it to. */
    public void onAppStart() {
    }
}
