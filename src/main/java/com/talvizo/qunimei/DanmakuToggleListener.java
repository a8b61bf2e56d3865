/*
 * Flips the danmaku setting on each click. It reads the stored flag, hides or shows the overlay,
 * and logs the matching close or open event. It then updates the icon and writes the new flag
 * back, so the next click takes the opposite branch.
 */
package com.talvizo.qunimei;

import android.view.View;

import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.config.AppSettings;

final class DanmakuToggleListener implements View.OnClickListener
{

    final NewsContentActivity activity;

    DanmakuToggleListener(NewsContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        boolean danmakuEnable;
        if (AppSettings.getInstance().isDanmakuEnabled()) {
            activity.hideDanmaku();
            danmakuEnable = false;

            StatisticsManager.getInstance().onEvent(StatisticsManager.EventName.DANMAKU_CLOSE);
        }
        else {
            activity.showDanmaku();
            danmakuEnable = true;

            StatisticsManager.getInstance().onEvent(StatisticsManager.EventName.DANMAKU_OPEN);
        }
        NewsContentActivity.updateDanmakuIcon(activity, danmakuEnable);
        // The flag is stored after the UI change, so an exception in hide or show leaves the
        // stored value unchanged.
        AppSettings.getInstance().setDanmakuEnabled(danmakuEnable);
    }
}
