/*
 * Shows a wrap-content popup centred horizontally and 100 pixels up from the bottom of the
 * parent's window. The showing flag makes repeated show or hide calls do nothing.
 */
package com.talvizo.qunimei.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public final class PopupHelper {

	private PopupWindow popup;
	private int width;
	private int height;
	private boolean showing;

	public PopupHelper(View contentView) {
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		height = ViewGroup.LayoutParams.WRAP_CONTENT;
		popup = new PopupWindow(contentView, width, height);
	}

	public final void show(View parent) {
		if (!showing) {
			popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
			showing = true;
		}
	}

	public final void hide() {
		if (showing) {
			popup.dismiss();
			showing = false;
		}
	}
}
