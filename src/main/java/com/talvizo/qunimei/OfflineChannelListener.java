/*
 * Receives offline channel events and keeps OfflineActivity's content, adapter, tip indicator and
 * list in step with them. onChannelOpened builds the content from the opened entries and then
 * either starts a refresh or restores the last read position. Refresh and load-more results merge
 * any new entries, update the adapter and call prepareLoadMore. Start events and banner callbacks
 * do nothing.
 */
package com.talvizo.qunimei;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.event.OfflineStatusChangedEvent;
import com.talvizo.qunimei.util.ToastUtil;

import java.util.List;

final class OfflineChannelListener implements AbsChannel.Listener {
  final OfflineActivity activity;

  OfflineChannelListener(OfflineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onRefreshStart() {
  }

  @Override
  public final void onRefreshFinish(boolean success, int previousTotalCount, List<Entry> entries) {
    // A failed or empty refresh leaves the data, tip indicator and toast untouched, but still runs
    // the cleanup below.
    if (success && !entries.isEmpty()) {
      activity.channelContent.updateData(entries);
      OfflineActivity.updateAdapter(activity);
      NewsApplication.postEvent(new OfflineStatusChangedEvent());
      activity.tipIndicator.reset(previousTotalCount);
      ToastUtil.getInstance()
          .showCard(activity, OfflineActivity.getRefreshSuccessText(activity, previousTotalCount));
    }
    // This runs on every refresh result, success or failure.
    OfflineActivity.prepareLoadMore(activity);
    if (activity.loadingView != null) {
      OfflineActivity.removeLoadingView(activity);
      activity.listView.setVisibility(View.VISIBLE);
    }
    // The list is left in PULL_FROM_END mode after any refresh result.
    activity.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
  }

  @Override
  public final void onLoadMoreStart() {
  }

  @Override
  public final void onLoadMoreFinish(boolean success, boolean noMoreItem, List<Entry> entries) {
    // A successful but empty page completes the tip indicator's progress instead of adding rows; a
    // failed load changes no data.
    if (success) {
      if (!entries.isEmpty()) {
        activity.channelContent.add(entries);
        OfflineActivity.updateAdapter(activity);
      } else {
        activity.tipIndicator.completeProgress();
      }
    }
    OfflineActivity.prepareLoadMore(activity);
  }

  @Override
  public final void onBannerRefreshFinish(boolean success, List<Entry> entries) {
  }

  @Override
  public final void onChannelOpened(List<Entry> entries, List<Entry> banners) {
    // The content object is replaced on each open and then given the same entries again through
    // updateData.
    activity.channelContent = activity.new OfflineChannelContent(entries);
    activity.channelContent.updateData(entries);
    OfflineActivity.updateAdapter(activity);
    // When tryRefresh returns true, the position restore is skipped here, and a later
    // onRefreshFinish removes the loading view and sets the mode; when it returns false, all of
    // that happens below.
    if (!OfflineActivity.tryRefresh(activity)) {
      if (activity.loadingView != null) {
        OfflineActivity.removeLoadingView(activity);
        activity.listView.setVisibility(View.VISIBLE);
      }
      // Empty content skips the position restore and leaves the list mode unchanged.
      if (activity.channelContent.getTotalCount() != 0) {
        activity.lastVisiblePosition = activity.offlineChannel.getLastVisiblePosition();
        // A saved position of zero or below is reset to 0 and b is not called; a saved 4 is passed
        // to b as 5.
        if (activity.lastVisiblePosition > 0) {
          activity.listView.b(activity.lastVisiblePosition + 1);
        } else {
          activity.lastVisiblePosition = 0;
        }
        // addCount counts last-refresh entries past the restored position: 10 entries at position
        // 4 gives 6, so progress is set; at position 10 or more nothing is set.
        int addCount = activity.offlineChannel.getLastRefreshEntryCount()
            - activity.lastVisiblePosition;
        if (addCount > 0) {
          activity.tipIndicator
              .setProgress(activity.offlineChannel.getLastRefreshEntryCount(), activity.offlineChannel
                  .getLastReadProgress());
        }
        activity.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
      }
    }
  }

  @Override
  public final void onHistoryBannerOpenedFinish(List<Entry> entries) {
  }

  @Override
  public final void onHistoryBannerLoadMoreFinish(boolean success, boolean noMoreItem, List<Entry> entries) {
  }
}
