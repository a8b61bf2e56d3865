/*
 * Shows a toast on the topic activity for the result of a topic share.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class TopicShareResultListener implements SocializeListeners.SnsPostListener {
		final TopicContentActivity owner;
		TopicShareResultListener(TopicContentActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(final SHARE_MEDIA platform, final int eCode,
				final SocializeEntity entity) {
			// An eCode of 200 means success, and anything else means failure. Only the one
			// platform checked gets a toast, so shares elsewhere finish without one.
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
