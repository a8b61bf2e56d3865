/*
 * The application object holds the process-wide services. The constructor stores the instance in a
 * static field, and onCreate builds the event bus, entry cache, cache database, favorites and
 * channel list, then loads settings and channels and initialises the image loader. The static
 * accessors reach these through that field, so they return null, or fail, until onCreate has run.
 */
package com.talvizo.qunimei;

import android.app.Application;

import com.talvizo.qunimei.core.ChannelList;
import com.talvizo.qunimei.core.EntryCache;
import com.talvizo.qunimei.core.FavoritesManager;
import com.talvizo.qunimei.core.assist.CacheDatabaseHelper;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.exception.ChannelMissingException;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class NewsApplication extends Application {
	private static NewsApplication instance;
	private ChannelList appCore;
	private EntryCache dataManager;
	private CacheDatabaseHelper cacheDatabase;
	private FavoritesManager favorites;
	private EventBus eventBus;

	public static NewsApplication getInstance() {
		return instance;
	}
	
	public static ChannelList getCore() {
		return NewsApplication.instance.appCore;
	}

	public static FavoritesManager getFavorites() {
		return NewsApplication.instance.favorites;
	}

	/**
	 * Every post, register and unregister goes through this one EventBus. For example,
	 * ImageViewActivity's EventHandler receives the events posted here.
	 */
	public static void postEvent(Object event) {
		NewsApplication.instance.eventBus.post(event);
	}

	public static void registerListener(Object subscriber) {
		NewsApplication.instance.eventBus.register(subscriber);
	}

	public static void unregisterListener(Object subscriber) {
		NewsApplication.instance.eventBus.unregister(subscriber);
	}

	public static void showToast(String msg) {
		ToastUtil.getInstance().showText(NewsApplication.instance, msg);
	}

	public static void showToast(int strId) {
		ToastUtil.getInstance().showResource(NewsApplication.instance, strId);
	}

	public static EntryCache getDataManager() {
		return NewsApplication.instance.dataManager;
	}

	public static CacheDatabaseHelper getCacheDatabase() {
		return NewsApplication.instance.cacheDatabase;
	}

	public NewsApplication() {
		super();
		// The instance is stored at construction, so the static accessors can reach it, but every
		// service field stays null until onCreate.
		NewsApplication.instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.eventBus = new EventBus();
		this.dataManager = new EntryCache();
		this.cacheDatabase = new CacheDatabaseHelper(
				NewsApplication.instance);

		this.favorites = new FavoritesManager();
		// The favorite tables are created right after the database helper, before anything else in
		// onCreate runs.
		NewsApplication.instance.cacheDatabase.createFavoriteTables();

		this.appCore = new ChannelList();

		AppSettings appSettings = AppSettings.getInstance();
		// Settings get their context before load is called, and they are loaded before the channel
		// list.
		appSettings.setContext(this);
		appSettings.load();

		try {
			// If a channel is missing, the exception is ignored and startup continues with
			// whatever the channel list holds.
			this.appCore.load();
		} catch (ChannelMissingException ex) {
			// ignored
		}

		ImageLoader.getInstance().init(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
