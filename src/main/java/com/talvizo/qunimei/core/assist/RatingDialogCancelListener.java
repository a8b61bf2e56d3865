/*
 * Back-key cancel of the rating dialog just dismisses it; the dismiss listener then clears the
 * shared reference.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

/**
 * 触碰屏幕对话框不消失， 按后退键则消失
 * 
 */
final class RatingDialogCancelListener implements
        DialogInterface.OnCancelListener {
    
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
