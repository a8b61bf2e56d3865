/*
 * Robolectric tests of the games tab and the game page. Each test launches the main screen through
 * the splash and selects the last tab, whose channel type must be GAME. It then drives the
 * ShadowWebView by calling the page and progress callbacks itself, since nothing renders here. The
 * served HTML is fetched to extract the arguments of its newsgame.play and newsgame.share calls.
 * Those arguments go to the GameJsExt registered as newsgame, just as the page script would pass
 * them, and each started intent is built into its activity by hand.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.talvizo.qunimei.server.ContentServer;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The URL the games tab is expected to load first, before any navigation.
     */
    private static final String HOME = "https://games.example/game/";
    /**
     * Captures the three single-quoted arguments of a play call. [^']* keeps each group inside its
     * quotes, so for play('A','b.png','c') the groups are A, b.png and c. The tests treat these as
     * name, icon URL and game URL.
     */
    private static final Pattern PLAY = Pattern.compile("newsgame\\.play\\('([^']*)','([^']*)','([^']*)'\\)");
    /**
     * The same for share's four arguments. The tests use group 1 as the name and group 3 as the
     * URL.
     */
    private static final Pattern SHARE = Pattern.compile("newsgame\\.share\\('([^']*)','([^']*)','([^']*)','([^']*)'\\)");

    private ContentServer server;
    private NewsMainActivity main;
    /**
     * Set by openGamesTab, and null until a test calls it.
     */
    private GameListFragment games;

    @Before
    public void setUp() {
        server = ContentServer.start();
        ContentServer.setProxy(server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Games page: its tab loads the games home page, the page loads with its bars, title tap reloads, back walks history. */
    @Test
    public void gamesTabLoadsHomePage() throws Exception {
        openGamesTab();
        ShadowWebView web = shadowOf(games.webView);
        assertEquals(HOME, web.getLastLoadedUrl());
        // The web view stays hidden until the page finishes, with the loading view shown in its
        // place.
        assertEquals(View.INVISIBLE, games.webView.getVisibility());

        // The client callbacks are invoked by hand with the home URL, standing in for a real load.
        web.getWebViewClient().onPageStarted(games.webView, HOME, null);
        assertEquals(View.VISIBLE, games.progressBar.getVisibility());
        web.getWebChromeClient().onProgressChanged(games.webView, 60);
        web.getWebViewClient().onPageFinished(games.webView, HOME);
        // Advances the main looper clock one second, so view changes posted with a delay after
        // onPageFinished run before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The last reported progress, 60, stays on the bar even after the bar is hidden.
        assertEquals(60, games.progressBar.getProgress());
        assertEquals(View.INVISIBLE, games.progressBar.getVisibility());
        assertNull(games.loadingView.getParent());
        assertEquals(View.VISIBLE, games.webView.getVisibility());

        // A tap on the title bar reloads the current page once.
        main.findViewById(R.id.title_layout).performClick();
        assertEquals(1, web.getReloadInvocations());

        // With three entries, the first two presses step back and are consumed. At the first entry
        // the listener returns false, leaving back to the screen.
        web.pushEntryToHistory(HOME);
        web.pushEntryToHistory(HOME + "tiles/");
        web.pushEntryToHistory(HOME + "tiles/2/");
        assertTrue(pressBack(games.webView));
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(pressBack(games.webView));
        assertFalse(pressBack(games.webView));
    }

    /** Game page from the home page's play: title bar, the game in the web view, share with its result, a new game from its own bridge, back key and back button. */
    @Test
    public void gamePageShowsGameSharesAndGoesBack() throws Exception {
        // The name and URL come from the first play call on the home page, and its icon URL must
        // arrive as the icon_url extra.
        Matcher play = playFromHomePage();
        String name = play.group(1), url = play.group(3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(play.group(2), intent.getStringExtra("icon_url"));
        ActivityController<GameContentActivity> controller =
                Robolectric.buildActivity(GameContentActivity.class, intent).setup();
        GameContentActivity game = controller.get();
        assertEquals(name, ((TextView) game.findViewById(R.id.title)).getText().toString());
        ShadowWebView web = shadowOf(game.webView);
        assertEquals(url, web.getLastLoadedUrl());
        // Confirms the served game page itself names the game in its h3.
        assertTrue(fetch(url).contains("<h3>" + name + "</h3>"));
        web.getWebViewClient().onPageStarted(game.webView, url, null);
        web.getWebChromeClient().onProgressChanged(game.webView, 40);
        web.getWebViewClient().onPageFinished(game.webView, url);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, game.progressBar.getVisibility());
        assertNull(game.loadingView.getParent());
        assertEquals(View.VISIBLE, game.webView.getVisibility());

        // Share opens the platform dialog, and item 4 is picked. The shared text must be name,
        // share_game string and URL, joined by single spaces.
        game.findViewById(R.id.share).performClick();
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        shadowOf(platforms).performItemClick(4);
        shadowOf(getMainLooper()).idle();
        assertEquals(name + " " + game.getString(R.string.share_game) + " " + url, sharedText());
        assertEquals(game.getString(R.string.share_click), ShadowToast.getTextOfLatestToast());

        // Moves the matcher on to the next play call in the home page, which serves as the second
        // game.
        assertTrue(play.find());
        ((GameJsExt) web.getJavascriptInterface("newsgame")).play(play.group(1), play.group(2), play.group(3));
        shadowOf(getMainLooper()).idle();
        // The bridge on the game page starts an activity. newIntent hands that intent to the open
        // screen, which must then load the new URL and show the new title.
        controller.newIntent(shadowOf(game).getNextStartedActivity());
        assertEquals(play.group(3), web.getLastLoadedUrl());
        assertEquals(play.group(1), ((TextView) game.findViewById(R.id.title)).getText().toString());

        // The history is url, new game, url, so two back presses are consumed by the web view and
        // the screen keeps running. Only the back button finishes it.
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(play.group(3));
        web.pushEntryToHistory(url);
        assertTrue(pressBack(game.webView));
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(pressBack(game.webView));
        assertFalse(game.isFinishing());
        game.findViewById(R.id.back).performClick();
        assertTrue(game.isFinishing());
    }

    /** The page's share hands the game to the share sheet; its back leaves the hosting screen. */
    @Test
    public void bridgeSharesAndGoesBack() throws Exception {
        openGamesTab();
        GameJsExt bridge = (GameJsExt) shadowOf(games.webView).getJavascriptInterface("newsgame");
        // The share call's arguments come from the home page's HTML, which is fetched again from
        // the URL the tab last loaded.
        Matcher share = SHARE.matcher(fetch(shadowOf(games.webView).getLastLoadedUrl()));
        assertTrue(share.find());
        bridge.share(share.group(1), share.group(2), share.group(3), share.group(4));
        shadowOf(getMainLooper()).idle();
        // The bridge fills the share content before any platform is chosen.
        assertEquals(share.group(1) + " " + main.getString(R.string.share_game) + " " + share.group(3), sharedText());
        shadowOf((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(4);
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.share_click), ShadowToast.getTextOfLatestToast());

        // The bridge's back finishes the hosting main screen, not only the web view.
        bridge.back();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    private void openGamesTab() throws Exception {
        main = Launch.startMainScreen().get();
        // The games channel is the last one, and its type is checked so a changed channel order
        // fails here with a clear message.
        int page = NewsApplication.getCore().getCount() - 1;
        assertEquals("GAME", String.valueOf(NewsApplication.getCore().getChannel(page).getType()));
        // The indicator's first child holds one tab view per channel, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.page_indicator)).getChildAt(0);
        tabs.getChildAt(page).performClick();
        shadowOf(getMainLooper()).idle();
        // After the click and idle, the adapter has created and cached this page's fragment.
        games = (GameListFragment) main.pagerAdapter.getCachedFragment(page);
    }

    private Matcher playFromHomePage() throws Exception {
        openGamesTab();
        Matcher play = PLAY.matcher(fetch(shadowOf(games.webView).getLastLoadedUrl()));
        assertTrue(play.find());
        GameJsExt bridge = (GameJsExt) shadowOf(games.webView).getJavascriptInterface("newsgame");
        bridge.play(play.group(1), play.group(2), play.group(3));
        shadowOf(getMainLooper()).idle();
        return play;
    }

    /** The back key as the focused web view gets it: its key listener first (the web view's own dispatch does not run here). */
    private static boolean pressBack(View webView) {
        // Reads View's private mListenerInfo and then its mOnKeyListener, the listener set through
        // setOnKeyListener. If none was set, the next line throws a NullPointerException.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // Only the down event's result is returned. The up event is still sent so the listener
        // sees a complete press.
        boolean consumed = keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return consumed;
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8. The try block closes the stream even when
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the share sheet was handed to share. */
    private static String sharedText() throws Exception {
        // Reads the private field content of the share service that the app obtained under this
        // descriptor.
        return (String) Launch.field(UMServiceFactory.getUMSocialService("com.umeng.share"), "content");
    }
}
