/*
 * Runs when the forced-check spinner is cancelled: it dismisses and drops the spinner and sets
 * cancelled, so the result listener ignores the outcome.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

import com.talvizo.qunimei.util.AssertLogger;

final class UpdateCancelListener implements DialogInterface.OnCancelListener {
    
    final AppUpdater agent;
    
    UpdateCancelListener(AppUpdater agent) {
        this.agent = agent;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if (agent.checkingDialog != null) {
            try {
                agent.checkingDialog.dismiss();
            } catch (RuntimeException e) {
                AssertLogger.throwOrReport(e);
            }
            agent.checkingDialog = null;
        }
        // checking stays true, so further forced checks are ignored until a result arrives and
        // UpdateCheckResultListener clears it.
        agent.cancelled = true;
    }
}
