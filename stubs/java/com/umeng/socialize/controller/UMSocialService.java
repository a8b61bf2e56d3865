// Stand-in for Umeng Social's UMSocialService: holds the share text and image; no platform or network is reached, so directShare reports the share as done (200) to the caller's listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    private static final int OK = 200;

    private final SocializeEntity entity = new SocializeEntity();
    private String content;
    private UMImage media;

    UMSocialService() {
    }

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setShareMedia(UMImage media) {
        this.media = media;
    }

    public void directShare(Activity activity, final SHARE_MEDIA platform,
                            final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, OK, entity);
            }
        });
    }
}
