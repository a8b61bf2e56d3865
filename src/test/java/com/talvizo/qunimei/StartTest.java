/*
 * Checks the launch path under Robolectric. After one simulated second of main-looper time, the
 * splash must have started the main screen. That screen is then built from the splash's intent and
 * must show one pager page per preset channel: four, in a fixed type order.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvizo.qunimei.core.ChannelList;
import com.talvizo.qunimei.data.Channel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The splash opens the main screen, which shows one page for each preset channel. */
    @Test
    public void splashOpensMainScreenWithPresetChannels() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the main-looper tasks due within one simulated second, so anything the splash
        // posted for that span, such as starting the next screen, has run before the started
        // intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewsMainActivity.class.getName(), next.getComponent().getClassName());

        // Builds the main screen from the very intent the splash started, so it receives the same
        // extras.
        NewsMainActivity main = Robolectric.buildActivity(NewsMainActivity.class, next).setup().get();
        ChannelList channels = NewsApplication.getCore();
        assertEquals(4, channels.getCount());
        assertEquals(4, main.pagerAdapter.getCount());
        String types = "";
        for (int i = 0; i < channels.getCount(); i++) {
            // Every type is followed by a space, so the expected string ends with one; the order
            // follows the channel index.
            types += channels.getChannel(i).getType() + " ";
        }
        assertEquals("NEWS ARTICLE PHOTOALBUM GAME ", types);
    }
}
