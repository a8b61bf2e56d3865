/*
 * Edits the contact string that the feedback agent keeps in its user info under the key "contact".
 * onCreate loads any stored value into the field with the cursor at the end, and hands this
 * activity to the back, save and copy button listeners. saveContact writes text back. onResume and
 * onPause pair the FEEDBACK page start and end for statistics.
 */
package com.talvizo.qunimei;

import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;

import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends AnimationActivity {
    FeedbackAgent feedbackAgent;

    EditText contactEdit;

    /**
     * Empty when nothing is stored, so the cursor goes to position 0.
     */
    private String contactText = "";

    /**
     * Needs feedbackAgent from onCreate. A missing user info or contact map is created; other keys
     * in an existing map are kept, and only "contact" is replaced.
     */
    static void saveContact(ContactActivity activity, String text) {
        UserInfo userInfo = activity.feedbackAgent.getUserInfo();
        if (null == userInfo) {
            userInfo = new UserInfo();
        }
        Map<String, String> contact = userInfo.getContact();
        if (null == contact) {
            contact = new HashMap<>();
        }
        contact.put("contact", text); //$NON-NLS-1$
        userInfo.setContact(contact);
        activity.feedbackAgent.setUserInfo(userInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        feedbackAgent = new FeedbackAgent(this);

        UserInfo userInfo = feedbackAgent.getUserInfo();
        if (null != userInfo) {
            Map<String, String> contact = userInfo.getContact();
            if (null != contact && contact.containsKey("contact")) { //$NON-NLS-1$
                contactText = contact.get("contact"); //$NON-NLS-1$
            }
        }

        contactEdit = (EditText) findViewById(R.id.contact_edit);
        contactEdit.setText(contactText);
        contactEdit.setSelection(contactText.length());

        findViewById(R.id.contact_btn_back).setOnClickListener(new ContactCloseClickListener(this));

        findViewById(R.id.contact_btn_save).setOnClickListener(new ContactSaveClickListener(this));

        findViewById(R.id.contact_notice_qq).setOnClickListener(new ContactCopyQqClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsManager.getInstance().onPageEnd(StatisticsManager.PageName.FEEDBACK);
        StatisticsManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().onPageStart(StatisticsManager.PageName.FEEDBACK);
        StatisticsManager.getInstance().onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the activity from showing an options menu.
        return false;
    }
}
