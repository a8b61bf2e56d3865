/*
 * Shows a splash layout, then posts a runnable on the main thread after a one-second delay;
 * openMainActivity launches the main screen and finishes the splash.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class StartActivity extends Activity {

    private final long splashDelay = 1000; // 1 second
    
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.splash);
        } catch (Throwable e) {
            openMainActivity();
            return;
        }

        handler.postDelayed(new StartActivityRunnable(this), splashDelay);
    }

    final void openMainActivity() {
        Intent mainIntent = new Intent(this, NewsMainActivity.class);
        startActivity(mainIntent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // eat it
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
