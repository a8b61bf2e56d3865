/*
 * Shows one topic, identified by a Banner passed in the launching intent, as a vertical list of
 * text and image views built from a JSON cache file. loadTopic renders from the cache when the
 * file exists and parses. Otherwise it shows a white loading overlay and starts a named background
 * thread for the download. Its completion arrives as a BannerEvent, which removes the overlay and
 * then either renders the fresh cache or shows an empty view that retries on click. Overlays sit
 * in the root layout below the title bar.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.core.assist.PushNotificationManager;
import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.ArticleContent;
import com.talvizo.qunimei.data.ArticleContentImage;
import com.talvizo.qunimei.data.ArticleContentText;
import com.talvizo.qunimei.data.Banner;
import com.talvizo.qunimei.data.TopicContent;
import com.talvizo.qunimei.event.BannerEvent;
import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.http.HttpRequest;
import com.talvizo.qunimei.http.HttpResponse;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ThreadUtils;
import com.talvizo.qunimei.view.NewsImageViewEx;
import com.talvizo.qunimei.view.OverScrollScrollView;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.json.JSONException;

public class TopicContentActivity extends Activity {

    // data
    TopicContent topic;
    /**
     * The banner currently shown. BannerEventListener compares events against this exact instance,
     * and onNewIntent replaces it.
     */
    Banner banner;
    /**
     * Registered once in onCreate when a banner is present, then unregistered and cleared in
     * onDestroy.
     */
    private BannerEventListener eventListener = null;
    /**
     * Both flags are set as a side effect of getBannerFromIntent, so they reflect the most recent
     * intent read.
     */
    private boolean fromPush;
    private boolean fromHistory;
    Activity activity = null;

    // views
    private View loadingView = null;
    /**
     * The rendered content view. It is replaced each time the cache is loaded, so a reload never
     * stacks two copies.
     */
    private View topicView;
    /**
     * Retry overlay shown when a download finishes without usable content; null whenever it is not
     * on screen.
     */
    private View emptyView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_content);

        Banner tmpBanner = getBannerFromIntent(getIntent());
        // With no banner there is nothing to show, so the activity exits at once and the listener
        // is never registered.
        if (tmpBanner == null) {
            exitTopic();
        } else {
            if (eventListener == null) {
                eventListener = new BannerEventListener();
                NewsApplication.registerListener(eventListener);
            }

            activity = this;
            banner = tmpBanner;

            ((ImageView) findViewById(R.id.back)).setOnClickListener(new TopicContentClickListener(this));
            findViewById(R.id.share).setOnClickListener(new TopicShareClickListener(this));

            View previousTopicBtn = findViewById(R.id.previous_topic);
            // fromHistory was just set by getBannerFromIntent; topics opened from history hide the
            // previous-topic button.
            if (fromHistory) {
                previousTopicBtn.setVisibility(View.GONE);
            } else {
                previousTopicBtn.setOnClickListener(new TopicChannelClickListener(this));
            }

            OverScrollScrollView scrollView = (OverScrollScrollView) findViewById(R.id.scroll);
            scrollView.setOverScrollListener(new TopicOverScrollListener(this, scrollView));

            loadTopic();
        }
    }

    private void loadTopic() {
        // The cache is tried first, so only a missing or unparsable cache file leads to a network
        // download.
        if (!loadCachedTopic()) {
            // An opaque white overlay on first load hides the still-empty content area.
            showLoading(false);
            downloadTopic();
        }
    }

    private boolean loadCachedTopic() {
        File cacheFile = new File(getTopicCachePath(banner.getID()));
        // A missing file is treated the same as no cache, and the method returns false.
        cacheFile = cacheFile.exists() ? cacheFile : null;
        if (cacheFile == null) {
            return false;
        }
        TopicContent cachedTopic = null;
        try {
            cachedTopic = TopicContent.fromFile(cacheFile, banner.getOwner());
        } catch (JSONException e) {
            e.printStackTrace();
            // A file that fails to parse is deleted, so the next load downloads it again instead
            // of failing the same way.
            cacheFile.delete();
            cachedTopic = null;
        }

        // A null result is treated as a cache miss, just like a parse failure.
        if (cachedTopic == null) {
            return false;
        }

        this.topic = cachedTopic;

        ((TextView) findViewById(R.id.topic_title)).setText(banner.getTitle());
        ((TextView) findViewById(R.id.topic_date)).setText(CommonUtils.formatDate(banner
                .getTimeStamp()));

        RelativeLayout container = (RelativeLayout) findViewById(R.id.content_container);
        // The previous render is removed first, which matters when a new banner arrives through
        // onNewIntent or a download completes.
        if (topicView != null) {
            container.removeView(topicView);
        }
        topicView = buildContentLayout();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(topicView, params);

        return true;
    }

    final void downloadTopic() {
        // Runs on its own thread, named with the banner ID at the end, e.g.
        // thread-downloadTopicContent-42 for ID 42.
        ThreadUtils.startNamedThread(new TopicCacheRunnable(this),
                "thread-downloadTopicContent-" + banner.getID());
    }

    // Fetches the topic content and stores its "content" object in the cache file.
    static void downloadTopicContent(String id, String cachePath)
            throws URISyntaxException, IOException {
        String contentJson = null;
        String url = String.format("http://api.example/v1/banner/item_data/%s", id);
        HttpRequest request = new HttpRequest(url);
        request.addHeader("Accept-Encoding", "gzip");
        HttpResponse response = HttpClient.execute(request);
        // The body is used only for status 200, a non-empty body and content type
        // application/octet-stream compared ignoring case; anything else leaves the cache file
        // untouched.
        if (response.getStatusCode() == 200 && response.getContent().length() > 0
                && "application/octet-stream".equalsIgnoreCase(response.getContentType())) {
            String body = response.getContent();
            JsonElement root = new JsonParser().parse(body);
            if (root != null && root.isJsonObject()) {
                JsonObject rootObject = root.getAsJsonObject();
                // The root must carry a non-empty channelid and an object-valued content member.
                // Only that content object, re-serialized, is written, e.g.
                // {"channelid":"7","content":{...}} stores just {...}.
                if (!TextUtils.isEmpty(rootObject.get("channelid").getAsString())) {
                    JsonElement contentElement = rootObject.get("content");
                    if (contentElement != null && contentElement.isJsonObject()) {
                        contentJson = contentElement.toString();
                    }
                }
            }
            // With no usable content nothing is written, so the cache file stays as it was.
            if (contentJson != null) {
                CommonUtils.writeFile(contentJson, new File(cachePath));
            }
        }
    }

    void shareTopic(String content, String url) {
        // Shares the localized share title, the given text and URL, and the first topic image; the
        // share result goes to a TopicShareResultListener.
        String title = activity.getResources().getString(R.string.share_title);
        UMImage image = new UMImage(activity, getFirstImageUrl());
        SocicalController.getInstance().setShareContent(title, content, image, url);
        SocicalController.getInstance().openShare(activity, new TopicShareResultListener(this));
        // Statistics failures are swallowed so the share proceeds regardless.
        try {
            StatisticsManager.getInstance().onEventWithParam(
                    StatisticsManager.EventName.CONTENT_SHARE,
                    StatisticsManager.topicType);
        } catch (Exception e) {

        }
    }

    void loadImageOnClick(ImageView imageView, ArticleContentImage imageContent, ImageScaleType scaleType) {
        // Displays the image again with manual set to false, so a failure now shows the
        // load-failed drawable instead of the load-on-click one.
        displayImage(imageView, imageContent, scaleType, false);
    }

    void showTransparentLoading() {
        showLoading(true);
    }

    private void addOverlayView(View overlayView) {
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Placed below the title bar and filling the rest of the root, so overlays cover the
        // content but leave the title bar buttons usable.
        params.addRule(RelativeLayout.BELOW, R.id.titlebar);
        overlayView.setLayoutParams(params);
        root.addView(overlayView);
    }

    private void removeOverlayView(View overlayView) {
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.removeView(overlayView);
    }

    @SuppressLint("InflateParams")
    private void showLoading(boolean transparent) {
        // Only one loading overlay exists at a time; while one is shown, later calls do nothing,
        // so the transparent flag only matters for the call that creates it.
        if (loadingView == null) {
            LayoutInflater inflater = this.getLayoutInflater();
            loadingView = inflater.inflate(R.layout.page_loading, null);
            if (transparent) {
                // A transparent overlay lets existing content show through; a white one hides the
                // still-empty content area.
                loadingView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                loadingView.setBackgroundColor(Color.WHITE);
            }
            // The overlay is made clickable and given focus, so taps and key focus land on it
            // rather than on the views beneath it.
            loadingView.setClickable(true);
            loadingView.requestFocus();
            loadingView.requestFocusFromTouch();
            addOverlayView(loadingView);
        }
    }

    public static String getTopicCachePath(String id) {
        File cacheDir = new File(NewsApplication.getInstance().getCacheDir(), "topic_content");
        // Creates the topic_content directory under the app cache dir on demand; e.g. ID 42 maps
        // to <cacheDir>/topic_content/42.json.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir.getAbsolutePath() + "/" + id + ".json";
    }

    private View buildContentLayout() {
        int margin = this.getResources().getDimensionPixelSize(R.dimen.content_margin_vertical);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Each content item becomes one view, in content order. Item types other than image and
        // text are reported through AssertLogger and skipped.
        Iterator<ArticleContent> iter = topic.getContentIterator();
        while (iter.hasNext()) {
            ArticleContent item = iter.next();
            View contentItemView = null;
            if (item instanceof ArticleContentImage) {
                LayoutInflater inflater = this.getLayoutInflater();
                View view = inflater.inflate(R.layout.news_topic_content_image, null);
                NewsImageViewEx imageview = (NewsImageViewEx) view.findViewById(R.id.image);
                ArticleContentImage imageContent = (ArticleContentImage) item;
                ImageScaleType scaleType = null;
                // Only images narrower than the screen and taller than it get NONE_SAFE. All
                // other images pass null.
                if (imageContent.getWidth() < CommonUtils.getScreenWidth()
                        && imageContent.getHeight() > CommonUtils.getScreenHeight()) {
                    // E.g. on a 1080x1920 screen, an 800x3000 image gets NONE_SAFE, while a
                    // 1200x3000 or an 800x1000 image gets null.
                    scaleType = ImageScaleType.NONE_SAFE;
                }
                // The click listener gets the same scale type, so a reload on tap uses it too.
                imageview
                        .setOnClickListener(new TopicImageClickListener(this, imageview, imageContent, scaleType));

                // When mobile data is restricted, the image is loaded in manual mode, which passes
                // the load-on-click drawable instead of the load-failed one.
                if (CommonUtils.shouldRestrictMobileData()) {
                    displayImage(imageview, imageContent, scaleType, true);
                } else {
                    displayImage(imageview, imageContent, scaleType, false);
                }
                contentItemView = view;
            } else if (item instanceof ArticleContentText) {
                LayoutInflater inflater = this.getLayoutInflater();
                View view = inflater.inflate(R.layout.news_content_text, null);
                ((TextView) view).setText(((ArticleContentText) item).getText());
                contentItemView = view;
            }

            if (contentItemView != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (contentItemView instanceof NewsImageViewEx) {
                    layoutParams.topMargin = margin;
                    layoutParams.bottomMargin = margin;
                }
                contentItemView.setLayoutParams(layoutParams);
                contentLayout.addView(contentItemView);
            } else {
                AssertLogger.fail();
            }
        }

        // These AbsListView params are replaced by the RelativeLayout params that loadCachedTopic
        // passes to addView.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        return contentLayout;
    }

    final void displayImage(final ImageView imageView, ArticleContentImage imageContent,
            ImageScaleType scaleType, boolean manual) {
        // Only a NewsImageViewEx gets the source size, centered scale, blocked touches and a
        // loading GIF before the load starts.
        if (imageView instanceof NewsImageViewEx) {
            NewsImageViewEx imageViewEx = (NewsImageViewEx) (imageView);
            imageViewEx.setSourceWidth(imageContent.getWidth());
            imageViewEx.setSourceHeight(imageContent.getHeight());
            imageViewEx.setScaleType(ImageView.ScaleType.CENTER);
            imageViewEx.setTouchBlocked(true);
            imageViewEx.showLoadingGif(this.getResources());
        }

        // manual picks the drawable passed to DisplayOptions (load-on-click when true, load-failed
        // when false) and is also handed to ImageConfig. Load results go to a
        // TopicImageLoadListener bound to this activity.
        ImageLoader.getInstance().displayImage(imageContent.getUrl(),
                imageView,
                new ImageLoader.DisplayOptions(
                        -1,
                        manual ? R.drawable.list_item_load_on_click
                                : R.drawable.list_item_load_failed,
                        scaleType, new ImageLoader.ImageConfig(manual)),
                new TopicImageLoadListener(this));
    }

    /**
     * Set only by a back key-down seen by this activity, so onKeyUp exits only on a complete back
     * press made here.
     */
    private boolean backKeyPressed;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        } else {
            // Any other key-down clears the flag, so a back key-up that follows another key's down
            // is not treated as a back press.
            backKeyPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            // A matched back press exits through exitTopic instead of the default handling, so
            // push launches can reopen the main screen.
            exitTopic();
            result = true;
        } else {
            backKeyPressed = false;
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    final void exitTopic() {
        if (fromPush) {
            finish();
            // When opened from a push, the main screen may not exist; it is started if it is not
            // running, so leaving the topic does not leave the app.
            if (!NewsMainActivity.isRunning()) {
                Intent intent = new Intent(NewsApplication.getInstance(), NewsMainActivity.class);
                startActivity(intent);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Banner tmpBanner = getBannerFromIntent(intent);
        // An intent without a banner is ignored and the current topic stays. With a banner, the
        // topic reloads and the intent is stored so getIntent returns it.
        if (tmpBanner != null) {
            banner = tmpBanner;
            loadTopic();

            setIntent(intent);
        }

        super.onNewIntent(intent);
    }

    private Banner getBannerFromIntent(Intent intent) {
        Banner tmpBanner = null;
        if (intent == null) {
            tmpBanner = null;
        } else {
            // The intent must carry extras. Besides returning the banner, this updates fromPush
            // and fromHistory and records a push click whenever the push flag is set, including
            // for intents delivered through onNewIntent.
            fromPush = intent.getExtras().getBoolean("push", false);
            if (fromPush) {
                PushNotificationManager.getInstance().trackClick();
            }
            fromHistory = intent.getExtras().getBoolean("topic_history", false);
            tmpBanner = intent.getExtras().getParcelable("topic");
        }

        return tmpBanner;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Page statistics are keyed by the banner owner's alias; any failure there is ignored,
            // and onPause still reports.
            StatisticsManager.getInstance().onPageEndWithPrefix(banner.getOwner().getAlias(),
                    StatisticsManager.PageName.TOPIC_DETAIL);
        } catch (Exception e) {

        }
        StatisticsManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            StatisticsManager.getInstance().onPageStartWithPrefix(banner.getOwner().getAlias(),
                    StatisticsManager.PageName.TOPIC_DETAIL);
        } catch (Exception e) {

        }
        StatisticsManager.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share controller, whose share flow is started in
        // shareTopic.
        SocicalController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (eventListener != null) {
            NewsApplication.unregisterListener(eventListener);
            eventListener = null;
        }
        // Detaches the over-scroll listener, which was built with this activity, before teardown.
        OverScrollScrollView scrollView = (OverScrollScrollView) findViewById(R.id.scroll);
        scrollView.setOverScrollListener(null);
        super.onDestroy();
    }

    final String getFirstImageUrl() {
        String imgUrl = null;
        // Returns the URL of the first image item in content order, or null when the topic has no
        // image; e.g. items text, image A, image B give A's URL.
        Iterator<ArticleContent> iter = topic.getContentIterator();
        while (iter.hasNext()) {
            ArticleContent item = iter.next();
            if (!(item instanceof ArticleContentImage)) {
                continue;
            }
            ArticleContentImage image = (ArticleContentImage) item;
            if (image != null) {
                imgUrl = image.getUrl();
                break;
            }
        }
        return imgUrl;
    }

    /**
     * Only events carrying this exact banner instance are handled; all others are ignored.
     */
    public final class BannerEventListener {
        // banner download finished.
        public final void onEventMainThread(BannerEvent event) {
            if (event.getBanner() == banner) {
                // The loading overlay is removed whatever the outcome.
                if (loadingView != null) {
                    removeOverlayView(loadingView);
                    loadingView = null;
                }

                // Success needs both the event flag and a cache that loads; in that case any retry
                // overlay is removed.
                if (event.getFlag() && loadCachedTopic()) {
                    if (emptyView != null) {
                        if (emptyView == null) {
                            AssertLogger.fail();
                        } else {
                            removeOverlayView(emptyView);
                            emptyView = null;
                        }
                    }
                } else {
                    // On failure, the retry overlay is added only if none is shown, so repeated
                    // failures do not stack overlays. Taps on it go to a
                    // TopicRefreshClickListener.
                    if (emptyView == null) {
                        if (emptyView != null) {
                            AssertLogger.fail();
                        } else {
                            ImageView view = new ImageView(TopicContentActivity.this);
                            view.setScaleType(ImageView.ScaleType.CENTER);
                            view.setImageResource(R.drawable.content_empty);
                            // The white background hides the content area behind the empty image.
                            view.setBackgroundColor(Color.WHITE);
                            view.setOnClickListener(new TopicRefreshClickListener(
                                    TopicContentActivity.this));
                            emptyView = view;
                            addOverlayView(emptyView);
                        }
                    }
                }
            }
        }
    }
}
