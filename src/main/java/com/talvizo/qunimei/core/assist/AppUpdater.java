/*
 * Checks for app updates through the Umeng update agent and shows a confirm dialog when a newer
 * version exists. checkUpdate runs a background check at most once per due interval, and its
 * result goes to UpdateCheckListener, which downloads the apk itself before asking the user.
 * forceCheckUpdate shows a spinner, and its result goes to UpdateCheckResultListener, with
 * UpdateDownloadListener installing after an agent download. Both register their listeners through
 * registerListeners before calling the agent. The singleton's package-private fields are shared
 * state that those listener classes read and write directly.
 */
package com.talvizo.qunimei.core.assist;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.R;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.ConfirmDialog;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * App版本升级工具类, 使用当前使用友盟升级组件。
 * 
 */
public final class AppUpdater {
    
    static String TAG = "AppUpdateAgent";
    
    /**
     * 适配友盟的升级apk文件下载存储目录
     */
    static String APK_DIR = ".um/apk/";
    
    /**
     * Single shared instance; the listener objects keep this reference and change its fields in
     * place.
     */
    private static AppUpdater INSTANCE = new AppUpdater();
    /**
     * Context from the last caller of either check method, used for dialogs and toasts; while it
     * is null, registerListeners does nothing.
     */
    Context context = null;
    private ConfirmDialog updateDialog = null;
    /**
     * Spinner for a forced check; the result or cancel listener dismisses it and sets it back to
     * null, so the next forced check builds a fresh one.
     */
    ProgressDialog checkingDialog = null;
    /**
     * Set when the spinner is cancelled, which makes the result listener drop the outcome
     * silently.
     */
    boolean cancelled = false;
    /**
     * Blocks overlapping forced checks; only UpdateCheckResultListener clears it, when a result
     * arrives.
     */
    boolean checking = false;
    /**
     * Saved by UpdateCheckListener before its own async download, so UpdateDownloadCallback can
     * build the install dialog; a later check overwrites it.
     */
    UpdateResponse pendingResponse;
    
    public static AppUpdater getInstance() {
        return INSTANCE;
    }
    
    /**
     * Detaches both agent listeners, so no callback reaches listeners that hold this instance.
     */
    public static void clearListeners() {
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.setDownloadListener(null);
    }
    
    /**
     * 按照检查间隔检查升级
     */
    public final void checkUpdate(final Context context) {
        // Without mounted storage the method returns before even storing the context.
        if (CommonUtils.isExternalStorageMounted() == false)
            return;// 若SD卡不可用则无法升级
        this.context = context;
        // 如果距离上次升级检查还未超过间隔时间则跳过
        if (!AppSettings.getInstance().isUpgradeCheckDue()) return;
        // Marked before the request is sent, so a check that fails or never answers still waits a
        // full interval before the next one.
        AppSettings.getInstance().markUpgradeChecked();
        // Only an update listener is passed; the download listener is null because this mode
        // downloads through HttpClient in UpdateCheckListener.
        registerListeners(new UpdateCheckListener(this), null);
        // 初始化升级检查
        UmengUpdateAgent.update(NewsApplication.getInstance()
                .getApplicationContext());
    }
    
    /**
     * 立即检查升级，并在升级可用时邀请用户升级。
     */
    public final void forceCheckUpdate(final Context context) {
        
        // A forced check that is still waiting for a result makes this call do nothing.
        if (checking) return;
        checking = true;
        this.context = context;
        
        // A spinner is built and shown only when none is held; its cancel listener marks the check
        // cancelled and drops the spinner.
        if (checkingDialog == null) {
            checkingDialog = new ProgressDialog(this.context,
                    R.style.LoadingDialog);
            checkingDialog.setCanceledOnTouchOutside(false);
            checkingDialog.setMessage(this.context.getResources().getString(
                    R.string.checking_update));
            checkingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            checkingDialog.setOnCancelListener(new UpdateCancelListener(this));
            // Any RuntimeException from show() is ignored, so the check goes ahead without a
            // visible spinner.
            try {
                checkingDialog.show();
            } catch (RuntimeException e) {}
        }
        
        // Reset after the spinner is set up, so a cancel from an earlier forced check does not
        // suppress this result.
        cancelled = false;
        registerListeners(new UpdateCheckResultListener(this),
                new UpdateDownloadListener(this));
        UmengUpdateAgent.forceUpdate(NewsApplication.getInstance()
                .getApplicationContext());
    }
    
