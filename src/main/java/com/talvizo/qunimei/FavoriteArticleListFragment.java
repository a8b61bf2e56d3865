/*
 * Shows favourite articles of type TUWEN in a list with pulling disabled. Page 0 requests them in
 * onActivityCreated, and other pages in onFragmentHide while content is null.
 * FavoriteEventSubscriber takes each TUWEN FavoritesResult into content. The list stays invisible
 * until the first result removes the loading view; the adapter is made on the first non-empty
 * result and only notified after that.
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
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.view.NewsFragment;

public class FavoriteArticleListFragment extends NewsFragment {

    Activity activity;

    private PullToRefreshListView listView;
    private ArticleItemAdapter adapter;
    private FavoriteEventSubscriber eventSubscriber;

    ContentList content;

    private View loadingView = null;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.news_listview, null, false);

        loadingView = view.findViewById(R.id.loading);

        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Given to the list as its empty view, so unlike the photo grid the subscriber never
        // toggles it.
        View emptyView = view.findViewById(R.id.favorite_listview_empty);
        listView.setEmptyView(emptyView);
        listView.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // Registered once per attachment; onDetach unregisters it and clears the field.
        if (null == eventSubscriber) {
            eventSubscriber = new FavoriteEventSubscriber();
            NewsApplication.registerListener(eventSubscriber);
        }

        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        listView.setOnItemClickListener(itemClickListener);

        if(0 == index) {
            requestArticles();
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
        if (eventSubscriber != null) {
            NewsApplication.unregisterListener(eventSubscriber);
            eventSubscriber = null;
        }
        // The adapter is dropped but content is kept, so onFragmentHide does not request again
        // after a reattach.
        adapter = null;
        super.onDetach();
    }

    @Override
    public final String getPageName() {
        return StatisticsManager.PageName.FAVORITE_TUWEN.getValue();
    }

    @Override
    public final void onFragmentHide() {
        if (null == content) {
            requestArticles();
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

    /**
     * Created with the fragment, so it exists before onActivityCreated sets it on the list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new FavoriteArticleItemClickListener(this);

    private static void requestArticles() {
        NewsApplication.getFavorites().loadFavorites(Entry.TYPE.TUWEN);
    }

    public final class FavoriteEventSubscriber {
        @SuppressWarnings("unused")
        public final void onEventMainThread(FavoritesResult event) {
            if (event.getType() == Entry.TYPE.TUWEN) {
                content = event.getList();

                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                    ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                    loadingView = null;
                    // The list becomes visible only here, with the first result, since
                    // onCreateView made it invisible.
                    listView.setVisibility(View.VISIBLE);
                }

                // An empty result builds no adapter, but an existing one is told of it too.
                if (content.size() > 0) {
                    if (null == adapter) {
                        adapter = new ArticleItemAdapter(activity, new FavoriteArticleContent(FavoriteArticleListFragment.this));
                        listView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                } else if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
