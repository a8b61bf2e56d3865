/*
 * Article list adapter that can put a banner carousel at position 0, ahead of the entries handled
 * by ArticleItemAdapter. toEntryPosition shifts list positions to entry indexes for the base
 * class. The banner row builds a looping pager over the banners, and with two or more banners adds
 * one indicator dot each plus cycling auto-scroll. The page listener and selectBanner keep the
 * title and dots on the current banner. Topic entries get their own row type with a holder caching
 * the bound Banner; other entries go to buildItemView.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.data.Banner;
import com.talvizo.qunimei.data.Content;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.event.AdapterEvent;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.AutoScrollViewPager;
import com.talvizo.qunimei.view.ImagePagerAdapter;
import com.talvizo.qunimei.view.NewsImageViewEx;

public final class ArticleBannerListAdapter extends ArticleItemAdapter {
	/**
	 * Set only in the constructor; when true, every list position is one past its entry index.
	 */
	private boolean hasBanner;
	/**
	 * May be null or empty; the banner row is then left unbound until setBanners supplies banners
	 * and the row is bound again.
	 */
	private Content<Entry> banners;
	private TextView titleView;
	/**
	 * Null until a banner row with two or more banners is bound.
	 */
	private ImageView[] indicators;  
	private AutoScrollViewPager pager;
	 
	BannerSelectListener bannerListener;
	ImagePagerAdapter pagerAdapter;
	 
	public ArticleBannerListAdapter(Activity activity, Content<Entry> content, boolean hasBanner, Content<Entry> banners) {
		super(activity, content);
		this.banners = banners;
		this.hasBanner = hasBanner;
	}
	
	public final void setBanners(Content<Entry> banners) {
		this.banners = banners;
	}
	
	public final void setBannerListener(BannerSelectListener bannerListener) {
		this.bannerListener = bannerListener;
	}
	
	@Override
	public final int getViewTypeCount() {
		// View type ids: 0 banner, 1 ordinary entry, 2 topic; entries use 1 and 2 with or without
		// a banner.
		return 3;
	}
	
	@Override
	public final int getItemViewType(int position) {
		// With a banner, position 0 is type 0 and position 3 reads entry 2.
		if (hasBanner && position == 0) {
			return 0;
		}
		position = toEntryPosition(position);
		return content.get(position).getEntryType() == Entry.TYPE.TOPIC ? 2 : 1;
	}
	
	@Override
	public final int getCount() {
		// For example, 10 entries plus a banner give 11 rows.
		return hasBanner ? (getEntryCount() + 1) : getEntryCount();
	}
	
	@Override
	public final int toEntryPosition(int position) {
		return hasBanner ? position - 1 : position;
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		// Must run before any height below is derived, since those heights use columnWidth.
		updateColumnWidth(parent);
		if (type == 0) {
			if (view == null) {
				view = View.inflate(activity, R.layout.news_banner, null);
			}
			if (banners != null && banners.getTotalCount() > 0) {
				pager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
				titleView = (TextView) view.findViewById(R.id.title);
				// With a single banner there are no dots, no cycling and no auto-scroll; the pager
				// just shows it.
				if (banners.getTotalCount() > 1) {
					LinearLayout indicator = (LinearLayout) view.findViewById(R.id.indicator);
					indicator.removeAllViews();
					indicators = new ImageView[banners.getTotalCount()];
					for (int i = 0; i < banners.getTotalCount(); i++) {
						ImageView imageView = new ImageView(activity);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.banner_indicator_padding);
						imageView.setLayoutParams(lp);
						indicators[i] = imageView;
						if (i == 0) {
							indicators[i].setBackgroundResource(R.drawable.ic_banner_indicator_focused);
						} else {
							indicators[i].setBackgroundResource(R.drawable.ic_banner_indicator_unfocused);
						}
						indicator.addView(imageView);
					}
					pager.setOnPageChangeListener(new MyOnPageChangeListener());
					pager.enableCycle();
					pager.enableAutoScroll();
					pager.startAutoScroll();
				}
				// A new looping pager adapter is made every time the banner row is bound.
				pagerAdapter = new ImagePagerAdapter(activity, banners);
				pagerAdapter.enableLooping();
				pager.setAdapter(pagerAdapter);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pager.getLayoutParams();
				// The pager is 0.45 of the column's inner width: a column of 720 with margins of
				// 20 and 20 gives 680 × 0.45 = 306 pixels.
				lp.height = (int) ((columnWidth - lp.rightMargin - lp.leftMargin) * 0.45f);
				pager.setLayoutParams(lp);
				pager.setClickable(true);
				pager.setOnPageClickListener(new BannerPageChangeListener(this));
				// Resets the title and dots to the first banner after each bind.
				selectBanner(0);
			}
			// Without banners the row stays an empty banner slot until setBanners fills it.
		} else if (type == 2) {
			int entryPosition = toEntryPosition(position);
			Banner banner = (Banner) content.get(entryPosition);
			// Binding the last entry posts an AdapterEvent every time that row is bound.
			if (entryPosition == this.getEntryCount() - 1) {//view last one
				NewsApplication.postEvent(new AdapterEvent(this));
			}
			TopicViewHolder holder;
			if (view == null) {
				view = View.inflate(activity, R.layout.news_topicitem, null);
				holder = new TopicViewHolder(); 
				holder.titleView = (TextView) view.findViewById(R.id.title);
				holder.imageView = (NewsImageViewEx) view.findViewById(R.id.image);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
				lp.height = (int) ((columnWidth - lp.rightMargin - lp.leftMargin) * 0.45f);
				holder.imageView.setLayoutParams(lp);
				view.setTag(holder);
			} else {
				holder = (TopicViewHolder) view.getTag();
				// The same Banner object as last bound means the recycled row is already current,
				// so the text and image are not reloaded.
				if (banner == holder.banner) {
					return view;
				}
			}
			holder.banner = banner;
			holder.titleView.setText(banner.getTitle());
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
			// When mobile data is restricted, true is passed as the isOnlyLocalImage flag to
			// ImageConfig.
			if (CommonUtils.shouldRestrictMobileData()) {
				loadImage(holder.imageView, banner.getImageUrl(), true);
			} else {
				loadImage(holder.imageView, banner.getImageUrl(), false);
			}
		} else {
			view = buildItemView(position, view);
		}
		return view;
	}
	
	private void loadImage(ImageView imageView, String imageUrl, boolean isOnlyLocalImage) { 
		// Only NewsImageViewEx rows show the loading animation before the load starts.
		if (imageView instanceof NewsImageViewEx) {
			((NewsImageViewEx)imageView).showLoadingGif(activity.getResources());
		}
		ImageLoader.displayImage(
				imageUrl,
				imageView,
				new ImageLoader.DisplayOptions(
						-1,
						R.drawable.ic_topic_load_failed,
						new ImageLoader.ImageConfig(isOnlyLocalImage)),
						new FitImageLoadListener(this));
	}
	
	private void selectBanner(int position) {
		// Requires banners and titleView from a bound banner row, and a position below the banner
		// count.
		Banner banner = (Banner) banners.get(position);
		titleView.setText(banner.getTitle());
		if (indicators != null) {
			for (int i = 0; i < indicators.length; i++) {
				if (i == position) {
					indicators[i].setBackgroundResource(R.drawable.ic_banner_indicator_focused);
				} else {
					indicators[i].setBackgroundResource(R.drawable.ic_banner_indicator_unfocused);
				}
			}
		}
	}
	
	final class TopicViewHolder {
		public Banner banner;
		public TextView titleView;
		public NewsImageViewEx imageView;
	}
	
	public interface BannerSelectListener {
		void onBannerSelected(int position);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The looping adapter reports positions past the banner count, so the modulo maps them
			// back: with 3 banners, page 7 selects banner 1.
			selectBanner(position % banners.getTotalCount());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
