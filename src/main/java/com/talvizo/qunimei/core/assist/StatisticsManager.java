/*
 * Routes app analytics to MobclickAgent. Three enums fix the string ids for pages, events and app
 * actions, and onEvent(String) also accepts a raw id. A lazily created singleton keeps the Context
 * passed to init; its instance methods silently skip reporting until init has run, while the
 * static onPageStart and onPageEnd need no context. Prefix variants join a caller string and the
 * enum value with an underscore.
 */
package com.talvizo.qunimei.core.assist;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class StatisticsManager {

	/**
	 * The reported id is the value, not the constant name: CHANNEL_IMAGE_VIEW sends image_view.
	 */
	public static enum PageName {
		
		CHANNEL("channel"),
		CHANNEL_DETAIL("channel_detail"),
		CHANNEL_IMAGE_VIEW("image_view"),
		WEBGAME_CHANNEL_DETAIL("webgame_channel_detail"),
		TOPIC_DETAIL("topic_detail"),
		HISTORY_TOPIC("history_topic"),
		SETTING("setting"),
		FAVORITE_NEWS("favorite_news"),
		FAVORITE_NEWS_DETAIL("favorite_news_detail"),
		FAVORITE_TUWEN("favorite_tuwen"),
		FAVORITE_TUWEN_DETAIL("favorite_tuwen_detail"),
		FAVORITE_MEINV("favorite_meinv"),
		FAVORITE_MEINV_DETAIL("favorite_meinv_detail"),
		FEEDBACK("feedback"),
		RELIEF("relief"),
		OFFLINE("offline");
		
		private final String value;
		
		PageName(String value) {
			this.value = value;
		}

		public final String getValue() {
			return this.value;
		}
	}
	
	/**
	 * Values are the lowercase constant names; changing one changes the event id the analytics
	 * receive.
	 */
	public static enum EventName {
		CONTENT_FAVORITE_ADD("content_favorite_add"),
		CONTENT_FAVORITE_DEL("content_favorite_del"),
		CONTENT_LIKE("content_like"), 
		CONTENT_COMMENT_LIKE("content_comment_like"),
		CONTENT_GRADE("content_grade"), 
		CONTENT_SHARE("content_share"),
		REFRESH_BUTTON("refresh_button"),
		OFFLINE_BUTTON("offline_button"), 
		CONTENT_PULLREFRESH("content_pullrefresh"),
		CONTENT_LOADMORE("content_loadmore"),
		COUNT_OF_REFRESH("count_of_refresh"),
		COUNT_OF_REFRESH_FROM_OFFLINE("count_of_refresh_from_offline"),
		COUNT_OF_LOADMORE("count_of_loadmore"),
		COUNT_OF_HISTORYBANNER_LOADMORE("count_of_historybanner_loadmore"),
		DANMAKU_OPEN("danmaku_open"),
		DANMAKU_CLOSE("danmaku_close"), 
		DANMAKU_STATUS("danmaku_status"), 
		IMAGE_DOWNLOAD("image_download"), 
		VIEW_FAVORITE("view_favorite"),
		SMART_OFFLINE("smart_offline"), 
		SMART_NO_IMAGE("smart_no_image"),
		RECEIVE_PUSH("receive_push"), 
		CHECK_UPDATE("check_update"),
		CLEAR_CACHE("clear_cache"),
		APP_SHARE("app_share"), 
		APP_FEEDBACK("app_feedback"),
		APP_RELIEF("app_relief"), 
		HISTORY_BANNER_LOADMORE("history_banner_loadmore"),
		AVALIBLE_EXTERNAL_STORAGE_LARGE("avalible_external_storage_large"), 
		AVALIBLE_EXTERNAL_STORAGE_MEDIUM("avalible_external_storage_medium"),
		AVALIBLE_EXTERNAL_STORAGE_SMALL("avalible_external_storage_small");

		private final String value;

		EventName(String value) {
			this.value = value;
		}

		public final String getValue() {
			return this.value;
		}
	}
	
	/**
	 * Sent as the label of an event by onEventWithActionParam, not as events of their own.
	 */
	public static enum AppAction {
		OPEN("open"), 
		CLOSE("close"),
		APP_SCORE("app_score");
		
		private final String value;
		
		AppAction(String value) {
			this.value = value;
		}

		public final String getValue() {
			return this.value;
		}
	}
	
	private static StatisticsManager instance = null;
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		
		return instance;
	}

	private static String TAG = "EventStatistic";
	private static boolean debug = false;
	/**
	 * Stays null until init, and every instance method that reports checks it first.
	 */
	private Context context = null;


	/**
	 * Plain string constants a caller can pass as a prefix, e.g. onEventWithPrefix(gameType,
	 * CONTENT_SHARE) sends game_content_share.
	 */
	public static String gameType = "game";
	public static String topicType = "topic";

	public void init(Context context) {
		this.context = context;
		// Turns off MobclickAgent's automatic per-activity duration tracking, leaving page timing
		// to the onPageStart and onPageEnd calls.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(context);
	}

	public void onResume() {
		if (this.context != null) {
			// Uses the context stored by init, not the activity being resumed.
			MobclickAgent.onResume(this.context);
		}
	}

	public void onPause() {
		if (this.context != null) {
			MobclickAgent.onPause(this.context);
		}
	}

	/**
	 * Needs no init. Each call should be matched by onPageEnd with the same page so the library
	 * can time it.
	 */
	public static void onPageStart(PageName pageName) {
		logIfDebug();
		MobclickAgent.onPageStart(pageName.getValue());
	}
	
	public static void onPageEnd(PageName pageName) {
		logIfDebug();
		MobclickAgent.onPageEnd(pageName.getValue());
	}

	public void onPageStartWithPrefix(String prefix, PageName pageName) {
		if (context != null) {
			logIfDebug();
			// For prefix game and SETTING the page name is game_setting; onPageEndWithPrefix must
			// build the same string.
			MobclickAgent.onPageStart(prefix + "_" + pageName.getValue());
		}
	}

	public void onPageEndWithPrefix(String prefix, PageName pageName) {
		if (context != null) {
			logIfDebug();
			MobclickAgent.onPageEnd(prefix + "_" + pageName.getValue());
		}
	}
	
	public void onEvent(String eventName) {
		if (context != null) {
			logIfDebug();
			MobclickAgent.onEvent(context, eventName);
		}
	}

	public void onEvent(EventName event) {
		if (context != null) {
			logIfDebug();
			MobclickAgent.onEvent(context, event.getValue());
		}
	}

	public void onEventWithPrefix(String prefix, EventName event) {
		if (context != null) {
			logIfDebug();
			MobclickAgent.onEvent(context, prefix + "_" + event.getValue());
		}
	}

	public void onEventWithParam(EventName event, String key) {
		if (context != null) {
			logIfDebug();
			// The key is passed as the event's label, the third argument of MobclickAgent.onEvent.
			MobclickAgent.onEvent(context, event.getValue(), key);
		}
	}
	
	public void onEventWithActionParam(EventName event, AppAction action) {
		if (context != null) {
			logIfDebug();
			MobclickAgent.onEvent(context, event.getValue(), action.getValue());
		}
	}
	
	public void onEventWithPrefixAndParam(String prefix, EventName event, String key) {
		if (context != null) {
			logIfDebug();
			MobclickAgent.onEvent(context, prefix + "_" + event.getValue(), key);
		}
	}
	
	public void onEventBegin(EventName event) {
		if (context != null) {
			logIfDebug();
			// Starts a timed event that onEventEnd with the same EventName closes.
			MobclickAgent.onEventBegin(context, event.getValue());
		}
	}
	
	public void onEventEnd(EventName event) {
		if (this.context != null) {
			logIfDebug();
			MobclickAgent.onEventEnd(context, event.getValue());
		}
	}
	
	public void reportError(Throwable error) {
		if (this.context != null) {
			// Unlike the other reporting methods, this one skips logIfDebug.
			MobclickAgent.reportError(this.context, error);
		}
	}
	
	private static void logIfDebug() {
		if (debug) {
			String tag = TAG;
		}
	}
}
