/*
 * Runs the main news screen: a ViewPager of channel fragments backed by the shared channel list, a
 * tab indicator, a settings sidebar, an offline-download button with tooltips, and a clear-cache
 * dialog. onCreate wires these views and registers a connectivity receiver and an event subscriber
 * on the application. It then either adds a first-run guide fragment or starts the rating prompt,
 * update check and offline download at once. If the guide is shown, that startup work waits until
 * GuideFinishedEvent. NewsEventSubscriber turns application events into updates of the offline
 * progress, tabs, tooltips and cache size, and onDestroy unregisters both listeners.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.core.ChannelList;
import com.talvizo.qunimei.core.assist.AppUpdater;
import com.talvizo.qunimei.core.assist.ClearCacheDialog;
import com.talvizo.qunimei.core.assist.DisplayNotificationService;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.core.assist.PushNotificationManager;
import com.talvizo.qunimei.core.assist.RatingPrompt;
import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.OfflineChannel;
import com.talvizo.qunimei.event.CacheClearedEvent;
import com.talvizo.qunimei.event.CacheSizeResetEvent;
import com.talvizo.qunimei.event.ChannelsChangedEvent;
import com.talvizo.qunimei.event.ClearCacheRequestEvent;
import com.talvizo.qunimei.event.ClearCacheStartEvent;
import com.talvizo.qunimei.event.FlagEvent;
import com.talvizo.qunimei.event.GuideFinishedEvent;
import com.talvizo.qunimei.event.IntEvent;
import com.talvizo.qunimei.event.IntPair;
import com.talvizo.qunimei.event.OfflineStatusChangedEvent;
import com.talvizo.qunimei.event.TimestampEvent;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CacheManager;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ToastUtil;
import com.talvizo.qunimei.view.NewsFragment;
import com.talvizo.qunimei.view.OfflineProgress;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.viewpagerindicator.TabImagePageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class NewsMainActivity extends FragmentActivity {
	/**
	 * Static, so it is shared by all instances; set at the end of onCreate, cleared in onDestroy
	 * and read through isRunning().
	 */
	private static boolean running = false;
	/**
	 * Milliseconds within which a second back press finishes the activity instead of showing the
	 * exit toast again.
	 */
	private static int backPressInterval = 2000;

	public static boolean isRunning() {
		return running;
	}

	ChannelPagerAdapter pagerAdapter;
	ViewPager contentPager = null;
	private int screenWidth = 0;
	private int tabWidth = 0;
	private ImageView menuButton;
	private OfflineProgress offlineButton;
	private ToolTipRelativeLayout tooltipContainer;
	SettingMenuHandler sidebar;
	private NewsEventSubscriber eventSubscriber;

	private Guide guide = null;
	private boolean paused;

	private NetworkStatusChangeBorcast networkReceiver;
	private ChannelList channels;

	private ClearCacheDialog clearCacheDialog;
	private ViewPager.OnPageChangeListener pageChangeListener = new MainPageChangeListener(this);
	private long lastBackPressTime;
	private int selectedPage = -1;
	private TabPageIndicator tabIndicator;
	/**
	 * Selected channel's ID, kept so that the same channel can be found again by ID after the
	 * channel list changes and its indices shift.
	 */
	private String currentChannelId;
	/**
	 * Package-private so the helper listener classes can set it; reset when CacheClearedEvent
	 * arrives.
	 */
	boolean clearingCache;
	/**
	 * Set false in onCreate and again when a TimestampEvent delivers the cache size.
	 */
	boolean calculatingCacheSize;
	/**
	 * The one tooltip on screen; showTooltip dismisses it before replacing it.
	 */
	ToolTipView activeTooltip;

	// Lets the fragment of the current page refresh itself.
	static void refreshCurrentPage(NewsMainActivity activity) {
		// The adapter's cached fragment is null when the page at that position has not been
		// created yet; nothing is refreshed then.
		NewsFragment fragment = activity.pagerAdapter.getCachedFragment(activity.contentPager.getCurrentItem());
		if (fragment != null) {
			fragment.onFragmentShow();
		}
	}

	/**
	 * Clears the field and returns the assigned value, which is always null.
	 */
	static ToolTipView clearActiveTooltip(NewsMainActivity activity) {
		return activity.activeTooltip = null;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied before setContentView so the views inflated from the layout see the style's
		// attributes.
		getTheme().applyStyle(R.style.StyledIndicators, true);
		setContentView(R.layout.news_main);

		NewsApplication.getCore().resetEnvs();
		StatisticsManager.getInstance().init(this);
		SocicalController.getInstance().init(this);
		PushNotificationManager.getInstance().init(this);
		PushNotificationManager.getInstance().onAppStart();

		// The same core object from NewsApplication.getCore() that resetEnvs was just called on;
		// it feeds the pager adapter and the channel lookups by index and ID.
		channels = NewsApplication.getCore();
		pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), channels);
		contentPager = (ViewPager) findViewById(R.id.content_pager);
		contentPager.setAdapter(pagerAdapter);

		TabImagePageIndicator indicator = (TabImagePageIndicator) findViewById(R.id.page_indicator);
		tabIndicator = indicator;
		screenWidth = CommonUtils.getScreenWidth();
		// About four and a half tabs fit across the screen; for example, a 1080 px wide screen
		// gives 1080 / 4.5 = 240 px per tab.
		tabWidth = (int) (screenWidth / 4.5f);
		indicator.a(tabWidth);
		indicator.a(contentPager);
		indicator.a(pageChangeListener);
		// Records the first channel's ID in currentChannelId, so the channel list must hold at
		// least one channel here.
		selectChannel(0);

		indicator.a(new MainTabSelectListener(this));

		menuButton = (ImageView) findViewById(R.id.btn_menu);
		menuButton.setOnClickListener(new MainToggleClickListener(this));

		tooltipContainer = (ToolTipRelativeLayout) findViewById(R.id.tooltip_container);

		offlineButton = (OfflineProgress) findViewById(R.id.btn_offline);
		offlineButton.setOnClickListener(new OfflineButtonClickListener(this));

		findViewById(R.id.title_layout).setOnClickListener(new MainRefreshButtonListener(this));

		refreshOfflineButton();
		calculatingCacheSize = false;

		sidebar = new SettingMenuHandler(this, new MainMenuListener(this));
		sidebar.setUpMenu();

		// Registered on the application context rather than on the activity, so onDestroy has to
		// unregister it explicitly.
		if (networkReceiver == null) {
			networkReceiver = new NetworkStatusChangeBorcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			NewsApplication.getInstance().registerReceiver(networkReceiver, filter);
		}

		if (eventSubscriber == null) {
			eventSubscriber = new NewsEventSubscriber();
			NewsApplication.registerListener(eventSubscriber);
		}

		running = true;

		// The existing guide fragment is looked up by tag first so that a recreated activity does
		// not add a second copy; executePendingTransactions applies the add immediately, and its
		// failure is passed to AssertLogger.throwOrReport.
		if (AppSettings.getInstance().shouldShowGuide()) {
			guide = (Guide) getSupportFragmentManager().findFragmentByTag(Guide.getName());
			if (guide == null) {
				guide = new Guide();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(guide, Guide.getName());
				transaction.commitAllowingStateLoss();

				try {
					getSupportFragmentManager().executePendingTransactions();
				} catch (RuntimeException e) {
					AssertLogger.throwOrReport(e);
				}
			}
		} else {
			RatingPrompt.scheduleIfDue(this);

			AppUpdater.getInstance().checkUpdate(this);
			OfflineDownloadService.startDownloadIfAllowed();
		}

		clearCacheDialog = new ClearCacheDialog(this, new MainClearCacheListener(this));
		
		// Any exception from startService is swallowed so that a failing notification service does
		// not stop the launch.
		Intent intent = new Intent(this, DisplayNotificationService.class);
		intent.putExtra("EXTRA_APPLAUNCH_RUN", true);
		try {
			startService(intent);
		} catch (Exception e) {
			// Ignore
		}

		CacheManager.reportStorageLevel();
	}

	private void showTooltip(int tipsId) {
		ToolTip builder = new ToolTip().a(tipsId)
				.a().b().c();

		// Dismisses the previous tooltip first, so at most one stays anchored to the offline
		// button; the offsets are the dimension resources negated.
		if (activeTooltip != null) {
			activeTooltip.a();
		}

		activeTooltip = tooltipContainer.a(builder, offlineButton);
		activeTooltip.a(-getResources().getDimensionPixelSize(R.dimen.offline_tips_arrow_offset));
		activeTooltip.a(-getResources().getDimensionPixelSize(R.dimen.offline_tips_x_offset), -getResources().getDimensionPixelSize(R.dimen.offline_tips_y_offset));
		activeTooltip.a(new MainTooltipDismissListener(this));
	}

	@Override
	public void onUserInteraction() {
		// Each interaction while a tooltip is shown posts another dismiss task three seconds
		// later, so repeated touches queue several tasks.
		if (activeTooltip != null) {
			tooltipContainer.postDelayed(new TooltipDismissTask(this), 3000);
		}

		super.onUserInteraction();
	}

	/**
	 * Updates the offline button from the offline channel's progress and the network state.
	 */

	private void refreshOfflineButton() {
		// Integer percentage: 30 unread of a capacity of 60 gives 30 * 100 / 60 = 50; a capacity
		// of zero throws ArithmeticException.
		int progress = channels.getOfflineChannel().getUnreadCount() * 100 / channels.getOfflineChannel().getUnreadCapacity();
		offlineButton.setProgress(progress);
		OfflineChannel offline = NewsApplication.getCore().getOfflineChannel();
		// Highlighted only off wifi when enough offline entries exist, which are the conditions
		// OfflineActivity needs to show content.
		if (!CommonUtils.isWifiConnected() && offline.hasEnoughOfflineEntrys()) {
			offlineButton.setHighlighted();
		} else {
			offlineButton.clearHighlighted();
		}
	}

	public final void checkUpdate() {
		AppUpdater.getInstance().checkUpdate(this);
	}

	@Override
	protected void onPause() {
		// Settings are saved on every pause, before the superclass call.
		AppSettings.getInstance().save();
		super.onPause();
		StatisticsManager.getInstance().onPause();
		// Read by the event handlers so that tooltips are not shown while the screen is paused.
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsManager.getInstance().onResume();
		paused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (eventSubscriber != null) {
			NewsApplication.unregisterListener(eventSubscriber);
			eventSubscriber = null;
		}

		// If unregisterReceiver throws IllegalArgumentException because the receiver is not
		// registered, the exception is ignored and the field keeps its value.
		if (networkReceiver != null) {
			try {
				NewsApplication.getInstance().unregisterReceiver(networkReceiver);
				networkReceiver = null;
			} catch (IllegalArgumentException e) {
				// Ignore
			}
		}

		AppUpdater.clearListeners();
		running = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SocicalController controller = SocicalController.getInstance();
		// Every result is forwarded to the social controller after the default handling.
		controller.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing when no guide was added; after removal the field is nulled so that a second
	 * call is also a no-op.
	 */
	protected final void removeGuide() {
		if (guide != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(guide);
			transaction.commitAllowingStateLoss();

			try {
				getSupportFragmentManager().executePendingTransactions();
			} catch (RuntimeException e) {
				AssertLogger.throwOrReport(e);
			}

			guide = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for the menu and back keys, so both are consumed; the menu key does nothing
		// else.
		boolean processed = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;

		case KeyEvent.KEYCODE_BACK:
			if (sidebar.isMenuOpen()) {
				sidebar.hideMenu();
			} else {
				// lastBackPressTime starts at 0, so the first press always shows the toast. For
				// example, a toast at t = 10000 ms followed by a press at 11500 ms (difference
				// 1500 ≤ 2000) finishes the activity, while a press at 12500 ms shows the toast
				// again and restarts the interval.
				if (System.currentTimeMillis() - lastBackPressTime > backPressInterval) {
					ToastUtil.getInstance().showResource(this, R.string.exit_tips);
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			break;

		default:
			processed = super.onKeyDown(keyCode, event);
			break;
		}

		return processed;
	}

	/**
	 * Holds one handler per event type, chosen by the parameter type, and is registered with
	 * NewsApplication from onCreate to onDestroy.
	 */
	public final class NewsEventSubscriber {

		public final void onEventMainThread(OfflineChannel.OnStartEvent startEvent) {
			// The start tip does not mark the tips as shown, so it can appear at every download
			// start until the end tip has been shown.
			if (!AppSettings.getInstance().hasShownOfflineTips() && !paused && !isFinishing()) {
				showTooltip(R.string.offline_start_tips);
			}
		}

		public final void onEventMainThread(OfflineChannel.OnStopEvent stopEvent) {
			int progress = stopEvent.count() * 100 / stopEvent.capacity();
			offlineButton.setProgress(progress);
			// The end tip and the shown mark require a full download; for example, a count of 60
			// out of a capacity of 60 gives 100 percent.
			if (stopEvent.count() == stopEvent.capacity()) {
				if (!AppSettings.getInstance().hasShownOfflineTips() && !paused && !isFinishing()) {
					showTooltip(R.string.offline_end_tips);
					AppSettings.getInstance().markOfflineTipsShown();
				}
			}
		}

		public final void onEventMainThread(OfflineChannel.OnProgressEvent progressEvent) {
			int progress = progressEvent.count() * 100 / progressEvent.capacity();
			offlineButton.setProgress(progress);
		}

		public final void onEventMainThread(OfflineChannel.OnNoEnoughSpaceEvent spaceEvent) {
			NewsApplication.showToast(R.string.offline_download_no_space);
		}

		public final void onEventMainThread(FlagEvent flagEvent) {
			if (flagEvent.getFlag()) {
				OfflineDownloadService.startDownloadIfAllowed();
			} else {
				OfflineDownloadService.sendStopIntent();
			}
		}

		/**
		 * Runs the update check and the offline download that onCreate skipped while the guide was
		 * showing.
		 */
		public final void onEventMainThread(GuideFinishedEvent markerEvent) {
			AppSettings.getInstance().updateGuideVersion();
			removeGuide();
			checkUpdate();
			OfflineDownloadService.startDownloadIfAllowed();
		}

		public final void onEventMainThread(ChannelsChangedEvent markerEvent) {
			tabIndicator.a();
			pagerAdapter.notifyDataSetChanged();
			// Reselects by the saved ID, so the channel that was selected stays selected when the
			// channels are reordered.
			selectChannel(channels.indexOfChannel(currentChannelId));
		}

		public final void onEventMainThread(OfflineStatusChangedEvent markerEvent) {
			refreshOfflineButton();
		}

		public final void onEventMainThread(ClearCacheRequestEvent markerEvent) {
			clearCacheDialog.showConfirm();
		}

		public final void onEventMainThread(ClearCacheStartEvent markerEvent) {
			clearCacheDialog.showProgress();
		}

		public final void onEventMainThread(IntPair intPair) {
			// The float cast prevents integer division: 3 of 12 gives 0.25 rather than 0.
			clearCacheDialog.updateProgress((float) intPair.getFirst() / intPair.getSecond());
		}

		public final void onEventMainThread(CacheClearedEvent markerEvent) {
			sidebar.updateCacheSize(0);
			ImageLoader.clearCache();
			clearCacheDialog.dismissProgress();
			clearingCache = false;
		}

		public final void onEventMainThread(CacheSizeResetEvent markerEvent) {
			sidebar.resetCacheSize();
		}

		/**
		 * The event's value is handed to the sidebar as the cache size.
		 */
		public final void onEventMainThread(TimestampEvent tsEvent) {
			sidebar.updateCacheSize(tsEvent.getTimestamp());
			calculatingCacheSize = false;
		}
	}

	final void selectChannel(int index) {
		// Stores the ID before moving the pager, so a later ChannelsChangedEvent can find this
		// channel again.
		currentChannelId = channels.getChannel(index).getID();
		contentPager.setCurrentItem(index);
		NewsFragment current = pagerAdapter.getCachedFragment(index);
		if (current != null) {
			current.onFragmentHide();
		}
	}

	/**
	 * On each connectivity change it posts the current page index as an IntEvent, refreshes the
	 * offline button, and starts or stops the download depending on wifi.
	 */
	public class NetworkStatusChangeBorcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NewsApplication.postEvent(new IntEvent(contentPager.getCurrentItem()));
			refreshOfflineButton();

			if (CommonUtils.isWifiConnected()) {
				OfflineDownloadService.requestStartDownload();
			} else {
				OfflineDownloadService.requestStopDownload();
			}
		}
	}
}
