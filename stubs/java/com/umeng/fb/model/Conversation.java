// Stand-in for Umeng Feedback's Conversation: the feedback messages, kept on the device in SharedPreferences; no feedback server is reached, so sync marks the unsent user messages sent and reports them, and no developer reply arrives.
package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onSendUserReply(List<Reply> replies);

        void onReceiveDevReply(List<DevReply> replies);
    }

    private static final String KEY = "conversation";

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();
    private final List<Reply> unsent = new ArrayList<Reply>();

    /** Reads the stored conversation: a JSON array of {content, dev, sent}. */
    public Conversation(SharedPreferences prefs) {
        this.prefs = prefs;
        try {
            JSONArray stored = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject item = stored.getJSONObject(i);
                String content = item.getString("content");
                Reply reply = item.optBoolean("dev") ? new DevReply(content) : new Reply(content);
                replies.add(reply);
                if (!item.optBoolean("sent")) {
                    unsent.add(reply);
                }
            }
        } catch (JSONException e) {
            replies.clear();
            unsent.clear();
        }
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        Reply reply = new Reply(content);
        replies.add(reply);
        unsent.add(reply);
        save();
    }

    /** Reports the user messages sent by this sync, then the (no) new developer replies. */
    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>(unsent);
        unsent.clear();
        save();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(new ArrayList<DevReply>());
            }
        });
    }

    private void save() {
        JSONArray stored = new JSONArray();
        try {
            for (Reply reply : replies) {
                stored.put(new JSONObject().put("content", reply.getContent())
                        .put("dev", reply instanceof DevReply)
                        .put("sent", !unsent.contains(reply)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY, stored.toString()).apply();
    }
}
