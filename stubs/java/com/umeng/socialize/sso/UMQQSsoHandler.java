// Stand-in for Umeng Social's UMQQSsoHandler: tells whether the QQ app is installed; with no QQ sign-in here, a sign-in result has nothing to complete.
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UMQQSsoHandler {
    private final Activity activity;

    public UMQQSsoHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean isClientInstalled() {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
