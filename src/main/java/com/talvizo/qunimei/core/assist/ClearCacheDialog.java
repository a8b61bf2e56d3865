/*
 * Shows the two dialogs of a cache-clearing flow for one activity: a confirm prompt whose confirm
 * button calls ConfirmCallback.onConfirm, and a non-cancelable progress dialog whose text shows a
 * percentage. Both are built in code from the same layout, with a centred TextView as the custom
 * view and a width of four fifths of the screen. The listener classes in this package close the
 * dialogs and clear the fields that track them, so each show method can tell whether its dialog is
 * already up. Call showProgress before updateProgress, and call dismissProgress when done.
 */
package com.talvizo.qunimei.core.assist;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.ConfirmDialog;

public final class ClearCacheDialog {
	private Activity activity = null;
	/**
	 * Non-null from showProgress until dismissProgress or ProgressDismissListener clears it; it is
	 * package-private so that listener can reset it.
	 */
	ConfirmDialog progressDialog = null;
	/**
	 * Static, so at most one confirm dialog exists across all instances. ConfirmDismissListener
	 * resets it to null, and so does a failed show; one left by another activity is replaced.
	 */
	static ConfirmDialog confirmDialog = null;
	private TextView progressText;
	/**
	 * Package-private so ConfirmClickListener can call it; it is not null-checked there.
	 */
	ConfirmCallback callback;

	public interface ConfirmCallback {
		void onConfirm();
	}

	public ClearCacheDialog(Activity activity, ConfirmCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public final void showProgress() {
		// Repeated calls while the dialog is up do nothing, so the dialog and its text view are
		// built once per showing.
		if (progressDialog == null) {
			progressDialog = new ConfirmDialog(activity);
			progressDialog.setContentView(R.layout.custom_dialog);
			progressDialog.setTitleBgResId(R.drawable.shape_dialog_title_bg);
			progressDialog.setContentBgResId(R.drawable.shape_dialog_content_bg);
			progressDialog.setTitle(R.string.clear_cache_dialog_title);
			progressText = new TextView(activity);
			int textPaddingTopBottom = activity.getResources().getDimensionPixelOffset(
					R.dimen.clear_cache_dialog_content_text_padding_top_bottom);

			// Starts at 0% until updateProgress replaces the text.
			progressText.setText(activity.getResources().getString(R.string.clear_cache_progress, "0%"));
			progressText.setTextSize(16);
			progressText.setTextColor(activity.getResources().getColor(R.color.dialog_text_color));
			progressText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			progressText.setPadding(0, textPaddingTopBottom, 0, textPaddingTopBottom);
			progressText.setGravity(Gravity.CENTER);
			progressDialog.setCustomView(progressText);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			progressDialog.setOnDismissListener(new ProgressDismissListener(this));
			// Multiplying before dividing keeps integer precision: a 1080 px screen gives 4320 / 5
			// = 864 px.
			progressDialog.setWindowLayout((CommonUtils.getScreenWidth() * 4) / 5, Gravity.CENTER);
			try {
				progressDialog.show();
			} catch (Exception e) {
				AssertLogger.reportException(new RuntimeException(e));
			}
		}
	}

	public final void updateProgress(float proportion) {
		if (progressDialog != null && progressText != null) {
			// Truncates to a whole percent: 0.456 becomes 45, shown as 45%.
			progressText.setText(activity.getResources().getString(R.string.clear_cache_progress,
					(int) (proportion * 100) + "%"));
		} else {
			AssertLogger.fail();
		}
	}

	public final void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (RuntimeException e) {
				AssertLogger.throwOrReport(e);
			}
			// Cleared even when dismiss throws, so the next showProgress builds a new dialog.
			progressDialog = null;
		}
	}

	/**
	 * Skipped when the activity is finishing or a confirm dialog of this activity is already up.
	 */
	public final void showConfirm() {
		// The getOwnerActivity comparison reads back the owner that setOwnerActivity sets below.
		if (!activity.isFinishing() && (confirmDialog == null || confirmDialog.getOwnerActivity() != activity)) {
			confirmDialog = new ConfirmDialog(activity);
			confirmDialog.setOwnerActivity(activity);
			confirmDialog.setContentView(R.layout.custom_dialog);
			confirmDialog.setTitleBgResId(R.drawable.shape_dialog_title_bg);
			confirmDialog.setTitle(R.string.clear_cache_dialog_title);

			TextView contentText = new TextView(activity);
			int textPaddingTopBottom = activity.getResources().getDimensionPixelOffset(
					R.dimen.clear_cache_dialog_content_text_padding_top_bottom);
			contentText.setText(R.string.clear_cache_dialog_content);
			contentText.setTextSize(16);
			contentText.setTextColor(activity.getResources().getColor(R.color.dialog_text_color));
			contentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			contentText.setPadding(0, textPaddingTopBottom, 0, textPaddingTopBottom);
			contentText.setGravity(Gravity.CENTER);

			confirmDialog.setCustomView(contentText);
			confirmDialog.setPositiveButton(R.string.clear_cache_confirm, new ConfirmClickListener(this));
			confirmDialog.setNegativeButton(R.string.clear_cache_cancel, new CancelClickListener(this));

			// Touching outside cancels the prompt; ConfirmCancelListener turns that into a
			// dismiss, and ConfirmDismissListener then clears the static field.
			confirmDialog.setCanceledOnTouchOutside(true);
			confirmDialog.setOnCancelListener(new ConfirmCancelListener(this));
			confirmDialog.setOnDismissListener(new ConfirmDismissListener(this));
			confirmDialog.setWindowLayout((CommonUtils.getScreenWidth() * 4) / 5, Gravity.CENTER);

			try {
				confirmDialog.show();
			} catch (Exception e) {
				confirmDialog = null;
				AssertLogger.reportException(new RuntimeException(e));
			}
		}
	}
}
