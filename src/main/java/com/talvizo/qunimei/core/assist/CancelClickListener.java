/*
 * Handles the clear-cache prompt's negative button by dismissing the dialog and doing nothing
 * else.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final ClearCacheDialog outer;

	CancelClickListener(ClearCacheDialog dialog) {
		outer = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
