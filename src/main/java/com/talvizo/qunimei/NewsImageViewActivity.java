/*
 * Shows a news item's images in a full-screen pager with a page counter, a back button and a save
 * button. onCreate takes the news, its content and a start index from the intent, and closes the
 * screen if any of them is missing. ImagePagerAdapter2 makes one ImageHolder per page, starts
 * loading it through showImage and keeps it in holders by position; destroyItem removes it again.
 * saveCurrentImage looks up the current page's holder and loads its URL again for saving. The
 * pager's lock state is kept across recreation, and the media scanner connection opened in
 * onCreate is closed in onDestroy.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.data.NewsContent;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.FixedViewPager;

import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

public class NewsImageViewActivity extends Activity {
    /**
     * Declared as ViewPager but always set to a FixedViewPager in onCreate, which the casts below
     * rely on.
     */
    ViewPager viewPager;

    private NewsContent newsContent;
    private News news;
    /** 图片url数组 */
    private String[] imageUrls;
    /** 用于显示图片的张数 */
    private TextView countView;
    ImagePagerAdapter2 pagerAdapter;

    /**
     * Holds only pages the pager has created, so a lookup for a page it has dropped returns null.
     */
    SparseArray<ImageHolder> holders = new SparseArray<ImageHolder>();

    /**
     * 加载并显示一张图片，isOnClick 为 true 时失败图为“点击加载”
     */
    void showImage(ImageHolder holder, boolean isOnClick) {
        // The default icon shows while loading, and isOnClick picks the failure image and is also
        // passed to ImageConfig.
        ImageLoader.DisplayOptions options =
                new ImageLoader.DisplayOptions(R.drawable.ic_item_default,
                        isOnClick ? R.drawable.news_list_item_load_on_click
                                : R.drawable.news_list_item_load_failed,
                        ImageScaleType.NONE_SAFE, new ImageLoader.ImageConfig(isOnClick));
        // The listener gets the holder, so it can act on that page once the load ends.
        ImageLoader.displayImage(holder.getUrl(), holder.getPhotoView(), options,
                new NewsImageViewLoadListener(this, holder));
    }

    /**
     * 保存当前显示的图片，没有存储卡时给出提示
     */
    void saveCurrentImage() {
        if (!CommonUtils.isExternalStorageMounted()) {
            NewsApplication.showToast(R.string.image_download_failed_no_sdcard_toast);
        } else {
            // If the current page has no holder yet, the save does nothing and shows no message.
            int current = viewPager.getCurrentItem();
            ImageHolder holder = holders.get(current);
            if (holder != null) {
                ImageLoader.DisplayOptions options =
                        new ImageLoader.DisplayOptions(R.drawable.ic_item_default,
                                R.drawable.news_list_item_load_failed,
                                ImageScaleType.NONE_SAFE, new ImageLoader.ImageConfig(false));
                // loadImage binds no view, so the page on screen is unchanged and the save
                // listener handles the result.
                ImageLoader.loadImage(holder.getUrl(), options, new NewsImageViewSaveListener(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of -1 makes a missing intent and a missing "idx" extra both fail the check
        // below.
        int idx = -1;
        Intent i = getIntent();
        if (i != null) {
            newsContent = i.getParcelableExtra("newsContent");
            news = i.getParcelableExtra("news");
            idx = i.getIntExtra("idx", -1);
        }
        // The return is needed because every later step dereferences newsContent.
        if (news == null || newsContent == null || idx < 0) {
            NewsApplication.showToast(R.string.news_content_null);
            AssertLogger.fail();
            finish();
            return;
        }
        // The adapter's page count and the counter both use the length of this array.
        imageUrls = newsContent.getImages();

        setContentView(R.layout.activity_news_image_view);
        viewPager = (FixedViewPager) findViewById(R.id.viewer);
        pagerAdapter = new ImagePagerAdapter2();
        viewPager.setAdapter(pagerAdapter);
        // The lock state is restored only on recreation and defaults to unlocked.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((FixedViewPager) viewPager).setLocked(isLocked);
        }
        // Set after setAdapter so the pager has pages to choose from; idx 2 opens the third image.
        viewPager.setCurrentItem(idx);
        countView = (TextView) findViewById(R.id.count);
        // Registered after the first page is chosen, so that choice does not reach the listener.
        viewPager.setOnPageChangeListener(new ImageViewPageChangeListener2(this));
        // 返回图标的监听事件
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new ImageViewBackListener(this));
        // 保存图片图标的监听事件
        ImageView download = (ImageView) findViewById(R.id.download);
        download.setOnClickListener(new ImageViewDownloadListener(this));
        // Called directly because the page-change listener missed the first page; it needs
        // countView and imageUrls set.
        updateCounter();
        mediaScanner = new MediaScannerConnection(this, new ImageViewScanListener2(this));
        mediaScanner.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception from this statistics call is ignored, so the rest of onPause still
            // runs.
            StatisticsManager.getInstance().onPageEndWithPrefix(news.getOwner().getAlias(),
                    StatisticsManager.PageName.CHANNEL_IMAGE_VIEW);
        } catch (Exception e) {
        }
        StatisticsManager.getInstance().onPause();
        AppSettings.getInstance().save();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            StatisticsManager.getInstance().onPageStartWithPrefix(news.getOwner().getAlias(),
                    StatisticsManager.PageName.CHANNEL_IMAGE_VIEW);
        } catch (Exception e) {
        }
        StatisticsManager.getInstance().onResume();
    }

    @Override
    public void onDestroy() {
        // Null when onCreate finished early, before the connection was made.
        if (mediaScanner != null) {
            mediaScanner.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocicalController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示图片的张数方法
     */
    final void updateCounter() {
        int current = viewPager.getCurrentItem();
        // Page 0 of 5 images shows "1/5".
        countView.setText(String.format(Locale.CHINA, "%d/%d", current + 1, imageUrls.length));
    }

    final class ImagePagerAdapter2 extends PagerAdapter {
        final NewsImageViewActivity activity = NewsImageViewActivity.this;

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent, then added below with MATCH_PARENT for both sizes.
            View view = getLayoutInflater().inflate(R.layout.item_news_image_view, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo);

            String url = imageUrls[position];
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageHolder holder = new ImageHolder(url, photoView);
            photoView.a(new NewsImageViewTapListener(this, holder));

            // When mobile data is restricted, a failed load shows the tap-to-load image.
            showImage(holder, CommonUtils.shouldRestrictMobileData());
            // A holder already stored for the same position is replaced.
            holders.put(position, holder);
            return view;
        }


        @Override
        public final int getCount() {
            return imageUrls.length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            holders.remove(position);
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself, so the key object and the view are
            // the same instance.
            return view == object;
        }

    }

    final class ImageHolder {
        private String url;
        private PhotoView photoView;
        private boolean loaded;

        ImageHolder(String url, PhotoView photoView) {
            this.url = url;
            this.photoView = photoView;
        }

        public final void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public final boolean isLoaded() {
            return loaded;
        }

        public final PhotoView getPhotoView() {
            return photoView;
        }

        public final String getUrl() {
            // The base URL is added on each call, and a null url stays null.
            return url == null ? null : CommonUtils.addBaseUrl(url);
        }
    }

    // MediaScannerConnection
    MediaScannerConnection mediaScanner;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // False when onCreate ended before the pager was created.
        boolean hasFixedPager =
                null != viewPager && viewPager instanceof FixedViewPager;
        if (hasFixedPager) {
            // Uses the same "isLocked" key that onCreate reads back.
            outState.putBoolean("isLocked", ((FixedViewPager) viewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }
}
