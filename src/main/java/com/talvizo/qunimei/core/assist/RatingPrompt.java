/*
 * Decides when to ask the user to rate the app and opens its market listing. scheduleIfDue, called
 * on launch, starts a two-minute Timer whose RatingTimerTask hands off to RatingPromptShower on
 * the UI thread, and the shower records the prompt and advances the interval index. The static
 * ratingDialog and scheduleTimer fields keep only one timer or dialog alive; the timer task and
 * the dismiss listener clear them.
 */
package com.talvizo.qunimei.core.assist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.R;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.view.ConfirmDialog;

import java.util.Timer;

/**
 * 应用评价工具类
 * 
 */
public final class RatingPrompt {
    
    static ConfirmDialog ratingDialog = null;
    
    static Timer scheduleTimer;// 延迟显示评分对话框的计时器
    
    /**
     * 评分提示间隔时间，5,10,20天递增
     */
    private static final long[] INTERVALS = new long[] {
            5 * 1000L * 60 * 60 * 24, 10 * 1000L * 60 * 60 * 24,
            20 * 1000L * 60 * 60 * 24 };
    
    /**
     * 评分提示弹窗倒计时
     */
    public static void scheduleIfDue(final Activity activity) {
        boolean scheduled = scheduleTimer != null || ratingDialog != null;
        if (scheduled) return;// 评分倒计时或对话框有显示时, 此次launch不处理
        
        boolean due = false;
        if (!AppSettings.getInstance().isRatingRated()) {
            // 如果本地无评分信息或尚未评分, 则检查launch间隔
            long lastLaunchTime = AppSettings.getInstance()
                    .getRatingLastLaunchTime();
            int intervalIndex = AppSettings.getInstance()
                    .getRatingIntervalIndex();
            // An index of 3 or more falls back to 30 days, which is 2,592,000,000 ms.
            long interval = 30 * 1000L * 60 * 60 * 24;// 超过提醒次数后使用的间隔
            // 未超过最大提醒次数时按对应间隔提醒
            if (intervalIndex < INTERVALS.length) {
                interval = INTERVALS[intervalIndex];
            }
            // 如果距离上次提示已超过指定间隔则触发
            due = System.currentTimeMillis() - lastLaunchTime > interval;
        }
        
        // 延迟执行评分对话框
        if (due) {
            // A new Timer for each schedule; RatingTimerTask cancels it and sets the field to null
            // after it fires.
            scheduleTimer = new Timer();
            scheduleTimer.schedule(new RatingTimerTask(activity), 1000L * 60
                    * 2);// 延时2分钟
        }
    }
    
    /**
     * Opens the store listing for this package name; the app is marked rated only if startActivity
     * does not throw. A missing market app shows a toast, and other exceptions are ignored with
     * nothing recorded.
     */
    public static void openMarket() {
        Uri uri = Uri.parse("market://details?id="
                + NewsApplication.getInstance().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            NewsApplication.getInstance().startActivity(intent);
            AppSettings.getInstance().markRated();
        } catch (ActivityNotFoundException e) {
            NewsApplication.showToast(R.string.rating_market_not_exist);
        } catch (Exception e) {}
    }
}
