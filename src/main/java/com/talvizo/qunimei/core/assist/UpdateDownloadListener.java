/*
 * Download listener for forced checks that installs the apk once the agent finishes downloading
 * it; the start and progress events are ignored.
 */
package com.talvizo.qunimei.core.assist;

import com.talvizo.qunimei.NewsApplication;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

final class UpdateDownloadListener implements UmengDownloadListener {
    
    final AppUpdater agent;
    
    UpdateDownloadListener(AppUpdater agent) {
        this.agent = agent;
    }
    
    @Override
    public void OnDownloadStart() {}
    
    @Override
    public void OnDownloadUpdate(int progress) {}
    
    @Override
    public void OnDownloadEnd(int result, String filePath) {
        // Only result 1 installs, from the reported filePath; every other result does nothing.
        switch (result) {
            case 1:// 下载成功, 安装
                UmengUpdateAgent.startInstall(NewsApplication.getInstance()
                        .getApplicationContext(), new File(filePath));
                break;
            default:
                break;
        }
    }
}
