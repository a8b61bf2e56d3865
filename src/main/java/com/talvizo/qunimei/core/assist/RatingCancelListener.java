/*
 * Negative button of the rating dialog: dismisses it without recording a rating, so the interval
 * rules may prompt again later.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class RatingCancelListener implements DialogInterface.OnClickListener {
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
