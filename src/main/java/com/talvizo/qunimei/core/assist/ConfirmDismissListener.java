/*
 * Clears the shared static confirm dialog on dismissal, so the next showConfirm call builds a
 * fresh prompt.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class ConfirmDismissListener implements DialogInterface.OnDismissListener {
	final ClearCacheDialog outer;

	ConfirmDismissListener(ClearCacheDialog dialog) {
		outer = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		ClearCacheDialog.confirmDialog = null;
	}
}
