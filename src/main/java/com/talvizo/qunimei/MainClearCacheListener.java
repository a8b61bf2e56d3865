/*
 * Starts a cache clear when the clear-cache dialog is confirmed, reading and setting the
 * activity's clearingCache flag; nothing here ever resets that flag.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.core.assist.ClearCacheDialog;
import com.talvizo.qunimei.util.CacheManager;

final class MainClearCacheListener implements ClearCacheDialog.ConfirmCallback {
  final NewsMainActivity activity;

  MainClearCacheListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onConfirm() {
    // clearingCache keeps repeated confirms from starting a second cache clear.
    if (!activity.clearingCache ) {
      activity.clearingCache = true;
      CacheManager.startClearCache();
    }
  }
}
