/*
 * Dismisses the dialog it is registered on when that dialog is cancelled; ActionClickListener
 * registers it on the score dialog so that touching outside closes it.
 */
package com.talvizo.qunimei.view;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final ActionBarController owner;

    DialogCancelListener(ActionBarController actionBarController) {
        owner = actionBarController;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
