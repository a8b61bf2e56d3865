/*
 * Cancel handler for the share dialog that only dismisses it; the stored controller is never used.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class ShareCancelListener implements DialogInterface.OnCancelListener {
    
    final SocicalController controller;
    
    ShareCancelListener(SocicalController controller) {
        this.controller = controller;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
