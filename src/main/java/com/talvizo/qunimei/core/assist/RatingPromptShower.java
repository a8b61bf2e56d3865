/*
 * Builds and shows the rating dialog on the UI thread once the delay ends, then records that a
 * prompt was shown. It returns early when the activity is finishing or a dialog already exists, so
 * RatingPrompt.ratingDialog refers to at most one dialog. Bookkeeping happens only after a
 * successful show, so a failed show leaves the interval unchanged and a later launch can try
 * again.
 */
package com.talvizo.qunimei.core.assist;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.ConfirmDialog;

final class RatingPromptShower implements Runnable {
    
    final RatingTimerTask timerTask;
    
    RatingPromptShower(RatingTimerTask timerTask) {
        this.timerTask = timerTask;
    }
    
    @Override
    public void run() {
        Activity activity = timerTask.activity;
        // Checked again because the activity can start finishing between the timer firing and this
        // runnable reaching the UI thread.
        if (activity.isFinishing()) return;
        if (RatingPrompt.ratingDialog != null) return;
        
        RatingPrompt.ratingDialog = new ConfirmDialog(activity);
        RatingPrompt.ratingDialog.setContentView(R.layout.custom_dialog);
        RatingPrompt.ratingDialog
                .setTitleBgResId(R.drawable.shape_dialog_title_bg);
        RatingPrompt.ratingDialog.setTitle(R.string.rating_title);
        int paddingLeft = activity.getResources().getDimensionPixelOffset(
                R.dimen.rating_content_text_padding_left);
        int paddingVertical = activity.getResources().getDimensionPixelOffset(
                R.dimen.rating_content_text_padding);
        // The body is a plain TextView with 15sp text and left and vertical padding from dimension
        // resources, with no right padding.
        TextView contentView = new TextView(activity);
        contentView.setText(R.string.rating_content);
        contentView.setTextSize(15);
        contentView.setPadding(paddingLeft, paddingVertical, 0, paddingVertical);
        RatingPrompt.ratingDialog.setCustomView(contentView);
        RatingPrompt.ratingDialog.setPositiveButton(R.string.rating_confirm,
                new RatingConfirmListener());
        RatingPrompt.ratingDialog.setNegativeButton(R.string.rating_cancel,
                new RatingCancelListener());
        // Outside touches do not close it; only the buttons or the back key do.
        RatingPrompt.ratingDialog.setCanceledOnTouchOutside(false);
        RatingPrompt.ratingDialog
                .setOnCancelListener(new RatingDialogCancelListener());
        RatingPrompt.ratingDialog
                .setOnDismissListener(new RatingDialogDismissListener());
        // Width is four fifths of the screen, e.g. 720 px gives 576 px.
        RatingPrompt.ratingDialog.setWindowLayout(
                (CommonUtils.getScreenWidth() * 4) / 5, Gravity.CENTER);
        try {
            RatingPrompt.ratingDialog.show();
        } catch (Exception e) {
            // Cleared so the failed dialog does not block future prompts; the return skips the
            // bookkeeping below.
            RatingPrompt.ratingDialog = null;
            AssertLogger.reportException(new RuntimeException(e));
            return;
        }
        // 应用评价提问次数记录
        AppSettings.getInstance()
                .setRatingLastLaunchTime(System.currentTimeMillis());
        AppSettings.getInstance().setRatingIntervalIndex(
                AppSettings.getInstance().getRatingIntervalIndex() + 1);
    }
}
