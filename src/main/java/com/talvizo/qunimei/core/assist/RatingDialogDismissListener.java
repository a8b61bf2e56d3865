/*
 * Clears RatingPrompt.ratingDialog on every dismissal, so scheduleIfDue may schedule a new prompt.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class RatingDialogDismissListener implements
        DialogInterface.OnDismissListener {
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        RatingPrompt.ratingDialog = null;
    }
}
