/*
 * Builds the settings sliding menu for an activity and handles every click inside it. setUpMenu
 * must run first. It creates the SlidingMenu, routes open and close events to the MenuListener
 * through MenuOpenedListener and MenuClosedListener, sets three toggles from AppSettings and
 * registers this object on all buttons. onClick then saves toggle states to AppSettings, starts
 * activities, posts a cache-clear event or opens sharing, and logs each action to
 * StatisticsManager. The cache-size label is written only by resetCacheSize and updateCacheSize.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talvizo.qunimei.core.assist.AppUpdater;
import com.talvizo.qunimei.core.assist.DisplayNotificationService;
import com.talvizo.qunimei.core.assist.PushNotificationManager;
import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.core.assist.StatisticsManager.AppAction;
import com.talvizo.qunimei.core.assist.StatisticsManager.EventName;
import com.talvizo.qunimei.event.ClearCacheRequestEvent;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.util.CommonUtils;

@SuppressWarnings("WeakerAccess")
public final class SettingMenuHandler implements View.OnClickListener {
	public interface MenuListener {
		public void onMenuOpened();

		public void onMenuClosed();
	}

	/**
	 * Package-private so that MenuOpenedListener and MenuClosedListener can forward menu events to
	 * it.
	 */
	MenuListener listener;
	/**
	 * Also read by ShareResultListener to show its toasts.
	 */
	final Activity activity;

	private ToggleButton smartOfflineToggle;
	private ToggleButton loadImageToggle;
	private ToggleButton pushToggle;
	private SlidingMenu slidingMenu;

	public SettingMenuHandler(final Activity activity, final MenuListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Must be called before setTouchEnabled, onClick, resetCacheSize or updateCacheSize, because
	 * those use slidingMenu without a null check.
	 */
	public void setUpMenu() {
		slidingMenu = new SlidingMenu(activity);
		slidingMenu.b(0);
		slidingMenu.c(1);
		slidingMenu.j();
		slidingMenu.d(R.drawable.setting_menu_shadow);
		slidingMenu.i();
		slidingMenu.d(true);
		slidingMenu.a(0.35f);
		slidingMenu.a(activity, 1);
		// Sets the menu layout. The findViewById lookups below depend on this being set first.
		slidingMenu.a(R.layout.setting_menu);
		// Open and close events reach listener through these two small forwarding classes.
		slidingMenu.a(new MenuOpenedListener(this));
		slidingMenu.a(new MenuClosedListener(this));

		// Each toggle starts from the saved AppSettings value, so the menu matches the stored
		// state.
		smartOfflineToggle = (ToggleButton) slidingMenu
				.findViewById(R.id.toggleButton_smart_offline);
		smartOfflineToggle
				.setChecked(AppSettings.getInstance().isSmartOfflineOn());
		smartOfflineToggle.setOnClickListener(this);

		loadImageToggle = (ToggleButton) slidingMenu
				.findViewById(R.id.toggleButton_load_image);
		loadImageToggle
				.setChecked(AppSettings.getInstance().isSmartNoImageOn());
		loadImageToggle.setOnClickListener(this);

		pushToggle = (ToggleButton) slidingMenu
				.findViewById(R.id.toggleButton_push);
		pushToggle.setChecked(AppSettings.getInstance().isReceivePushOn());
		pushToggle.setOnClickListener(this);

		slidingMenu.findViewById(R.id.btn_favorite).setOnClickListener(this);
		slidingMenu.findViewById(R.id.btn_feedback).setOnClickListener(this);
		slidingMenu.findViewById(R.id.btn_declaration).setOnClickListener(this);
		slidingMenu.findViewById(R.id.btn_check_update)
				.setOnClickListener(this);
		slidingMenu.findViewById(R.id.btn_clear_cache).setOnClickListener(this);
		slidingMenu.findViewById(R.id.btn_app_share).setOnClickListener(this);
	}

	/**
	 * Hands enabled straight to slidingMenu.a(boolean), so slidingMenu must already exist.
	 */
	public void setTouchEnabled(final boolean enabled) {
		slidingMenu.a(enabled);
	}

	@Override
	public void onClick(final View v) {
		// The toggle cases read isChecked after the button has already flipped, so the value saved
		// is the new state the user chose.
		switch (v.getId()) {
			case R.id.toggleButton_smart_offline:
				// Saves the new state before choosing the toast and the statistics action.
				AppSettings.getInstance().setSmartOfflineOn(
						smartOfflineToggle.isChecked());

				// The toast is shown only when smart offline is switched off.
				if (!smartOfflineToggle.isChecked()) {
					Toast.makeText(NewsApplication.getInstance(),
							R.string.offline_download_switch_toast,
							Toast.LENGTH_LONG).show();

					StatisticsManager
							.getInstance()
							.onEventWithActionParam(EventName.SMART_OFFLINE,
									AppAction.CLOSE);
				} else {
					StatisticsManager
							.getInstance()
							.onEventWithActionParam(EventName.SMART_OFFLINE,
									AppAction.OPEN);
				}
				break;

			case R.id.toggleButton_load_image:
				AppSettings.getInstance().setSmartNoImageOn(loadImageToggle.isChecked());

				// Statistics record OPEN when the toggle is checked and CLOSE when it is
				// unchecked, matching the saved value.
				if (loadImageToggle.isChecked()) {
					StatisticsManager
							.getInstance()
							.onEventWithActionParam(EventName.SMART_NO_IMAGE,
									AppAction.OPEN);
				} else {
					StatisticsManager
							.getInstance()
							.onEventWithActionParam(EventName.SMART_NO_IMAGE,
									AppAction.CLOSE);
				}
				break;

			case R.id.toggleButton_push:
				// Push on starts the service and push off disables push. If starting the
				// service throws, the exception is swallowed and the setting below is still saved
				// as on.
				if (pushToggle.isChecked()) {
					final Intent push = new Intent(activity,
							DisplayNotificationService.class);
					push.putExtra("EXTRA_SETTINGENABLE_RUN", true);
					try {
						activity.startService(push);
					} catch (final Exception ignored) {
					}

					StatisticsManager.getInstance().onEventWithActionParam(
							EventName.RECEIVE_PUSH, AppAction.OPEN);
				} else {
					PushNotificationManager.getInstance().disablePush();

					StatisticsManager.getInstance().onEventWithActionParam(
							EventName.RECEIVE_PUSH, AppAction.CLOSE);
				}
				// Saved after whichever branch ran, the service start or disablePush.
				AppSettings.getInstance().setReceivePushOn(
						pushToggle.isChecked());
				break;

			case R.id.btn_check_update:
				AppUpdater.getInstance().forceCheckUpdate(activity);

				StatisticsManager.getInstance().onEvent(
						EventName.CHECK_UPDATE);
				break;

			case R.id.btn_clear_cache:
				// Only posts ClearCacheRequestEvent; nothing is deleted here. The cache-size label is changed
				// only through resetCacheSize and updateCacheSize.
				NewsApplication.postEvent(new ClearCacheRequestEvent());

				StatisticsManager.getInstance().onEvent(
						EventName.CLEAR_CACHE);
				break;

			case R.id.btn_favorite:
				// The fade pair applies to this launch because it is set right after
				// startActivity.
				startActivityFromMenu(new Intent(activity,
						NewsFavoriteActivity.class));
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);

				StatisticsManager.getInstance().onEvent(
						EventName.VIEW_FAVORITE);
				break;

			case R.id.btn_feedback:
				startActivityFromMenu(new Intent(activity,
						FeedbackActivity.class));

				StatisticsManager.getInstance().onEvent(
						EventName.APP_FEEDBACK);
				break;

			case R.id.btn_app_share:
				// The share content is set on the SocicalController before openShare is called,
				// and ShareResultListener reports the outcome as a toast.
				final String title = activity.getResources().getString(
						R.string.share_title);
				final String content = activity.getResources().getString(
						R.string.share_app_tips);
				final String url = "http://news.example";
				SocicalController.getInstance().setShareContent(title, content,
						null, url);
				SocicalController.getInstance().openShare(activity,
						new ShareResultListener(this));

				StatisticsManager.getInstance().onEvent(
						EventName.APP_SHARE);
				break;

			case R.id.btn_declaration:
				startActivityFromMenu(new Intent(activity, ReliefActivity.class));

				StatisticsManager.getInstance().onEvent(
						EventName.APP_RELIEF);
				break;
		}
	}

	/**
	 * Returns false until setUpMenu has created the menu.
	 */
	public boolean isMenuOpen() {
		return slidingMenu != null ? slidingMenu.g() : false;
	}

	/**
	 * Does nothing before setUpMenu has run.
	 */
	public void showMenu() {
		if (slidingMenu != null) {
			slidingMenu.f();
		}
	}

	/**
	 * Does nothing before setUpMenu has run.
	 */
	public void hideMenu() {
		if (slidingMenu != null) {
			slidingMenu.d();
		}
	}

	private void startActivityFromMenu(final Intent intent) {
		activity.startActivity(intent);
	}

	/**
	 * Restores the default text of the cache-size label.
	 */
	public void resetCacheSize() {
		final TextView cacheSize = (TextView) slidingMenu
				.findViewById(R.id.text_cache_size);
		cacheSize.setText(R.string.menu_item_cache_default_text);
	}

	/**
	 * Shows size as formatted by CommonUtils.formatFileSizeDetailed.
	 */
	public void updateCacheSize(final long size) {
		final TextView cacheSize = (TextView) slidingMenu
				.findViewById(R.id.text_cache_size);
		cacheSize.setText(CommonUtils.formatFileSizeDetailed(size));
	}
}
