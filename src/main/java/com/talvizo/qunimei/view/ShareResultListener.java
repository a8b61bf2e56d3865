/*
 * Reacts to the outcome of the share screen that shareWithImage opens.
 */
package com.talvizo.qunimei.view;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareResultListener implements SocializeListeners.SnsPostListener {

    final ActionBarController owner;

    ShareResultListener(ActionBarController actionBarController) {
        owner = actionBarController;
    }

    @Override
    public final void onStart() { }

    @Override
    public final void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        // Code 200 counts as success: the target records the share, and only the right count is
        // refreshed from it. Success and failure toasts are shown only when the platform is
        // SHARE_MEDIA.SINA; other platforms get no toast here.
        if (eCode == 200) {
            owner.target.share();
            ActionButtons.setCounts(owner.rootView,
                    -1,
                    -1,
                    owner.target.getShareCount());

            if (platform == SHARE_MEDIA.SINA) {
                ToastUtil.getInstance().showResource(owner.activity,
                        R.string.share_click);
            }
        } else {
            if (platform == SHARE_MEDIA.SINA) {
                ToastUtil.getInstance().showResource(owner.activity,
                        R.string.share_failed);
            }
        }
    }
}
