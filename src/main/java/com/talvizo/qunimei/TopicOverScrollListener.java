package com.talvizo.qunimei;

import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.OverScrollScrollView;

final class TopicOverScrollListener implements OverScrollScrollView.OverScrollListener {
	final TopicContentActivity activity;
	final OverScrollScrollView overScrollView;
	
	TopicOverScrollListener (TopicContentActivity act,OverScrollScrollView ove) {
		activity = act;
		overScrollView = ove;
	}
	
	/**
	 * A pull gives a negative offset. On a 1920 px screen the topic exits once offset drops
	 * below -384.
	 */
	@Override
	public void onOverScroll(float offset) {
		// Leave the topic once it has been pulled past a fifth of the screen height
		if (-offset > CommonUtils.getScreenHeight() / 5) {
			// Detached first so that over-scroll events during the exit cannot call exitTopic
			// again.
			overScrollView.setOverScrollListener(null);
			activity.exitTopic();
			activity.overridePendingTransition(0, R.anim.activity_out);
		}
	}
}
