/*
 * Handles the buttons of the install dialog shown after a background check. Positive installs the
 * apk the agent reports as downloaded when its MD5 matches the response; otherwise it deletes any
 * such file and asks the agent to download again. Every button dismisses the dialog.
 */
package com.talvizo.qunimei.core.assist;

import android.content.DialogInterface;

import com.talvizo.qunimei.NewsApplication;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

final class UpdateInstallClickListener implements
        DialogInterface.OnClickListener {
    
    final AppUpdater agent;
    final UpdateResponse response;
    
    UpdateInstallClickListener(final AppUpdater agent,
            final UpdateResponse response) {
        this.agent = agent;
        this.response = response;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The file is looked up only when the positive button is pressed.
                File apkFile = UmengUpdateAgent.downloadedFile(
                        NewsApplication.getInstance().getApplicationContext(),
                        response);
                if (apkFile != null && matchesMd5(apkFile, response.new_md5)) {// 如果已下载且校验一致则触发安装
                    UmengUpdateAgent.startInstall(NewsApplication.getInstance()
                            .getApplicationContext(), apkFile);
                } else {// 如果尚未下载或校验不一致启动下载
                    // A mismatching file is deleted before the new download starts; no toast is
                    // shown here.
                    if (apkFile != null) apkFile.delete();
                    UmengUpdateAgent.startDownload(NewsApplication
                            .getInstance().getApplicationContext(), response);
                }
                break;
            default:// cancel/dismiss
                break;
        }
        dialog.dismiss();
    }
    
    /**
     * Computes the file's MD5 in 8192-byte chunks as lowercase hex, e.g. byte -1 gives "ff", and
     * compares it with expected ignoring case; a null expected value or any exception returns
     * false.
     */
    private static boolean matchesMd5(File file, String expected) {
        if (expected == null) return false;
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(expected);
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
    }
}
