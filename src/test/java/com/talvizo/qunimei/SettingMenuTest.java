/*
 * Robolectric tests of the main screen's side menu: opening and closing it, the smart-offline,
 * smart-no-image and push toggles, the update check, clearing the cache, sharing, and the entries
 * that open other screens. Each test gets a fresh local ContentServer as its proxy and a main
 * screen from Launch.startMainScreen. The controller is kept so that a test can pause, resume or
 * destroy the screen. Results are read from shadows (started services, the latest dialog, toast or
 * popup) after the main looper is drained, or after Launch.waitUntil has seen background work
 * finish.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static com.talvizo.qunimei.Launch.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.core.assist.DisplayNotificationService;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.event.TimestampEvent;
import com.talvizo.qunimei.server.ContentServer;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.ConfirmDialog;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingMenuTest {

    private ContentServer server;
    private ActivityController<NewsMainActivity> controller;
    private NewsMainActivity main;

    /** Receives the cache size that the background calculation posts. */
    public static final class SizeListener {
        /**
         * Boxed and volatile: it stays null until the event arrives, is written on the main thread
         * and is polled by waitUntil.
         */
        volatile Long size;

        /**
         * The computed size arrives in the event's timestamp field.
         */
        public void onEventMainThread(TimestampEvent event) {
            size = event.getTimestamp();
        }
    }

    @Before
    public void setUp() {
        server = ContentServer.start();
        // Every fetch the app makes during the test goes to this server's port.
        ContentServer.setProxy(server.port());
        controller = Launch.startMainScreen();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // The canned update response is static, so it is cleared to keep the next test's check
        // from finding an update.
        UmengUpdateAgent.setResponse(null);
        server.stop();
    }

    /** Menu button, swipe on the first tab and back; opening computes the cache size in the background. */
    @Test
    public void menuOpensByButtonAndSwipeClosesOnBackAndShowsCacheSize() throws Exception {
        // A 5000-byte file in the cache directory means the computed size must be at least 5000.
        writeFile(new File(main.getCacheDir(), "menu-test"), 5000);
        SizeListener sizes = new SizeListener();
        NewsApplication.registerListener(sizes);
        TextView label = (TextView) main.findViewById(R.id.text_cache_size);

        main.findViewById(R.id.btn_menu).performClick();
        assertTrue(main.sidebar.isMenuOpen());
        // Opening the menu starts the size calculation, and the listener receives its posted
        // result.
        waitUntil(() -> sizes.size != null);
        assertTrue(sizes.size >= 5000);
        // The label shows the formatted size; the format is a hidden string, so it is blank.
        assertEquals(CommonUtils.formatFileSizeDetailed(sizes.size), label.getText().toString());
        assertFalse(main.calculatingCacheSize);
        pressBack();
        assertFalse(main.sidebar.isMenuOpen());

        // On the first tab a right swipe opens the menu rather than turning the page.
        swipeRight();
        assertTrue(main.sidebar.isMenuOpen());
        pressBack();
        assertFalse(main.sidebar.isMenuOpen());

        // On a later tab the swipe goes to the pager, not the menu.
        main.contentPager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        swipeRight();
        assertFalse(main.sidebar.isMenuOpen());
    }

    /** Smart offline off: saved, toast, offline download stopped; on again (on wifi): download started. */
    @Test
    public void smartOfflineToggleSavesAndStopsOrStartsDownload() {
        Application app = RuntimeEnvironment.getApplication();
        View toggle = main.findViewById(R.id.toggleButton_smart_offline);
        // The services queued at launch are cleared, so the next started service is the one the
        // toggle sent.
        shadowOf(app).clearStartedServices();
        toggle.performClick();
        assertFalse(AppSettings.getInstance().isSmartOfflineOn());
        assertEquals(main.getString(R.string.offline_download_switch_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getNextStartedService().getAction().endsWith(".STOP"));
        // The stored value is checked after a pause, in the configure preferences under
        // smart_offline_on, then the screen resumes.
        controller.pause();
        assertFalse(main.getSharedPreferences("configure", 0).getBoolean("smart_offline_on", true));
        controller.resume();

        // Wifi is made connected and active before the second click, which must send START.
        setWifiConnected();
        toggle.performClick();
        assertTrue(AppSettings.getInstance().isSmartOfflineOn());
        assertTrue(shadowOf(app).getNextStartedService().getAction().endsWith(".START"));
    }

    /** Smart no-image on, off wifi: the photo grid shows tap-to-load placeholders; a tap loads the image. */
    @Test
    public void smartNoImageOffWifiShowsTapToLoadPlaceholders() throws Exception {
        // The image loader is one per JVM: drop the images that earlier tests left in its caches.
        ImageLoader.clearCache();
        // Smart no-image is turned on; the test's network is left as set up, which the test treats
        // as off wifi.
        main.findViewById(R.id.toggleButton_load_image).performClick();
        assertTrue(AppSettings.getInstance().isSmartNoImageOn());
        // Tab 2 holds the photo grid.
        main.contentPager.setCurrentItem(2);
        waitUntil(() -> findImage(main.contentPager, R.drawable.list_item_load_on_click) != null);
        ImageView cell = findImage(main.contentPager, R.drawable.list_item_load_on_click);
        assertNotNull(cell);
        cell.performClick();
        // Robolectric reports -1 for a drawable that was not made from a resource, so the loaded
        // image has replaced the placeholder.
        waitUntil(() -> shadowOf(cell.getDrawable()).getCreatedFromResId() == -1);
        assertEquals(-1, shadowOf(cell.getDrawable()).getCreatedFromResId());
    }

    /** Push off disables push; on starts the notification service, which enables it. */
    @Test
    public void pushToggleStopsOrStartsPush() {
        Application app = RuntimeEnvironment.getApplication();
        PushAgent agent = PushAgent.getInstance(app);
        View toggle = main.findViewById(R.id.toggleButton_push);
        // The first click turns push off.
        toggle.performClick();
        assertFalse(agent.isEnabled());
        assertFalse(AppSettings.getInstance().isReceivePushOn());

        // Old services are cleared so that the next started service is the one the second click
        // sent.
        shadowOf(app).clearStartedServices();
        toggle.performClick();
        assertTrue(AppSettings.getInstance().isReceivePushOn());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DisplayNotificationService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("EXTRA_SETTINGENABLE_RUN", false));
        // Running the service with that intent is what enables the agent; the toggle itself only
        // starts the service.
        Robolectric.buildService(DisplayNotificationService.class, start).create().startCommand(0, 1);
        assertTrue(agent.isEnabled());
    }

    /** Check for update: spinner, then "latest version", the no-network time-out, or the update dialog. */
    @Test
    public void checkForUpdateShowsSpinnerThenAnswer() {
        View button = main.findViewById(R.id.btn_check_update);
        button.performClick();
        ProgressDialog checking = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        assertEquals(main.getString(R.string.checking_update), shadowOf(checking).getMessage().toString());
        // With no canned response and a network present, the check ends once the looper runs: the
        // spinner closes and the latest-version toast shows.
        shadowOf(getMainLooper()).idle();
        assertFalse(checking.isShowing());
        assertEquals(main.getString(R.string.is_lastest_version), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // With no active network the check ends with the no-network toast; the saved info is put
        // back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        button.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.status_no_valid_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(active);

        UpdateResponse response = new UpdateResponse();
        response.version = "2.0";
        response.updateLog = "Faster lists";
        // A target size of 2048 feeds the size line checked below.
        response.target_size = "2048";
        response.new_md5 = "0123";
        response.path = "http://update.example/app.apk";
        // The next check returns this canned response and so shows the update dialog.
        UmengUpdateAgent.setResponse(response);
        button.performClick();
        shadowOf(getMainLooper()).idle();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("New version found: 2.0",
                ((TextView) update.findViewById(R.id.dialog_message_header)).getText().toString());
        assertEquals("Faster lists", ((TextView) update.findViewById(R.id.dialog_message_content)).getText().toString());
        // Off wifi the size line shows; its size format is a hidden string, so the size is blank.
        assertEquals(main.getString(R.string.update_confirm_message, CommonUtils.formatFileSize(2048)),
                ((TextView) update.findViewById(R.id.dialog_nowifi_tip)).getText().toString());
        // Negative only closes the dialog.
        update.findViewById(R.id.dialog_button_negative).performClick();
        assertFalse(update.isShowing());

        // The canned response is still set, so the dialog comes back; positive closes it and
        // starts the download toast.
        button.performClick();
        shadowOf(getMainLooper()).idle();
        update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.dialog_button_positive).performClick();
        assertFalse(update.isShowing());
        assertEquals(main.getString(R.string.start_download_new_version), ShadowToast.getTextOfLatestToast());
    }

    /** Clear cache: confirm dialog; cancel keeps the files; confirm deletes them under a progress dialog. */
    @Test
    public void clearCacheConfirmDeletesFilesWithProgress() throws Exception {
        File dir = new File(main.getCacheDir(), "clear-test");
        dir.mkdirs();
        // file points at the first of the three 100-byte files and is used to tell whether cancel
        // kept them.
        File file = new File(dir, "a");
        for (String name : new String[] {"a", "b", "c"}) {
            writeFile(new File(dir, name), 100);
        }
        View button = main.findViewById(R.id.btn_clear_cache);
        button.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_button_negative).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(file.exists());

        button.performClick();
        confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_positive).performClick();
        // Deletion runs in the background; the test waits until the directory is gone and the
        // clearing flag has dropped.
        waitUntil(() -> !dir.exists() && !main.clearingCache);
        assertFalse(dir.exists());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is a dialog of its own, not the confirm reused, and it is closed by
        // the time the work ends.
        assertTrue(progress != confirm);
        assertFalse(progress.isShowing());
        ViewGroup body = (ViewGroup) progress.findViewById(R.id.dialog_content_container);
        // The progress text followed the deleted files up to all of them.
        assertEquals(main.getString(R.string.clear_cache_progress, "100%"),
                ((TextView) body.getChildAt(body.getChildCount() - 1)).getText().toString());
        // The cache label is reset to the formatted zero size.
        assertEquals(CommonUtils.formatFileSizeDetailed(0),
                ((TextView) main.findViewById(R.id.text_cache_size)).getText().toString());
    }

    /** A confirm left open on a destroyed main screen does not keep the next screen's from showing. */
    @Test
    public void clearCacheConfirmShowsAgainAfterItsScreenIsDestroyed() {
        main.findViewById(R.id.btn_clear_cache).performClick();
        // left is the confirm still open when its screen is destroyed; the new screen must show a
        // new confirm of its own.
        Dialog left = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        main = Launch.startMainScreen().get();
        main.findViewById(R.id.btn_clear_cache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm != left && confirm.isShowing());
        // The new confirm is closed so that it is not left showing.
        confirm.findViewById(R.id.dialog_button_negative).performClick();
    }

    /** Share the app: the share sheet with the app's text and link; a share reports back. */
    @Test
    public void shareAppOpensShareSheetWithAppText() throws Exception {
        main.findViewById(R.id.btn_app_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(main.getString(R.string.share_title) + " " + main.getString(R.string.share_app_tips)
                + " http://news.example", Launch.field(UMServiceFactory.getUMSocialService("com.umeng.share"), "content"));
        GridView grid = (GridView) sheet.findViewById(R.id.gridview);
        // The sheet lists five share targets; item 4 is clicked with a null view.
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 4, 4);
        shadowOf(getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        // The share reports back through the share-click toast.
        assertEquals(main.getString(R.string.share_click), ShadowToast.getTextOfLatestToast());
    }

    /** Disclaimer: ReliefActivity shows the disclaimer asset; back and the close button leave it. */
    @Test
    public void disclaimerShowsAssetAndCloses() {
        main.findViewById(R.id.btn_declaration).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReliefActivity.class.getName(), intent.getComponent().getClassName());
        ReliefActivity relief = Robolectric.buildActivity(ReliefActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/disclaimer.html", shadowOf(relief.webView).getLastLoadedUrl());
        // Back finishes the disclaimer screen.
        relief.onBackPressed();
        assertTrue(relief.isFinishing());

        // Rebuilt from the same intent to check the close button as well.
        relief = Robolectric.buildActivity(ReliefActivity.class, intent).setup().get();
        relief.findViewById(R.id.back).performClick();
        assertTrue(relief.isFinishing());
    }

    /** Favourites and feedback entries open their screens. */
    @Test
    public void favouritesAndFeedbackOpenTheirScreens() {
        main.findViewById(R.id.btn_favorite).performClick();
        Intent favourites = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsFavoriteActivity.class.getName(), favourites.getComponent().getClassName());
        // Each entry's screen must build from the intent the main screen started.
        assertNotNull(Robolectric.buildActivity(NewsFavoriteActivity.class, favourites).setup().get());

        main.findViewById(R.id.btn_feedback).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get());
    }

    private void pressBack() {
        // Sends the full down and up pair, then drains the looper so any close the key posted has
        // run.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    private void swipeRight() {
        View root = main.getWindow().getDecorView();
        // One start time for every event; each move's time grows with its x, and the up comes 2000
        // ms after the down.
        long t = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // Moves in 40-pixel steps along the middle line: on a 480-wide view they go 60, 100, …,
        // 460, and the up is at 460.
        for (int x = 60; x <= root.getWidth() - 20; x += 40) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, root.getWidth() - 20, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static void setWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected wifi info becomes both the wifi entry and the active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The first image view under view that shows the given drawable resource, or null. */
    private static ImageView findImage(View view, int resId) {
        // Depth-first: only a shown image view whose drawable came from resId matches, and its
        // children are searched in order.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == resId) {
            return (ImageView) view;
        }
        // For a view that is not a group the loop does not run, and null comes back.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = findImage(((ViewGroup) view).getChildAt(i), resId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void writeFile(File file, int size) throws Exception {
        // Writes size zero bytes; try-with-resources closes the stream even if the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
