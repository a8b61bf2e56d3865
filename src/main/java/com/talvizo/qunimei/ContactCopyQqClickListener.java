/*
 * On click, copies the contact QQ number string resource to the system clipboard and shows a toast
 * confirming the copy.
 */
package com.talvizo.qunimei;

import android.content.Context;
import android.content.res.Resources;
import android.text.ClipboardManager;
import android.view.View;

import com.talvizo.qunimei.util.ToastUtil;

final class ContactCopyQqClickListener implements View.OnClickListener {
    final ContactActivity activity;

    ContactCopyQqClickListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Uses the text-only ClipboardManager from android.text, whose setText replaces whatever
        // the clipboard held before.
        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        Resources res = activity.getResources();
        String qq = res.getString(R.string.contact_notice_qq);
        clipboard.setText(qq);
        ToastUtil.getInstance().showResource(activity, R.string.contact_qq_paste);
    }
}
