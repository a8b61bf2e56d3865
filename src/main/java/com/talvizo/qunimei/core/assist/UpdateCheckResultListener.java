/*
 * Result listener for forced checks: it always clears checking and the spinner first, then drops
 * the outcome if the user cancelled, and otherwise answers by status.
 */
package com.talvizo.qunimei.core.assist;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ToastUtil;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

final class UpdateCheckResultListener implements UmengUpdateListener {
    
    final AppUpdater agent;
    
    UpdateCheckResultListener(AppUpdater agent) {
        this.agent = agent;
    }
    
    @Override
    public void onUpdateReturned(int updateStatus,
            final UpdateResponse updateResponse) {
        agent.checking = false;
        if (agent.checkingDialog != null) {
            try {
                agent.checkingDialog.dismiss();
            } catch (RuntimeException e) {
                AssertLogger.throwOrReport(e);
            }
            agent.checkingDialog = null;
        }
        
        if (agent.cancelled) {
            return;
        }
        
        // 0 shows the update dialog, 1 shows a latest-version toast and 3 shows a timeout toast;
        // any other status shows nothing.
        switch (updateStatus) {
            case 0: // has update
                agent.showUpdateDialog(updateResponse,
                        new UpdateDialogClickListener(this, updateResponse)); // 提示升级
                break;
            case 1: // has no update
                ToastUtil.getInstance().showResource(agent.context,
                        R.string.is_lastest_version);
                break;
            case 3: // time out
                // On timeout, time_out is shown when the network counts as available and the
                // no-network message is shown otherwise.
                int stringId = CommonUtils.isNetworkAvailable() ? R.string.time_out
                        : R.string.status_no_valid_network;
                ToastUtil.getInstance().showResource(agent.context, stringId);
                break;
        }
    }
}
