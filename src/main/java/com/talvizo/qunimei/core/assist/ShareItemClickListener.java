/*
 * Handles a tap on one share-target entry by checking the network and, for QQ targets, the QQ
 * client, then setting the share image and sharing straight to the chosen platform. Entries are
 * maps in controller.itemList read under the keys "ItemPlatforms" and "ItemImage". Each failed
 * check shows a toast and closes the share dialog.
 */
package com.talvizo.qunimei.core.assist;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareItemClickListener implements AdapterView.OnItemClickListener {
    
    final SocicalController controller;
    final Activity activity;
    final SocializeListeners.SnsPostListener listener;
    
    ShareItemClickListener(SocicalController controller,
            final Activity activity, SocializeListeners.SnsPostListener listener) {
        this.controller = controller;
        this.activity = activity;
        this.listener = listener;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.getInstance().showResource(activity,
                    R.string.status_no_valid_network);
            controller.shareDialog.dismiss();
            return;
        }
        
        // position indexes itemList directly, so the list must be in the same order as the
        // adapter, and the value is cast to SHARE_MEDIA.
        SHARE_MEDIA platform = (SHARE_MEDIA) controller.itemList
                .get(position).get("ItemPlatforms");
        // Both QQ and QZONE need the QQ client installed.
        boolean isQQ = platform == SHARE_MEDIA.QQ
                || platform == SHARE_MEDIA.QZONE;
        if (isQQ && !controller.qqSsoHandler.isClientInstalled()) {
            ToastUtil.getInstance().showResource(activity,
                    R.string.share_no_qq);
            controller.shareDialog.dismiss();
            return;
        }
        
        // 替换被分享的图标
        controller.setDefaultImage((Integer) controller.itemList
                .get(position).get("ItemImage"));
        try {
            // The dialog is dismissed before sharing; if directShare throws, the error is reported
            // and a failure toast is shown with the dialog already gone.
            controller.shareDialog.dismiss();
            controller.socialService.directShare(activity, platform, listener);// 弹出分享面板
        } catch (Exception e) {
            AssertLogger.reportException(new RuntimeException(e));
            ToastUtil.getInstance().showResource(activity,
                    R.string.share_failed);
        }
    }
}
