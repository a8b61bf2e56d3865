/*
 * Click handler that finishes ReliefActivity directly, so the screen closes without stepping back
 * through web history.
 */
package com.talvizo.qunimei;

import android.view.View;

final class ReliefCloseClickListener implements View.OnClickListener {
    final ReliefActivity activity;

    ReliefCloseClickListener(ReliefActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
