package com.talvizo.qunimei;

import com.talvizo.qunimei.core.assist.ClearCacheDialog;
import com.talvizo.qunimei.util.CacheManager;

final class MainAdListener implements ClearCacheDialog.ConfirmCallback {
  final NewsMainActivity activity;

  MainAdListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onConfirm() {
    // offlineRunning keeps repeated confirms from starting a second cache clear.
    if (!activity.offlineRunning ) {
      activity.offlineRunning = true;
      CacheManager.startClearCache();
    }
  }
}
