/*
 * Robolectric tests of the favourite, like and share buttons on the article, news and photo
 * screens, and of the favourites screen that lists what was saved. setUp starts the server, sets
 * the proxy, launches the main screen and allows two seconds of background loading. Every button
 * that posts a counter runs through stopsAtCounterPost, which expects a NullPointerException
 * raised in xorBase64Encode. The tests then check the local state and database changes made before
 * that point. Helpers reach each screen the way the app does, by clicking and rebuilding the
 * activity from the intent captured by shadowOf(...).getNextStartedActivity(). favourites reads
 * the tables through the app's own cache database.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.Comment;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.data.Photo;
import com.talvizo.qunimei.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourites, likes and shares from the action bars, and the favourites screen. Every counter post
 * goes through CommonUtils.xorBase64Encode, whose hidden strings stop the job there (README).
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    /**
     * Started fresh for each test; tearDown stops it.
     */
    private ContentServer server;
    /**
     * The one main screen all helpers switch pages on and capture started intents from.
     */
    private NewsMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
        main = Launch.startMainScreen().get();
        // Gives the first channel pages time to load before any helper looks for rows.
        Launch.waitForBackground(2000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Middle button on a picture article: saved to fav_tuwen, then removed; both stop at the post. */
    @Test
    public void articleFavouriteIsSavedThenRemovedBeforeTheCounterPost() throws Exception {
        View row = articleRow(0);
        Article article = ((ArticleItemAdapter.ViewHolder) row.getTag()).article;
        // Taken before the click so that both the increase and the return to the old count can be
        // checked.
        long count = article.getFavoriteCount();

        // The first click marks the article as a favourite, adds one to the count and stores it in
        // the TUWEN table before the counter post stops the action.
        stopsAtCounterPost(() -> row.findViewById(R.id.mid_layout).performClick());
        assertTrue(article.isFavorite());
        assertEquals(count + 1, article.getFavoriteCount());
        // The table holds exactly this one article id.
        assertEquals(List.of(article.getID()), favourites(Entry.TYPE.TUWEN));

        // A second click on the same button undoes all three changes.
        stopsAtCounterPost(() -> row.findViewById(R.id.mid_layout).performClick());
        assertFalse(article.isFavorite());
        assertEquals(count, article.getFavoriteCount());
        assertEquals(List.of(), favourites(Entry.TYPE.TUWEN));
    }

    /** A news item is kept under its id in fav_news, a photo as "<album>-<photo>" in fav_photo. */
    @Test
    public void newsAndPhotoFavouritesGoToTheirOwnTables() throws Exception {
        // Page 0 of the main pager is the news list.
        NewsListFragment list = (NewsListFragment) main.pagerAdapter.getCachedFragment(0);
        News news = (News) list.channelContent.get(0);
        // The list's own click stops at markAsRead's counter post, so the page opens by its intent.
        NewsContentActivity page = Robolectric.buildActivity(NewsContentActivity.class,
                new Intent(main, NewsContentActivity.class).putExtra("news", news)).setup().get();
        Launch.waitForBackground(2000);
        // The favourite button is the mid_layout inside the news page's toolbar.
        stopsAtCounterPost(() -> page.findViewById(R.id.toolbar).findViewById(R.id.mid_layout).performClick());
        assertEquals(List.of(news.getID()), favourites(Entry.TYPE.NEWS));

        ImageViewActivity viewer = openFirstAlbum();
        // The first photo of the first album is the one the viewer shows on opening.
        Photo photo = firstAlbum().getContents().get(0);
        stopsAtCounterPost(() -> viewer.bottomBar.findViewById(R.id.mid_layout).performClick());
        // A photo key joins its album id and photo id with a hyphen; album "a1" and photo "p3"
        // would give "a1-p3".
        assertEquals(List.of(photo.getOwner().getID() + "-" + photo.getID()), favourites(Entry.TYPE.PHOTO));
    }

    /** Left button and a comment's like icon count locally, then stop; a second like is refused. */
    @Test
    public void likeAndCommentLikeCountLocallyBeforeTheCounterPost() throws Exception {
        View row = articleRow(0);
        Article article = ((ArticleItemAdapter.ViewHolder) row.getTag()).article;
        long likes = article.getLikeCount();
        stopsAtCounterPost(() -> row.findViewById(R.id.left_layout).performClick());
        assertTrue(article.isLiked());
        assertEquals(likes + 1, article.getLikeCount());
        // A second like is refused: it shows the praise_disable toast, makes no post and leaves
        // the count unchanged.
        row.findViewById(R.id.left_layout).performClick();
        assertEquals(main.getString(R.string.praise_disable), ShadowToast.getTextOfLatestToast());
        assertEquals(likes + 1, article.getLikeCount());

        ArticleContentActivity page = openArticle(row);
        View like = page.findViewById(R.id.like_layout);
        // findViewById returns the first like_layout on the page; its tag is the index of its
        // comment in the adapter's comments list.
        Comment comment = page.adapter.comments.get((Integer) like.getTag());
        long commentLikes = comment.getLikedCount();
        stopsAtCounterPost(like::performClick);
        assertTrue(comment.isLike());
        assertEquals(commentLikes + 1, comment.getLikedCount());
    }

    /** Right button: the share sheet carries the text, link and image; a share counts, then stops. */
    @Test
    public void shareSheetCarriesTextLinkAndImageThenCountsTheShare() throws Exception {
        // The share image must be large enough to attach, which rules out the first article's
        // small GIF.
        View row = articleRow(1); // the first one's image is a 64x48 gif, too small to attach
        ArticleItemAdapter.ViewHolder holder = (ArticleItemAdapter.ViewHolder) row.getTag();
        Article article = holder.article;
        long shares = article.getShareCount();
        row.findViewById(R.id.right_layout).performClick();
        // Building the share sheet and preparing its image runs in the background.
        Launch.waitForBackground(1500);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Launch.field reads a named field reflectively; the controller's socialService holds the
        // prepared share content.
        Object service = Launch.field(com.talvizo.qunimei.core.assist.SocicalController.getInstance(), "socialService");
        String text = (String) Launch.field(service, "content");
        // The share text includes the card title without its five-character "[qu] " prefix.
        assertTrue(text, text.contains(holder.titleView.getText().toString().substring("[qu] ".length())));
        assertTrue(text, text.endsWith(" http://share.example/v1/detail/" + article.getID()));
        // A non-null file on the media means the image was attached.
        assertNotNull(Launch.field(Launch.field(service, "media"), "file"));

        GridView platforms = (GridView) sheet.findViewById(R.id.gridview);
        platforms.performItemClick(null, 0, 0);
        // Choosing the first platform posts work to the main looper; running it reaches the share
        // count and then the counter post.
        stopsAtCounterPost(() -> shadowOf(getMainLooper()).idle());
        assertEquals(shares + 1, article.getShareCount());
    }

    /** Menu → favourites: each tab newest first; an article opens its page, a photo the viewer. */
    @Test
    public void favouritesScreenListsNewestFirstAndOpensEntries() throws Exception {
        View row = articleRow(0);
        Article older = ((ArticleItemAdapter.ViewHolder) row.getTag()).article;
        stopsAtCounterPost(() -> row.findViewById(R.id.mid_layout).performClick());
        Thread.sleep(1100); // fav_time counts in seconds
        View next = articleRow(1);
        Article newer = ((ArticleItemAdapter.ViewHolder) next.getTag()).article;
        // Two articles are favourited a second apart, so their seconds-based timestamps differ and
        // the order is defined.
        stopsAtCounterPost(() -> next.findViewById(R.id.mid_layout).performClick());
        ImageViewActivity viewer = openFirstAlbum();
        // A photo favourite goes to the photo tab, so the article tab still lists two entries.
        stopsAtCounterPost(() -> viewer.bottomBar.findViewById(R.id.mid_layout).performClick());

        NewsFavoriteActivity favourites = openFavourites();
        ListView list = (ListView) favourites.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the later favourite is the top row.
        assertEquals(newer.getID(), ((ArticleItemAdapter.ViewHolder) list.getChildAt(0).getTag()).article.getID());
        assertEquals(older.getID(), ((ArticleItemAdapter.ViewHolder) list.getChildAt(1).getTag()).article.getID());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ArticleContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(newer.getID(), ((Article) opened.getParcelableExtra("article")).getID());

        // Tab 1 is the album grid, loaded in the background.
        favourites.viewPager.setCurrentItem(1);
        Launch.waitForBackground(1000);
        FavoriteAlbumGridFragment grid = (FavoriteAlbumGridFragment) favourites.pagerAdapter.getCachedFragment(1);
        firstClickable(grid.getView().findViewById(R.id.gridview)).performClick();
        opened = shadowOf(favourites).getNextStartedActivity();
        ImageViewActivity shown = Robolectric.buildActivity(ImageViewActivity.class, opened).setup().get();
        // Only one photo was favourited, so the viewer shows "1/1".
        assertEquals("1/1", ((TextView) shown.findViewById(R.id.count)).getText().toString());

        favourites.findViewById(R.id.btn_back).performClick();
        assertTrue(favourites.isFinishing());
    }

    /** With no favourites each tab shows its empty view. */
    @Test
    public void emptyFavouriteTabsShowTheirEmptyViews() throws Exception {
        NewsFavoriteActivity favourites = openFavourites();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.favorite_listview_empty).getVisibility());
        favourites.viewPager.setCurrentItem(1);
        Launch.waitForBackground(1000);
        FavoriteAlbumGridFragment grid = (FavoriteAlbumGridFragment) favourites.pagerAdapter.getCachedFragment(1);
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.favorite_gridview_empty).getVisibility());
    }

    /** A favourites screen left open follows later screens' results: the removed article goes, the new photo hides the empty view, the removed photo's cell goes. */
    @Test
    public void openFavouritesScreenFollowsLaterResults() throws Exception {
        View row = articleRow(0);
        stopsAtCounterPost(() -> row.findViewById(R.id.mid_layout).performClick());
        NewsFavoriteActivity first = openFavourites();
        ListView list = (ListView) first.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        first.viewPager.setCurrentItem(1);
        Launch.waitForBackground(1000);
        // This empty view belongs to the first screen and is checked again after later screens
        // change the favourites.
        View empty = first.pagerAdapter.getCachedFragment(1).getView().findViewById(R.id.favorite_gridview_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Removing the article here must also empty the list on the first, still open, screen.
        stopsAtCounterPost(() -> row.findViewById(R.id.mid_layout).performClick()); // removed again
        ImageViewActivity viewer = openFirstAlbum();
        stopsAtCounterPost(() -> viewer.bottomBar.findViewById(R.id.mid_layout).performClick());
        // Opening another favourites screen on the photo tab, after the photo was favourited, is
        // what the first screen must follow.
        openFavourites().viewPager.setCurrentItem(1);
        Launch.waitForBackground(1000);
        assertEquals(0, list.getCount());
        assertEquals(View.GONE, empty.getVisibility());

        ViewGroup grid = (ViewGroup) first.pagerAdapter.getCachedFragment(1).getView().findViewById(R.id.gridview);
        // Walks the grid's nested layout down to the container that holds one view per favourite
        // cell.
        ViewGroup cells = (ViewGroup) ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(1, cells.getChildCount());
        // Removing the photo must drop its cell from the first screen's grid.
        stopsAtCounterPost(() -> viewer.bottomBar.findViewById(R.id.mid_layout).performClick()); // removed again
        openFavourites().viewPager.setCurrentItem(1);
        Launch.waitForBackground(1000);
        assertEquals(0, cells.getChildCount());
    }

    // ---- the app's own ways in ----

    /** The row of the n-th article on the picture-article page, scrolled to the top. */
    private View articleRow(int n) throws Exception {
        // Switches only when needed, so a page already shown keeps its loaded rows.
        if (main.contentPager.getCurrentItem() != 1) {
            main.contentPager.setCurrentItem(1);
            Launch.waitForBackground(3000);
        }
        ArticleListFragment page = (ArticleListFragment) main.pagerAdapter.getCachedFragment(1);
        ListView list = (ListView) page.listView.findViewById(android.R.id.list);
        // Steps the selection one position at a time and runs the looper, so the top child is
        // always that position. The loop never ends unless a matching row is found.
        for (int position = 0; ; position++) {
            list.setSelection(position);
            shadowOf(getMainLooper()).idle();
            // Only rows tagged with an article ViewHolder count, skipping the banner slot and
            // topic rows. Because of &&, n is decremented only for article rows. With n = 1,
            // position 0 (banner) is skipped, position 1 takes n to 0, and position 2 is returned.
            if (list.getChildAt(0).getTag() instanceof ArticleItemAdapter.ViewHolder && n-- == 0) {
                return list.getChildAt(0);
            }
        }
    }

    private ArticleContentActivity openArticle(View row) throws Exception {
        // The row must still be a child of the list for its position to be found.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ArticleContentActivity page = Robolectric.buildActivity(ArticleContentActivity.class, intent).setup().get();
        // Lets the article's content and comments load before the caller reads the adapter.
        Launch.waitForBackground(1000);
        return page;
    }

    private ImageViewActivity openFirstAlbum() throws Exception {
        // Page 2 of the main pager is the album grid.
        main.contentPager.setCurrentItem(2);
        Launch.waitForBackground(3000);
        AlbumGridFragment grid = (AlbumGridFragment) main.pagerAdapter.getCachedFragment(2);
        // The first view with a click listener in the grid's refresh view is taken as the first
        // album cell.
        firstClickable(grid.pullRefreshView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        Launch.waitForBackground(1000);
        return viewer;
    }

    /**
     * Reads the grid's first album; valid only after openFirstAlbum has loaded page 2.
     */
    private com.talvizo.qunimei.data.PhotoAlbum firstAlbum() {
        AlbumGridFragment grid = (AlbumGridFragment) main.pagerAdapter.getCachedFragment(2);
        return (com.talvizo.qunimei.data.PhotoAlbum) grid.content.get(0);
    }

    private NewsFavoriteActivity openFavourites() throws Exception {
        main.findViewById(R.id.btn_favorite).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the menu button opened any other screen.
        assertEquals(NewsFavoriteActivity.class.getName(), intent.getComponent().getClassName());
        NewsFavoriteActivity favourites = Robolectric.buildActivity(NewsFavoriteActivity.class, intent).setup().get();
        Launch.waitForBackground(1000);
        return favourites;
    }

    // ---- checks ----

    /** The action runs up to CommonUtils.xorBase64Encode, whose hidden strings end it there. */
    private static void stopsAtCounterPost(ThrowingRunnable action) {
        // Fails if the action returns normally or throws another type.
        NullPointerException stop = assertThrows(NullPointerException.class, action);
        // The top frame must be xorBase64Encode, so a NullPointerException raised anywhere else
        // fails the check.
        assertEquals("xorBase64Encode", stop.getStackTrace()[0].getMethodName());
    }

    /** The keys in a favourites table, newest first, as the app reads them. */
    private static List<String> favourites(Entry.TYPE type) {
        List<String> keys = new ArrayList<>();
        // Only the id of each row is kept, in the order the database passes rows to the callback.
        NewsApplication.getCacheDatabase().loadFavorites(type, (id, from, json) -> keys.add(id));
        return keys;
    }

    /**
     * Depth-first in child order: a view with a click listener is returned before any of its
     * children. The result is null if no view in the tree has one.
     */
    private static View firstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
