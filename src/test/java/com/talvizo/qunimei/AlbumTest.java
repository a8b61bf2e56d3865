/*
 * Drives the app end to end under Robolectric against a local ContentServer that each test starts,
 * with the app pointed at it through a proxy port. Helpers launch the main screen and switch to
 * the album tab, reach the grid's cover cells through the view tree, and build taps, pulls and
 * animated swipes on the main looper. Launch.waitForBackground lets background loads finish before
 * assertions run. The tests cover the cover grid, the channel parser, refresh failure, view
 * rebuild, reload from the database, held-back covers, the viewer's paging and load-more, and
 * scoring.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.data.Photo;
import com.talvizo.qunimei.data.PhotoAlbum;
import com.talvizo.qunimei.data.PhotoAlbumChannel;
import com.talvizo.qunimei.server.ContentServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo-album channel: its grid of covers, the photo viewer and scoring a photo. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Some tests stop this server and start a new one, so stopServer always stops the latest
     * instance.
     */
    private ContentServer server;
    private NewsMainActivity main;
    private ActivityController<NewsMainActivity> mainController;

    @Before
    public void startServer() {
        // Each test gets a fresh server, and setProxy routes the app's requests to its port.
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // The image loader is process-wide: a new app start gets a new one, with empty caches.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    }

    /** Splash, main screen, then a tap on the third tab (the PHOTOALBUM channel). */
    private AlbumGridFragment openAlbumGrid() throws Exception {
        mainController = Launch.startMainScreen();
        main = mainController.get();
        // The indicator wraps its tabs in one child view, so the tab views are its grandchildren.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.page_indicator)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // The tab click starts the first refresh, and waiting lets it finish so the fragment
        // returned already holds its albums.
        Launch.waitForBackground(3000);
        return (AlbumGridFragment) main.pagerAdapter.getCachedFragment(2);
    }

    /** The cover cells: pull-to-refresh wrapper, then the staggered grid, then its columns. */
    private static ViewGroup cells(AlbumGridFragment grid) {
        // Relies on the exact nesting inside pullRefreshView, so a layout change there breaks
        // every test that counts cells.
        View scroller = ((ViewGroup) ((ViewGroup) grid.pullRefreshView).getChildAt(0)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) scroller).getChildAt(0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event goes straight to the view's dispatchTouchEvent and is recycled at once,
        // without passing through the window.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger tap on the view at the point (x, y) of its own coordinates. */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Idling runs work the views posted during the gesture, such as the click that View posts
        // on ACTION_UP.
        shadowOf(getMainLooper()).idle();
    }

    private static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger tap on the middle of a grid cell's cover. */
    private static void tapCover(View cell) {
        View cover = cell.findViewById(R.id.img_content);
        // The point is in the cell's coordinates: the cover's offset plus half its size. Example:
        // a 200x300 cover at (8, 8) is hit at (108, 158).
        tap(cell, cover.getLeft() + cover.getWidth() / 2f, cover.getTop() + cover.getHeight() / 2f);
    }

    /** Pulls the view down by 400 px and lets go. */
    private static void pullDown(View view) {
        // The drag goes from y 10 to 410 in two moves, so the view sees a continuing drag rather
        // than a single jump.
        touch(view, MotionEvent.ACTION_DOWN, 100, 10);
        touch(view, MotionEvent.ACTION_MOVE, 100, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100, 410);
        touch(view, MotionEvent.ACTION_UP, 100, 410);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a cover and starts the viewer it asks for. */
    private ImageViewActivity openViewer(View cell) throws Exception {
        tapCover(cell);
        // The tap only requests the activity. Robolectric records the intent, and the test builds
        // the activity from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        Launch.waitForBackground(2000);
        return viewer;
    }

    /** Scrolls the pager to the page as a swipe does, frame by frame, until it settles. */
    private static void swipe(ImageViewActivity viewer, int page) {
        // A smooth scroll needs simulated time. Fifty steps of 20 ms give one second of frames,
        // and computeScroll advances the scroller on each step so page-change callbacks fire as
        // they would in a real swipe.
        viewer.viewPager.setCurrentItem(page, true);
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            viewer.viewPager.computeScroll();
        }
    }

    private static String counter(ImageViewActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.count)).getText().toString();
    }

    private static Photo currentPhoto(ImageViewActivity viewer) {
        return viewer.getHolder(viewer.viewPager.getCurrentItem()).getPhoto();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Job 1: an empty channel refreshes from the server; covers show score and photo count; the bottom loads more. */
    @Test
    public void albumGridShowsCoversAndLoadsMoreAtBottom() throws Exception {
        AlbumGridFragment grid = openAlbumGrid();
        ViewGroup cells = cells(grid);
        // One refresh fills 20 cells, the size of one server page.
        assertEquals(20, cells.getChildCount());
        PhotoAlbum newest = (PhotoAlbum) grid.content.get(0);
        // With 20 albums per page, 3040 at the top and 3001 at the bottom after one load more
        // means 40 consecutive sequence numbers.
        assertEquals(3040, newest.getSequenceNumber());
        View cell = cells.getChildAt(0);
        // The label shows one decimal place, matching String.format("%.1f") in the default locale.
        assertEquals(String.format("%.1f", newest.getScore()),
                ((TextView) cell.findViewById(R.id.score_value)).getText().toString());
        assertEquals(String.valueOf(newest.getCount()),
                ((TextView) cell.findViewById(R.id.count_value)).getText().toString());
        ImageView cover = (ImageView) cell.findViewById(R.id.img_content);
        assertEquals(ImageView.ScaleType.CENTER_CROP, cover.getScaleType());

        View scroller = (View) cells.getParent();
        // Scrolling by the full content height brings the last cell into view, which starts the
        // load-more request.
        scroller.scrollTo(0, cells.getHeight());
        Launch.waitForBackground(3000);
        assertEquals(40, cells.getChildCount());
        assertEquals(3001, grid.content.getBottom());
    }

    /** The channel's parser drops an album's invalid photo and keeps the album; an album without a photo list is refused, each time. */
    @Test
    public void parserDropsInvalidPhotoAndRefusesAlbumWithoutPhotos() throws Exception {
        AlbumGridFragment grid = openAlbumGrid();
        PhotoAlbum served = (PhotoAlbum) grid.content.get(0);
        // Starts from a valid served album so that only the edited parts can cause a refusal. The
        // new id keeps it apart from the stored album.
        JsonObject json = served.toJsonElement().getAsJsonObject();
        json.addProperty("id", "album-with-a-bad-photo");
        // A photo with zero width and height is the invalid one the parser must drop.
        json.getAsJsonArray("content").add(JsonParser.parseString("{\"id\":\"bad\",\"w\":0,\"h\":0}"));
        PhotoAlbumChannel channel = (PhotoAlbumChannel) grid.channel;
        PhotoAlbum album = (PhotoAlbum) channel.parserEntry(json);
        // An unchanged count shows the bad photo was dropped and the rest were kept.
        assertEquals(served.getCount(), album.getCount());
        // Parsed photos point back to the album that holds them.
        assertEquals(album, album.getContents().get(0).getOwner());

        json.addProperty("id", "album-without-photos");
        json.remove("content");
        assertNull(channel.parserEntry(json));
        // The second call checks that the refusal left nothing behind that could change a later
        // result.
        assertNull(channel.parserEntry(json)); // the refused album was not kept
    }

    /** A failed first refresh leaves the empty view; a pull down refreshes again and shows the covers. */
    @Test
    public void failedRefreshShowsEmptyViewUntilPulledDown() throws Exception {
        // Stopping the server before launch makes the first automatic refresh fail.
        server.stop();
        AlbumGridFragment grid = openAlbumGrid();
        // The empty view is the pull view's sibling; once inflated it is no longer a ViewStub.
        View empty = ((ViewGroup) grid.pullRefreshView.getParent()).getChildAt(1);
        assertFalse(empty instanceof ViewStub);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, cells(grid).getChildCount());

        // A new server may listen on a new port, so the proxy is set again before the pull.
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        pullDown(grid.pullRefreshView);
        Launch.waitForBackground(3000);
        assertEquals(20, cells(grid).getChildCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** A grid whose view is rebuilt while it stays attached shows its covers again on the next visit. */
    @Test
    public void rebuiltViewShowsItsCoversAgain() throws Exception {
        AlbumGridFragment grid = openAlbumGrid();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching and then attaching destroys and rebuilds the fragment's view while the
        // fragment instance and its content stay.
        fragments.beginTransaction().detach(grid).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(grid).commit();
        fragments.executePendingTransactions();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.page_indicator)).getChildAt(0);
        // Leaving the tab and coming back is the visit after which the rebuilt view must show the
        // covers again.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(2).performClick();
        Launch.waitForBackground(1000);
        assertEquals(20, cells(grid).getChildCount());
    }

    /** Albums stored by one start are shown from the database on the next start, with the server gone. */
    @Test
    public void storedAlbumsOpenFromTheDatabase() throws Exception {
        openAlbumGrid();
        // With the first main screen destroyed and the server stopped, the database is the only
        // source for the second start.
        mainController.pause().stop().destroy();
        server.stop();

        // Built directly rather than through Launch.startMainScreen, reusing the state the first
        // start left.
        main = Robolectric.buildActivity(NewsMainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.page_indicator)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        AlbumGridFragment grid = (AlbumGridFragment) main.pagerAdapter.getCachedFragment(2);
        Launch.waitForBackground(2000);
        assertEquals(20, cells(grid).getChildCount());
        assertFalse(grid.pullRefreshView.p());
    }

    /** With the no-image setting off wifi a cover is held back: a tap loads it, and only a loaded cover opens the viewer. */
    @Test
    public void heldBackCoverLoadsOnTapThenOpensViewer() throws Exception {
        AppSettings.getInstance().setSmartNoImageOn(true);
        AlbumGridFragment grid = openAlbumGrid();
        View cell = cells(grid).getChildAt(0);
        ImageView cover = (ImageView) cell.findViewById(R.id.img_content);
        // CENTER scale with a FALSE tag marks a cover that has not been loaded. CENTER_CROP after
        // the tap shows that the image arrived.
        assertEquals(ImageView.ScaleType.CENTER, cover.getScaleType());
        assertEquals(Boolean.FALSE, cover.getTag());

        tapCover(cell);
        Launch.waitForBackground(2000);
        // The first tap only loads the cover, so no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(ImageView.ScaleType.CENTER_CROP, cover.getScaleType());

        tapCover(cell);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
    }

    /**
     * Job 2: a cover opens the viewer on its album between its neighbours; at the end of the loaded albums the
     * channel loads more; a tap on the photo goes full screen and a tap on the full-screen photo comes back.
     */
    @Test
    public void viewerPagesThroughAlbumsIntoMoreFromChannel() throws Exception {
        AlbumGridFragment grid = openAlbumGrid();
        // Cell 19 is the last album on the first page, so paging past its end reaches the edge of
        // the loaded albums.
        ImageViewActivity viewer = openViewer(cells(grid).getChildAt(19));
        PhotoAlbum album = (PhotoAlbum) grid.content.get(19);
        PhotoAlbum previous = (PhotoAlbum) grid.content.get(18);
        // The viewer's pages begin with the previous album's photos, so the tapped album starts at
        // previous.getCount(). Example: 6 photos before and 8 in the album give 14 pages with the
        // current item at 6.
        int first = previous.getCount();
        assertEquals(first, viewer.viewPager.getCurrentItem());
        assertEquals(first + album.getCount(), viewer.pagerAdapter.getCount());
        // The counter counts within the current album, not across the whole pager.
        assertEquals("1/" + album.getCount(), counter(viewer));

        // Reaching the last photo of the last loaded album starts the channel's load more and
        // shows its toast.
        swipe(viewer, first + album.getCount() - 1);
        assertEquals(album.getCount() + "/" + album.getCount(), counter(viewer));
        assertEquals(viewer.getString(R.string.image_view_loadmore), toast());
        Launch.waitForBackground(3000);
        PhotoAlbum more = (PhotoAlbum) grid.content.get(20);
        // The first page runs from 3040 down to 3021, so the next page begins at 3020.
        assertEquals(3020, more.getSequenceNumber());
        assertEquals(first + album.getCount() + more.getCount(), viewer.pagerAdapter.getCount());
        assertEquals(40, cells(grid).getChildCount());

        // A tap on the score view enters full screen and hides the bottom bar. A tap on the photo
        // view, shown in full screen, leaves it again.
        View scoreView = viewer.getHolder(viewer.viewPager.getCurrentItem()).getScoreView();
        tap(scoreView);
        assertTrue(viewer.fullscreen);
        assertEquals(View.GONE, viewer.bottomBar.getVisibility());
        View photoView = viewer.getHolder(viewer.viewPager.getCurrentItem()).getPhotoView();
        assertEquals(View.VISIBLE, photoView.getVisibility());
        tap(photoView);
        assertFalse(viewer.fullscreen);
        assertEquals(View.VISIBLE, viewer.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, scoreView.getVisibility());
    }

    /** The viewer keeps its albums when it is recreated, as after a rotation. */
    @Test
    public void viewerKeepsAlbumsWhenRecreated() throws Exception {
        AlbumGridFragment grid = openAlbumGrid();
        tapCover(cells(grid).getChildAt(19));
        ActivityController<ImageViewActivity> controller =
                Robolectric.buildActivity(ImageViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        int pages = controller.get().pagerAdapter.getCount();
        // recreate destroys and rebuilds the activity as a configuration change does. A matching
        // page count shows the albums survived.
        controller.recreate();
        assertFalse(controller.get().isFinishing());
        assertEquals(pages, controller.get().pagerAdapter.getCount());
    }

    /** Loading more fails with its toast and a network change retries it; past the last album the toast says no more. */
    @Test
    public void viewerLoadMoreFailureRetriesOnNetworkChangeThenNoMore() throws Exception {
        AlbumGridFragment grid = openAlbumGrid();
        ImageViewActivity viewer = openViewer(cells(grid).getChildAt(19));
        int pages = viewer.pagerAdapter.getCount();
        // Stopping the server before the swipe makes the load-more request fail.
        server.stop();
        swipe(viewer, pages - 1);
        Launch.waitForBackground(2000);
        assertEquals(viewer.getString(R.string.image_view_loadmore_failed), toast());
        assertEquals(pages, viewer.pagerAdapter.getCount());

        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        // The connectivity broadcast triggers the retry; the load-more toast appearing again shows
        // that the retry started.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(viewer.getString(R.string.image_view_loadmore), toast());
        Launch.waitForBackground(3000);
        assertTrue(viewer.pagerAdapter.getCount() > pages);
        viewer.finish();

        // Cell 39 is the last album after two pages. Paging to its end finds nothing older and
        // gives the no-more toast.
        ImageViewActivity last = openViewer(cells(grid).getChildAt(39));
        swipe(last, last.pagerAdapter.getCount() - 1);
        Launch.waitForBackground(2000);
        assertEquals(last.getString(R.string.image_view_loadmore_nomore), toast());
    }

    /**
     * Job 3: the score button opens the dialog of scores, also for a page swiped back to; a score changes the
     * photo, then its post stops at the hidden key in CommonUtils.xorBase64Encode; a scored photo is refused.
     */
    @Test
    public void scoreDialogScoresPhotoUntilHiddenKeyThenRefuses() throws Exception {
        AlbumGridFragment grid = openAlbumGrid();
        ImageViewActivity viewer = openViewer(cells(grid).getChildAt(1));
        int page = viewer.viewPager.getCurrentItem();
        // Leaves the page and returns to it, so the button must work for a page the pager came
        // back to and not only for the first page shown.
        swipe(viewer, page + 1);
        Launch.waitForBackground(1000);
        swipe(viewer, page);
        View scoreButton = viewer.findViewById(R.id.left_layout);
        assertTrue(scoreButton.isEnabled());
        Photo photo = currentPhoto(viewer);
        int count = photo.getScoreCount();
        float before = photo.getScore();
        assertFalse(photo.hasScore());

        scoreButton.performClick();
        ListView scores = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        // Seven score choices are offered, with 5 at the top.
        assertEquals(7, scores.getAdapter().getCount());
        View five = scores.getAdapter().getView(0, null, scores);
        assertEquals("5", ((TextView) five.findViewById(R.id.item_text)).getText().toString());
        // The expected NullPointerException comes from xorBase64Encode while the post is being
        // built. The photo's local score fields are already updated by then, so the asserts below
        // can check them.
        NullPointerException stop = assertThrows(NullPointerException.class,
                () -> scores.performItemClick(five, 0, 0));
        assertEquals("xorBase64Encode", stop.getStackTrace()[0].getMethodName());
        assertTrue(photo.hasScore());
        assertEquals(5, photo.getMyScore());
        assertEquals(count + 1, photo.getScoreCount());
        // The new average folds in one score of 5. Example: an average of 4.0 over 3 scores
        // becomes (12 + 5) / 4 = 4.25.
        assertEquals((before * count + 5) / (count + 1), photo.getScore(), 1e-6);
        float sum = 0;
        // The album's score must equal the plain mean of its photos' scores after the change.
        for (Photo p : photo.getOwner().getContents()) {
            sum += p.getScore();
        }
        assertEquals(sum / photo.getOwner().getCount(), photo.getOwner().getScore(), 1e-6);

        // Counting the dialogs before and after proves the second click opened none and only
        // showed the score_disable toast.
        int dialogs = ShadowDialog.getShownDialogs().size();
        scoreButton.performClick();
        assertEquals(viewer.getString(R.string.score_disable), toast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
