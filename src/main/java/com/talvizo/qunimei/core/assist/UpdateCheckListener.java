/*
 * Result listener for the background check started by checkUpdate. When an update exists, it shows
 * the install dialog if the agent already has the apk, or else downloads the apk through
 * HttpClient after saving the response in agent.pendingResponse for UpdateDownloadCallback. Every
 * other status is ignored.
 */
package com.talvizo.qunimei.core.assist;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.http.HttpRequest;
import com.talvizo.qunimei.util.CommonUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

final class UpdateCheckListener implements UmengUpdateListener {
    
    final AppUpdater agent;
    
    UpdateCheckListener(AppUpdater agent) {
        this.agent = agent;
    }
    
    @Override
    public void onUpdateReturned(int updateStatus,
            final UpdateResponse updateResponse) {
        switch (updateStatus) {
            case 0: // has update
                File apkFile = UmengUpdateAgent.downloadedFile(NewsApplication
                        .getInstance().getApplicationContext(), updateResponse);
                if (apkFile == null) {// 如果对应响应的apk文件尚未下载, 重新下载
                    agent.pendingResponse = updateResponse;
                    // The target is <download dir>/.um/apk/<new_md5>.apk; if the directory cannot
                    // be ensured, nothing is downloaded and no dialog appears.
                    String path = CommonUtils.getDownloadDir().getAbsolutePath() + "/"
                            + AppUpdater.APK_DIR;
                    if (CommonUtils.ensureDirectory(path) == false) return;
                    String localPath = path + updateResponse.new_md5 + ".apk";
                    // 异步下载文件
                    HttpClient.executeAsync(new HttpRequest(updateResponse.path,
                            HttpRequest.ResultMode.FILE, localPath),
                            new UpdateDownloadCallback(this));
                } else {// 已经下载则提示安装
                    // The install dialog's listener rechecks the file's MD5 before installing.
                    agent.showUpdateDialog(
                            updateResponse,
                            new UpdateInstallClickListener(agent,
                                    updateResponse));
                }
                break;
        }
    }
}
