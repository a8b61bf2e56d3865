package com.talvizo.qunimei;

import android.app.Dialog;
import android.content.Context;

import com.talvizo.qunimei.event.GuideFinishedEvent;

final class GuideDialog extends Dialog {
    final Guide guide;

    public GuideDialog(Guide guide, Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.guide = guide;
    }

    @Override
    public final void onBackPressed() {
        // Super is not called, so back never cancels the dialog; from the second press on,
        // GuideFinishedEvent is posted.
        guide.backPressCount++;
        if (guide.backPressCount >= 2) {
            NewsApplication.postEvent(new GuideFinishedEvent());
        }
    }
}
