/*
 * Handles a selected banner. Only a banner whose entry type is TOPIC is marked read and opened in
 * TopicContentActivity with the banner as the topic extra; other types are ignored.
 */
package com.talvizo.qunimei;

import android.content.Intent;

import com.talvizo.qunimei.data.Banner;
import com.talvizo.qunimei.data.Entry;

final class BannerClickListener implements
		ArticleBannerListAdapter.BannerSelectListener {
	final ArticleListFragment fragment;

	BannerClickListener(ArticleListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onBannerSelected(int position) {
		Banner banner = (Banner) fragment.bannerContent.get(position);
		if (banner.getEntryType() == Entry.TYPE.TOPIC) {
			banner.markAsRead();
			Intent intent = (new Intent(fragment.activity, TopicContentActivity.class))
					.putExtra("topic", banner);
			fragment.activity.startActivity(intent);
		}
	}
}
