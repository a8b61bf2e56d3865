/*
 * Shows one channel's articles in a pull-to-refresh list, with an optional banner block, and
 * drives the channel through open, banner refresh, refresh and load-more. onActivityCreated
 * registers a channel listener and an event subscriber once per attachment. It opens the channel
 * at once only for index 0; other pages open from onFragmentHide while no content is held. Channel
 * callbacks fill content and bannerContent, then updateContent builds or notifies the adapter, and
 * autoRefresh may post a load. The opening and manualRefresh flags carry state from a request to
 * its callback, and onDetach drops listeners and content so a later attach starts over.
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
import com.talvizo.qunimei.event.AdapterEvent;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.SimpleChannelContent;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ToastUtil;
import com.talvizo.qunimei.view.NewsFragment;

import java.util.List;

public class ArticleListFragment extends NewsFragment {
    Activity activity;

    PullToRefreshListView listView;
    ArticleBannerListAdapter adapter;
    SimpleChannelContent content;
    SimpleChannelContent bannerContent;

    private ArticleEventSubscriber eventSubscriber;

    /**
     * True from openChannel until banners have been delivered, either with the open or by a banner
     * refresh that ends while none are held. While it is true, onFragmentShow does nothing and
     * onFragmentHide does not open the channel again.
     */
    boolean opening;
    private boolean manualRefresh;
    private ArticleChannelListener channelListener;
    /**
     * Read from the channel in openChannel and written back in onPause. A value above zero is
     * passed to listView.b once content is first shown.
     */
    int lastVisiblePosition;

    /**
     * Non-null only until hideLoading removes it from its parent. Every caller checks it first, so
     * the removal happens once per view.
     */
    private View loadingView = null;

    Handler handler = new Handler();

    /**
     * Becomes true only when reading the saved position succeeds, and is never reset to false
     * here.
     */
    private boolean opened = false;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_listview, null, false);

        loadingView = view.findViewById(R.id.loading);

        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        View emptyView = view.findViewById(R.id.listview_empty);
        listView.setEmptyView(emptyView);
        listView.setVisibility(View.INVISIBLE);

        listView.a(new ArticleListScrollListener(this));

        listView.a(new ArticleListPullListener(this));

        return view;
    }

    @Override
    public void onDestroyView() {
        // These views go with the view hierarchy, and so does the adapter set on the list: the next
        // view gets a new one. The channel listener checks listView and loadingView for null
        // because its callbacks can still arrive after this.
        loadingView = null;
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // The null checks stop a second registration if onActivityCreated runs again before
        // onDetach. onDetach clears both fields so the next attach registers again.
        if (null == channelListener) {
            channelListener = new ArticleChannelListener();
            channel.addListener(channelListener);
        }

        if (null == eventSubscriber) {
            eventSubscriber = new ArticleEventSubscriber();
            NewsApplication.registerListener(eventSubscriber);
        }

        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        listView.setOnItemClickListener(itemClickListener);

        listView.setOnRefreshListener(refreshListener);

        // Only the first page opens here; the others wait for onFragmentHide to find content null.
        if(0 == index) {
            openChannel();
        }
    }

    @Override
    public void onResume() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        if (channelListener != null) {
            channel.removeListener(channelListener);
            channelListener = null;
        }
        if (eventSubscriber != null) {
            NewsApplication.unregisterListener(eventSubscriber);
            eventSubscriber = null;
        }
        // Clearing content makes onFragmentHide open the channel again after a reattach.
        content = null;
        adapter = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        try {
            // Saved so openChannel can restore it next time; a failure is reported through
            // AssertLogger and the pause still completes.
            channel.updateLastVisiblePosition(lastVisiblePosition);
        } catch (Exception e) {
            AssertLogger.fail();
        }
        super.onPause();
    }

    @Override
    public final String getPageName() {
        return null != channel ? channel.getAlias() : "";
    }

    @Override
    public final void onFragmentShow() {
        // Without a network, while opening, or while the channel refreshes, nothing happens, not
        // even the super call. Example: right after openChannel, opening is true, so the call is
        // ignored until a channel callback clears it.
        if (CommonUtils.ensureNetwork(activity) && !opening && !channel.isRefreshing()) {
            if (null != listView && !listView.p() && listView.q()) {
                listView.r();
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.t();
            }
            super.onFragmentShow();
        }
    }

    final boolean hasBanner() {
        return null != bannerContent && bannerContent.getTotalCount() > 0;
    }

    static boolean isBannerVisible(ArticleListFragment f) {
        return f.channel.supportBanner();
    }

    // Ends the pull gesture without loading anything.
    static void completeRefresh(ArticleListFragment f) {
        if (null != f.listView) {
            f.listView.r();
            f.listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    final void loadArticles() {
        onFragmentShow();
    }

    @Override
    public final void onFragmentHide() {
        // With content, a banner channel that holds no banners gets a banner refresh, and its
        // callback shows the content; otherwise the content is shown and an automatic load may be
        // posted. Without content the channel is opened, unless an open is still waiting for its
        // callbacks.
        if (null != channel) {
            if (null != content) {
                if (channel.supportBanner() && !hasBanner()) {
                    channel.refreshBanner();
                } else {
                    updateContent(true);
                    autoRefresh();
                }
            } else {
                if (!opening) {
                    openChannel();
                }
            }
        }
        super.onFragmentHide();
    }

    @Override
    public final void onFragmentRefresh() {
        if (null != listView) {
            listView.D();
        }
        super.onFragmentRefresh();
    }

    private void openChannel() {
        try {
            // If this throws, opened keeps its old value (false on a first open), and that value
            // goes to channel.open.
            lastVisiblePosition = channel.getLastVisiblePosition();
            opened = true;
        } catch (Exception e) {
            AssertLogger.fail();
        }

        channel.open(opened);

        opening = true;
    }

    /**
     * Requires both loadingView and listView to be non-null. It removes the loader from its
     * parent, nulls the field, makes the list visible and turns pulling from both ends on.
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        loadingView = null;
        listView.setVisibility(View.VISIBLE);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void autoRefresh() {
        // Precondition: content is not null. Posting to the main looper defers the load until the
        // current callback has returned.
        if (content.getTotalCount() > 0 && channel.canAutoRefresh() && CommonUtils.isNetworkAvailable()) {
            new Handler(Looper.getMainLooper()).post(new ArticleListLoadRunnable(this));
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new ArticleListItemClickListener(this);

    /**
     * Non-empty content is shown, and the adapter is built once and only notified afterwards.
     * Otherwise, when autoRefresh is set and no refresh is running, a refresh starts; without a
     * network the loader is hidden and the method returns before the labels are set. Without a
     * view there is nothing to show, and nothing is done.
     */
    private void updateContent(boolean autoRefresh) {
        if (null == listView) {
            return;
        }
        if (null != content && content.getTotalCount() > 0) {
            if (null != loadingView) {
                hideLoading();
            }

            // Built once per view. supportBanner and bannerContent are read only here, so banners
            // that arrive later reach the adapter through setBanners.
            if (null == adapter) {
                adapter = new ArticleBannerListAdapter(activity, content, channel.supportBanner(), bannerContent);
                if (channel.supportBanner()) {
                    adapter.setBannerListener(bannerClickListener);
                }
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else if (autoRefresh && !channel.isRefreshing()) {
            if (!CommonUtils.ensureNetwork(activity)) {
                if (null != loadingView) {
                    hideLoading();
                }
                return;
            }

            manualRefresh = true;

            channel.refresh();
        }

        // Labels are set on every call except the two early returns.
        String pullLabel = getActivity().getString(R.string.pull_to_refresh_release_label);
        String noNetworkLabel = getActivity().getString(R.string.list_refresh_need_network_notice_refreshing);

        listView.i().a(pullLabel);
        listView.i().c(pullLabel);
        listView.i().b(noNetworkLabel);
    }

    /**
     * Like itemClickListener, these are built with the fragment, so refreshListener exists before
     * onActivityCreated sets it. bannerClickListener goes to the adapter only for banner channels.
     */
    private ArticleBannerListAdapter.BannerSelectListener bannerClickListener = new BannerClickListener(this);
    private PullToRefreshBase.e<ListView> refreshListener = new ArticleListRefreshListener(this);

    /**
     * An inner class, so callbacks change this fragment's fields directly; the history-banner,
     * refresh-start and load-more-start callbacks are left empty.
     */
    private final class ArticleChannelListener implements AbsChannel.Listener {
        @Override
        public final void onHistoryBannerOpenedFinish(List<Entry> entries) {
            // nothing
        }

        @Override
        public final void onHistoryBannerLoadMoreFinish(boolean success, boolean fromHeader, List<Entry> entries) {
            // nothing
        }

        @Override
        public final void onRefreshStart() {
            // nothing
        }

        @Override
        public final void onRefreshFinish(boolean success, int count, List<Entry> entries) {
            // Only a successful refresh that returned rows changes data; the cleanup below runs
            // for every result. Example: success with count 0 leaves content unchanged but still
            // hides the loader and restores mode BOTH.
            if (success && count > 0) {
                channel.markRefreshSuccess();

                try {
                    StatisticsManager.getInstance()
                        .onEventWithPrefixAndParam(channel.getAlias(), StatisticsManager.EventName.COUNT_OF_REFRESH, String.valueOf(count));
                } catch (Exception ignore) {
                    // ignore
                }

                content.updateData(entries);

                // Passing false means updateContent cannot start another refresh from inside this
                // callback, even if the data is empty.
                updateContent(false);

                // The toast appears only for refreshes not started by updateContent. The flag is
                // reset after every refresh, failed or empty ones too.
                if (!manualRefresh) {
                    ToastUtil.getInstance().showCard(activity, activity.getString(R.string.refresh_success_toast));
                }
            }
            manualRefresh = false;
            if (null != loadingView) {
                hideLoading();
            }
            if (null != listView) {
                listView.r();
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }

        @Override
        public final void onBannerRefreshFinish(boolean success, List<Entry> entries) {
            // With banners already held, a result only replaces them and the open sequence is
            // untouched; a failed result keeps the old banners.
            if (hasBanner()) {
                if (success && null != entries && entries.size() > 0) {
                    bannerContent.updateData(entries);
                    if (null != adapter) {
                        adapter.setBanners(bannerContent);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // This completes an open that had no banners: opening ends here whether or not
                // banners arrived.
                opening = false;

                if (null != listView) {
                    listView.r();
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                if (success && null != entries && entries.size() > 0) {
                    bannerContent = new SimpleChannelContent(entries);
                    if (null != adapter) {
                        adapter.setBanners(bannerContent);
                    }
                    updateContent(true);
                    autoRefresh();

                    try {
                        if (lastVisiblePosition > 0) {
                            listView.b(lastVisiblePosition);
                        }
                    } catch (Exception e) {
                        AssertLogger.fail();
                    }
                } else {
                    // Without banners only the loader is removed; content is not shown on this
                    // path.
                    if (null != loadingView) {
                        hideLoading();
                    }
                }
            }
        }

        @Override
        public final void onLoadMoreStart() {
            // nothing
        }

        @Override
        public final void onLoadMoreFinish(boolean success, boolean needMoreData, List<Entry> entries) {
            // Appends only on success with rows; needMoreData decides only whether the count is
            // logged, and the mode reset below always runs.
            if (success && !entries.isEmpty()) {
                content.add(entries);
                updateContent(false);

                if (needMoreData) {
                    try {
                        StatisticsManager.getInstance()
                            .onEventWithPrefixAndParam(channel.getAlias(), StatisticsManager.EventName.COUNT_OF_LOADMORE, String.valueOf(entries.size()));
                    } catch (Exception ignore) {
                        // ignore
                    }
                }
            }

            if (null != listView) {
                listView.r();
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }

        @Override
        public final void onChannelOpened(List<Entry> entries, List<Entry> banners) {
            content = new SimpleChannelContent(entries);

            if (channel.supportBanner()) {
                if (null != banners && banners.size() > 0) {
                    bannerContent = new SimpleChannelContent(banners);

                    opening = false;

                    updateContent(true);
                    autoRefresh();

                    try {
                        if (lastVisiblePosition > 0) {
                            listView.b(lastVisiblePosition);
                        }
                    } catch (Exception e) {
                        AssertLogger.fail();
                    }
                } else {
                    // No banners yet: opening stays true and onBannerRefreshFinish completes the
                    // open.
                    channel.refreshBanner();
                }
            } else {
                opening = false;

                updateContent(true);
                autoRefresh();

                try {
                    if (lastVisiblePosition > 0) {
                        listView.b(lastVisiblePosition);
                    }
                } catch (Exception e) {
                    AssertLogger.fail();
                }
            }
        }
    }

    public final class ArticleEventSubscriber { // !!! public !!!
        @SuppressWarnings("unused")
        public final void onEventMainThread(AdapterEvent event) {
            // Acts only when the event's adapter is this fragment's current adapter, compared by
            // identity. The channel callbacks later set the end-side mode back to BOTH.
            if (event.getAdapter() == adapter && !listView.p() && listView.q()) {
                listView.r();
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                listView.t();
            }
        }
    }
}
