/*
 * Saves the contact text typed into the activity's edit field, then shows a toast and closes the
 * activity; blank input is never saved.
 */
package com.talvizo.qunimei;

import android.view.View;

import com.talvizo.qunimei.util.ToastUtil;

final class ContactSaveClickListener implements View.OnClickListener {
    final ContactActivity activity;

    ContactSaveClickListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String contact = activity.contactEdit.getText().toString();
        contact = contact.trim();
        // Input of only whitespace trims to length zero, so the field is cleared and the activity
        // stays open; for example "  " becomes "".
        if (contact.length() > 0) {
            ContactActivity.saveContact(activity, contact);
            ToastUtil.getInstance().showResource(activity,
                    R.string.contact_toast_save);
            activity.close();
        } else {
            activity.contactEdit.setText("");
        }
    }
}
