// Stand-in for Umeng Push's UmengMessageHandler: receives the custom messages handed to the push agent; does nothing unless overridden.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
