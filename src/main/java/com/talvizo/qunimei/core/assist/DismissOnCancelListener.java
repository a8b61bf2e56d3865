/*
 * Cancel handler for the update dialog that only dismisses it; the stored AppUpdater is never
 * read.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    
    final AppUpdater agent;
    
    DismissOnCancelListener(AppUpdater agent) {
        this.agent = agent;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
