/*
 * Completion callback for the apk that UpdateCheckListener downloads through HttpClient; it shows
 * the install dialog only for a usable response.
 */
package com.talvizo.qunimei.core.assist;

import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.http.HttpResponse;

final class UpdateDownloadCallback implements HttpClient.HttpCallback {
    
    final UpdateCheckListener listener;
    
    UpdateDownloadCallback(UpdateCheckListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onResponse(HttpResponse response) {
        
        // A null response is ignored, so a failed download shows nothing and the next due check
        // tries again.
        if (response == null) return;
        
        // 升级apk文件下载成功且返回的不是html页面才提示安装
        if (response.getStatusCode() == 200 && response.getFile() != null
                && !"text/html".equalsIgnoreCase(response.getContentType())) {
            
            // Uses agent.pendingResponse, which a later check may have replaced before this
            // callback runs.
            listener.agent.showUpdateDialog(
                    listener.agent.pendingResponse,
                    new UpdateInstallClickListener(listener.agent,
                            listener.agent.pendingResponse));
        }
    }
}
