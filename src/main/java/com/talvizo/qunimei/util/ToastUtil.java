/*
 * Shows short messages to the user: plain texts go through one shared Toast that is reused, while
 * card-style messages, including the no-network notice, are built fresh on each call.
 */
package com.talvizo.qunimei.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.o;
import com.talvizo.qunimei.R;

public final class ToastUtil {

	private static ToastUtil instance = new ToastUtil();

	public static ToastUtil getInstance() {
		return instance;
	}

	private Toast toast;

	private ToastUtil() {
	}

	/**
	 * Once the Toast exists it is reused and only its text changes, so a new message replaces the
	 * one on screen; the context matters only for the first creation, and with no Toast yet and a
	 * null context nothing is shown.
	 */
	public final void showText(Context context, String text) {
		if (toast != null) {
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(text);
		} else if (context != null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.show();
		}
	}

	public final void showResource(Context context, int resId) {
		if (context != null) {
			showText(context, context.getString(resId));
		}
	}

	public static void showCard(Activity activity, String text) {
		SuperCardToast card = new SuperCardToast(activity, o.f.STANDARD);
		card.a(text);
		card.c();
		card.d();
		card.b();
		card.a(o.a.FADE);
		card.a();
	}

	public static void showNoNetworkToast(Activity activity) {
		if (activity != null) {
			String toastText = activity.getString(R.string.no_network_toast);
			showCard(activity, toastText);
		}
	}
}
