/*
 * Lists a channel's history topics for a topic type given in the intent, and loads more items when
 * the list is pulled from its end. onCreate resolves the channel by ID, registers a
 * ChannelListener and asks the channel to open its history banners. The list stays hidden and
 * pulling stays disabled until onHistoryBannerOpenedFinish arrives. That callback builds the
 * shared content and adapter and reveals the list; later load-more results are appended to the
 * same content. onDestroy unregisters the listener and nulls the view and data fields.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Channel;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.SimpleChannelContent;

import java.util.List;

public class TopicListActivity extends Activity {

    /**
     * Both values are read from the launching intent; the activity finishes if no channel is found
     * for the ID.
     */
    String topicType;
    Channel channel;
    private ChannelListener listener;

    private BannerListAdapter adapter;
    /**
     * Shared by the adapter and both load callbacks; null until history opens with at least one
     * item.
     */
    SimpleChannelContent content;
    PullToRefreshListView listView;
    private View loadingView = null;
    Activity activity;

    Handler handler = new Handler();
    /**
     * True from the history request until its result arrives.
     */
    boolean loading;
    private AdapterView.OnItemClickListener itemClickListener = new TopicItemClickListener(this);

    private PullToRefreshBase.e<ListView> refreshListener = new TopicListLoadMoreListener(this);

    // Ends the pull gesture; listView is null once onDestroy has run.
    static void completeRefresh(TopicListActivity a) {
        if (a.listView != null) {
            a.listView.r();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            topicType = intent.getStringExtra("topicType");
            String id = intent.getStringExtra("channelId");
            // An empty or absent ID leaves channel null, and the activity finishes.
            if (!TextUtils.isEmpty(id)) {
                channel = (Channel) NewsApplication.getCore().findChannel(id);
            }
        }

        if (channel == null) {
            finish();
        } else {
            setContentView(R.layout.topic_listview);
            activity = this;

            if (listener == null) {
                listener = new ChannelListener();
                // The listener is added once and removed in onDestroy; load results for this
                // activity arrive through it.
                channel.addListener(listener);
            }

            ((ImageView) findViewById(R.id.back)).setOnClickListener(new TopicListBackClickListener(this));
            loadingView = findViewById(R.id.loading);

            listView = (PullToRefreshListView) findViewById(R.id.listview);
            // Pulling stays disabled until the first history result, so no load-more can start
            // before content exists.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnRefreshListener(refreshListener);

            View emptyView = findViewById(R.id.listview_empty);
            listView.setEmptyView(emptyView);

            // Hidden while the loading view shows; made visible when history opens.
            listView.setVisibility(View.INVISIBLE);
            listView.a(new TopicListRefreshListener(this));

            // Starts the history load; its result arrives later in onHistoryBannerOpenedFinish.
            channel.openHistoryBannerWithType(topicType);
            loading = true;
        }
    }

    @Override
    public void onDestroy() {
        // listener is null when onCreate finished early, so a null channel is never touched here.
        if (listener != null) {
            channel.removeListener(listener);
            listener = null;
        }
        // Nulling these fields makes any late callback see null; completeRefresh and the load-more
        // callback check listView before using it.
        content = null;
        adapter = null;
        loadingView = null;
        listView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            StatisticsManager.getInstance().onPageEndWithPrefix(channel.getAlias(),
                    StatisticsManager.PageName.HISTORY_TOPIC);
        } catch (Exception e) {

        }
        StatisticsManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            // Redraws the rows from the current content when the screen returns.
            adapter.notifyDataSetChanged();
        }
        super.onResume();
        try {
            StatisticsManager.getInstance().onPageStartWithPrefix(channel.getAlias(),
                    StatisticsManager.PageName.HISTORY_TOPIC);
        } catch (Exception e) {

        }
        StatisticsManager.getInstance().onResume();
    }

    public final class ChannelListener implements AbsChannel.Listener {
        @SuppressWarnings("rawtypes")
        @Override
        public final void onLoadMoreStart() {
        }

        @SuppressWarnings("rawtypes")
        @Override
        public final void onLoadMoreFinish(boolean successful, boolean hasNew, List<Entry> items) {
        }

        @SuppressWarnings("rawtypes")
        @Override
        public final void onRefreshStart() {
        }

        @SuppressWarnings("rawtypes")
        @Override
        public final void onRefreshFinish(boolean successful, int newItemCount, List<Entry> items) {
        }

        @SuppressWarnings("rawtypes")
        @Override
        public final void onHistoryBannerOpenedFinish(List<Entry> items) {
            // A null or empty result leaves content null, so no adapter is set and the list's
            // empty view shows instead.
            if (items != null && !items.isEmpty()) {
                content = new SimpleChannelContent(items);
            }
            loading = false;

            // The loading view is removed from its parent only the first time. loadingView is null
            // afterwards, so the reveal and the mode switch run once.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                loadingView = null;
                listView.setVisibility(View.VISIBLE);
                // Pulling is enabled only from the end, where refreshListener handles it.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }

            if (content != null && content.getTotalCount() > 0) {
                // The adapter is created once over content; later changes go through
                // notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new BannerListAdapter(activity, content);
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @SuppressWarnings("rawtypes")
        @Override
        public final void onHistoryBannerLoadMoreFinish(boolean successful, boolean hasMore,
                List<Entry> items) {
            if (successful) {
                if (items != null && !items.isEmpty()) {
                    // New items are appended to the same content the adapter reads, e.g. 20 shown
                    // plus 10 loaded gives 30 rows.
                    content.add(items);

                    // This is the same reveal and adapter setup as on open. It is normally already
                    // done by this point, in which case only the refresh runs.
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                        ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                        loadingView = null;
                        listView.setVisibility(View.VISIBLE);
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }

                    if (content != null && content.getTotalCount() > 0) {
                        if (adapter == null) {
                            adapter = new BannerListAdapter(activity, content);
                            listView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // The load-more count is reported only when more items remain, with the number
                    // just loaded sent as text, e.g. "10"; reporting failures are ignored.
                    if (hasMore) {
                        try {
                            StatisticsManager.getInstance().onEventWithPrefixAndParam(
                                    channel.getAlias(),
                                    StatisticsManager.EventName.COUNT_OF_HISTORYBANNER_LOADMORE,
                                    String.valueOf(items.size()));
                        } catch (Exception e) {

                        }
                    }
                }
            }

            // Runs after every load-more result, successful or not, and is guarded because
            // onDestroy nulls listView.
            if (listView != null) {
                listView.r();
            }
        }

        @SuppressWarnings("rawtypes")
        @Override
        public final void onChannelOpened(List<Entry> items, List<Entry> unreadItemList) {
        }

        @SuppressWarnings("rawtypes")
        @Override
        public final void onBannerRefreshFinish(boolean successful, List<Entry> items) {
        }
    }
}
