/*
 * Dismisses the confirm prompt when it is cancelled, for example by a touch outside it.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

final class ConfirmCancelListener implements DialogInterface.OnCancelListener {
	final ClearCacheDialog outer;

	ConfirmCancelListener(ClearCacheDialog dialog) {
		outer = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
