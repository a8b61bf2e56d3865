/*
 * Holds the app's user settings in one process-wide instance, mirrored to the private preferences
 * file "configure". Callers set the context with setContext, then call load to fill every field
 * from disk and save to write them all back. Setters change memory only, so a change lasts past a
 * restart only once save runs; markUpgradeChecked is the one method here that saves by itself.
 * Turning smart offline on or off posts a FlagEvent so other parts can react.
 */
package com.talvizo.qunimei.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.event.FlagEvent;
import com.talvizo.qunimei.util.CommonUtils;

public final class AppSettings {

  private static AppSettings instance = new AppSettings();

  public static AppSettings getInstance() {
    return instance;
  }

  private Context context;

  /**
   * Must run before load or save, since both open the preferences through this context.
   */
  public final void setContext(Context context) {
      synchronized (instance) {
          this.context = context;
      }

  }

  /**
   * Writes every field in one editor under fixed keys, so each key here must match the one read in
   * load; commit writes synchronously and its boolean result is not checked.
   */
  public final void save() {
    SharedPreferences sharedPreferences = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString("cur_channel", channelId);
      editor.putLong("channellist_timestamp", channelListTimestamp);
      editor.putLong("offline_download_timestamp", offlineDownloadTimestamp);
      editor.putString("offline_division", offlineDivision);
      editor.putBoolean("content_page_danmaku_status", danmakuEnabled);
      editor.putLong("lastUpgradeCheckTime", lastUpgradeCheckTime);
      editor.putBoolean("hasUnreadFeedbackReply", hasUnreadFeedbackReply);
      editor.putBoolean("smart_offline_on", smartOfflineOn);
      editor.putBoolean("smart_noImage_on", smartNoImageOn);
      editor.putBoolean("receive_push_on", receivePushOn);
      editor.putLong("rating_last_launch_time", ratingLastLaunchTime);
      editor.putInt("rating_next_show_interval_array_idx", ratingIntervalIndex);
      editor.putBoolean("rating_rated", ratingRated);
      editor.putInt("guide_shown_version", guideShownVersion);
      editor.putBoolean("has_show_offline_tips", hasShownOfflineTips);
      editor.putLong("push_reqinterval", pushReqInterval);
      editor.commit();
    }
  }

  /**
   * Overwrites every field with its stored value, or with the default given here when a key is
   * absent, as on a first run.
   */
  public final void load() {
    SharedPreferences sharedPreferences = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      channelId = sharedPreferences.getString("cur_channel", "");
      channelListTimestamp = sharedPreferences.getLong("channellist_timestamp", 0);
      offlineDownloadTimestamp = sharedPreferences.getLong("offline_download_timestamp", 0);
      offlineDivision = sharedPreferences.getString("offline_division", "");
      // Danmaku, smart offline and push default to on, while the other flags default to off.
      danmakuEnabled = sharedPreferences.getBoolean("content_page_danmaku_status", true);
      lastUpgradeCheckTime = sharedPreferences.getLong("lastUpgradeCheckTime", 0);
      hasUnreadFeedbackReply = sharedPreferences.getBoolean("hasUnreadFeedbackReply", false);
      smartOfflineOn = sharedPreferences.getBoolean("smart_offline_on", true);
      smartNoImageOn = sharedPreferences.getBoolean("smart_noImage_on", false);
      receivePushOn = sharedPreferences.getBoolean("receive_push_on", true);
      // With no stored value the rating clock starts at the moment of loading, not at zero.
      ratingLastLaunchTime = sharedPreferences.getLong("rating_last_launch_time", System.currentTimeMillis());
      ratingIntervalIndex = sharedPreferences.getInt("rating_next_show_interval_array_idx", 0);
      ratingRated = sharedPreferences.getBoolean("rating_rated", false);
      guideShownVersion = sharedPreferences.getInt("guide_shown_version", 0);
      hasShownOfflineTips = sharedPreferences.getBoolean("has_show_offline_tips", false);
      pushReqInterval = sharedPreferences.getLong("push_reqinterval", 10);
    }
  }

  private String channelId;

  private boolean danmakuEnabled;


  public final boolean isDanmakuEnabled(){
      return danmakuEnabled;
  }

  public final void setDanmakuEnabled(boolean flag){
      danmakuEnabled = flag;
  }

  private boolean smartOfflineOn;
    public final boolean isSmartOfflineOn() {
        return smartOfflineOn;
    }

  public final void setSmartOfflineOn(boolean smartOfflineOn) {
    // Posts only on a real change, so setting the same value twice sends one event, and the event
    // carries the new value.
    if (this.smartOfflineOn != smartOfflineOn) {
      this.smartOfflineOn = smartOfflineOn;
      NewsApplication.postEvent(new FlagEvent(this.smartOfflineOn));
    }
  }

  private boolean smartNoImageOn;
    public final boolean isSmartNoImageOn() {
        return smartNoImageOn;
    }

  /**
   * Unlike smart offline, this setter posts no event.
   */
  public final void setSmartNoImageOn(boolean smartNoImageOn) {
    this.smartNoImageOn = smartNoImageOn;
  }

  private boolean receivePushOn;

  public final boolean isReceivePushOn() {
    return receivePushOn;
  }
  public final void setReceivePushOn(boolean receivePushOn) {
    this.receivePushOn = receivePushOn;
  }

  private boolean ratingRated;

  public final boolean isRatingRated() {
    return ratingRated;
  }

  public final void markRated() {
    this.ratingRated = true;
  }

  private int guideShownVersion;
  // The guide is due until the stored version has caught up with the installed one.
  public final boolean shouldShowGuide() {
    // Stays 0 if the lookup throws, so with the default stored 0 a failed lookup gives false.
    int curVersionCode = 0;
    try {
      curVersionCode = CommonUtils.getVersionCode();
    } catch (Exception ignored) {
    }
    // Example: a stored 5 with installed 6 gives true, and a stored 6 gives false.
    return curVersionCode > guideShownVersion;
  }

  public final void updateGuideVersion() {
    int curVersionCode = 0;
    try {
      curVersionCode = CommonUtils.getVersionCode();
    } catch (Exception ignored) {
    }
    // A failed lookup stores 0, which makes the guide due again once a later lookup returns a
    // version above 0.
    this.guideShownVersion = curVersionCode;
  }

  private boolean hasShownOfflineTips;
  public final boolean hasShownOfflineTips() {
    return this.hasShownOfflineTips;
  }
  public final void markOfflineTipsShown() {
    this.hasShownOfflineTips = true;
  }

  private long channelListTimestamp;

  private String offlineDivision;

  private long offlineDownloadTimestamp;




  /**
   * Volatile so a time written by markUpgradeChecked on one thread is seen by isUpgradeCheckDue on
   * another.
   */
  private volatile long lastUpgradeCheckTime = 0;

  public final boolean isUpgradeCheckDue() {
    // Due once more than 24 hours (86,400,000 ms) have passed, so with the default 0 the first
    // check is due. Example: a last check at 1,000 ms and a current time of 86,401,001 ms give a
    // gap of 86,400,001 and true.
    return(System.currentTimeMillis() - lastUpgradeCheckTime > 24 * 60 * 60 * 1000L);
  }
  public final void markUpgradeChecked() {
    lastUpgradeCheckTime = System.currentTimeMillis();
    // Saves every field, not just this time, so any other pending in-memory changes are written
    // too.
    save();
  }

  private boolean hasUnreadFeedbackReply;

  public final void clearUnreadFeedback() {
    hasUnreadFeedbackReply = false;
  }

  private long ratingLastLaunchTime;

  public final long getRatingLastLaunchTime() {
    return ratingLastLaunchTime;
  }


  public final void setRatingLastLaunchTime(long ratingLastLaunchTime) {
    this.ratingLastLaunchTime = ratingLastLaunchTime;
  }

  private int ratingIntervalIndex;

  public final int getRatingIntervalIndex() {
    return ratingIntervalIndex;
  }

  public final void setRatingIntervalIndex(int ratingIntervalIndex) {
    this.ratingIntervalIndex = ratingIntervalIndex;
  }


  private long pushReqInterval;

  public final long getPushReqInterval() {
    return pushReqInterval;
  }

  public final void setPushReqInterval(long pushReqInterval) {
    this.pushReqInterval = pushReqInterval;
  }

}
