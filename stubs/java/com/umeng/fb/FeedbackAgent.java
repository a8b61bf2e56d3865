// Stand-in for Umeng Feedback's FeedbackAgent: the conversation and the user's contact details, kept on the device in SharedPreferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
    private static final String CONTACT = "contact";

    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public Conversation getDefaultConversation() {
        return new Conversation(prefs);
    }

    /** The stored user info, or null when none was set. */
    public UserInfo getUserInfo() {
        if (!prefs.contains(CONTACT)) {
            return null;
        }
        UserInfo info = new UserInfo();
        try {
            JSONObject json = new JSONObject(prefs.getString(CONTACT, "{}"));
            Map<String, String> contact = new HashMap<String, String>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                contact.put(key, json.getString(key));
            }
            info.setContact(contact);
        } catch (JSONException e) {
            info.setContact(null);
        }
        return info;
    }

    public void setUserInfo(UserInfo info) {
        Map<String, String> contact = info.getContact();
        prefs.edit().putString(CONTACT, contact == null ? null : new JSONObject(contact).toString()).apply();
    }
}
