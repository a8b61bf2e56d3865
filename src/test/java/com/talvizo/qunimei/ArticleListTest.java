/*
 * Robolectric tests that drive the picture-article channel through the real main screen against a
 * local ContentServer, and then the article page that a row opens. setUp starts a fresh server and
 * points the app's proxy at its port, and tearDown stops it. A test that stops the server partway
 * must start a new one before it ends so that tearDown has a live server to stop. openArticlePage
 * is the usual entry: it stores the controller, the fragment and its inner ListView in fields that
 * scrollTo, card and the assertions then read. Asynchronous work is awaited with Launch.waitUntil
 * on conditions such as the adapter being set or page.listView.p() turning false.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static com.talvizo.qunimei.Launch.drag;
import static com.talvizo.qunimei.Launch.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.ArticleChannel;
import com.talvizo.qunimei.data.Banner;
import com.talvizo.qunimei.server.ContentServer;
import com.talvizo.qunimei.view.Danmaku;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.droidsonroids.gif.GifDrawable;

/** The picture-article page (banner carousel, article cards, topic rows) and the article page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ArticleListTest {
    /**
     * Replaced when a test restarts the server; tearDown stops whichever instance is current.
     */
    private ContentServer server;
    /**
     * Kept so a test can pause, stop and destroy the main screen and then reopen it.
     */
    private ActivityController<NewsMainActivity> mainController;
    /**
     * page and list are set by openArticlePage and reset when a test reopens the channel; card and
     * scrollTo read them, so they are valid only after one of those has run.
     */
    private ArticleListFragment page;
    private ListView list;

    @Before
    public void setUp() {
        server = ContentServer.start();
        // The port is known only after start, so the proxy is always set after it, including after
        // every restart.
        ContentServer.setProxy(server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Splash, main screen, then a swipe to the picture-article channel (page 1). */
    private NewsMainActivity openArticlePage() throws InterruptedException {
        // The main screen comes from Launch.startMainScreen; the channel is page 1 of
        // contentPager.
        mainController = Launch.startMainScreen();
        NewsMainActivity main = mainController.get();
        // The page must be selected before getCachedFragment(1) can return its fragment.
        main.contentPager.setCurrentItem(1);
        page = (ArticleListFragment) main.pagerAdapter.getCachedFragment(1);
        list = (ListView) page.listView.findViewById(android.R.id.list);
        // More than two children means the banner slot plus at least two article rows have been
        // laid out.
        waitUntil(() -> page.adapter != null && list.getChildCount() > 2 && !page.listView.p());
        return main;
    }

    private void scrollTo(int position, int expectedCount) throws InterruptedException {
        // setSelection jumps straight to the position; reaching the end is what triggers a
        // load-more.
        list.setSelection(position);
        // When expectedCount equals the current total, this returns as soon as p() is false; it
        // does not wait for a load that never comes.
        waitUntil(() -> page.content.getTotalCount() == expectedCount && !page.listView.p());
    }

    /**
     * Sends a down and an up 50 ms apart at (10, 10) through dispatchTouchEvent, so touch handlers
     * such as the carousel's see a real tap, unlike performClick.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private ArticleItemAdapter.ViewHolder card(int position) {
        // Converts an adapter position to a child index. Position 0 is the banner slot, so
        // articles start at 1. With a first visible position of 10, card(11) reads child 1. Only
        // visible positions can be read.
        return (ArticleItemAdapter.ViewHolder) list.getChildAt(position - list.getFirstVisiblePosition()).getTag();
    }

    /** Job: the empty channel loads its newest banners and articles from the server; a pull-down refreshes. */
    @Test
    public void articlePageLoadsBannersArticlesAndTopicRows() throws Exception {
        openArticlePage();
        assertEquals(3, page.bannerContent.getTotalCount());
        assertEquals(20, page.content.getTotalCount());
        // 20 articles plus the one banner slot at position 0 give 21 adapter entries.
        assertEquals(21, list.getAdapter().getCount());
        TextView bannerTitle = (TextView) list.getChildAt(0).findViewById(R.id.title);
        assertEquals(((Banner) page.bannerContent.get(0)).getTitle(), bannerTitle.getText().toString());
        String firstText = card(1).titleView.getText().toString();
        // The title carries the five-character "[qu] " prefix and at least two characters after
        // it.
        assertTrue(firstText, firstText.startsWith("[qu] ") && firstText.length() > 6);
        assertEquals(View.VISIBLE, card(1).imageView.getVisibility());
        assertEquals(2, page.adapter.getItemViewType(6)); // every tenth entry is a topic row

        // Dragging down from y 100 to y 500 at the top of the list is a pull-to-refresh.
        drag(page.listView, 100, 500);
        assertTrue(page.channel.isRefreshing());
        waitUntil(() -> !page.listView.p());
        assertFalse(page.listView.p());
        // The refresh replaces the newest page, so the total stays at one page of 20.
        assertEquals(20, page.content.getTotalCount());
    }

    /** The carousel moves on by itself, and a tap opens the topic it shows. */
    @Test
    public void carouselAdvancesAndTapOpensTheShownTopic() throws Exception {
        NewsMainActivity main = openArticlePage();
        // Four seconds of main-looper time lets the carousel advance on its own; the title check
        // below expects it to show banner index 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Banner second = (Banner) page.bannerContent.get(1);
        assertEquals(second.getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The tap must go through touch dispatch on the pager itself, so the tap helper is used
        // rather than performClick.
        tap(list.getChildAt(0).findViewById(R.id.view_pager));
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicContentActivity.class.getName(), topic.getComponent().getClassName());
        // The topic screen receives the shown banner as the parcelable extra "topic", matched here
        // by ID.
        assertEquals(second.getID(), ((Banner) topic.getParcelableExtra("topic")).getID());
    }

    /** The end of the list loads older entries until the server has none left; a topic row opens its topic. */
    @Test
    public void endOfListLoadsMoreAndTopicRowOpensTopic() throws Exception {
        NewsMainActivity main = openArticlePage();
        // Pages come 20 at a time, so selecting position 20 loads a second page: 40 entries.
        scrollTo(20, 40);
        assertEquals(40, page.content.getTotalCount());
        // The server has 45 entries, so the third load adds only 5.
        scrollTo(40, 45);
        assertEquals(45, page.content.getTotalCount());
        // At the end, with nothing left, the count must stay 45. The 500 ms background wait gives
        // any late load the chance to change it.
        scrollTo(45, 45);
        Launch.waitForBackground(500);
        assertEquals(45, page.content.getTotalCount());
        assertFalse(page.listView.p());

        scrollTo(5, 45);
        // Position 6 is a topic row. Opening it marks the Banner it passes as read.
        list.performItemClick(null, 6, 6);
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicContentActivity.class.getName(), topic.getComponent().getClassName());
        assertTrue(((Banner) topic.getParcelableExtra("topic")).isRead());
    }

    /** A load-more that failed at the end is tried again when the list comes to rest at its end. */
    @Test
    public void failedLoadMoreRetriesWhenListSettlesAtEnd() throws Exception {
        openArticlePage();
        // With the server stopped before the list reaches its end, the load-more fails and the
        // count stays 20.
        server.stop();
        scrollTo(20, 20);
        assertEquals(20, page.content.getTotalCount());
        assertFalse(page.listView.p());
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        // A small smooth scroll makes the list come to rest at its end again; that is what retries
        // the load once the new server is up.
        list.smoothScrollBy(-5, 10);
        waitUntil(() -> page.content.getTotalCount() == 40);
        assertEquals(40, page.content.getTotalCount());
    }

    /** A GIF card shows its preview with a play sign; a tap, or wifi, loads the full GIF. */
    @Test
    public void gifCardShowsPreviewThenFullGifOnTapOrOnWifi() throws Exception {
        openArticlePage();
        // On first load, a GIF card shows a still preview with the play overlay, not a
        // GifDrawable.
        ArticleItemAdapter.ViewHolder gif = card(1); // the newest entry is a GIF
        waitUntil(() -> gif.gifPlayLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, gif.gifPlayLayout.getVisibility());
        assertFalse(gif.imageView.getDrawable() instanceof GifDrawable);
        // A click on the image fetches the full GIF; the play overlay is then hidden.
        gif.imageView.performClick();
        waitUntil(() -> gif.imageView.getDrawable() instanceof GifDrawable);
        assertTrue(gif.imageView.getDrawable() instanceof GifDrawable);
        assertEquals(View.GONE, gif.gifPlayLayout.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) NewsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected wifi network through the ShadowConnectivityManager, so later GIF
        // cards load fully without a tap.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Scrolting to position 11 brings the next GIF card into view; card(11) is valid only
        // while it is visible.
        scrollTo(11, 20); // the next GIF
        waitUntil(() -> card(11).imageView.getDrawable() instanceof GifDrawable);
        assertTrue(card(11).imageView.getDrawable() instanceof GifDrawable);
    }

    /** The read position is kept on pause; the next open shows the stored list there, then refreshes. */
    @Test
    public void reopenShowsStoredListAtReadPositionAndAutoRefreshes() throws Exception {
        openArticlePage();
        scrollTo(12, 20);
        // Destroying the main screen after scrolling to 12 is what stores the list and its read
        // position.
        mainController.pause().stop().destroy();
        // With the server down, the reopened page can only show what was stored.
        server.stop();

        NewsMainActivity main = Robolectric.buildActivity(NewsMainActivity.class).setup().get();
        ArticleListFragment previous = page;
        // The first open consumed nothing yet, so the shared channel still allows an auto refresh.
        assertTrue(previous.channel.canAutoRefresh());
        main.contentPager.setCurrentItem(1);
        page = (ArticleListFragment) main.pagerAdapter.getCachedFragment(1);
        list = (ListView) page.listView.findViewById(android.R.id.list);
        waitUntil(() -> page.adapter != null && !page.channel.isRefreshing() && !page.listView.p());
        assertTrue(page != previous);
        assertEquals(3, page.bannerContent.getTotalCount());
        // At least 18 stored entries must come back; the exact count is not fixed here.
        assertTrue(page.content.getTotalCount() >= 18);
        // The stored read position is restored as the first visible row.
        assertEquals(12, list.getFirstVisiblePosition());
        assertFalse(page.channel.canAutoRefresh()); // the open asked for a refresh
        // Restarted only so that tearDown has a server to stop; nothing else loads afterwards, so
        // the proxy is not set again.
        server = ContentServer.start();
    }

    /** Job: a row opens the article: its text and images, comments, danmaku and its switch. */
    @Test
    public void rowOpensArticleWithContentCommentsAndDanmaku() throws Exception {
        NewsMainActivity main = openArticlePage();
        // Position 2 is the second article row; its click starts ArticleContentActivity, captured
        // below as an intent.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ArticleContentActivity article = Robolectric.buildActivity(ArticleContentActivity.class, intent).setup().get();
        // The article list's first child holds the content: the text view at index 0 and the image
        // block at index 1.
        ViewGroup content = (ViewGroup) ((ListView) findList(article)).getChildAt(0);
        ImageView image = (ImageView) content.getChildAt(1).findViewById(R.id.image);
        waitUntil(() -> image.getScaleType() == ImageView.ScaleType.CENTER_CROP); // set once loaded
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertEquals(card(2).article, article.article);
        // The comment adapter holds exactly the article's comments, as counted by its comment
        // visitor.
        assertEquals(article.article.getCommentVisitor().getSize(), article.adapter.getCount());
        assertTrue(article.adapter.getCount() > 0);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("[qu] "));

        Danmaku danmaku = (Danmaku) article.findViewById(R.id.danmaku);
        assertTrue(danmaku.isRunning());
        assertEquals(View.VISIBLE, danmaku.getVisibility());
        // The switch hides the danmaku view and also turns the setting off in AppSettings.
        article.findViewById(R.id.danmaku_switch).performClick();
        assertEquals(View.INVISIBLE, danmaku.getVisibility());
        assertFalse(AppSettings.getInstance().isDanmakuEnabled());
    }

    /** An article whose JSON has no comments list is read by the channel and opens with no comments. */
    @Test
    public void articleWithoutCommentsOpens() throws Exception {
        NewsMainActivity main = openArticlePage();
        JsonObject json = card(2).article.toJsonElement().getAsJsonObject();
        // A new id keeps the parsed copy from matching the stored article.
        json.addProperty("id", "article-without-comments");
        json.remove("comments");
        // Parsing goes through the channel's own parserEntry, as for server data, with "comments"
        // removed from the JSON.
        Article parsed = (Article) ((ArticleChannel) page.channel).parserEntry(json);
        assertFalse(parsed.hasComment());
        Intent intent = new Intent(main, ArticleContentActivity.class).putExtra("article", parsed);
        ArticleContentActivity article = Robolectric.buildActivity(ArticleContentActivity.class, intent).setup().get();
        assertEquals(parsed, article.article);
        // With no comments in the JSON, the article opens with an empty comment adapter.
        assertEquals(0, article.adapter.getCount());
    }

    /** An article opened from a push closes by an over-scroll and then brings up the main screen. */
    @Test
    public void pushArticleClosesByOverScrollIntoMainScreen() throws Exception {
        NewsMainActivity main = openArticlePage();
        list.performItemClick(null, 3, 3);
        // The "push" extra marks the article as opened from a push.
        Intent intent = shadowOf(main).getNextStartedActivity().putExtra("push", true);
        // The main screen is destroyed first, so closing the article has to start a new one.
        mainController.pause().stop().destroy();
        ArticleContentActivity article = Robolectric.buildActivity(ArticleContentActivity.class, intent).setup().get();
        // A downward drag on the article list over-scrolls it, which finishes the activity and
        // starts NewsMainActivity.
        drag(findList(article), 100, 500);
        assertTrue(article.isFinishing());
        assertEquals(NewsMainActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    /** A refresh that lands while the banners failed to load shows its rows under an empty banner slot; the next visit fills it. */
    @Test
    public void rowsWithoutBannersKeepAnEmptySlotThatTheNextVisitFills() throws Exception {
        mainController = Launch.startMainScreen();
        NewsMainActivity main = mainController.get();
        // The server stops before the channel page opens, so both the banner load and the article
        // load fail.
        server.stop();
        main.contentPager.setCurrentItem(1);
        page = (ArticleListFragment) main.pagerAdapter.getCachedFragment(1);
        list = (ListView) page.listView.findViewById(android.R.id.list);
        // Waits until the failed open has finished and the list is shown.
        waitUntil(() -> !page.opening && page.listView.getVisibility() == View.VISIBLE);
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        // The refresh brings rows but no banners, so the banner slot stays with an empty title.
        page.channel.refresh(); // as any refresh of the shared channel
        waitUntil(() -> page.adapter != null && list.getChildCount() > 2);
        // 20 rows plus the empty banner slot give 21 entries.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        main.contentPager.setCurrentItem(0);
        // Leaving page 1 and coming back is the next visit that loads the missing banners.
        main.contentPager.setCurrentItem(1);
        waitUntil(() -> page.hasBanner() && !page.channel.isRefreshing());
        assertEquals(((Banner) page.bannerContent.get(0)).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** A page whose view is rebuilt while it stays attached takes a load-more meanwhile, then shows all its rows. */
    @Test
    public void rebuiltViewTakesResultsMeanwhileAndShowsItsRows() throws Exception {
        NewsMainActivity main = openArticlePage();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching tears down the fragment's view while the fragment stays in the manager, so
        // results can still arrive for it.
        fragments.beginTransaction().detach(page).commit();
        fragments.executePendingTransactions();
        // Loads the page after the current bottom entry while no view exists; 20 more make 40.
        page.channel.loadMore(page.content.getBottom());
        waitUntil(() -> page.content.getTotalCount() == 40 && !page.channel.isLoadingMore());
        // EventBus logs a subscriber's exception under its tag instead of throwing it.
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(log -> log.throwable != null));
        fragments.beginTransaction().attach(page).commit();
        fragments.executePendingTransactions();
        main.contentPager.setCurrentItem(0);
        // Swiping away and back after re-attaching shows the rebuilt view.
        main.contentPager.setCurrentItem(1);
        ListView rebuilt = (ListView) page.listView.findViewById(android.R.id.list);
        waitUntil(() -> rebuilt.getChildCount() > 2);
        // 40 rows plus the banner slot give 41 entries.
        assertEquals(41, rebuilt.getAdapter().getCount());
    }

    /**
     * The article's list is taken as the last child of R.id.root; both the content and the
     * over-scroll drag use it.
     */
    private static View findList(ArticleContentActivity article) {
        ViewGroup root = (ViewGroup) article.findViewById(R.id.root);
        return root.getChildAt(root.getChildCount() - 1);
    }
}
