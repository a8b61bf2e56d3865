/*
 * Shows the user's favorites in a two-page ViewPager: page 0 is FavoriteArticleListFragment and
 * page 1 is FavoriteAlbumGridFragment. An image tab indicator sits above the pager. onCreate
 * applies the indicator style before inflating the layout, then connects the adapter, pager,
 * page-change listener and tab listener to the indicator. Pause and resume report to statistics,
 * and pause also saves settings.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.util.CommonUtils;
import com.viewpagerindicator.TabImagePageIndicator;
import com.viewpagerindicator.c;

public class NewsFavoriteActivity extends FragmentActivity {
    /**
     * The length of this array sets the page count to 2. Each entry is the tab image for that
     * index.
     */
    private static int[] imageIds = { R.drawable.image_channel_title_tuwen,
            R.drawable.image_channel_title_meinv };
    private static int[] titleIds = { R.string.favorite_title_news,
		    R.string.favorite_title_tuwen, R.string.favorite_title_meinv };

	private ImageView backButton;
	private int screenWidth = 0;
	private int tabWidth = 0;
	FavoritePagerAdapter pagerAdapter;
	ViewPager viewPager = null;
	private ViewPager.OnPageChangeListener pageChangeListener = new FavoritePageChangeListener(
			this);
	
	final class FavoritePagerAdapter extends CachedFragmentStatePagerAdapter
			implements c {

		public FavoritePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return imageIds.length;
		}


		@Override
		public final Fragment getItem(int position) {

			// Positions other than 0 and 1 return null. Each fragment receives its position as the
			// "index" argument.
			Fragment fragment = null;
			if (position == 0) {

				fragment = new FavoriteArticleListFragment();

			} else if (position == 1) {
                fragment = new FavoriteAlbumGridFragment();
			}

			if (fragment != null) {
				Bundle data = new Bundle();
				data.putInt("index", position);
				fragment.setArguments(data);
			}

			return fragment;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public final int b(int index) {
			return imageIds[index];
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup customized indicator theme.
		getTheme().applyStyle(R.style.StyledFavoriteIndicators, true);

		// The style is applied before setContentView so that the inflated indicator uses it.
		setContentView(R.layout.news_favorite);

		backButton =(ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new NewsFavoriteBackListener(this));

		viewPager = (ViewPager) findViewById(R.id.content_pager);
		pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		TabImagePageIndicator pageIndicator = (TabImagePageIndicator) findViewById(R.id.page_indicator);
		screenWidth = CommonUtils.getScreenWidth();
		// Each of the two tabs gets half the screen; for example, 1080 px gives 540 px.
		tabWidth = screenWidth / 2;
	    pageIndicator.a(tabWidth);
		pageIndicator.a(viewPager);
		pageIndicator.a(pageChangeListener);
		pageIndicator.b(0);

        pageIndicator.a(new FavoriteTabListener(this));

	}


	@Override
	protected void onPause() {
		super.onPause();
		StatisticsManager.getInstance().onPause();
		AppSettings.getInstance().save();
	}


	@Override
	protected void onResume() {
        super.onResume();
       
        StatisticsManager.getInstance().onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also forwarded to SocicalController.
		SocicalController.getInstance().onActivityResult(requestCode,
				resultCode, data);
	}

}
