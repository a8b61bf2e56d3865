/*
 * Positive button of the rating dialog: opens the market page, which marks the app rated when it
 * starts, then dismisses.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class RatingConfirmListener implements DialogInterface.OnClickListener {
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        RatingPrompt.openMarket();
        dialog.dismiss();
    }
}
