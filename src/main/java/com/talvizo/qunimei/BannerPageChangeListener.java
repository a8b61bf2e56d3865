/*
 * Converts a pager page selection into a banner index through toRealPosition and forwards it to
 * the adapter's banner listener, when one is set.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.view.AutoScrollViewPager;

final class BannerPageChangeListener implements AutoScrollViewPager.OnPageSelectedListener {
	final ArticleBannerListAdapter adapter;
	
	BannerPageChangeListener(ArticleBannerListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onPageSelected(int pagerPosition) {
		int position = this.adapter.pagerAdapter.toRealPosition(pagerPosition);
		if (this.adapter.bannerListener != null)
			this.adapter.bannerListener.onBannerSelected(position);
	}
}
