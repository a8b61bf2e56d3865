/*
 * Robolectric tests of the feedback and contact screens, reached as a user would: the splash
 * starts the main screen, and that screen's menu opens FeedbackActivity. Each test starts the
 * local content server in setUp and points the app's proxy at it. The tests then seed or read the
 * conversation, which is kept as a JSON array of content, dev and sent entries in a
 * SharedPreferences file. Helpers read list rows through the adapter and send text by filling the
 * input, clicking send and draining the main looper, so assertions see the finished work.
 */
package com.talvizo.qunimei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.server.ContentServer;
import com.umeng.fb.FeedbackAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * One server per test, stopped in tearDown so none outlives the test that started it.
     */
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() {
        server = ContentServer.start();
        // Set before any activity is built, so requests made while launching already go through
        // the local server.
        ContentServer.setProxy(server.port());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the splash to the main screen, then the menu's feedback button. */
    private FeedbackActivity openFeedback() {
        // The menu is opened before its feedback button is clicked. Robolectric only records the
        // started intent, so the next lines check its target and build that activity by hand.
        NewsMainActivity main = Launch.startMainScreen().get();
        main.findViewById(R.id.btn_menu).performClick();
        main.findViewById(R.id.btn_feedback).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
    }

    private SharedPreferences feedbackPrefs() {
        // The same file and key the assertions read back, so seeding here shapes what the screen
        // lists and stored text can be inspected after a send.
        return app.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row each call, so the row reflects
        // the adapter's current item rather than a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.feedback_item_text)).getText().toString();
    }

    private static boolean onRight(View row) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) row.findViewById(R.id.feedback_item_contain).getLayoutParams();
        // getRule returns 0 when the rule is unset, so any nonzero value means the bubble is
        // pinned to the right edge, the side the tests expect for the user's own messages.
        return params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0;
    }

    private static void send(FeedbackActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.feedback_advise)).setText(text);
        activity.findViewById(R.id.feedback_send).performClick();
        // Runs the tasks the send posted to the main looper, such as list refreshes and toasts,
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The conversation shows user messages right and replies left; sending adds the text and syncs. */
    @Test
    public void feedbackShowsConversationAndSendsWithNetworkSuffix() {
        // The user entry carries " ||" plus a JSON tail but is expected to show as "Pictures load
        // slowly", so the tail is hidden for user messages. The dev reply "Thanks, fixed || soon"
        // is expected to show whole.
        feedbackPrefs().edit().putString("conversation", "[{\"content\":\"Pictures load slowly ||{\\\"operator\\\":\\\"x\\\"}\","
                + "\"dev\":false,\"sent\":true},{\"content\":\"Thanks, fixed || soon\",\"dev\":true,\"sent\":true}]").commit();
        // load() copies the seeded true flag into AppSettings, so the save at the end shows
        // whether opening the screen cleared it.
        app.getSharedPreferences("configure", 0).edit().putBoolean("hasUnreadFeedbackReply", true).commit();
        AppSettings.getInstance().load();

        FeedbackActivity activity = openFeedback();
        ListView list = (ListView) activity.findViewById(R.id.feedback_reply_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pictures load slowly", text(row(list, 0)));
        assertTrue(onRight(row(list, 0)));
        assertEquals("Thanks, fixed || soon", text(row(list, 1)));
        assertFalse(onRight(row(list, 1)));

        // The expected row is trimmed to "Add a night mode", while the stored content gets " ||{"
        // followed by JSON with operator and network keys appended.
        send(activity, "  Add a night mode \n");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Add a night mode", text(row(list, 2)));
        assertTrue(onRight(row(list, 2)));
        String stored = feedbackPrefs().getString("conversation", "");
        assertTrue(stored, stored.contains("Add a night mode ||{\\\"operator\\\":"));
        assertTrue(stored, stored.contains("\\\"network\\\":"));
        assertFalse(stored, stored.contains("\"sent\":false")); // the sync sent it

        AppSettings.getInstance().save(); // opening cleared the unread-reply flag
        assertFalse(app.getSharedPreferences("configure", 0).getBoolean("hasUnreadFeedbackReply", true));
    }

    /** An empty message is not sent; without network the message is kept unsent with its toast. */
    @Test
    public void emptyMessageAndNoNetworkShowTheirToasts() {
        FeedbackActivity activity = openFeedback();
        ListView list = (ListView) activity.findViewById(R.id.feedback_reply_list);
        // Input of only spaces, a newline and a tab counts as empty: the test expects the notice
        // toast and no row added.
        send(activity, " \n\t ");
        assertEquals(activity.getString(R.string.feedback_empty_message_notice), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check see no network. The message is still
        // listed as the only row and stored with sent false.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(activity, "Offline idea");
        assertEquals(activity.getString(R.string.feedback_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(feedbackPrefs().getString("conversation", "").contains("\"sent\":false"));
    }

    /** Contact: saving stores it in the feedback user info; the QQ notice is copied to the clipboard. */
    @Test
    public void contactSavesAndCopiesQq() {
        FeedbackActivity feedback = openFeedback();
        feedback.findViewById(R.id.feedback_add_contact).performClick();
        Intent intent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();

        // Tapping the QQ notice copies that string's text to the clipboard and shows the paste
        // toast.
        contact.findViewById(R.id.contact_notice_qq).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(contact.getString(R.string.contact_notice_qq), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(contact.getString(R.string.contact_qq_paste), ShadowToast.getTextOfLatestToast());

        ((EditText) contact.findViewById(R.id.contact_edit)).setText("   ");
        // Blank text is ignored and the screen stays open.
        contact.findViewById(R.id.contact_btn_save).performClick();
        assertFalse(contact.isFinishing()); // blank: nothing saved
        ((EditText) contact.findViewById(R.id.contact_edit)).setText(" qq 12345 ");
        // " qq 12345 " is trimmed and stored as "qq 12345" under the key contact in the
        // FeedbackAgent user info, and the screen finishes.
        contact.findViewById(R.id.contact_btn_save).performClick();
        assertEquals(contact.getString(R.string.contact_toast_save), ShadowToast.getTextOfLatestToast());
        assertTrue(contact.isFinishing());
        assertEquals("qq 12345", new FeedbackAgent(app).getUserInfo().getContact().get("contact"));

        // A new screen built from the same intent shows the saved contact, so the screen reads it
        // back when created.
        ContactActivity again = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        assertEquals("qq 12345", ((EditText) again.findViewById(R.id.contact_edit)).getText().toString());
    }
}
