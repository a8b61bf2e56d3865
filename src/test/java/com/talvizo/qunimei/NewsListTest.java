/*
 * Drives the main screen's first channel page under Robolectric against a local ContentServer,
 * whose clock setTime moves forward so that each step publishes more news. Tests open the screen
 * through startMain, reach the page with newsPage and its ListView with rows, wait with waitUntil,
 * then read rows through title and toasts or labels through shows. NewsContentTest shares these
 * static helpers. The server must be started and proxied before each test and stopped after it; a
 * test that stops it restarts it and resets the proxy itself.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static com.talvizo.qunimei.Launch.drag;
import static com.talvizo.qunimei.Launch.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvizo.qunimei.data.NewsChannel;
import com.talvizo.qunimei.server.ContentServer;
import com.talvizo.qunimei.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The NEWS channel page of the main screen: its list, and the tab and title bar that reach it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsListTest {
    /** The stand-in's news are stamped one an hour from this time (seq 1001 first). */
    private static final long FIRST = 1765000000L;
    /**
     * Seconds in an hour; times here are Unix seconds, the same unit as System.currentTimeMillis()
     * / 1000 below.
     */
    private static final long HOUR = 3600L;

    private ContentServer server;

    @Before
    public void startServer() {
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Empty database: the page refreshes from the server; a pull down puts newer news on top; the end loads older ones. */
    @Test
    public void listRefreshesPullsNewerOnTopAndLoadsOlderAtTheEnd() throws Exception {
        server.setTime(FIRST + 29 * HOUR); // 30 news published, seq 1001..1030
        NewsMainActivity main = startMain();
        NewsListFragment page = newsPage(main);
        ListView list = rows(page);
        waitUntil(() -> list.getCount() > 0);
        // The first refresh shows 20 of the 30 published news, newest first.
        assertEquals(20, list.getCount());
        assertEquals("The river museum tries a new idea for quieter streets", title(list, 0)); // seq 1030
        // Relative times are checked with the formatter on seconds counted back from now: 30
        // minutes back reads 30 minutes ago, and two hours back reads 2 hours ago.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("30 minutes ago", CommonUtils.formatRelativeTime(main, now - 30 * 60)); // a row's time
        assertEquals("2 hours ago", CommonUtils.formatRelativeTime(main, now - 2 * HOUR));

        server.setTime(FIRST + 44 * HOUR); // 15 more, seq 1031..1045
        // A downward drag from 100 to 400 on the list is the pull-to-refresh gesture.
        drag(page.listView, 100, 400);
        waitUntil(() -> "A school robotics team shares photos from its first season".equals(title(list, 0)));
        assertEquals("A school robotics team shares photos from its first season", title(list, 0));
        assertTrue(shows(main, main.getString(R.string.refresh_success_toast)));

        pullAtTheEnd(page);
        assertEquals(35, list.getCount()); // 1045..1011: the rest of the stored segment
        pullAtTheEnd(page);
        assertEquals(45, list.getCount()); // 1010..1001 from the server
    }

    private static void pullAtTheEnd(NewsListFragment page) throws InterruptedException {
        ListView list = rows(page);
        // Selecting the last row and idling the looper brings the end of the list on screen before
        // the drag.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        // The count is taken before the upward drag so the wait can compare against it.
        int before = list.getCount();
        drag(page.listView, 400, 100);
        waitUntil(() -> list.getCount() > before);
    }

    /** An empty answer, and then a failed one, end the loading view on the empty view. */
    @Test
    public void emptyOrFailedAnswerShowsTheEmptyView() throws Exception {
        server.setTime(FIRST - HOUR); // nothing published yet
        NewsListFragment page = newsPage(startMain());
        View empty = page.getView().findViewById(R.id.listview_empty);
        waitUntil(empty::isShown);
        assertTrue(empty.isShown());
        // findViewById returns null because the loading view is removed from the hierarchy, not
        // just hidden.
        assertNull(page.getView().findViewById(R.id.loading));

        // With the server stopped, the next start's refresh fails, and that case must also end on
        // the empty view.
        server.stop();
        NewsListFragment again = newsPage(startMain());
        View empty2 = again.getView().findViewById(R.id.listview_empty);
        waitUntil(empty2::isShown);
        assertTrue(empty2.isShown());
        assertNull(again.getView().findViewById(R.id.loading));
    }

    /** News that fails its checks is refused at every parse: a refused item is not kept. */
    @Test
    public void invalidNewsIsRefusedEachTime() {
        // Channel 0, cast to NewsChannel, parses one JSON entry at a time.
        NewsChannel channel = (NewsChannel) NewsApplication.getCore().getChannel(0);
        // The JSON has an id, a seq and a timeStamp but no title.
        String untitled = "{\"id\":\"untitled\",\"seq\":5,\"timeStamp\":100}";
        assertNull(channel.parserEntry(untitled));
        // Parsing the same text a second time must return null again.
        assertNull(channel.parserEntry(untitled));
    }

    /** News stored by an earlier visit open from the database, the server gone; with it back, a start refreshes them by itself. */
    @Test
    public void storedNewsOpenFromTheDatabaseAndRefreshOnStart() throws Exception {
        server.setTime(FIRST + 29 * HOUR);
        ListView first = rows(newsPage(startMain()));
        waitUntil(() -> first.getCount() > 0);
        // With the server stopped, the next start has only the database to read.
        server.stop();

        ListView again = rows(newsPage(startMain()));
        waitUntil(() -> again.getCount() > 0);
        // These are the same 20 rows the earlier visit stored.
        assertEquals(20, again.getCount());
        assertEquals("The river museum tries a new idea for quieter streets", title(again, 0));

        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        server.setTime(FIRST + 44 * HOUR);
        NewsMainActivity main = startMain();
        ListView third = rows(newsPage(main));
        // No pull happens here: the newest title appears because a start with a reachable server
        // refreshes on its own.
        waitUntil(() -> "A school robotics team shares photos from its first season".equals(title(third, 0)));
        assertEquals("A school robotics team shares photos from its first season", title(third, 0));
        assertTrue(shows(main, main.getString(R.string.refresh_success_toast)));
    }

    /** Tapping the selected tab takes its list back to the top; tapping the title bar refreshes the page. */
    @Test
    public void tabReTapScrollsToTopAndTitleBarRefreshes() throws Exception {
        server.setTime(FIRST + 29 * HOUR);
        NewsMainActivity main = startMain();
        ListView list = rows(newsPage(main));
        waitUntil(() -> list.getCount() > 0);
        // Row 15 is far enough down that the first visible position leaves 0 on this 640dp screen.
        list.setSelection(15);
        shadowOf(getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);

        // The tab strip is the first child of page_indicator, and its child 0 is this page's tab,
        // which is already selected.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.page_indicator)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());

        server.setTime(FIRST + 44 * HOUR);
        // Tapping the title bar refreshes without any drag.
        main.findViewById(R.id.title_layout).performClick();
        waitUntil(() -> "A school robotics team shares photos from its first season".equals(title(list, 0)));
        assertEquals("A school robotics team shares photos from its first season", title(list, 0));
    }

    /** A page whose view is rebuilt while it stays attached takes a refresh meanwhile, then shows its rows. */
    @Test
    public void rebuiltViewTakesResultsMeanwhileAndShowsItsRows() throws Exception {
        server.setTime(FIRST + 29 * HOUR);
        NewsMainActivity main = startMain();
        NewsListFragment page = newsPage(main);
        // Waits for the first refresh to be over, so the refresh below is a new one.
        waitUntil(() -> rows(page).getCount() > 0 && !page.channel.isRefreshing());
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching destroys the fragment's view while the fragment stays with the manager;
        // executePendingTransactions applies the change at once.
        fragments.beginTransaction().detach(page).commit();
        fragments.executePendingTransactions();
        server.setTime(FIRST + 44 * HOUR);
        // The refresh runs on the channel while the page has no view.
        page.channel.refresh();
        waitUntil(() -> !page.channel.isRefreshing());
        // EventBus logs a subscriber's exception under its tag instead of throwing it.
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(log -> log.throwable != null));
        // Attaching builds a new view, which must show the news from the refresh that finished
        // meanwhile.
        fragments.beginTransaction().attach(page).commit();
        fragments.executePendingTransactions();
        // rows is read again because the detach replaced the old ListView.
        ListView rebuilt = rows(page);
        waitUntil(() -> rebuilt.getCount() > 0);
        assertEquals("A school robotics team shares photos from its first season", title(rebuilt, 0));
    }

    static NewsMainActivity startMain() {
        return Launch.startMainScreen().get();
    }

    static NewsListFragment newsPage(NewsMainActivity main) {
        // Index 0 of the pager's cached fragments is the news page.
        return (NewsListFragment) main.pagerAdapter.getCachedFragment(0);
    }

    static ListView rows(NewsListFragment page) {
        // The ListView sits inside page.listView under android.R.id.list.
        return (ListView) page.listView.findViewById(android.R.id.list);
    }

    static String title(ListView list, int position) {
        // Idles the looper first so that any pending layout has placed the rows.
        shadowOf(getMainLooper()).idle();
        // getChildAt takes an index among the visible children, so the adapter position is offset
        // by the first visible one; a row that is off screen gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row == null ? null : ((TextView) row.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** Whether a shown text view of the activity reads text. */
    static boolean shows(android.app.Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Searches the children depth-first, and the first match ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
