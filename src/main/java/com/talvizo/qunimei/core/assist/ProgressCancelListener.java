/*
 * Dismisses the progress dialog on cancel, though showProgress turns off cancelling by back key
 * and outside touch.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final ClearCacheDialog outer;

	ProgressCancelListener(ClearCacheDialog dialog) {
		outer = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
