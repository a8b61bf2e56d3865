/*
 * Adapts a DialogInterface.OnClickListener to a plain view click: a tap on the button passes the
 * owning ConfirmDialog and that button's kind constant to the wrapped listener.
 */
package com.talvizo.qunimei.view;

import android.content.DialogInterface;
import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

	final ConfirmDialog.ConfirmButton owner;

	final DialogInterface.OnClickListener wrappedListener;

	ButtonClickListener(final ConfirmDialog.ConfirmButton owner,
			final DialogInterface.OnClickListener listener) {
		this.owner = owner;
		this.wrappedListener = listener;
	}

	@Override
	public final void onClick(View v) {
		this.wrappedListener.onClick(owner.getDialog(), owner.kind);
	}

}
