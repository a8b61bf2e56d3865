/*
 * Clears the owner's progressDialog field on dismissal, so later updateProgress calls take their
 * failure branch and showProgress builds anew.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnDismissListener {
	final ClearCacheDialog outer;

	ProgressDismissListener(ClearCacheDialog dialog) {
		outer = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		outer.progressDialog = null;
	}
}
