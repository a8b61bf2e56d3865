/*
 * Drives NewsContentActivity and NewsImageViewActivity under Robolectric against a local
 * ContentServer, reached through the proxy set in startServer, and opens the main screen first so
 * each test has the newest News from its list. The shadow WebView runs no engine, so finishPage
 * fakes the page load through the activity's WebViewClient, and lastScript waits for the
 * javascript: URL the app loads next. The tests match that script against LOADED or TAP_TO_LOAD.
 * open keeps the last article controller in articleScreen so a test can pause it. Every test needs
 * startServer before it and stopServer after it.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static com.talvizo.qunimei.Launch.drag;
import static com.talvizo.qunimei.Launch.waitUntil;
import static com.talvizo.qunimei.NewsListTest.newsPage;
import static com.talvizo.qunimei.NewsListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.server.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The news article screen and its image viewer, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsContentTest {
    /**
     * The URL an image slot is given while it waits for a tap; the viewer test looks for it in the
     * app's scripts and passes it back to imageClick as the slot's current source.
     */
    private static final String TAP_TO_LOAD = "file:///android_asset/drawable/webview_image_load_on_click.png";
    /** What the app hands the page when an image has loaded: its file and its name. */
    private static final Pattern LOADED = Pattern.compile("javascript:\\(updateImage\\(\"(file:[^\"]+)\", \"([^\"]+)\", true\\)\\)");

    /**
     * Reassigned by tests that restart the server, so stopServer stops whichever instance is
     * current.
     */
    private ContentServer server;
    private ActivityController<NewsMainActivity> mainScreen;
    /**
     * Set by open and by the failed-download test; danmakuSwitchTogglesAndIsKept pauses it before
     * reading the stored setting.
     */
    private ActivityController<NewsContentActivity> articleScreen;
    private NewsMainActivity main;
    /** The newest news of the list (seq 1045): two images, four comments. */
    private News news;

    @Before
    public void startServer() {
        ImageLoader.clearCache(); // the loader outlives each test's application: no images from earlier tests
        server = ContentServer.start();
        // Sends the app's requests to this server's port; a test that restarts the server must
        // call setProxy again with the new port.
        ContentServer.setProxy(server.port());
    }

    /** The main screen, with the newest news of its list. */
    private void openMainScreen() throws Exception {
        mainScreen = Launch.startMainScreen();
        main = mainScreen.get();
        NewsListFragment page = newsPage(main);
        // Waits for the first refresh to fill the list, so channelContent has an item at index 0
        // before it is read.
        waitUntil(() -> rows(page).getCount() > 0);
        news = (News) page.channelContent.get(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A tap on a row marks the news read, then stops at the view-count post's hidden hash. */
    @Test
    public void rowTapStopsAtTheHiddenViewCountHash() throws Exception {
        openMainScreen();
        try {
            // Row 0 is the newest news; the tap is expected to throw out of the click handler
            // rather than start the article screen.
            rows(newsPage(main)).performItemClick(null, 0, 0);
            // Reached only if the click returns normally, which fails the test.
            throw new AssertionError("the view-count post went through");
        } catch (NullPointerException e) {
            // Accepts only a NullPointerException raised inside a method named xorBase64Encode;
            // any other NullPointerException fails this assertion.
            assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(s -> s.getMethodName().equals("xorBase64Encode")));
        }
        // The read mark holds even though the click did not complete.
        assertTrue(news.isRead());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** From its intent: the body is downloaded into its cache file and shown, its images loaded and handed to the page, its comments listed. */
    @Test
    public void articleShowsBodyImagesAndComments() throws Exception {
        openMainScreen();
        NewsContentActivity page = open(new Intent(main, NewsContentActivity.class).putExtra("news", news));
        // The body download writes a cache file named from the news ID, and the second visit below
        // reads that file.
        File cache = new File(NewsContentActivity.cacheFilePath(news.getID()));
        assertTrue(cache.exists());
        ShadowWebView web = shadowOf(page.webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>Visitors started to arrive early"));
        // Waits for a script ending in true)), an updateImage call for a loaded image, then checks
        // the whole script against LOADED.
        String loaded = finishPage(page, "true))");
        assertTrue(loaded, LOADED.matcher(loaded).matches());
        assertEquals(View.VISIBLE, page.contentList.getVisibility());
        // The loading view is dropped, not merely hidden, once the body is shown.
        assertNull(page.loadingView);

        assertEquals(4, page.commentAdapter.getCount());
        View row = page.commentAdapter.getView(0, null, null);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Good to hear, I will go this weekend.", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, page.emptyView.getVisibility());

        // A second visit reads the cache file: no server needed.
        server.stop();
        // The web view gets the same body while the server is stopped, so the content comes from
        // the cache file the first visit wrote.
        NewsContentActivity again = open(new Intent(main, NewsContentActivity.class).putExtra("news", news));
        assertTrue(shadowOf(again.webView).getLastLoadDataWithBaseURL().data.contains("<p>Visitors started to arrive early"));
    }

    /** A failed download shows the empty placeholder; a tap on it downloads again and the page replaces it. */
    @Test
    public void failedDownloadShowsPlaceholderThatRetriesOnTap() throws Exception {
        openMainScreen();
        server.stop();
        // Built directly rather than through open, because open waits for a web view, which a
        // failed download never creates.
        articleScreen = Robolectric.buildActivity(NewsContentActivity.class,
                new Intent(main, NewsContentActivity.class).putExtra("news", news)).setup();
        NewsContentActivity page = articleScreen.get();
        waitUntil(() -> page.placeholderView != null);
        assertEquals(R.drawable.content_empty,
                shadowOf(((ImageView) page.placeholderView).getDrawable()).getCreatedFromResId());
        assertNull(page.loadingView);
        // No web view exists until a download succeeds.
        assertNull(page.webView);

        // A fresh server on a new port needs the proxy reset before the retry.
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        // The tap starts a new download and shows the loading view at once, before any answer
        // arrives.
        page.placeholderView.performClick();
        assertTrue(page.loadingView != null);
        waitUntil(() -> page.webView != null);
        finishPage(page, "true))");
        // A successful retry removes both the placeholder and the loading view.
        assertNull(page.placeholderView);
        assertNull(page.loadingView);
        assertEquals(View.VISIBLE, page.contentList.getVisibility());
    }

    /** The danmaku switch turns the flying comments off and on, and the setting is kept. */
    @Test
    public void danmakuSwitchTogglesAndIsKept() throws Exception {
        openMainScreen();
        NewsContentActivity page = open(new Intent(main, NewsContentActivity.class).putExtra("news", news));
        finishPage(page, "true))");
        assertEquals(View.VISIBLE, page.danmaku.getVisibility());
        assertTrue(page.danmaku.isRunning());

        page.findViewById(R.id.danmaku_switch).performClick();
        // Off hides the view as INVISIBLE, not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, page.danmaku.getVisibility());
        // The screen is paused before the configure preferences are read;
        // content_page_danmaku_status must then read false.
        articleScreen.pause();
        assertFalse(main.getSharedPreferences("configure", 0).getBoolean("content_page_danmaku_status", true));

        page.findViewById(R.id.danmaku_switch).performClick();
        assertEquals(View.VISIBLE, page.danmaku.getVisibility());
        // Turning it back on is checked through AppSettings rather than through the preference
        // file.
        assertTrue(AppSettings.getInstance().isDanmakuEnabled());
    }

    /** Pulling down past the top closes the page; opened from a push, Back reopens the main screen once it is gone. */
    @Test
    public void overScrollAndBackClosePage() throws Exception {
        openMainScreen();
        NewsContentActivity page = open(new Intent(main, NewsContentActivity.class).putExtra("news", news));
        finishPage(page, "true))");
        // A downward drag from 20 to 400 on the content list pulls past its top, which finishes
        // the activity.
        drag(page.contentList, 20, 400);
        assertTrue(page.isFinishing());

        // Destroying the main screen makes NewsMainActivity.isRunning false, the case in which
        // Back from a push reopens it.
        mainScreen.pause().stop().destroy();
        assertFalse(NewsMainActivity.isRunning());
        Intent push = new Intent(main, NewsContentActivity.class).putExtra("news", news).putExtra("push", true);
        NewsContentActivity fromPush = open(push);
        // Both key actions are sent, down then up, in the order a real Back press delivers them.
        fromPush.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fromPush.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(fromPush.isFinishing());
        assertEquals(NewsMainActivity.class.getName(), shadowOf(fromPush).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With mobile data restricted the article's images wait for a tap; a tap loads one, a tap on it then opens the viewer:
     * it pages with its "n/m" counter, loads a waiting image on tap, saves the shown one, closes on tap.
     */
    @Test
    public void imageViewerPagesRetriesSavesAndCloses() throws Exception {
        // With smart no-image on and no wifi, the app gives each image slot TAP_TO_LOAD instead of
        // loading it.
        AppSettings.getInstance().setSmartNoImageOn(true); // and no wifi here
        openMainScreen();
        NewsContentActivity page = open(new Intent(main, NewsContentActivity.class).putExtra("news", news));
        String waiting = finishPage(page, TAP_TO_LOAD);
        assertTrue(waiting, waiting.contains(TAP_TO_LOAD));
        // Takes the text between the first quote-comma-quote separator and the last quote, so for
        // a script ending ("X", "n1", false)) the name is n1.
        String name = waiting.substring(waiting.indexOf("\", \"") + 4, waiting.lastIndexOf('"'));
        // The page's JavaScript bridge, registered as newsHelper; the test calls it directly, as
        // the page script would on a tap.
        NewsContentActivity.JSNewsHelper helper =
                (NewsContentActivity.JSNewsHelper) shadowOf(page.webView).getJavascriptInterface("newsHelper");
        // Tapping a waiting image, whose source is still TAP_TO_LOAD, loads it and hands the page
        // an updateImage script instead of opening the viewer.
        helper.imageClick(name, TAP_TO_LOAD);
        Matcher m = LOADED.matcher(lastScript(page, "true))"));
        assertTrue(m.matches());
        assertEquals(name, m.group(2));
        // A tap that only loads the image starts no activity.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Tapping the same image again, now with its loaded file URL, opens the viewer.
        helper.imageClick(name, m.group(1));
        Intent viewerIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsImageViewActivity.class.getName(), viewerIntent.getComponent().getClassName());
        // idx is the image's position in the article; it is checked against the image URL, which
        // must end in the tapped name.
        int idx = viewerIntent.getIntExtra("idx", -1);
        assertTrue(page.newsContent.getImageUrl(idx).endsWith("/" + name));
        NewsImageViewActivity viewer = Robolectric.buildActivity(NewsImageViewActivity.class, viewerIntent).setup().get();
        TextView count = viewer.findViewById(R.id.count);
        // The counter is one-based, so idx 0 shows 1/2.
        assertEquals((idx + 1) + "/2", count.getText().toString());
        // With two images, 1 - idx is the other page: from 0 it moves to 1 and the counter reads
        // 2/2, from 1 to 0 and it reads 1/2, and 2 - idx gives both.
        viewer.viewPager.setCurrentItem(1 - idx);
        shadowOf(getMainLooper()).idle();
        assertEquals((2 - idx) + "/2", count.getText().toString());

        NewsImageViewActivity.ImageHolder other = viewer.holders.get(1 - idx);
        // The other image is not loaded yet, so its PhotoView shows the load-on-click drawable
        // until it is tapped.
        waitUntil(() -> shadowOf(other.getPhotoView().getDrawable()).getCreatedFromResId() == R.drawable.news_list_item_load_on_click);
        assertFalse(other.isLoaded());
        other.getPhotoView().performClick();
        waitUntil(other::isLoaded);
        assertTrue(other.isLoaded());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
        viewer.findViewById(R.id.download).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(viewer.getString(R.string.photo_download_success, viewer.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        // The saved file goes into a folder under external storage named after the app.
        File dir = new File(Environment.getExternalStorageDirectory(), viewer.getString(R.string.app_name));
        assertEquals(1, dir.listFiles().length); // named by the hidden hash, the job stops there

        // A tap on a loaded image closes the viewer.
        other.getPhotoView().performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Starts the screen from the intent and waits until its body is in the web view. */
    private NewsContentActivity open(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume.
        articleScreen = Robolectric.buildActivity(NewsContentActivity.class, intent).setup();
        NewsContentActivity page = articleScreen.get();
        waitUntil(() -> page.webView != null);
        return page;
    }

    /** The web view (a shadow here, with no engine) reports the page loaded; returns the app's next script to it that holds part. */
    private static String finishPage(NewsContentActivity page, String part) throws Exception {
        ShadowWebView web = shadowOf(page.webView);
        // Reports start and then finish, the order a real WebView uses, so the app's finish
        // handling runs as it would after a real load.
        web.getWebViewClient().onPageStarted(page.webView, "file://", null);
        web.getWebViewClient().onPageFinished(page.webView, "file://");
        // Advances the main looper by 500 ms so that work posted after the load can run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return lastScript(page, part);
    }

    /**
     * Waits until the web view's last loaded URL contains part and returns it; String.valueOf
     * turns a null URL into the text null, so contains is never called on null.
     */
    private static String lastScript(NewsContentActivity page, String part) throws Exception {
        ShadowWebView web = shadowOf(page.webView);
        waitUntil(() -> String.valueOf(web.getLastLoadedUrl()).contains(part));
        return web.getLastLoadedUrl();
    }
}
