/*
 * Shows the user's saved news entries in a pull-to-refresh list with pulling turned off. Loading
 * is asynchronous: loadFavorites asks the application's favorites store for news entries and sets
 * the loading flag. The result arrives later as a FavoritesResult event on the main thread, where
 * the inner subscriber stores the list, swaps the loading view for the list, builds the adapter on
 * demand and clears the flag. The subscriber is registered in onActivityCreated and unregistered
 * in onDetach, so results reach the fragment only while it is attached.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvizo.qunimei.event.FavoritesResult;
import com.talvizo.qunimei.core.ContentList;
import com.talvizo.qunimei.core.assist.StatisticsManager.PageName;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.view.NewsFragment;

public class FavoriteNewsListFragment extends NewsFragment {
    Activity activity = null;
    private NewsListAdapter adapter = null;
    ContentList newsStore = null;
    private PullToRefreshListView listView = null;
    /**
     * True from a load request until its news result arrives; it keeps onFragmentHide from queuing
     * a second request while one is pending.
     */
    private boolean loading;
    private View loadingView = null;
    private NewsEventSubscriber eventSubscriber;
    private AdapterView.OnItemClickListener itemClickListener = new FavoriteNewsItemClickListener(this);

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.news_newslistview, null, false);
        loadingView = contentView.findViewById(R.id.loading);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        View emptyView = contentView.findViewById(R.id.favorite_listview_empty);
        listView.setEmptyView(emptyView);
        // Kept invisible until the first news result arrives and the subscriber shows it.
        listView.setVisibility(View.INVISIBLE);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The null check keeps onActivityCreated from registering a second subscriber while one is
        // held; onDetach clears the field so a later attach registers a new one.
        if (eventSubscriber == null) {
            eventSubscriber = new NewsEventSubscriber();
            NewsApplication.registerListener(eventSubscriber);
        }
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(itemClickListener);
        // When index is 0 the favorites are requested at once; otherwise no request is made here.
        if (index == 0) {
            loadFavorites();
        }
    }

    @Override
    public void onResume() {
        // 更新收藏内容
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        if (eventSubscriber != null) {
            NewsApplication.unregisterListener(eventSubscriber);
            eventSubscriber = null;
        }

        // Dropping the adapter makes the next non-empty result build a new one with the current
        // activity.
        adapter = null;
        super.onDetach();
    }

    @Override
    public final String getPageName() {
        return PageName.FAVORITE_NEWS.getValue();
    }

    @Override
    public final void onFragmentHide() {
        // Reloads only after a first result has set newsStore and while no request is pending, so
        // hiding the tab refreshes favorites without duplicate requests.
        if (newsStore != null && !loading) {
            loadFavorites();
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

    private void loadFavorites() {
        NewsApplication.getFavorites().loadFavorites(Entry.TYPE.NEWS);
        loading = true;
    }

    public final class NewsEventSubscriber {

        public final void onEventMainThread(FavoritesResult newsFavoritesResult) {
            // Results for other entry types arrive as the same event class and are ignored here.
            if (newsFavoritesResult.getType() != Entry.TYPE.NEWS) {
                return;
            }
            newsStore = newsFavoritesResult.getList();
            // Runs only on the first result: the loading view is removed from its parent and
            // nulled, so later results skip this block.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                loadingView = null;
                listView.setVisibility(View.VISIBLE);
            }
            int count = newsStore.size();
            if (count > 0) {
                // The adapter is created on the first non-empty result; an empty result before
                // that leaves the list with no adapter.
                if (adapter == null) {
                    adapter = new NewsListAdapter(activity, new FavoriteNewsContent(
                            FavoriteNewsListFragment.this));
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loading = false;
        }
    }
}