    /**
     * Points the agent at the given listeners and sets manual prompting and Wi-Fi-only updates;
     * does nothing until a context has been stored.
     */
    private void registerListeners(UmengUpdateListener updateListener,
            UmengDownloadListener downloadListener) {
        if (context == null) {
            return;
        }
        
        UmengUpdateAgent.setUpdateListener(updateListener);
        UmengUpdateAgent.setDownloadListener(downloadListener);
        UmengUpdateAgent.setUpdateAutoPopup(false);// 手动提示升级
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setAppkey(null);
        UmengUpdateAgent.setChannel(null);
    }
    
    /**
     * 显示升级确认对话框，包括版本升级信息及更新/跳过按钮。
     */
    void showUpdateDialog(final UpdateResponse updateResponse,
            DialogInterface.OnClickListener confirmListener) {
        
        // A new dialog is built on every call from the stored context, and the field's previous
        // dialog is replaced without being dismissed.
        updateDialog = new ConfirmDialog(context);
        updateDialog.setContentView(R.layout.custom_dialog);
        updateDialog.setTitleBgResId(R.drawable.shape_dialog_title_bg);
        updateDialog.setTitle(R.string.update);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater
                .inflate(R.layout.custom_upgrade_view, null);
        TextView messageHeader = (TextView) layout
                .findViewById(R.id.dialog_message_header);
        TextView messageContent = (TextView) layout
                .findViewById(R.id.dialog_message_content);
        TextView noWifiTip = (TextView) layout
                .findViewById(R.id.dialog_nowifi_tip);
        
        // Header is the find_new_version string followed directly by updateResponse.version, with
        // nothing between them.
        messageHeader.setText(NewsApplication.getInstance()
                .getApplicationContext().getResources()
                .getString(R.string.find_new_version) + updateResponse.version);
        messageContent.setText(updateResponse.updateLog);
        messageContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        // 移动网络提示信息
        if (CommonUtils.isWifiConnected() == false) {
            noWifiTip.setText(buildConfirmMessage(updateResponse));
        } else {
            noWifiTip.setVisibility(View.GONE);
        }
        
        updateDialog.setCustomView(layout);
        // Both buttons share one listener, which tells them apart by its which argument.
        updateDialog.setPositiveButton(R.string.update_now, confirmListener);
        updateDialog.setNegativeButton(R.string.update_later, confirmListener);
        updateDialog.setCanceledOnTouchOutside(true);
        // Touching outside or pressing back only dismisses the dialog, and no button click reaches
        // confirmListener.
        updateDialog.setOnCancelListener(new DismissOnCancelListener(this));
        // Width is four fifths of the screen in integer math, e.g. 1080 px gives 4320 / 5 = 864
        // px.
        updateDialog.setWindowLayout((CommonUtils.getScreenWidth() * 4) / 5,
                Gravity.CENTER);
        try {
            updateDialog.show();
        } catch (Exception e) {
            // Failures from show() are reported wrapped instead of propagating to the listener
            // that called this.
            AssertLogger.reportException(new RuntimeException(e));
        }
    }
    
    /**
     * 获得升级确认信息，主要在移动网络下提示流量信息
     */
    @SuppressLint("StringFormatMatches")
    private static String buildConfirmMessage(
            final UpdateResponse updateResponse) {
        
        // target_size arrives as text: a numeric value such as "5242880" is formatted by
        // CommonUtils.formatFileSize, while anything Long.valueOf rejects, null included, is used
        // as is (null then prints as "null").
        String fileSize;
        try {
            fileSize = CommonUtils.formatFileSize(Long
                    .valueOf(updateResponse.target_size));
        } catch (NumberFormatException e) {
            fileSize = updateResponse.target_size;
        }
        
        Resources res = NewsApplication.getInstance().getApplicationContext()
                .getResources();
        // update_confirm_message is filled with the size as its single format argument; the lint
        // suppression covers that argument check.
        return String.format(res.getString(R.string.update_confirm_message),
                fileSize);
    }
}
