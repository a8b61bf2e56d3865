/*
 * Shows a channel's entries in a pull-to-refresh list and keeps it in step with the channel.
 * openChannel asks the channel for its data, and ChannelListener callbacks then fill
 * channelContent and call refreshContent. refreshContent swaps the loading view for the list,
 * creates the adapter when needed, starts a refresh when content is empty, and sets the pull
 * labels. loading covers the time from openChannel until onChannelOpened. refreshing marks a
 * refresh started by refreshContent, so its completion shows no success toast. Listeners added in
 * onActivityCreated are removed in onDetach, and view references are cleared in onDestroyView.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.SimpleChannelContent;
import com.talvizo.qunimei.event.AdapterEvent;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ToastUtil;
import com.talvizo.qunimei.view.NewsFragment;

import java.util.List;

public class NewsListFragment extends NewsFragment {
    Activity activity;
    PullToRefreshListView listView;
    SimpleChannelContent channelContent;
    /**
     *  列表数据的适配器
     */
    private NewsListAdapter listAdapter;
    private ChannelEventSubscriber busSubscriber;
    private ChannelListener channelListener;
    private View loadingView = null;
    /**
     * Bound to the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler();
    /**
     * 列表点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new NewsItemClickListener(this);
    /**
     * 列表刷新事件
     */
    private PullToRefreshBase.e<ListView> refreshListener = new NewsListRefreshListener(this);
    /**
     * True from openChannel until onChannelOpened; while it is set, onFragmentShow does nothing
     * and onFragmentHide does not reopen the channel.
     */
    boolean loading;
    private boolean refreshing;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Not attached here, since the caller adds the returned view.
        View view = inflater.inflate(R.layout.news_newslistview, null, false);
        loadingView = view.findViewById(R.id.loading);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);

        View emptyView = view.findViewById(R.id.listview_empty);
        listView.setEmptyView(emptyView);
        // Stays hidden until showList makes it visible.
        listView.setVisibility(View.INVISIBLE);
        listView.a(new NewsListScrollListener(this));
        listView.a(new NewsListHeaderRefreshListener(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        // completeRefresh and refreshContent check listView for null; showList does not. The
        // adapter goes with the list it was set on, so the next view gets a new one.
        loadingView = null;
        listView = null;
        listAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The null checks keep a second onActivityCreated, after the view is rebuilt, from
        // registering a listener twice; onDetach removes both.
        if (channelListener == null) {
            channelListener = new ChannelListener();
            channel.addListener(channelListener);
        }
        if (busSubscriber == null) {
            busSubscriber = new ChannelEventSubscriber();
            NewsApplication.registerListener(busSubscriber);
        }
        // Pulling stays off until showList sets BOTH.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Only when index is 0 is the channel opened here; otherwise it is opened from
        // onFragmentHide.
        if (index == 0) {
            openChannel();
        }
    }

    @Override
    public void onResume() {
        // Null until the first non-empty content reaches refreshContent.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        if (channelListener != null) {
            channel.removeListener(channelListener);
            channelListener = null;
        }
        if (busSubscriber != null) {
            NewsApplication.unregisterListener(busSubscriber);
            busSubscriber = null;
        }
        listAdapter = null;
        super.onDetach();
    }

    @Override
    public final String getPageName() {
        return channel != null ? channel.getAlias() : "";
    }

    @Override
    public final void onFragmentShow() {
        // Needs network, no open in progress and an idle channel; super.onFragmentShow runs only
        // when all three hold.
        if (CommonUtils.ensureNetwork(activity) && !loading && !channel.isRefreshing()) {
            if (listView != null && !listView.p() && listView.q()) {
                listView.r();
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.t();
            }
            super.onFragmentShow();
        }
    }

    @Override
    public final void onFragmentHide() {
        if (channel != null) {
            // With content present, it redraws and may auto-refresh; without content, it opens the
            // channel unless an open is already running.
            if (channelContent != null) {
                refreshContent(true);
                autoRefresh();
            } else if (!loading) {
                openChannel();
            }
        }
        super.onFragmentHide();
    }

    @Override
    public final void onFragmentRefresh() {
        if (listView != null) {
            listView.D();
        }
        super.onFragmentRefresh();
    }

    /**
     * 结束刷新状态并恢复上下拉模式
     */
    void completeRefresh() {
        if (listView != null) {
            listView.r();
            // Both pull directions are turned back on after any load or refresh ends.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * ChannelManager 中打开频道
     */
    private void openChannel() {
        // loading is set only after the open call returns.
        channel.open(false);
        loading = true;
    }

    /**
     * 满足条件时自动刷新列表
     */
    private void autoRefresh() {
        // 如果自动刷新条件成立
        if (channelContent.getTotalCount() > 0 && channel.canAutoRefresh()
                && CommonUtils.isNetworkAvailable()) {
            // 更新界面
            new Handler(Looper.getMainLooper()).post(new FragmentRefreshTask(this));
        }
    }

    /**
     * 移除加载视图并显示列表
     */
    private void showList() {
        // Callers check that loadingView is not null. The view is removed from its parent and the
        // field is cleared, so it cannot be shown again.
        loadingView.setVisibility(View.GONE);
        ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        loadingView = null;
        listView.setVisibility(View.VISIBLE);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 刷新列表内容
     */
    private void refreshContent(boolean isAutoRefresh) {
        // Empty content starts a refresh only on an automatic call while the channel is idle.
        // Without network, the early return leaves the pull labels unchanged. Without a view
        // nothing is done.
        if (listView == null) {
            return;
        }
        // With an empty channel, an automatic call that has network starts a refresh and sets
        // refreshing first, so onRefreshFinish sees it. A call with refresh=false does neither.
        if (channelContent.getTotalCount() == 0) {
            if (isAutoRefresh && !channel.isRefreshing()) {
                if (!CommonUtils.ensureNetwork(activity)) {
                    if (loadingView != null) {
                        showList();
                    }
                    return;
                }
                refreshing = true;
                channel.refresh();
            }
        } else {
            if (loadingView != null) {
                showList();
            }
            // Made once per view, on the first non-empty content, then only told to update.
            if (listAdapter == null) {
                listAdapter =
                        new NewsListAdapter(activity, channelContent);
                listView.setAdapter(listAdapter);
            }
            listAdapter.notifyDataSetChanged();
        }

        // Run on every call that passes the early returns, using getActivity, so the fragment must
        // still be attached.
        String label = getActivity().getString(R.string.pull_to_refresh_release_label);
        String notice = getActivity().getString(R.string.list_refresh_need_network_notice_refreshing);
        listView.i().a(label);
        listView.i().c(label);
        listView.i().b(notice);
    }

    public final class ChannelEventSubscriber {

        public final void onEventMainThread(AdapterEvent event) {
            // Events for any other adapter are ignored. The comparison is by identity, and
            // listAdapter is null while there is no view.
            if (event.getAdapter() == listAdapter) {
                if (!listView.p() && listView.q()) {
                    listView.r();
                    // Here the mode is set to PULL_FROM_END, where onFragmentShow sets
                    // PULL_FROM_START.
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    listView.t();
                }
            }
        }
    }

    private final class ChannelListener implements AbsChannel.Listener {

        @Override
        public final void onLoadMoreStart() {
        }

        @Override
        public final void onLoadMoreFinish(boolean result, boolean canLoadMore,
                List<Entry> data) {
            // A failed or empty load-more leaves the content unchanged, but completeRefresh still
            // runs.
            if (result && !data.isEmpty()) {
                channelContent.add(data);
                NewsListFragment.this.refreshContent(false);
                // The load-more count is only sent to statistics while more data can be loaded.
                if (canLoadMore) {
                    try {
                        StatisticsManager.getInstance().onEventWithPrefixAndParam(
                                channel.getAlias(), StatisticsManager.EventName.COUNT_OF_LOADMORE,
                                String.valueOf(data.size()));
                    } catch (Exception e) {
                    }
                }
            }
            completeRefresh();
        }

        @Override
        public final void onRefreshStart() {
        }

        @Override
        public final void onRefreshFinish(boolean result, int count,
                List<Entry> data) {
            // refreshing is cleared by every result, failed or empty ones too.
            if (result && count > 0) {
                // Marked as a success only when the refresh returned at least one entry.
                channel.markRefreshSuccess();
                try {
                    StatisticsManager.getInstance().onEventWithPrefixAndParam(
                            channel.getAlias(), StatisticsManager.EventName.COUNT_OF_REFRESH,
                            String.valueOf(count));
                } catch (Exception e) {
                }
                channelContent.updateData(data);
                NewsListFragment.this.refreshContent(false);
                // The toast shows only for a refresh this class did not start itself.
                if (!refreshing) {
                    ToastUtil.getInstance().showCard(activity,
                            activity.getString(R.string.refresh_success_toast));
                }
            }
            refreshing = false;
            // The loading view is removed even after a failed refresh, so the list and its empty
            // view still appear.
            if (loadingView != null) {
                showList();
            }
            completeRefresh();
        }

        @Override
        public final void onChannelOpened(List<Entry> result, List<Entry> topNews) {
            // Opening the channel replaces any earlier content.
            channelContent = new SimpleChannelContent(result);
            // Passing true lets empty content start a refresh. autoRefresh below needs a count
            // above 0, so only one of the two can start a refresh.
            refreshContent(true);
            loading = false;
            NewsListFragment.this.autoRefresh();
        }

        @Override
        public final void onBannerRefreshFinish(boolean result, List<Entry> data) {
        }

        @Override
        public final void onHistoryBannerOpenedFinish(List<Entry> banners) {
        }

        @Override
        public final void onHistoryBannerLoadMoreFinish(boolean result, boolean canLoadMore,
                List<Entry> data) {
        }
    }
}
