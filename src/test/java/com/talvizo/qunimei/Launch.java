/*
 * Runs the app end to end as a Robolectric test at a fixed 360 by 640 dp xhdpi screen with native
 * graphics, so drawn views produce real pixels for the saved PNGs. Besides start, it holds static
 * helpers the other test classes share. These launch through the splash, read a private field,
 * keep the main looper running while background threads work, and synthesize vertical drags.
 * Waiting works by sleeping in short steps and idling the main looper, since network loads run off
 * the main thread and post their results back.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvizo.qunimei.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * How the host runs the app: starts the stand-in content server, points the proxy at it, launches
 * StartActivity, lets the splash open the main screen, prints the screen's visible texts and saves a
 * PNG of it to target/screens/ (and one with the tab strip swiped to its end), then opens the first
 * story and saves its page. Not a test (surefire's default includes skip it); run it with
 * mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start();
        ContentServer.setProxy(server.port());
        NewsMainActivity activity = startMainScreen().get();
        System.out.println("splash opened: " + activity.getIntent().getComponent().getClassName());
        // Eight seconds of real time let background loads finish and their main-thread callbacks
        // run before texts and the picture are taken.
        waitForBackground(8000);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        save(root, "main.png");
        // Each tab is a 4.5th of the screen wide, so the fourth lies partly past the strip: a swipe shows it.
        HorizontalScrollView tabs = (HorizontalScrollView) activity.findViewById(R.id.page_indicator);
        // Asking to scroll the full strip width goes past the end. smoothScrollTo clamps to the
        // scroll range, so the strip stops at its last tab, and the one-second idle lets the
        // animation finish.
        tabs.smoothScrollTo(tabs.getWidth(), 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(root, "main-tabs.png");

        // The stories tab, and its first article as a tap on the row opens it.
        activity.contentPager.setCurrentItem(1);
        waitForBackground(4000);
        ArticleListFragment stories = (ArticleListFragment) activity.pagerAdapter.getCachedFragment(1);
        // The fragment's listView wraps the actual ListView, which is found by android.R.id.list.
        ListView list = (ListView) stories.listView.findViewById(android.R.id.list);
        list.performItemClick(null, 1, 1);
        ArticleContentActivity article = Robolectric.buildActivity(ArticleContentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitForBackground(4000);
        save(article.getWindow().getDecorView(), "article.png");
        server.stop();
    }

    private static void save(View root, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // Requires a laid-out root: a zero width or height makes createBitmap throw an
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + new File(dir, name).getAbsolutePath());
    }

    /** The app's own start: the splash, then the main screen with the intent the splash started. */
    static ActivityController<NewsMainActivity> startMainScreen() {
        // The one-second idle lets the splash start the main screen. That screen is then built
        // from the recorded intent, so it gets exactly the extras the splash sent.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Robolectric.buildActivity(NewsMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** The value of the owner's declared field of that name. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class, not its superclasses, so a field
        // declared in a parent throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper while background work goes on, until done, for at most a minute. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Idles once first, so work already posted can satisfy the condition before any sleep.
        // Each 50 ms pause gives background threads time, and the final assert fails the test if a
        // minute passed without success.
        shadowOf(getMainLooper()).idle();
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger drag over the view, from one height to another. */
    static void drag(View view, float fromY, float toY) {
        // All events share down time t, with x fixed at 50. Ten moves spaced 10 ms apart step
        // linearly; from 100 to 600, move 1 is at 150 and move 10 at 600. The up event follows at
        // t plus 120.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int k = 1; k <= 10; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * k / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Lets background work and the main looper run for about the given time. */
    static void waitForBackground(long millis) throws InterruptedException {
        // Sleeps in 100 ms steps, idling after each. A zero or negative time returns at once
        // without idling.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels print too. Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
