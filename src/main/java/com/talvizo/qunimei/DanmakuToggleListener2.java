/*
 * Flips the danmaku state on each click. The stored AppSettings value decides whether the activity
 * disables or enables danmaku and which statistics event is logged. Then the icon is updated and
 * the new value saved.
 */
package com.talvizo.qunimei;

import android.view.View;

import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.config.AppSettings;

final class DanmakuToggleListener2 implements View.OnClickListener {
	final ArticleContentActivity activity;
	
	DanmakuToggleListener2(ArticleContentActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		boolean enabled;
		if (AppSettings.getInstance().isDanmakuEnabled()) {
			this.activity.disableDanmaku();
			enabled = false;
			StatisticsManager.getInstance().onEvent(
					StatisticsManager.EventName.DANMAKU_CLOSE);
		}
		else {
			this.activity.enableDanmaku();
			enabled = true;
			StatisticsManager.getInstance().onEvent(
					StatisticsManager.EventName.DANMAKU_OPEN);
		}
		this.activity.setDanmakuIcon(enabled);
		AppSettings.getInstance().setDanmakuEnabled(enabled);
	}
}
