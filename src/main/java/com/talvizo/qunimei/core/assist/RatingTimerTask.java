/*
 * Timer callback that passes the rating prompt to the activity's UI thread and then releases the
 * shared timer.
 */
package com.talvizo.qunimei.core.assist;

import android.app.Activity;

import java.util.TimerTask;

final class RatingTimerTask extends TimerTask {
    
    final Activity activity;
    
    RatingTimerTask(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new RatingPromptShower(this));
        }
        // Cancelled and nulled even when the activity is finishing, so scheduleIfDue can start a
        // new timer on a later launch.
        RatingPrompt.scheduleTimer.cancel();
        RatingPrompt.scheduleTimer = null;
    }
}
