/*
 * Gives a screen slide-in and slide-out animations; subclasses call close() instead of finish() so
 * that the exit animation plays.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.os.Bundle;

/**
 * A screen that slides in with activity_in and leaves through close() with activity_out.
 */
public class AnimationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_in, 0);
	}

	/**
	 * Finishes the screen with the exit animation.
	 */
	public void close() {
		finish();
		// This call comes right after finish(), where the platform reads it, so the exit
		// transition applies to this screen.
		overridePendingTransition(0, R.anim.activity_out);
	}

}
