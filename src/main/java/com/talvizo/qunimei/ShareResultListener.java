/*
 * Reports the result of the app share opened from SettingMenuHandler as a toast on the handler's
 * activity.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareResultListener implements SocializeListeners.SnsPostListener {
	final SettingMenuHandler owner;

	ShareResultListener(SettingMenuHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(final SHARE_MEDIA platform, final int eCode,
						   final SocializeEntity entity) {
		// An eCode of 200 counts as success, and any other code, such as 500, counts as failure.
		// Either toast appears only for the one platform checked, so shares to other platforms
		// show nothing.
		if (eCode == 200) {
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
