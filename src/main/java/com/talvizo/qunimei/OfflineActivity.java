/*
 * Lists the downloaded offline articles in a pull-to-refresh list, with a side indicator that
 * follows reading progress and a refresh popup once the reader is past the latest batch. Content
 * comes from the shared offline channel in NewsApplication.getCore(). The activity listens to that
 * channel through a channel listener and to application events through OfflineEventSubscriber, and
 * onDestroy removes both. OfflineChannelContent inserts a placeholder after the entries of the
 * last refresh, and OfflineAdapter draws it as a divider image. On pause the last visible position
 * and the indicator progress are written back to the channel.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.core.assist.StatisticsManager.PageName;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.OfflineChannel;
import com.talvizo.qunimei.data.SimpleChannelContent;
import com.talvizo.qunimei.event.AdapterEvent;
import com.talvizo.qunimei.event.IntEvent;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.PopupHelper;

import java.util.List;

public class OfflineActivity extends Activity {
	PullToRefreshListView listView;
	OfflineChannelContent channelContent;
	OfflineAdapter adapter;
	OfflineChannel offlineChannel;
	Handler handler;
	/**
	 * Written back to the offline channel in onPause.
	 */
	int lastVisiblePosition;
	TipIndicator tipIndicator;
	private OfflineEventSubscriber eventSubscriber;

	private PopupHelper refreshTips;
	/**
	 * Nulled by removeLoadingView, so a second call to it would throw NullPointerException.
	 */
	View loadingView = null;

	static String getRefreshSuccessText(OfflineActivity activity, long count) {
		return activity.getString(R.string.offline_refresh_success, Long.valueOf(count));
	}

	// Creates the list adapter once there is content, then refreshes it.
	static void updateAdapter(OfflineActivity activity) {
		// No adapter exists while the content is empty; it is created on the first non-empty
		// update, and later calls only notify it.
		if (activity.channelContent.getTotalCount() > 0) {
			if (activity.adapter == null) {
				activity.adapter = activity.new OfflineAdapter();
				activity.listView.setAdapter(activity.adapter);
			}
			activity.adapter.notifyDataSetChanged();
		}
	}

	static void prepareLoadMore(OfflineActivity activity) {
		// Does nothing before the list exists; otherwise the list is switched to pull-from-end
		// mode.
		if (activity.listView != null) {
			activity.listView.r();
			activity.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	static void removeLoadingView(OfflineActivity activity) {
		activity.loadingView.setVisibility(View.GONE);
		((ViewGroup) activity.loadingView.getParent()).removeView(activity.loadingView);
		activity.loadingView = null;
	}

	// Refreshes the channel if offline content can be shown; on wifi the unread cache must be full.
	static boolean tryRefresh(OfflineActivity activity) {
		boolean allowed = true;
		// On wifi the refresh is refused with a progress toast until the unread cache is full; off
		// wifi it is refused without a toast unless enough offline entries exist. The return value
		// reports whether refreshChannel ran.
		if (CommonUtils.isWifiConnected()) {
			if (!activity.offlineChannel.isUnreadCacheFull()) {
				NewsApplication.showToast(activity.getString(R.string.offline_tips_progress,
						Integer.valueOf(activity.offlineChannel.getUnreadCount() * 100 / 100)));
				allowed = false;
			}
		} else {
			allowed = activity.offlineChannel.hasEnoughOfflineEntrys();
		}

		if (allowed) {
			activity.refreshChannel();
		}
		return allowed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);

		handler = new Handler();
		// The same offline channel object that the main screen reads; the listener added here is
		// removed in onDestroy.
		offlineChannel = NewsApplication.getCore().getOfflineChannel();
		offlineChannel.addListener(channelListener);

		if (eventSubscriber == null) {
			eventSubscriber = new OfflineEventSubscriber();
			NewsApplication.registerListener(eventSubscriber);
		}

		if (tipIndicator == null) {
			tipIndicator = new TipIndicator();
		}

		tipIndicator.attach((RelativeLayout) findViewById(R.id.offline_indicator_container));
		loadingView = findViewById(R.id.loading);

		findViewById(R.id.back).setOnClickListener(new OfflineBackClickListener(this));
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		View emptyView = findViewById(R.id.listview_empty);
		listView.setEmptyView(emptyView);
		// The list starts disabled and invisible; refreshChannel, prepareLoadMore and the event
		// subscriber later switch its pull mode.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setVisibility(View.INVISIBLE);

		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
		listView.a(new OfflineScrollListener(this));
		// Called last, after the views and the event subscriber are set up; the field-initialized
		// listeners below already exist because field initializers run at construction, before
		// onCreate.
		offlineChannel.open(true);
	}

	private AbsChannel.Listener channelListener = new OfflineChannelListener(this);
	private PullToRefreshBase.e<ListView> refreshListener = new OfflineRefreshListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new OfflineItemClickListener(this);

	public static View getViewAtPosition(int position, AbsListView view) {
		// Visible rows are reused and others are built fresh by the adapter without a convertView.
		// For example, with the first visible position at 10 and 5 children, positions 10 to 14
		// are on screen, so position 12 returns child 2 and position 20 returns a new view.
		int offset = view.getFirstVisiblePosition();
		int end = view.getChildCount() + offset - 1;
		View result;
		if (position < offset || position > end) {
			result = view.getAdapter().getView(position, null, view);
		} else {
			result = view.getChildAt(position - offset);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsManager.getInstance();
		StatisticsManager.onPageStart(PageName.OFFLINE);
		StatisticsManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		try {
			// Any exception while saving is passed to AssertLogger.fail so that the rest of
			// onPause still runs.
			offlineChannel.updateLastVisiblePosition(lastVisiblePosition);
			offlineChannel.updateLastReadProgress(tipIndicator.getProgress());
		} catch (Exception e) {
			AssertLogger.fail();
		}

		super.onPause();
		StatisticsManager.getInstance();
		StatisticsManager.onPageEnd(PageName.OFFLINE);
		StatisticsManager.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		offlineChannel.removeListener(channelListener);

		dismissRefreshTips();
		tipIndicator.detach();

		if (eventSubscriber != null) {
			NewsApplication.unregisterListener(eventSubscriber);
			eventSubscriber = null;
		}

		super.onDestroy();
	}

	/**
	 * Exposes one more position than the base content when it holds more entries than the last
	 * refresh added. For example, with a last-refresh count of 5 and 8 base entries, the total is
	 * 9: positions 0 to 4 map to base entries 0 to 4, position 5 is the placeholder, and positions
	 * 6 to 8 map to base entries 5 to 7. With exactly 5 entries there is no placeholder.
	 */
	final class OfflineChannelContent extends SimpleChannelContent {
		private PlaceholderEntry placeholder = new PlaceholderEntry();

		public OfflineChannelContent(List<Entry> baseContent) {
			super(baseContent);
		}

		@Override
		public final int getTotalCount() {
			int count = super.getTotalCount();
			if (count > offlineChannel.getLastRefreshEntryCount()) {
				++count;
			}
			return count;
		}

		@Override
		public final Entry get(int position) {
			Entry entry = null;
			if (position < offlineChannel.getLastRefreshEntryCount()) {
				entry = super.get(position);
			} else if (position == offlineChannel.getLastRefreshEntryCount()) {
				entry = placeholder;
			} else {
				entry = super.get(position - 1);
			}

			return entry;
		}

		public final long getLastArticleIndex() {
			// Reads the last base entry and ignores the placeholder, so the base content must be
			// non-empty and end with an OfflineArticle.
			return ((OfflineChannel.OfflineArticle) super.get(super.getTotalCount() - 1)).getIdx();
		}
	}

	/**
	 * Every method returns null or 0; the entry only serves as a marker that the adapter detects
	 * with instanceof.
	 */
	private static final class PlaceholderEntry implements Entry {
		@Override
		public final String toJson() {
			return null;
		}

		@Override
		public final JsonElement toJsonElement() {
			return null;
		}

		@Override
		public final TYPE getEntryType() {
			return null;
		}

		@Override
		public final String getID() {
			return null;
		}

		@Override
		public final AbsChannel getOwner() {
			return null;
		}

		@Override
		public final long getSequenceNumber() {
			return 0;
		}
	}

	private final class OfflineAdapter extends ArticleItemAdapter {
		public OfflineAdapter() {
			super(OfflineActivity.this, new OfflineContent(OfflineActivity.this));
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// A recycled divider is dropped so that the superclass builds a fresh article row
			// instead of reusing the image view; dividers themselves are always newly created.
			if (convertView instanceof ImageView) {
				convertView = null;
			}

			View result = null;
			if (channelContent.get(position) instanceof PlaceholderEntry) {
				ImageView divider = new ImageView(OfflineActivity.this);
				divider.setImageResource(R.drawable.offline_divider);
				divider.setPadding(getResources().getDimensionPixelSize(R.dimen.offline_divider_padding_left), 0, 0, 0);
				result = divider;
			} else {
				result = super.getView(position, convertView, parent);
			}

			return result;
		}
	}

	final void refreshChannel() {
		// Only when listView.p() is false is the list switched to pull-from-start mode before the
		// channel refresh.
		if (!listView.p()) {
			listView.r();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.t();
		}

		// The channel is refreshed only when it has unread entries.
		if (offlineChannel.hasUnreadCount()) {
			offlineChannel.refresh();
		}
	}

	/**
	 * Moves a floating icon down the right edge of the container as progress grows and shows the
	 * estimated minutes left; it is hidden once progress reaches the maximum. attach must come
	 * first: updatePosition silently returns when not attached, and setProgress and reset also
	 * call AssertLogger.failIfDebug.
	 */
	final class TipIndicator {
		private int maxProgress;
		private int currentProgress;
		private boolean attached;
		private View indicatorView;
		private RelativeLayout indicatorContainer;
		private int lastTopMargin;

		@SuppressLint("InflateParams")
		public final void attach(RelativeLayout container) {
			indicatorContainer = container;
			indicatorView = getLayoutInflater().inflate(R.layout.offline_indicator_layout, null);
			indicatorView.setVisibility(View.INVISIBLE);

			int size = getResources().getDimensionPixelOffset(R.dimen.offline_tip_icon_width);
			RelativeLayout.LayoutParams indiParams = new RelativeLayout.LayoutParams(size, size);
			indiParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			indiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			indicatorContainer.addView(indicatorView, indiParams);

			attached = true;
		}

		public final void detach() {
			indicatorContainer.removeView(indicatorView);
			indicatorContainer = null;
			indicatorView = null;

			lastTopMargin = 0;
			maxProgress = currentProgress = 0;

			attached = false;
		}

		public final void setProgress(int max, int current) {
			if (!attached) {
				AssertLogger.failIfDebug();
				return;
			}

			maxProgress = max;
			currentProgress = current;
			updatePosition(current, 0, 0);
		}

		public final void reset(int max) {
			if (!attached) {
				AssertLogger.failIfDebug();
				return;
			}

			maxProgress = max;
			currentProgress = 0;
			updatePosition(0, 0, 0);
		}

		public final void updatePosition(int progress, int scrolledPixels, int itemHeight) {
			if (!attached) {
				return;
			}

			if (progress >= currentProgress) { // only handle incremental
				currentProgress = progress;
			}

			// The refresh popup is attempted only when the indicator was visible just before, so
			// only when progress first reaches the maximum, not on later calls.
			if (currentProgress >= maxProgress) {
				if (indicatorView.getVisibility() == View.VISIBLE) {
					showRefreshTips();
				}
				indicatorView.setVisibility(View.GONE);
			} else {
				if (indicatorView.getVisibility() != View.VISIBLE) {
					indicatorView.setVisibility(View.VISIBLE);
				}
				// Pixels per unit of progress: a 1000 px container, a 100 px icon and a maximum of
				// 20 give 900 / 20 = 45 px, so a progress of 4 places the icon at 180 px.
				float perProgress = (indicatorContainer.getHeight() - indicatorView.getHeight()) / (float) maxProgress;

				int topMargin;
				if (itemHeight <= 0) {
					topMargin = (int) (currentProgress * perProgress);
				} else {
					// Adds a fraction of the next unit. With scrolledPixels = 1 and itemHeight = 2, 22.5 px
					// is added.
					topMargin = (int) (currentProgress * perProgress
							+ scrolledPixels * perProgress / itemHeight);
				}

				// The top margin only grows, so the icon never moves back up even if a smaller
				// value is computed.
				if (lastTopMargin < topMargin) {
					lastTopMargin = topMargin;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
					params.topMargin = topMargin;
					indicatorView.setLayoutParams(params);
				}

				// Half a minute per remaining unit, truncated, with a minimum of 1: 16 remaining
				// units give 8, and 1 remaining unit gives 0.5, which truncates to 0 and is raised
				// to 1.
				int minutes = (int) ((maxProgress - currentProgress) * 0.5f);
				if (minutes == 0) {
					minutes = 1;
				}
				TextView minuteView = (TextView) indicatorView.findViewById(R.id.minute);
				minuteView.setText(String.valueOf(minutes));
			}
		}

		/**
		 * Jumps to the maximum, which hides the indicator and may show the refresh popup; it does
		 * nothing when already complete.
		 */
		public final void completeProgress() {
			if (currentProgress < maxProgress) {
				updatePosition(maxProgress, 0, 0);
			}
		}

		public final int getProgress() {
			return currentProgress;
		}
	}

	private void showRefreshTips() {
		// The popup needs three conditions: no wifi, reading progress at or past the entries of
		// the last refresh, and enough offline entries. It is created at most once until
		// dismissRefreshTips clears the field.
		boolean progressReached = offlineChannel.getLastRefreshEntryCount() <= tipIndicator.getProgress();
		if (!CommonUtils.isWifiConnected() && progressReached && offlineChannel.hasEnoughOfflineEntrys()) {
			if (refreshTips == null) {
				View tipView = getLayoutInflater().inflate(R.layout.offline_refresh_tips, null);
				tipView.findViewById(R.id.btn).setOnClickListener(new OfflineRetryClickListener(this));
				refreshTips = new PopupHelper(tipView);
				refreshTips.show(findViewById(R.id.root));
			}
		}
	}

	final void dismissRefreshTips() {
		if (refreshTips != null) {
			refreshTips.hide();
			refreshTips = null;
		}
	}

	@Override
	public void onUserInteraction() {
		// Every interaction schedules another dismiss task five seconds later, so frequent touches
		// queue several of them.
		handler.postDelayed(new OfflineTipsDismissTask(this), 5000);
		super.onUserInteraction();
	}

	public final class OfflineEventSubscriber {
		public final void onEventMainThread(AdapterEvent adapterEvent) {
			// The identity comparison ignores events from other adapters. When the channel has
			// entries beyond the last listed article index the list is switched to pull-from-end
			// mode; otherwise the indicator is completed.
			if (adapterEvent.getAdapter() == adapter) {
				if (offlineChannel.hasMoreEntry(channelContent.getLastArticleIndex())) {
					if (!listView.p()) {
						listView.r();
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						listView.t();
					}
				} else {
					tipIndicator.completeProgress();
				}
			}
		}

		/**
		 * IntEvent is what the main screen's connectivity receiver posts, so each network change
		 * re-checks whether the refresh popup applies.
		 */
		public final void onEventMainThread(IntEvent intEvent) {
			showRefreshTips();
		}
	}
}
