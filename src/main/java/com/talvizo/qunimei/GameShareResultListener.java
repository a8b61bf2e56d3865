/*
 * Shows a toast for a finished share from the game content screen, using the activity's activity
 * field as context, and only when the platform is Sina.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class GameShareResultListener implements SocializeListeners.SnsPostListener {
    final GameContentActivity activity;

    GameShareResultListener(GameContentActivity a) {
        activity = a;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onComplete(SHARE_MEDIA platform,
            final int eCode,
            SocializeEntity entity) {
        // Only a code of exactly 200 counts as success; every other code, including other 2xx
        // values, shows the failure toast, and other platforms see nothing either way.
        if (eCode == 200) {
            if (platform == SHARE_MEDIA.SINA) {
                ToastUtil.getInstance().showResource(activity.activity,
                        R.string.share_click);
            }
        } else {
            if (platform == SHARE_MEDIA.SINA) {
                ToastUtil.getInstance().showResource(activity.activity,
                        R.string.share_failed);
            }
        }
    }
}
