/*
 * Robolectric tests of the offline download and offline reading flow. Each test builds the main
 * screen, takes the OfflineDownloadService command it queued, and runs that service by hand
 * against a local ContentServer, with wifi and free space faked through shadows. Progress is read
 * from the app's shared OfflineChannel and from listeners registered with NewsApplication, which
 * run on the download thread and can drop wifi or restart mid-run. Every check waits first,
 * through Launch.waitUntil and a short background idle, so state is read only after the download
 * has ended and its posts have reached the main looper.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static com.talvizo.qunimei.Launch.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.ArticleContent;
import com.talvizo.qunimei.data.ArticleContentImage;
import com.talvizo.qunimei.data.OfflineChannel;
import com.talvizo.qunimei.server.ContentServer;
import com.talvizo.qunimei.view.OfflineProgress;

import java.io.File;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    /**
     * A fresh local server for each test; its port is set as the app's proxy, so the app's fetches
     * go to it.
     */
    private ContentServer server;
    private NewsMainActivity main;
    /**
     * The app's offline channel, taken once the main screen is built; it stays null in a test that
     * never calls startMain, which tearDown checks.
     */
    private OfflineChannel offline;

    @Before
    public void setUp() {
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        // Storage is mounted with 100000 free blocks and wifi is on, so by default a download may
        // run to capacity; tests lower these afterwards when they need to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeSpace(100000);
        setWifi(true);
    }

    @After
    public void tearDown() throws Exception {
        // The download is stopped before the server goes, so a run still going does not outlive
        // this test; the sleep gives it time to end.
        if (offline != null) {
            offline.stopDownload();
            Thread.sleep(300);
        }
        server.stop();
    }

    /** Background download: the main screen's start-up starts the service, which stocks articles and images up to capacity. */
    @Test
    public void mainScreenStartsDownloadThatStocksArticlesAndImages() throws Exception {
        startMain();
        Intent start = nextOfflineCommand();
        // Only the action's suffix is checked; the start-up's own command must be a START.
        assertTrue(start.getAction().endsWith(".START"));
        ServiceController<OfflineDownloadService> service = runService(start);
        waitForDownload();

        // A full run stocks UNREAD_MAX_COUNT unread articles, and the database's highest offline
        // index reaches 100.
        assertEquals(OfflineChannel.UNREAD_MAX_COUNT, offline.getUnreadCount());
        assertEquals(100, NewsApplication.getCacheDatabase().getMaxOfflineIdx());
        // No STOP is sent in this test, so the service must have stopped itself once the download
        // ended.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Every image was fetched into the offline cache, under CommonUtils.hashString's name: its
        // algorithm is a hidden (empty) string, so the job stops at "null.<ext>" (png, or gif for
        // every fifth article: which one comes last follows the seeds that earlier runs used).
        String url = firstImageUrl(offline.getUnreadCount());
        File file = new File(OfflineChannel.getImagePathInOfflineCache(url));
        assertTrue(file.exists());
        assertEquals(url.endsWith(".gif") ? "null.gif" : "null.png", file.getName());
    }

    /** The download ends early without 10 MB of free space, and on STOP from the smart-offline switch. */
    @Test
    public void downloadStopsWithoutSpaceAndOnStop() throws Exception {
        startMain();
        // Space is cut after start-up but before the service runs: 100 blocks of 4 KB is 400 KB,
        // under the 10 MB the download needs, so it ends with nothing stocked and shows the
        // no-space toast.
        setFreeSpace(100);
        runService(nextOfflineCommand());
        waitForDownload();
        assertEquals(0, offline.getUnreadCount());
        assertEquals(main.getString(R.string.offline_download_no_space), ShadowToast.getTextOfLatestToast());

        // Space is restored so that the restarted download does not end on the space check again.
        setFreeSpace(100000);
        View toggle = main.findViewById(R.id.toggleButton_smart_offline);
        toggle.performClick(); // off: STOP
        // The STOP intent is kept for later, and the START from the second click is the one that
        // runs.
        Intent stop = nextOfflineCommand();
        assertTrue(stop.getAction().endsWith(".STOP"));
        toggle.performClick(); // on: START
        ServiceController<OfflineDownloadService> service = runService(nextOfflineCommand());
        assertTrue(offline.isDownloading());
        // startId 2, because this service instance has already had command 1; the STOP arrives
        // mid-run, so fewer than UNREAD_MAX_COUNT articles get stocked.
        service.withIntent(stop).startCommand(0, 2);
        waitForDownload();
        assertTrue(offline.getUnreadCount() < OfflineChannel.UNREAD_MAX_COUNT);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** With the server gone on wifi, the download asks once, ends and its service stops. */
    @Test
    public void failingListFetchEndsTheDownload() throws Exception {
        startMain();
        // With the server stopped and wifi still on, the list fetch is what fails.
        server.stop();
        ServiceController<OfflineDownloadService> service = runService(nextOfflineCommand());
        waitForDownload();
        assertEquals(0, offline.getUnreadCount());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A STOP, then a start while the stopped run is still posting its end: the new run stocks to capacity. */
    @Test
    public void startWhileStoppedRunEndsDownloadsToCapacity() throws Exception {
        startMain();
        ServiceController<OfflineDownloadService> service = runService(nextOfflineCommand());
        StartOnStop restart = new StartOnStop(offline);
        NewsApplication.registerListener(restart);
        // The stop is requested directly rather than through an intent; the START delivered next
        // arrives while the stopped run is still ending, and StartOnStop starts a run from the
        // stop event.
        OfflineDownloadService.requestStopDownload();
        service.withIntent(nextOfflineCommand()).startCommand(0, 2);
        // Both must hold: the restart has fired, and the run it started has also finished.
        waitUntil(() -> restart.started && !offline.isDownloading());
        NewsApplication.unregisterListener(restart);
        assertEquals(OfflineChannel.UNREAD_MAX_COUNT, offline.getUnreadCount());
    }

    /** Offline button: shows the stocked percentage, the start and end tips once, and is active only off wifi. */
    @Test
    public void offlineButtonFollowsDownloadAndNetwork() throws Exception {
        startMain();
        OfflineProgress button = (OfflineProgress) main.findViewById(R.id.btn_offline);
        runService(nextOfflineCommand());
        // The start tip appears while the download runs; activeTooltip is non-null while a tooltip
        // is up.
        waitUntil(() -> main.activeTooltip != null);
        assertEquals(main.getString(R.string.offline_start_tips), tooltipText());
        waitForDownload();
        assertEquals(100, button.getProgress());
        assertEquals(main.getString(R.string.offline_end_tips), tooltipText());
        assertTrue(AppSettings.getInstance().hasShownOfflineTips());
        // While on wifi the button is not highlighted; the flag is read by reflection.
        assertFalse((Boolean) ReflectionHelpers.getField(button, "highlighted"));

        setWifi(false);
        // The connectivity broadcast with wifi off, then a drained main looper, so the receiver
        // has run before the check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertTrue((Boolean) ReflectionHelpers.getField(button, "highlighted"));
    }

    /** Offline reading: the button opens the downloaded articles newest first, the marker follows the scroll, a row opens the article. */
    @Test
    public void offlineButtonOpensDownloadedArticles() throws Exception {
        startMain();
        runService(nextOfflineCommand());
        // Wifi drops once 10 articles are stocked; the progress then equals the count, just as a
        // full run gave 100.
        dropWifiAt(10);
        OfflineProgress button = (OfflineProgress) main.findViewById(R.id.btn_offline);
        assertEquals(10, button.getProgress());

        OfflineActivity screen = openOfflineScreen();
        assertEquals(10, screen.channelContent.getTotalCount());
        for (int i = 0; i < 10; i++) {
            // Rows run newest first: row 0 is idx 10 and row 9 is idx 1.
            assertEquals(10 - i, ((OfflineChannel.OfflineArticle) screen.channelContent.get(i)).getIdx());
        }
        // The refresh moved the reading window and the main screen's button followed.
        assertEquals(0, offline.getUnreadCount());
        assertEquals(0, button.getProgress());

        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Selecting row 4 scrolls the list; after the idle the floating marker is visible, sits
        // below the top of its container and reads 3.
        list.setSelection(4);
        idleFor(300);
        View marker = ((ViewGroup) screen.findViewById(R.id.offline_indicator_container)).getChildAt(0);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertTrue(((RelativeLayout.LayoutParams) marker.getLayoutParams()).topMargin > 0);
        assertEquals("3", ((TextView) marker.findViewById(R.id.minute)).getText().toString());

        View row = list.getChildAt(0);
        int position = list.getFirstVisiblePosition();
        // The click passes the first visible row's position and adapter id, as a real tap would.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticleContentActivity.class.getName(), open.getComponent().getClassName());
        Article article = open.getExtras().getParcelable("article");
        assertEquals(screen.channelContent.get(position).getID(), article.getID());
        // The article screen must build from that intent and stay open.
        assertFalse(Robolectric.buildActivity(ArticleContentActivity.class, open).setup().get().isFinishing());
    }

    /** Offline reading: the refresh button stocks the new articles above the divider, the end of the list loads more. */
    @Test
    public void refreshButtonShowsNewAboveDividerAndEndLoadsMore() throws Exception {
        startMain();
        runService(nextOfflineCommand());
        dropWifiAt(10);
        OfflineActivity screen = openOfflineScreen();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Row 9 is the last of the 10 rows stocked so far.
        list.setSelection(9); // read to the end
        idleFor(300);

        setWifi(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        // The wifi broadcast queued a new START, which runs in a new service instance.
        runService(nextOfflineCommand());
        // The count in the progress event restarts with each run: 12 more articles take the
        // indices 11 to 22.
        dropWifiAt(12);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        // Off wifi, the offline screen shows a tip popup; its button starts the refresh.
        PopupWindow tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tips.isShowing());
        tips.getContentView().findViewById(R.id.btn).performClick();
        waitUntil(() -> !offline.isRefreshing());
        idleFor(300);

        // 21 rows from idx 22 down, the divider after the 12 new ones.
        assertEquals(22, screen.channelContent.getTotalCount());
        assertEquals(22, ((OfflineChannel.OfflineArticle) screen.channelContent.get(0)).getIdx());
        // Row 12 is the divider, not an article, and row 13 goes on at idx 10; 12 new rows, the
        // divider and idx 10 down to 2 make 22.
        assertFalse(screen.channelContent.get(12) instanceof OfflineChannel.OfflineArticle);
        assertEquals(10, ((OfflineChannel.OfflineArticle) screen.channelContent.get(13)).getIdx());

        list.setSelection(21);
        // Selecting the last row loads more: one row, idx 1, which makes 23.
        waitUntil(() -> screen.channelContent.getTotalCount() == 23);
        assertEquals(1, ((OfflineChannel.OfflineArticle) screen.channelContent.get(22)).getIdx());
    }

    /** Network changes: both receivers start the download on wifi and stop it otherwise. */
    @Test
    public void networkReceiversStartOnWifiAndStopOtherwise() throws Exception {
        startMain();
        // The START that start-up queued is consumed so that the next command read is the
        // receiver's.
        nextOfflineCommand(); // the start-up's own START
        Context app = RuntimeEnvironment.getApplication();

        setWifi(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertTrue(nextOfflineCommand().getAction().endsWith(".STOP"));
        setWifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        Intent start = nextOfflineCommand();
        assertTrue(start.getAction().endsWith(".START"));

        ServiceController<OfflineDownloadService> service = runService(start);
        assertTrue(offline.isDownloading());
        setWifi(false);
        // The second receiver listens for the wifi network-state broadcast, which carries its
        // NetworkInfo extra.
        app.sendBroadcast(wifiStateChange(NetworkInfo.State.DISCONNECTED));
        shadowOf(getMainLooper()).idle();
        Intent stop = nextOfflineCommand();
        assertTrue(stop.getAction().endsWith(".STOP"));
        // The receiver only queues STOP; handing it to the running service is what ends the
        // download.
        service.withIntent(stop).startCommand(0, 2);
        waitForDownload();
        assertTrue(offline.getUnreadCount() < OfflineChannel.UNREAD_MAX_COUNT);

        setWifi(true);
        app.sendBroadcast(wifiStateChange(NetworkInfo.State.CONNECTED));
        shadowOf(getMainLooper()).idle();
        assertTrue(nextOfflineCommand().getAction().endsWith(".START"));
    }

    // ---- the start, as the app joins it ----

    private void startMain() {
        AppSettings.getInstance().updateGuideVersion(); // the guide was seen: start-up asks for the download
        main = Robolectric.buildActivity(NewsMainActivity.class).setup().get();
        // The channel comes from the application core after setup, so it is the same instance the
        // screens use.
        offline = NewsApplication.getCore().getOfflineChannel();
    }

    private OfflineActivity openOfflineScreen() throws Exception {
        main.findViewById(R.id.btn_offline).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineActivity.class.getName(), intent.getComponent().getClassName());
        final OfflineActivity screen = Robolectric.buildActivity(OfflineActivity.class, intent).setup().get();
        // The offline screen's first load is over once loadingView is null and the refresh it
        // started has ended.
        waitUntil(() -> screen.loadingView == null && !offline.isRefreshing());
        idleFor(300);
        return screen;
    }

    /** The next command the app sent to OfflineDownloadService, or null. */
    private static Intent nextOfflineCommand() {
        // getNextStartedService removes each intent it returns, so intents for other services are
        // dropped here and calls see commands in the order they were sent.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(OfflineDownloadService.class.getName()));
        return intent;
    }

    private static ServiceController<OfflineDownloadService> runService(Intent intent) {
        // Each call builds a new service instance and calls onStartCommand with startId 1; any
        // later command to that instance uses 2.
        return Robolectric.buildService(OfflineDownloadService.class, intent).create().startCommand(0, 1);
    }

    private void waitForDownload() throws Exception {
        waitUntil(() -> !offline.isDownloading());
        // The idle lets posts made by the download thread as it ended reach the main looper.
        idleFor(200);
    }

    /** Lets the running download go on until `count` articles are stocked, then the wifi drops. */
    private void dropWifiAt(int count) throws Exception {
        WifiDrop drop = new WifiDrop(count);
        NewsApplication.registerListener(drop);
        waitForDownload();
        // The listener is removed once the download ends, so later runs in the same test run with
        // wifi left alone.
        NewsApplication.unregisterListener(drop);
    }

    /** Subscribed on the posting (download) thread, so the wifi is gone before the next article. */
    public static final class WifiDrop {
        private final int count;

        WifiDrop(int count) {
            this.count = count;
        }

        public void onEvent(OfflineChannel.OnProgressEvent event) {
            // Fires on every event at or past count; calling setWifi(false) again changes nothing.
            if (event.count() >= count) {
                setWifi(false);
            }
        }
    }

    /** Subscribed on the posting (download) thread: starts again while the stopped run ends. */
    public static final class StartOnStop {
        private final OfflineChannel offline;
        /**
         * volatile, because the download thread writes it and the test thread polls it in
         * waitUntil.
         */
        volatile boolean started;

        StartOnStop(OfflineChannel offline) {
            this.offline = offline;
        }

        public void onEvent(OfflineChannel.OnStopEvent event) {
            // Only the first stop event restarts, so the stop of the restarted run starts nothing
            // more.
            if (!started) {
                started = true;
                offline.startDownload();
            }
        }
    }

    private static void setWifi(boolean on) {
        // Changes only the wifi entry of the connectivity shadow; the active network is left as it
        // is.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private static Intent wifiStateChange(NetworkInfo.State state) {
        // Builds the network-state broadcast with a wifi NetworkInfo whose detailed state matches
        // state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    /** Free external space in 4 KB blocks. */
    private static void setFreeSpace(int blocks) {
        // Total, free and available blocks are all set to blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    private String tooltipText() {
        // The tooltip's text is in its first child view.
        return ((TextView) ((ViewGroup) main.activeTooltip).getChildAt(0)).getText().toString();
    }

    /**
     * Loads the stored JSON of the article at idx, parses it against the default channel and
     * returns the URL of its first image content, or null if it has none.
     */
    private static String firstImageUrl(long idx) throws Exception {
        final String[] json = new String[1];
        // The one-element array lets the lambda hand back the text; the next line reads it, so the
        // load must have called back before it returns.
        NewsApplication.getCacheDatabase().loadOfflineRange(idx, idx, (channelId, i, text) -> json[0] = text, true);
        Article article = Article.fromJson(json[0], NewsApplication.getCore().getDefaultChannel());
        for (Iterator<ArticleContent> it = article.getContentIterator(); it.hasNext(); ) {
            ArticleContent content = it.next();
            if (content instanceof ArticleContentImage) {
                return ((ArticleContentImage) content).getUrl();
            }
        }
        return null;
    }

    private static void idleFor(long millis) throws Exception {
        // Delegates to Launch.waitForBackground with the given milliseconds.
        Launch.waitForBackground(millis);
    }
}
