// Stand-in for Umeng Push's UmengNotificationClickHandler: receives clicks on custom-action notifications; does nothing unless overridden.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
