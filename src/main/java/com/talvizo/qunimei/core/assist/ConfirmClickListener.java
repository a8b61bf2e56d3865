/*
 * Handles the confirm button: closes the prompt, then runs the owning ClearCacheDialog's callback,
 * which must not be null.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ClearCacheDialog outer;

	ConfirmClickListener(ClearCacheDialog dialog) {
		outer = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		outer.callback.onConfirm();
	}
}
