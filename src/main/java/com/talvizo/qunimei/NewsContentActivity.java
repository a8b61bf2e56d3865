/*
 * Shows one news item. It loads the item's cached JSON content if there is any; if not, it starts
 * a background download and waits for a NewsFlagEvent. It then builds a list whose header is a web
 * view showing the item's HTML and whose rows are the item's comments. The loading overlay and the
 * empty placeholder overlay track this outcome: when the flag is false or the file can't be read,
 * the placeholder is shown and the loading overlay is removed. The static helpers take the
 * activity as an argument so that listener and runnable classes can drive the web view, images,
 * overlays and danmaku. Danmaku follows the stored setting and the activity lifecycle, but only
 * after content has loaded.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.core.assist.PushNotificationManager;
import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.Comment;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.data.NewsContent;
import com.talvizo.qunimei.event.NewsFlagEvent;
import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.http.HttpRequest;
import com.talvizo.qunimei.http.HttpResponse;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.SizedProvider;
import com.talvizo.qunimei.util.ThreadUtils;
import com.talvizo.qunimei.view.ActionBarController;
import com.talvizo.qunimei.view.Danmaku;
import com.talvizo.qunimei.view.OverScrollListView;
import com.talvizo.qunimei.webview.ProgressChromeClient;
import com.talvizo.qunimei.webview.JsBridgeBase;
import com.talvizo.qunimei.webview.NewsWebView;
import com.talvizo.qunimei.webview.PageClient;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONException;

public class NewsContentActivity extends Activity {

    public final class NewsContentEventSubscriber {
        /**
         * Events for other items are ignored. The check compares News instances, not IDs. When the
         * flag is true, loadContent is tried again, and the placeholder appears only if that
         * attempt also fails. On success the loading overlay is left in place.
         */
        public final void onEventMainThread(NewsFlagEvent event) {

            // show the empty page unless the content of this news could be loaded
            if (event.getNews() == news && (!event.getFlag() || !loadContent())) {
                // This guard is needed because showPlaceholder logs an assertion failure when a
                // placeholder already exists.
                if (placeholderView == null) {
                    showPlaceholder(NewsContentActivity.this);
                }
                hideLoading(NewsContentActivity.this);
            }
        }
    }

    public class JSNewsHelper extends JsBridgeBase {
        private int getIdxByImgFileName(String imgFileName) {
            for (int i = 0; i < newsContent.getImageCount(); i++) {
                String url = newsContent.getImageUrl(i);
                String name = url.substring(url.lastIndexOf('/') + 1);

                if (name.equals(imgFileName)) {
                    return i;
                }
            }

            AssertLogger.fail();
            return -1;
        }

        /**
         * Page script calls this with the tapped image's file name and its current src. If src is
         * one of the local placeholder images, the tap starts a load of the real image. Otherwise
         * the image viewer opens at that index. An unknown file name does nothing.
         */
        @JavascriptInterface
        public void imageClick(final String imgFileName, String src) {

            final int idx = getIdxByImgFileName(imgFileName);

            if (idx < 0) {
                return;
            }

            boolean loadOnClick = false;

            // 没下载下来的图片
            String loadingUrl = "file:///android_asset/drawable/webview_image_loading_static.png";
            String failedUrl = "file:///android_asset/drawable/webview_image_failed.png";
            String waitUrl = "file:///android_asset/drawable/webview_image_loading_static.png";
            String clickUrl = "file:///android_asset/drawable/webview_image_load_on_click.png";
            if (src.equals(loadingUrl) || src.equals(failedUrl) || src.equals(waitUrl) || src.equals(clickUrl)) {
                loadOnClick = true;
            }

            if (loadOnClick) {

                // 点击加载
                final String url = newsContent.getImageUrl(idx);
                // Passes false, which is the same value loadAllImages uses when mobile data isn't
                // restricted.
                loadImage(url, false);

            } else {

                // The viewer receives both the News and the parsed NewsContent, plus the index, so
                // it can start on the tapped image.
                final Intent intent = new Intent(NewsContentActivity.this, NewsImageViewActivity.class);
                intent.putExtra("news", news);
                intent.putExtra("newsContent", newsContent);
                intent.putExtra("idx", idx);
                startActivity(intent);
            }
        }

        /**
         * Gives page script the same margin in pixels that loadContent applies on each side of the
         * web view.
         */
        @JavascriptInterface
        public int getMargin() {
            return getResources().getDimensionPixelSize(R.dimen.news_webview_margin);
        }
    }

    private News news = null;
    /**
     * Set only by a successful loadContent. The adapter and the static helpers read it without a
     * null check.
     */
    NewsContent newsContent;
    private NewsContentEventSubscriber eventSubscriber = null;
    /**
     * Non-null exactly while the loading overlay is attached; showLoading and hideLoading use it
     * as their flag.
     */
    View loadingView = null;
    View contentList;
    NewsWebView webView;
    private PageClient pageClient;
    private ProgressChromeClient chromeClient;
    CommentAdapter commentAdapter;
    View emptyView;
    Danmaku danmaku;
    /**
     * Set by every parseIntent call. exitPage reads it.
     */
    private boolean fromPush;
    /**
     * Becomes true on the first successful loadContent. onPause, onResume and onDestroy touch
     * danmaku only when it is set.
     */
    private boolean newsContentAvailable;
    private ImageView danmakuSwitch;

    /**
     * Each successful loadContent copies these into avatarPool again.
     */
    private static final int[] commentAvatarIds = {
            R.drawable.ic_comment_avater_1,
            R.drawable.ic_comment_avater_2,
            R.drawable.ic_comment_avater_3,
            R.drawable.ic_comment_avater_4,
            R.drawable.ic_comment_avater_5,
            R.drawable.ic_comment_avater_6,
            R.drawable.ic_comment_avater_7,
            R.drawable.ic_comment_avater_8,
            R.drawable.ic_comment_avater_9,
            R.drawable.ic_comment_avater_10,
            R.drawable.ic_comment_avater_11,
            R.drawable.ic_comment_avater_12,
            R.drawable.ic_comment_avater_13,
            R.drawable.ic_comment_avater_14,
            R.drawable.ic_comment_avater_15,
            R.drawable.ic_comment_avater_16,
            R.drawable.ic_comment_avater_17,
            R.drawable.ic_comment_avater_18,
            R.drawable.ic_comment_avater_19,
            R.drawable.ic_comment_avater_20,
    };
    /**
     * Avatars not yet given to any comment. The adapter removes one for each new comment ID, so an
     * avatar goes to at most one comment until the pool is refilled.
     */
    private LinkedList<Integer> avatarPool;
    /**
     * Non-null exactly while the empty-content overlay is attached.
     */
    View placeholderView = null;

    /**
     * Adds the view to the root RelativeLayout below the top bar, at full size. Because it is
     * added last, it draws over the content list.
     */
    private void addOverlay(View overlay) {
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root);
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.top);
        overlay.setLayoutParams(params);
        rootLayout.addView(overlay);
    }

    private void removeOverlay(View overlay) {
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root);
        rootLayout.removeView(overlay);
    }

    /**
     * Does nothing if an overlay is already present, so a later call with transparent=true leaves
     * an existing opaque overlay unchanged. Making it clickable and requesting focus keeps taps
     * and key focus from reaching the views beneath it.
     */
    @SuppressLint("InflateParams")
    private void showLoading(boolean transparent) {

        if (loadingView == null) {
            loadingView = getLayoutInflater().inflate(R.layout.page_loading, null);
            if (transparent) {
                loadingView.setBackgroundColor(Color.TRANSPARENT);
            }
            loadingView.setClickable(true);
            loadingView.requestFocus();
            loadingView.requestFocusFromTouch();
            addOverlay(loadingView);
        }
    }

    /**
     * Returns false when there is no cache file or parsing fails. A file that throws JSONException
     * is deleted, so the next loadOrDownload downloads the content again. On success it rebuilds
     * the screen: it refills the avatar pool, replaces any earlier list and web view, shows or
     * hides danmaku, and wires up the toolbar.
     */
    private boolean loadContent() {
        File file = getContentFile();
        boolean result = false;
        if (file != null) {
            NewsContent content = null;
            try {
                content = NewsContent.fromFile(file);
            } catch (JSONException e) {
                e.printStackTrace();
                file.delete();
            }
            if (content != null) {
                result = true;
                newsContent = content;
                avatarPool = new LinkedList<>();
                for (int avatarId : commentAvatarIds) {
                    avatarPool.add(avatarId);
                }

                // This is posted rather than run inline, so it executes after this method has
                // built the new list and web view.
                Handler handler = new Handler(this.getMainLooper());
                handler.post(new NewsContentRefreshRunnable(this));
                final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root);

                // Removing the previous list keeps a reload from onNewIntent from stacking a
                // second list.
                if (contentList != null) {
                    rootLayout.removeView(contentList);
                }

                OverScrollListView list = (OverScrollListView) getLayoutInflater().inflate(R.layout.list_in_content_view, null);

                LinearLayout headerView = new LinearLayout(this);
                headerView.setOrientation(LinearLayout.VERTICAL);

                // The old web view is destroyed before its replacement is created.
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }

                webView = new NewsWebView(this);
                webView.clearView();

                pageClient = new PageClient(new WebViewCallback(this));

                webView.setWebViewClient(pageClient);

                chromeClient = new ProgressChromeClient(null);
                webView.setWebChromeClient(chromeClient);

                // The bridge is only added on Honeycomb and later, so on older versions image taps
                // and getMargin are not reachable from page script.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.addJavascriptInterface(new JSNewsHelper(), "newsHelper");
                }

                webView.loadDataWithBaseURL("file://", newsContent.getHtml(), "text/html", "UTF-8", "");

                // The web view fills the header's width, wraps the page height, and is inset on
                // both sides by news_webview_margin.
                LinearLayout.LayoutParams webViewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                webViewLayout.leftMargin = getResources().getDimensionPixelSize(R.dimen.news_webview_margin);
                webViewLayout.rightMargin = webViewLayout.leftMargin;

                // add webview
                headerView.addView(webView, webViewLayout);

                int margin = getResources().getDimensionPixelSize(R.dimen.content_comments_label_margin_top);
                int commentContentMargin = getResources().getDimensionPixelSize(R.dimen.content_comment_margin_horizontal);

                LayoutInflater inflater = getLayoutInflater();
                TextView commentLabel = (TextView) inflater.inflate(R.layout.news_comments_label, null);
                LinearLayout.LayoutParams commentsLabelLayout = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.content_comments_label_height));
                commentsLabelLayout.topMargin = margin;
                commentsLabelLayout.leftMargin = commentContentMargin;
                commentsLabelLayout.rightMargin = commentContentMargin;
                commentLabel.setLayoutParams(commentsLabelLayout);

                // add comment label
                headerView.addView(commentLabel);

                // Header and footer use AbsListView.LayoutParams because they are added to a
                // ListView.
                headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                list.addHeaderView(headerView);

                commentAdapter = new CommentAdapter();

                list.setAdapter(commentAdapter);

                commentAdapter.notifyDataSetChanged();

                LinearLayout footerView = new LinearLayout(this);
                footerView.setOrientation(LinearLayout.VERTICAL);

                // Starts as GONE. updateCommentsEmptyView shows it when the adapter has no rows.
                emptyView = getLayoutInflater().inflate(R.layout.news_comments_emptyview, null);

                LinearLayout.LayoutParams emptyViewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                emptyViewLayout.gravity = Gravity.CENTER;

                footerView.addView(emptyView, emptyViewLayout);
                footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                emptyView.setVisibility(View.GONE);

                list.addFooterView(footerView);

                // Makes the list fill the space between the top bar and the divider.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.top);
                params.addRule(RelativeLayout.ABOVE, R.id.divider);

                rootLayout.addView(list, params);

                list.setOverScrollListener(new OverScrollCloseListener(this, list));
                contentList = list;
                contentList.setVisibility(View.INVISIBLE);

                // The danmaku state is reported to statistics on every successful load, not only
                // when it changes.
                if (AppSettings.getInstance().isDanmakuEnabled()) {
                    showDanmaku();
                    StatisticsManager.getInstance().onEventWithActionParam(StatisticsManager.EventName.DANMAKU_STATUS, StatisticsManager.AppAction.OPEN);
                } else {
                    hideDanmaku();
                    StatisticsManager.getInstance().onEventWithActionParam(StatisticsManager.EventName.DANMAKU_STATUS, StatisticsManager.AppAction.CLOSE);
                }

                View toolbar = findViewById(R.id.toolbar);
                new ActionBarController(this, toolbar, ActionBarController.createNewsTarget(news, newsContent));
                newsContentAvailable = true;
            }
        }

        return result;
    }

    /**
     * Builds <cacheDir>/news_content/<id>.json and creates the directory if it is missing; for
     * example, ID "42" gives ".../news_content/42.json". It is static so the download code
     * computes the same path.
     */
    public static String cacheFilePath(String id) {

        File newsContentDir = new File(NewsApplication.getInstance().getCacheDir(), "news_content");

        if (!newsContentDir.exists()) {
            newsContentDir.mkdirs();
        }

        StringBuilder builder = new StringBuilder();

        builder.append(newsContentDir.getAbsolutePath()).append('/').append(id).append(".json");
        return builder.toString();
    }

    /**
     * Runs NewsCacheRunnable on a new thread whose name includes the news ID, so the download
     * stays off the main thread.
     */
    final void downloadContent() {

        final News news = this.news;
        final NewsCacheRunnable task = new NewsCacheRunnable(this, news);

        ThreadUtils.startNamedThread(task, "thread-downloadNewsContent-" + news.getID());
    }

    /**
     * The loading overlay is shown even when the cached load succeeds, and it stays until
     * hideLoading removes it.
     */
    private void loadOrDownload() {

        if (!loadContent()) {
            downloadContent();
        }

        showLoading(false);
    }

    /**
     * The last URL path segment is passed to the listener as the image key, the same key
     * imageClick matches on.
     */
    final void loadImage(String url, boolean loadOnClick) {
        String imageFileName = url.substring(url.lastIndexOf('/') + 1);
        ImageLoader.DisplayOptions options = new ImageLoader.DisplayOptions(-1, -1,
                new ImageLoader.ImageConfig(loadOnClick));
        WebImageLoadListener callback = new WebImageLoadListener(this, imageFileName, loadOnClick);
        ImageLoader.loadImage(url, options, callback);
    }

    /**
     * Returns null rather than a File that doesn't exist; loadContent and updateContentFile treat
     * null as "no cache".
     */
    final File getContentFile() {
        File contentFile = new File(cacheFilePath(news.getID()));
        return contentFile.exists() ? contentFile : null;
    }

    /**
     * Registers the event subscriber once, before anything else; onDestroy unregisters it. If the
     * intent has no news, the page exits and news stays null. Otherwise it wires the back and
     * danmaku buttons, sets the icon from the setting, clears danmaku and starts loading.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (eventSubscriber == null) {
            eventSubscriber = new NewsContentEventSubscriber();
            NewsApplication.registerListener(eventSubscriber);
        }

        newsContentAvailable = false;

        // content added by xml.
        setContentView(R.layout.news_content);

        News theNews = parseIntent(getIntent());

        if (theNews == null) {
            exitPage();
        } else {

            this.news = theNews;

            final ImageView back = (ImageView) findViewById(R.id.back);
            danmakuSwitch = (ImageView) findViewById(R.id.danmaku_switch);
            back.setOnClickListener(new NewsContentBackClickListener(this));
            danmakuSwitch.setOnClickListener(new DanmakuToggleListener(this));
            setDanmakuIcon(AppSettings.getInstance().isDanmakuEnabled());
            danmaku = (Danmaku) findViewById(R.id.danmaku);
            danmaku.clear();

            loadOrDownload();
        }
    }

    /**
     * A new item reuses this activity: loadOrDownload rebuilds the content, and setIntent makes
     * getIntent return the latest intent. An intent without news is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        News news = parseIntent(intent);
        if (news != null) {
            this.news = news;
            loadOrDownload();
            setIntent(intent);
        }
        super.onNewIntent(intent);
    }

    private void setDanmakuIcon(boolean enable) {
        int id = enable ? R.drawable.ic_danmaku_enable : R.drawable.ic_danmaku_disable;
        danmakuSwitch.setImageResource(id);
    }

    /**
     * Calls start while danmaku isn't running and resume otherwise, then shows it.
     */
    final void showDanmaku() {
        if (!danmaku.isRunning()) {
            danmaku.start();
        } else {
            danmaku.resume();
        }
        danmaku.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses only if danmaku is running, but hides it in both cases.
     */
    final void hideDanmaku() {
        if (danmaku.isRunning()) {
            danmaku.pause();
        }
        danmaku.setVisibility(View.INVISIBLE);
    }

    /**
     * A null intent gives null. The "push" extra defaults to false, and a push-opened intent
     * records a click on every parse, including parses from onNewIntent.
     */
    private News parseIntent(Intent intent) {
        News news;
        if (intent == null) {
            news = null;
        } else {
            news = intent.getExtras().getParcelable("news");
            fromPush = intent.getExtras().getBoolean("push", false);
            if (fromPush) {
                PushNotificationManager.getInstance().trackClick();
            }
        }
        return news;
    }

    /**
     * Must be created after newsContent is set, because the comments field reads it on
     * construction. Row positions map directly to comment indices, and getItemId returns the
     * position.
     */
    final class CommentAdapter extends BaseAdapter {
        final NewsContentActivity activity = NewsContentActivity.this;

        SizedProvider<Comment> comments = newsContent.getCommentVisitor();
        /**
         * Remembers each comment ID's avatar, so a row that is rebound or recycled shows the same
         * avatar again.
         */
        HashMap<String, Integer> avatarByCommentId = new HashMap<String, Integer>();

        @Override
        public final int getCount() {
            return comments.getSize();
        }

        @Override
        public final Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused. Every field below is reset, so nothing from the previous
            // comment carries over.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.news_comment_listitem, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView content = (TextView) convertView.findViewById(R.id.content);
            View likeLayout = convertView.findViewById(R.id.like_layout);
            TextView likeCount = (TextView) convertView.findViewById(R.id.likeCount);
            ImageView likeIcon = (ImageView) convertView.findViewById(R.id.like);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.icon);

            // The row position is stored in the like layout's tag, so the listener can tell which
            // comment was tapped.
            likeLayout.setOnClickListener(new CommentLikeClickListener(this));

            Comment comment = comments.get(position);

            String id = comment.getID();

            int iconId;
            // An ID that already has an avatar keeps it. A new ID removes the entry at |hashCode|
            // mod pool size; for example, a hash of 47 with 20 avatars left takes index 7. After
            // all 20 are taken, new comments get default_avatar and are not remembered.
            if (avatarByCommentId.containsKey(id)) {
                iconId = avatarByCommentId.get(id).intValue();
            } else {
                if (avatarPool.isEmpty()) {
                    iconId = R.drawable.default_avatar;
                } else {
                    iconId = avatarPool.remove(Math.abs(id.hashCode()) % avatarPool.size()).intValue();
                    avatarByCommentId.put(id, iconId);
                }
            }

            avatar.setImageResource(iconId);

            String author = comment.getAuthor();
            // Uses a string resource when the author is null or empty.
            name.setText(TextUtils.isEmpty(author) ? getResources().getString(R.string.content_comment_no_author) : author);
            content.setText(comment.getText());
            likeCount.setText(String.valueOf(comment.getLikedCount()));

            if (comment.isLike()) {
                likeIcon.setImageResource(R.drawable.ic_praise_marked);
            } else {
                likeIcon.setImageResource(R.drawable.ic_praise);
            }

            likeLayout.setTag(Integer.valueOf(position));

            return convertView;
        }
    }

    /**
     * Settings are saved on every pause. Any exception from the page-end call is ignored; for
     * example, news is null after onCreate exits on an intent without news.
     */
    @Override
    protected void onPause() {
        if (newsContentAvailable && AppSettings.getInstance().isDanmakuEnabled()) {
            hideDanmaku();
        }
        AppSettings.getInstance().save();
        super.onPause();

        try {
            final String channelName = news.getOwner().getAlias();
            final StatisticsManager.PageName pageName = StatisticsManager.PageName.CHANNEL_DETAIL;
            StatisticsManager.getInstance().onPageEndWithPrefix(channelName, pageName);
        } catch (Exception e) {

        }

        StatisticsManager.getInstance().onPause();
    }

    /**
     * Mirrors onPause: it resumes danmaku only after content has loaded, and ignores failures in
     * the page-start call.
     */
    @Override
    protected void onResume() {
        if (newsContentAvailable && AppSettings.getInstance().isDanmakuEnabled()) {
            showDanmaku();
        }
        super.onResume();

        try {
            final String channelName = news.getOwner().getAlias();
            final StatisticsManager.PageName pageName = StatisticsManager.PageName.CHANNEL_DETAIL;
            StatisticsManager.getInstance().onPageStartWithPrefix(channelName, pageName);
        } catch (Exception e) {

        }

        StatisticsManager.getInstance().onResume();
    }

    /**
     * Releases danmaku only if content ever loaded. It also destroys the current web view and
     * unregisters the subscriber exactly once.
     */
    @Override
    protected void onDestroy() {
        if (newsContentAvailable) {
            danmaku.release();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (eventSubscriber != null) {
            NewsApplication.unregisterListener(eventSubscriber);
            eventSubscriber = null;
        }
        super.onDestroy();
    }

    /**
     * Every result is also forwarded to SocicalController.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocicalController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set when Back goes down. Cleared by any other key going down, or by a non-Back key going up.
     */
    private boolean backPressed;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        } else {
            backPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Exits only if this activity also saw the Back key go down. A Back release without a
        // matching press is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            exitPage();
            return true;
        } else {
            backPressed = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * When opened from a push and NewsMainActivity isn't running, it starts that activity after
     * finishing, so leaving doesn't close the app.
     */
    final void exitPage() {
        if (fromPush) {
            finish();
            if (!NewsMainActivity.isRunning()) {
                final Intent it = new Intent(NewsApplication.getInstance(), NewsMainActivity.class);
                startActivity(it);
            }
        } else {
            finish();
        }
    }

    /**
     * Lets other classes set the private danmaku icon.
     */
    static void updateDanmakuIcon(NewsContentActivity activity, boolean enable) {
        activity.setDanmakuIcon(enable);
    }

    // Saves the downloaded item data only when the server answered with a non-empty binary body.
    static void downloadContentFile(String id, String path) throws URISyntaxException, IOException {
        // The ID becomes the last path segment and gzip is requested. Any other response writes
        // nothing, so getContentFile still returns null. URI and IO failures propagate to the
        // caller.
        String url = String.format("https://content.example/v1/item_data/%s", id);
        HttpRequest request = new HttpRequest(url);
        request.addHeader("Accept-Encoding", "gzip");
        HttpResponse response = HttpClient.execute(request);
        if (response.getStatusCode() == 200 && response.getContent().length() > 0
                && "application/octet-stream".equalsIgnoreCase(response.getContentType())) {
            CommonUtils.writeFile(response.getContent(), new File(path));
        }
    }

    /**
     * Wraps the script in parentheses inside a javascript: URL, so the script should be an
     * expression such as a function call. It needs the web view built by loadContent.
     */
    static void runJavascript(NewsContentActivity activity, String script) {
        activity.webView.loadUrl(String.format("javascript:(%s)", script));
    }

    /**
     * Adds a white, centred empty-content image over the content; tapping it triggers the retry
     * listener. A second call logs an assertion failure and keeps the existing placeholder.
     */
    static void showPlaceholder(NewsContentActivity activity) {
        if (activity.placeholderView != null) {
            AssertLogger.fail();
        } else {
            ImageView placeholder = new ImageView(activity);
            placeholder.setScaleType(ScaleType.CENTER);
            placeholder.setImageResource(R.drawable.content_empty);
            placeholder.setBackgroundColor(Color.WHITE);
            placeholder.setOnClickListener(new NewsContentRetryClickListener(activity));
            activity.placeholderView = placeholder;
            activity.addOverlay(activity.placeholderView);
        }
    }

    /**
     * Does nothing when no loading overlay is showing.
     */
    static void hideLoading(NewsContentActivity activity) {
        if (activity.loadingView != null) {
            activity.removeOverlay(activity.loadingView);
            activity.loadingView = null;
        }
    }

    /**
     * Writes the in-memory content back into the existing cache file. If the file is gone, nothing
     * is written; JSON errors are only printed.
     */
    static void updateContentFile(NewsContentActivity activity) {
        File file = activity.getContentFile();
        if (file != null) {
            try {
                activity.newsContent.updateFile(file);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A transparent overlay leaves the content visible underneath while still taking taps. It has
     * no effect if an overlay is already present.
     */
    static void showTransparentLoading(NewsContentActivity activity) {
        activity.showLoading(true);
    }

    /**
     * Requires the adapter and emptyView that a successful loadContent creates.
     */
    static void updateCommentsEmptyView(NewsContentActivity activity) {
        if (activity.commentAdapter.isEmpty()) {
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts one load per image, in index order, and checks the data restriction again for each
     * image.
     */
    static void loadAllImages(NewsContentActivity activity) {
        for (int i = 0; i < activity.newsContent.getImageCount(); i++) {
            String imageUrl = activity.newsContent.getImageUrl(i);
            // Restricted mobile data keeps images off the network until tapped.
            if (CommonUtils.shouldRestrictMobileData()) {
                activity.loadImage(imageUrl, true);
            } else {
                activity.loadImage(imageUrl, false);
            }
        }
    }

    /**
     * Logs an assertion failure, and changes nothing, when no placeholder is showing.
     */
    static void hidePlaceholder(NewsContentActivity activity) {
        if (activity.placeholderView == null) {
            AssertLogger.fail();
        } else {
            activity.removeOverlay(activity.placeholderView);
            activity.placeholderView = null;
        }
    }

    // Every comment is shown as danmaku after a random delay below 2000.
    static void addCommentsToDanmaku(NewsContentActivity activity) {
        // The generator is seeded from the clock, so each call spreads the comments differently.
        // nextInt(2000) gives 0 to 1999 inclusive, and comments are queued in their list order.
        SizedProvider<Comment> comments = activity.newsContent.getCommentVisitor();
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        for (int i = 0; i < comments.getSize(); i++) {
            Comment comment = comments.get(i);
            activity.danmaku.addDanmaku(comment.getText(), random.nextInt(2000));
        }
    }
}
