package com.talvizo.qunimei;

import android.content.Intent;

import com.talvizo.qunimei.data.Banner;
import com.talvizo.qunimei.data.Entry;

final class BannerClickListener implements
		ArticleBannerListAdapter.BannerSelectListener {
	final ArticleListFragment fragment;

	BannerClickListener(ArticleListFragment paramNewsListFragment) {
		super();
		this.fragment = paramNewsListFragment;
	}

	@Override
	public final void onBannerSelected(int paramInt) {
		// Only topic banners open anything; the read mark is set before the topic activity starts.
		Banner localBanner = (Banner) fragment.bannerContent.get(paramInt);
		if (localBanner.getEntryType() == Entry.TYPE.TOPIC) {
			localBanner.markAsRead();
			Intent intent = (new Intent(fragment.activity, TopicContentActivity.class))
					.putExtra("topic", localBanner);
			fragment.activity.startActivity(intent);
		}
	}
}
