/*
 * Base for channel page fragments that pairs page-start and page-end statistics events with real
 * visibility. onCreate reads the index and channel id arguments and marks the fragment created.
 * After that, setUserVisibleHint, onPause and onResume start or end tracking, and the tracked flag
 * makes starts and ends alternate.
 */
package com.talvizo.qunimei.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.Channel;

public abstract class NewsFragment extends Fragment {

	/** Index of this fragment. */
	protected int index;
	public Channel channel;

	/**
	 * A visibility hint that arrives before onCreate is only remembered; tracking then waits for
	 * onResume.
	 */
	private boolean created;
	private boolean userVisible;
	private boolean tracked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getArguments() != null) {
			this.index = getArguments().getInt("index");
			String channelId = getArguments().getString("channelId");
			this.channel = (Channel) NewsApplication.getCore().findChannel(channelId);
		}
		created = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (created) {
			if (isVisibleToUser) {
				if (!tracked) {
					// A failing statistics call is ignored, and the flag still flips so the
					// pairing continues.
					try {
						StatisticsManager.getInstance().onPageStartWithPrefix(getPageName(), StatisticsManager.PageName.CHANNEL);
					} catch (Exception e) {
					}
					tracked = true;
				}
			} else {
				if (tracked) {
					try {
						StatisticsManager.getInstance().onPageEndWithPrefix(getPageName(), StatisticsManager.PageName.CHANNEL);
					} catch (Exception e) {
					}
					tracked = false;
				}
			}
		}
		this.userVisible = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		if (tracked) {
			try {
				StatisticsManager.getInstance().onPageEndWithPrefix(getPageName(), StatisticsManager.PageName.CHANNEL);
			} catch (Exception e) {
			}
			tracked = false;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Resuming restarts tracking only for a page the user can see, balancing the end sent by
		// onPause.
		if (userVisible && !tracked) {
			try {
				StatisticsManager.getInstance().onPageStartWithPrefix(getPageName(), StatisticsManager.PageName.CHANNEL);
			} catch (Exception e) {
			}
			tracked = true;
		}
		super.onResume();
	}

	public void onFragmentShow() {
		// nothing
	}

	public void onFragmentHide() {
		// nothing
	}

	public void onFragmentRefresh() {
		// nothing
	}

	public abstract String getPageName();
	
}
