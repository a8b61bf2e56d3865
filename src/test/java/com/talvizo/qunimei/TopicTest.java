/*
 * Drives the topic screen end to end under Robolectric against a local ContentServer, which setUp
 * starts and points the app's proxy at. Each test goes from the splash to the main screen's second
 * page, taps the carousel in the first row and opens the resulting intent as a
 * TopicContentActivity. The fields main and banner keep that screen and the tapped banner for
 * later checks. Tests that stop the server to prove offline behaviour start a new one before
 * returning, so tearDown always has a server to stop. contentOf and topOverlay read the topic's
 * view tree, giving its content block and whatever lies on top of the root.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.data.Banner;
import com.talvizo.qunimei.server.ContentServer;
import com.talvizo.qunimei.util.CommonUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The topic page (from the carousel), its past topics and its share button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TopicTest {
    /**
     * Replaced by a new instance whenever a test restarts the server; tearDown stops whichever one
     * is current.
     */
    private ContentServer server;
    private NewsMainActivity main;
    /**
     * The first carousel banner, set by tapCarousel and compared against the opened topic, the
     * history rows and the share text.
     */
    private Banner banner;

    @Before
    public void setUp() {
        server = ContentServer.start();
        // App requests reach the local server through this proxy; a restarted server is set again
        // with its own port before anything loads from it.
        ContentServer.setProxy(server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the splash to the picture-article page, then a tap on the carousel: the topic page's intent. */
    private Intent tapCarousel() throws InterruptedException {
        // Kept in the field because the cache test later builds its own intent from this activity.
        main = Launch.startMainScreen().get();
        // Switches to the pager's second page, whose cached fragment is then read as an
        // ArticleListFragment.
        main.contentPager.setCurrentItem(1);
        ArticleListFragment page = (ArticleListFragment) main.pagerAdapter.getCachedFragment(1);
        ListView list = (ListView) page.listView.findViewById(android.R.id.list);
        // Polls until the adapter is set and at least one row is laid out, so row 0 (the carousel
        // row) exists before the tap.
        Launch.waitUntil(() -> page.adapter != null && list.getChildCount() > 0);
        // Records carousel slot 0 before tapping; the tap on the row's view pager should open this
        // banner.
        banner = (Banner) page.bannerContent.get(0);
        ArticleListTest.tap(list.getChildAt(0).findViewById(R.id.view_pager));
        return shadowOf(main).getNextStartedActivity();
    }

    private static TopicContentActivity open(Intent intent) throws InterruptedException {
        TopicContentActivity topic = Robolectric.buildActivity(TopicContentActivity.class, intent).setup().get();
        // Returns on either outcome: loaded content, or an ImageView on top of the root, which the
        // failure test treats as the retry view.
        Launch.waitUntil(() -> contentOf(topic) != null || topOverlay(topic) instanceof ImageView);
        return topic;
    }

    private static ViewGroup contentOf(TopicContentActivity topic) {
        ViewGroup container = (ViewGroup) topic.findViewById(R.id.content_container);
        // Null until content is added; open and the tests use that as the not-yet-loaded or failed
        // signal.
        return container.getChildCount() == 0 ? null : (ViewGroup) container.getChildAt(0);
    }

    private static View topOverlay(TopicContentActivity topic) {
        ViewGroup root = (ViewGroup) topic.findViewById(R.id.root);
        // The last child draws above its siblings, so this is the view covering the page: the
        // retry image after a failure, the view with id scroll once loaded.
        return root.getChildAt(root.getChildCount() - 1);
    }

    /** Job: the topic is downloaded into its cache file and shown; the next open reads that file. */
    @Test
    public void bannerOpensTopicDownloadedIntoItsCacheFile() throws Exception {
        Intent intent = tapCarousel();
        assertEquals(TopicContentActivity.class.getName(), intent.getComponent().getClassName());
        TopicContentActivity topic = open(intent);
        // Title and date come from the banner handed over in the intent; the date passes through
        // the app's formatDate.
        assertEquals(banner.getTitle(), ((TextView) topic.findViewById(R.id.topic_title)).getText().toString());
        assertEquals(CommonUtils.formatDate(banner.getTimeStamp()),
                ((TextView) topic.findViewById(R.id.topic_date)).getText().toString());
        ViewGroup content = contentOf(topic);
        assertTrue(((TextView) content.getChildAt(0)).getText().length() > 0);
        ImageView image = (ImageView) content.getChildAt(1).findViewById(R.id.image);
        Launch.waitUntil(() -> image.getScaleType() == ImageView.ScaleType.CENTER_CROP); // set once loaded
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        // The downloaded topic lies at the path getTopicCachePath derives from the banner ID, and
        // opening the topic marks the banner read.
        assertTrue(new File(TopicContentActivity.getTopicCachePath(banner.getID())).exists());
        assertTrue(banner.isRead());

        // With the server stopped, the second open can fill its content only from the cache file;
        // an equal child count shows the same topic was rebuilt.
        server.stop();
        TopicContentActivity again = open(new Intent(main, TopicContentActivity.class).putExtra("topic", banner));
        assertEquals(content.getChildCount(), contentOf(again).getChildCount());
        // Nothing after this loads, so the proxy is left unset; the new server exists only for
        // tearDown to stop.
        server = ContentServer.start();
    }

    /** A topic that can't be loaded shows the tap-to-retry view; the retry loads it. */
    @Test
    public void failedTopicShowsRetryViewAndRetryLoadsIt() throws Exception {
        Intent intent = tapCarousel();
        // Stopping the server after the tap but before the open makes the topic download fail.
        server.stop();
        TopicContentActivity topic = open(intent);
        assertNull(contentOf(topic));
        View retry = topOverlay(topic);
        assertTrue(retry instanceof ImageView);

        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        // The retry runs only after setProxy, so its request reaches the new server's port.
        retry.performClick();
        Launch.waitUntil(() -> contentOf(topic) != null);
        assertNotNull(contentOf(topic));
        // Once loaded, the page replaces the retry image on top with the scroll view.
        assertEquals(R.id.scroll, topOverlay(topic).getId());
    }

    /** Job: past topics of the banner's type, newest first, more at the end; a row opens its topic. */
    @Test
    public void previousTopicsListsHistoryOfTheTypeAndOpensARow() throws Exception {
        TopicContentActivity topic = open(tapCarousel());
        topic.findViewById(R.id.previous_topic).performClick();
        Intent intent = shadowOf(topic).getNextStartedActivity();
        TopicListActivity history = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        ListView list = (ListView) history.listView.findViewById(android.R.id.list);
        // More than one row must be laid out, since rows 0 and 1 are inspected below.
        Launch.waitUntil(() -> list.getChildCount() > 1);
        assertEquals(20, history.content.getTotalCount());
        // Starting at Long.MAX_VALUE lets the first item pass; each later sequence number must be
        // strictly smaller, so equal ones fail too. Example: 30, 29, 27 passes; 30, 30 fails.
        long seq = Long.MAX_VALUE;
        for (int i = 0; i < history.content.getTotalCount(); i++) {
            Banner b = (Banner) history.content.get(i);
            assertEquals(banner.getType(), b.getType());
            assertTrue(b.getSequenceNumber() < seq);
            seq = b.getSequenceNumber();
        }
        BannerListAdapter.ViewHolder first = (BannerListAdapter.ViewHolder) list.getChildAt(0).getTag();
        BannerListAdapter.ViewHolder second = (BannerListAdapter.ViewHolder) list.getChildAt(1).getTag();
        // Row 0 is the banner just opened, the newest of its type, so it shows the read icon; row
        // 1 has not been opened yet.
        assertEquals(banner.getID(), first.banner.getID());
        assertEquals(R.drawable.ic_topic_read, shadowOf(first.readIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_topic_unread, shadowOf(second.readIcon.getDrawable()).getCreatedFromResId());

        // Scrolls to the last of the 20 rows, then drags upward from y 400 to 100 to pull from the
        // list's end.
        list.setSelection(19);
        Launch.waitForBackground(500);
        Launch.drag(history.listView, 400, 100);
        // Waits until 24 topics are held and p(), the refreshing flag, is false again.
        Launch.waitUntil(() -> history.content.getTotalCount() == 24 && !history.listView.p());
        assertEquals(24, history.content.getTotalCount()); // all topics of the 30 banners

        // Back to the top so row 1 is on screen; performItemClick gets position 1 and id 1.
        list.setSelection(0);
        Launch.waitForBackground(500);
        list.performItemClick(null, 1, 1);
        Intent row = shadowOf(history).getNextStartedActivity();
        // The row's intent carries the clicked banner as the topic extra.
        assertEquals(second.banner.getID(), ((Banner) row.getParcelableExtra("topic")).getID());
        TopicContentActivity fromHistory = open(row);
        // A topic opened from the history hides its own previous-topics button.
        assertEquals(View.GONE, fromHistory.findViewById(R.id.previous_topic).getVisibility());
        // onResume is called directly and the looper drained so the list rebinds, and row 1 now
        // shows the read icon.
        history.onResume();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_topic_read, shadowOf(second.readIcon.getDrawable()).getCreatedFromResId());

        server.stop(); // the past topics were stored: they open again without the server
        // A new list screen from the same intent, with the server down, must show the 20 stored
        // topics with row 1's read mark kept.
        TopicListActivity stored = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        Launch.waitUntil(() -> stored.content != null);
        assertEquals(20, stored.content.getTotalCount());
        assertTrue(((Banner) stored.content.get(1)).isRead());
        server = ContentServer.start();
    }

    /** Job: the share button hands the topic's text and link to the share sheet, which reports back. */
    @Test
    public void shareHandsTopicTextAndLinkToShareSheet() throws Exception {
        TopicContentActivity topic = open(tapCarousel());
        topic.findViewById(R.id.share).performClick();
        // Idling lets the share sheet dialog show before it is fetched.
        shadowOf(getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Reads private fields by reflection: the controller singleton's socialService and, in it,
        // the prepared content and media.
        Object service = Launch.field(SocicalController.getInstance(), "socialService");
        String text = (String) Launch.field(service, "content");
        assertTrue(text, text.contains(banner.getTitle()));
        // The text must end with the topic's detail link, built from the banner ID.
        assertTrue(text, text.endsWith("http://news.example/v1/topic/detail/" + banner.getID()));
        assertEquals(topic.getFirstImageUrl(), Launch.field(Launch.field(service, "media"), "url"));

        GridView platforms = (GridView) sheet.findViewById(R.id.gridview);
        platforms.performItemClick(null, 4, 4); // Sina, the one platform that toasts
        shadowOf(getMainLooper()).idle();
        // Choosing a platform closes the sheet and, for this one, shows the share_click toast.
        assertFalse(sheet.isShowing());
        assertEquals(topic.getString(R.string.share_click), ShadowToast.getTextOfLatestToast());
    }
}
