/*
 * Reports the outcome of a share started from GameJsExt with a toast, but only for the Sina
 * platform; other platforms get no message either way.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class GameJsShareResultListener implements SocializeListeners.SnsPostListener {
    final GameJsExt ext;

    GameJsShareResultListener(GameJsExt e) {
        ext = e;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onComplete(SHARE_MEDIA platform,
            final int eCode,
            SocializeEntity entity) {
        // Only a result code of exactly 200 counts as success; any other code, including other 2xx
        // values, shows the failure toast.
        if (eCode == 200) {
            if (platform == SHARE_MEDIA.SINA) {
                ToastUtil.getInstance().showResource(ext.mActivity,
                        R.string.share_click);
            }
        } else {
            if (platform == SHARE_MEDIA.SINA) {
                ToastUtil.getInstance().showResource(ext.mActivity,
                        R.string.share_failed);
            }
        }
    }
}
