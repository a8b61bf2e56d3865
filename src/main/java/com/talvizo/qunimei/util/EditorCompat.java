/*
 * Saves SharedPreferences edits with asynchronous apply on API levels 9 through 17, and with
 * synchronous commit on every other level, ignoring commit's result.
 */
package com.talvizo.qunimei.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Utils for SharedPreferences.Editor.apply and SharedPreferences.Editor.commit
 */
public final class EditorCompat {

	@SuppressLint("NewApi")
	public static void applyOrCommit(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT <= 17) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

}
