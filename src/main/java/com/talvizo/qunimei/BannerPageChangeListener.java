package com.talvizo.qunimei;

import com.talvizo.qunimei.view.AutoScrollViewPager;

final class BannerPageChangeListener implements AutoScrollViewPager.OnPageSelectedListener {
	final ArticleBannerListAdapter adapter;
	
	BannerPageChangeListener(ArticleBannerListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onPageSelected(int param1) {
		// Converts the pager position to an entry position first; with no listener set, the
		// selection is dropped.
		int i = this.adapter.pagerAdapter.toRealPosition(param1);
		if (this.adapter.bannerListener != null)
			this.adapter.bannerListener.onBannerSelected(i);
	}
}
