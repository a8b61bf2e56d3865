/*
 * Click handler that closes the held contact activity through its close method, whichever view was
 * clicked.
 */
package com.talvizo.qunimei;

import android.view.View;

final class ContactCloseClickListener implements View.OnClickListener {
    final ContactActivity activity;

    ContactCloseClickListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.close();
    }
}
