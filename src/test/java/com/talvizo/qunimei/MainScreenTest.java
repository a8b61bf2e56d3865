/*
 * Robolectric tests of main screen behaviour around its content. They cover push messages becoming
 * notifications and the pages those open, the push toggle, the first-run guide, the rating
 * prompt's schedule, back to exit, tab rebuilding on a channels event and the callback activity's
 * manifest entry. Robolectric only records started services, so helpers find the recorded intent
 * and run the service by hand. Push messages are fed straight to the push agent's message handler.
 * Rating prompts are fired by building the app's timer task reflectively instead of waiting for
 * its timer.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvizo.newsflow.wxapi.WXEntryActivity;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.core.assist.DisplayNotificationService;
import com.talvizo.qunimei.core.assist.RatingPrompt;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.ArticleContentText;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.event.ChannelsChangedEvent;
import com.talvizo.qunimei.server.ContentServer;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * 86,400,000 ms fits in an int, but the L makes every later product long. 30 * DAY is
     * 2,592,000,000, which is past the int maximum.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() {
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The splash opens the main screen. */
    private NewsMainActivity startMain() {
        return Launch.startMainScreen().get();
    }

    /** The next intent that started a service of that class. */
    private Intent nextStartedService(Class<?> type) {
        // Discards recorded starts of other services. Each call consumes the queue, so a later
        // call sees only later starts, and running out before a match fails with the not-started
        // message.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(type.getName() + " not started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** Runs the next started service of that class with its intent, as the system would. */
    private <T extends android.app.Service> ServiceController<T> runStartedService(Class<T> type) {
        // create, then startCommand with flags 0 and start id 1, the order the system uses for a
        // first start.
        return Robolectric.buildService(type, nextStartedService(type)).create().startCommand(0, 1);
    }

    private void push(String custom) {
        UMessage message = new UMessage();
        message.custom = custom;
        // The path a received custom message takes. loadPush then expects the handler to have
        // started DisplayNotificationService.
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, message);
    }

    /** Lets the service load the pushed item from the server until it stops itself. */
    private void loadPush() throws InterruptedException {
        ServiceController<DisplayNotificationService> service = runStartedService(DisplayNotificationService.class);
        // Waits up to 200 steps of 50 ms, about ten seconds. The service loads off the main thread
        // and posts its results, so the looper is idled on each step.
        for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Destroyed so the next push runs a fresh service instance.
        service.destroy();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push message makes the service load that item and notify; tapping opens its page with push. */
    @Test
    public void pushMessageNotifiesAndOpensItsPage() throws Exception {
        startMain();
        runStartedService(DisplayNotificationService.class); // the launch run turns push on
        assertTrue(PushAgent.getInstance(app).isEnabled());

        push("{\"type\":\"news\",\"id\":\"n1040\"}");
        loadPush();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        News news = open.getParcelableExtra("news");
        assertEquals("n1040", news.getID());
        assertEquals(news.getTitle(), shadowOf(notification).getContentText());
        assertTrue(open.getBooleanExtra("push", false));
        // Sending the PendingIntent is recorded as an activity the application started.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), tapped.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(NewsContentActivity.class, tapped).setup().get().isFinishing());

        push("{\"type\":\"tuwen\",\"id\":\"a2001\"}");
        loadPush();
        assertEquals(1, shadowOf(notifications()).size()); // the newer notification replaces the last
        notification = shadowOf(notifications()).getAllNotifications().get(0);
        notification.contentIntent.send();
        tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleContentActivity.class.getName(), tapped.getComponent().getClassName());
        Article article = tapped.getParcelableExtra("article");
        assertEquals("a2001", article.getID());
        // For an article, the notification text is the text of its first content part.
        assertEquals(((ArticleContentText) article.getContentIterator().next()).getText(),
                shadowOf(notification).getContentText());
        assertTrue(tapped.getBooleanExtra("push", false));
    }

    /** A page opened from a push when the main screen is gone opens the main screen on back. */
    @Test
    public void pushOpenedPageReopensMainScreenOnBack() throws Exception {
        // Built directly without the splash. Its start still records a DisplayNotificationService
        // start, which the next line runs, and then the screen is destroyed so none remains.
        ActivityController<NewsMainActivity> main = Robolectric.buildActivity(NewsMainActivity.class).setup();
        runStartedService(DisplayNotificationService.class);
        main.pause().stop().destroy();
        push("{\"type\":\"news\",\"id\":\"n1002\"}");
        loadPush();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        NewsContentActivity page = Robolectric.buildActivity(NewsContentActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both key down and key up are delivered, as a real press would arrive.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        page.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
        assertEquals(NewsMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** A message naming a missing item, another type or no JSON shows nothing, and the service stops. */
    @Test
    public void pushOfMissingItemOrOtherTypeShowsNothing() throws Exception {
        startMain();
        // Four cases: an unknown id, a news id sent as type tuwen, type photo, and text that is
        // not JSON. Each still starts the service, which must stop itself.
        push("{\"type\":\"news\",\"id\":\"n9999\"}");
        loadPush();
        push("{\"type\":\"tuwen\",\"id\":\"n1001\"}");
        loadPush();
        push("{\"type\":\"photo\",\"id\":\"alb3001\"}");
        loadPush();
        push("hello");
        loadPush();
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** The push toggle in the menu turns push off, and on again through the service. */
    @Test
    public void pushToggleTurnsPushOffAndOn() {
        NewsMainActivity main = startMain();
        runStartedService(DisplayNotificationService.class);
        main.findViewById(R.id.btn_menu).performClick();
        // Turning push off works directly. Turning it on only starts the service, and the agent is
        // enabled once that service runs.
        main.findViewById(R.id.toggleButton_push).performClick();
        assertFalse(PushAgent.getInstance(app).isEnabled());
        assertFalse(AppSettings.getInstance().isReceivePushOn());

        main.findViewById(R.id.toggleButton_push).performClick();
        runStartedService(DisplayNotificationService.class);
        assertTrue(PushAgent.getInstance(app).isEnabled());
        assertTrue(AppSettings.getInstance().isReceivePushOn());
    }

    private static void setWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network plus mounted external storage on the next line are the
        // conditions under which this test expects the offline download service to start.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Guide guide(NewsMainActivity main) {
        // Looks the guide up by its tag, so null means it has been dismissed.
        return (Guide) main.getSupportFragmentManager().findFragmentByTag(Guide.getName());
    }

    /** First run: taps advance the guide; its last page removes it, and the update check and offline start run. */
    @Test
    public void guideAdvancesOnTapAndItsLastPageFinishesIt() {
        setWifi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(AppSettings.getInstance().shouldShowGuide()); // fresh install: the guide is due
        NewsMainActivity main = startMain();
        Guide guide = guide(main);
        assertTrue(guide.getDialog().isShowing());
        // Taps on pages 0 and 1 advance the pager by one while the same guide instance stays
        // shown.
        for (int page = 0; page < 2; page++) {
            guide.pages.get(page).performClick();
            assertEquals(page + 1, guide.viewPager.getCurrentItem());
            assertSame(guide, guide(main));
        }
        guide.pages.get(2).performClick();
        // Lets the dismissal and the work that follows the last page run.
        shadowOf(getMainLooper()).idle();
        assertNull(guide(main));
        assertFalse(AppSettings.getInstance().shouldShowGuide()); // the shown version is stored
        assertFalse(AppSettings.getInstance().isUpgradeCheckDue());
        // Only the suffix of the action is checked.
        assertTrue(nextStartedService(OfflineDownloadService.class).getAction().endsWith(".START"));
    }

    /** Back inside the guide: the first press does nothing, the second finishes the guide. */
    @Test
    public void secondBackInsideGuideFinishesIt() {
        NewsMainActivity main = startMain();
        Dialog dialog = guide(main).getDialog();
        // The first back press is swallowed and the guide stays.
        dialog.onBackPressed();
        assertNotNull(guide(main));
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(guide(main));
        assertFalse(AppSettings.getInstance().shouldShowGuide());
    }

    /** The timer that scheduleIfDue started for the prompt, or null when none is due. */
    private static Timer ratingTimer() throws Exception {
        // Reads the private static field, which holds null whenever no prompt is scheduled.
        Field field = RatingPrompt.class.getDeclaredField("scheduleTimer");
        field.setAccessible(true);
        return (Timer) field.get(null);
    }

    /** Fires the prompt's two-minute timer now, with the timer task the app schedules. */
    private static void fireRatingTimer(NewsMainActivity main) throws Exception {
        // The task class is loaded by name and built with the activity, then run on the test
        // thread. The idle runs anything it posted, such as showing the dialog.
        Class<?> type = Class.forName("com.talvizo.qunimei.core.assist.RatingTimerTask");
        Constructor<?> constructor = type.getDeclaredConstructor(android.app.Activity.class);
        constructor.setAccessible(true);
        ((Runnable) constructor.newInstance(main)).run();
        shadowOf(getMainLooper()).idle();
    }

    /** Due after 5 days: the dialog comes after its delay; confirm opens the market and marks rated. */
    @Test
    public void ratingPromptConfirmOpensMarketAndMarksRated() throws Exception {
        // Marking the guide version as shown keeps the guide dialog away. A last launch six days
        // ago passes the five-day threshold.
        AppSettings.getInstance().updateGuideVersion();
        AppSettings.getInstance().setRatingLastLaunchTime(System.currentTimeMillis() - 6 * DAY);
        NewsMainActivity main = startMain();
        assertNull(guide(main));
        assertNotNull(ratingTimer());
        fireRatingTimer(main);
        assertNull(ratingTimer());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the prompt advances the interval index from 0 to 1.
        assertEquals(1, AppSettings.getInstance().getRatingIntervalIndex());

        dialog.findViewById(R.id.dialog_button_positive).performClick();
        shadowOf(getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.talvizo.qunimei", market.getDataString());
        assertTrue(AppSettings.getInstance().isRatingRated());
        assertFalse(dialog.isShowing());
        RatingPrompt.scheduleIfDue(main);
        assertNull(ratingTimer()); // once rated, never again
    }

    /** Cancel closes the dialog; the next prompt is due after 10, then 20, then 30 days. */
    @Test
    public void ratingCancelSchedulesTheNextPrompt() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.updateGuideVersion();
        settings.setRatingLastLaunchTime(System.currentTimeMillis() - 6 * DAY);
        NewsMainActivity main = startMain();
        // Each round cancels the prompt, then checks the next threshold from both sides. For 10
        // days, a launch 9 days ago schedules nothing and 11 days ago schedules a timer; rounds at
        // 20 and 30 days follow.
        long[] nextDays = {10, 20, 30};
        for (long days : nextDays) {
            assertNotNull(ratingTimer());
            fireRatingTimer(main);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.dialog_button_negative).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertFalse(settings.isRatingRated());
            settings.setRatingLastLaunchTime(System.currentTimeMillis() - (days - 1) * DAY);
            RatingPrompt.scheduleIfDue(main);
            assertNull(ratingTimer());
            settings.setRatingLastLaunchTime(System.currentTimeMillis() - (days + 1) * DAY);
            RatingPrompt.scheduleIfDue(main);
        }
        // Cancels the real Timer left by the last scheduleIfDue so it cannot fire later, then runs
        // the prompt by hand.
        ratingTimer().cancel();
        fireRatingTimer(main); // due again after 30 days; the dialog shows
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so no dialog stays showing after the test.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();
    }

    /** Back on the main screen: the first press shows the exit toast, a second within 2 s finishes. */
    @Test
    public void backTwiceExits() {
        NewsMainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the exit_tips toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // An immediate second press falls within the window and finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** With the menu open, back only closes it; a press more than 2 s after the first toasts again. */
    @Test
    public void backClosesOpenMenuAndLateSecondPressToastsAgain() throws Exception {
        NewsMainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.findViewById(R.id.btn_menu).performClick();
        assertTrue(main.sidebar.isMenuOpen());
        // An open menu takes the press: it closes, with no toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.sidebar.isMenuOpen());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, ShadowToast.shownToastCount());
        Thread.sleep(2100); // the exit check reads the wall clock
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    /** A channels-changed event rebuilds the tabs and keeps the selected channel. */
    @Test
    public void channelsChangedKeepsSelectedChannel() {
        NewsMainActivity main = startMain();
        // Selects page 2 and keeps the old first tab, so its removal can be checked after the
        // rebuild.
        main.contentPager.setCurrentItem(2);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.page_indicator)).getChildAt(0);
        View firstTab = tabs.getChildAt(0);
        NewsApplication.postEvent(new ChannelsChangedEvent());
        // Delivers the posted event. The old tab views are detached, one new tab exists per
        // adapter page, and page 2 stays selected.
        shadowOf(getMainLooper()).idle();
        assertNull(firstTab.getParent());
        assertEquals(main.pagerAdapter.getCount(), tabs.getChildCount());
        assertEquals(2, main.contentPager.getCurrentItem());
    }

    /** The WeChat callback screen is declared and opens. */
    @Test
    public void weChatCallbackActivityIsDeclaredAndOpens() {
        Intent intent = new Intent().setClassName(app, WXEntryActivity.class.getName());
        // resolveActivity returns non-null only when the manifest declares the activity.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        assertNotNull(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get());
    }
}
