/*
 * Shows favourite photos in a staggered grid. The first page requests them in onActivityCreated,
 * and other pages do so in onFragmentHide while content is still null. FavoriteEventSubscriber
 * takes each FavoritesResult of type PHOTO into content, removes the loading view once, builds the
 * grid adapter on the first non-empty list and shows or hides the empty view. The subscriber is
 * registered once per attachment and unregistered in onDetach.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.talvizo.qunimei.event.FavoritesResult;
import com.talvizo.qunimei.core.ContentList;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.Photo;
import com.talvizo.qunimei.view.NewsFragment;

public class FavoriteAlbumGridFragment extends NewsFragment {

    private Activity activity;

    private PullToRefreshStaggeredGridView gridView;
    private NewsGridAdapter adapter;
    private FavoriteEventSubscriber eventSubscriber;

    /**
     * Null until the first PHOTO result; that null is what makes onFragmentHide request again.
     */
    ContentList content;

    private View loadingView = null;
    /**
     * Not attached to the grid; the subscriber sets its visibility by hand for each result.
     */
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_gridview, container, false);

        //init loading
        loadingView = view.findViewById(R.id.loading);

        //init gridview
        gridView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.gridview);
        emptyView = view.findViewById(R.id.favorite_gridview_empty);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // The null check stops a second registration if onActivityCreated runs again before
        // onDetach.
        if (null == eventSubscriber) {
            eventSubscriber = new FavoriteEventSubscriber();
            NewsApplication.registerListener(eventSubscriber);
        }

        // disable pull to refresh
        gridView.b(PullToRefreshBase.Mode.DISABLED);

        //set itemclick
        gridView.a(new FavoriteAlbumItemClickListener(this));

        if(0 == index) {
            requestPhotos();
        }
    }

    @Override
    public void onResume() {
        // Only redraws; favourites are not requested again here.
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
        ImageViewActivity.removeArgs(2);
        adapter = null;
        super.onDetach();
    }

    @Override
    public final String getPageName() {
        return StatisticsManager.PageName.FAVORITE_MEINV.getValue();
    }

    @Override
    public final void onFragmentHide() {
        if (null == content) {
            requestPhotos();
        }
        super.onFragmentHide();
    }

    @Override
    public final void onFragmentRefresh() {
        if (null != gridView) {
            gridView.g();
        }
        super.onFragmentRefresh();
    }

    /**
     * Static: it asks only for PHOTO favourites and touches no fragment state. This fragment takes
     * results only through FavoriteEventSubscriber.
     */
    private static void requestPhotos() {
        NewsApplication.getFavorites().loadFavorites(Entry.TYPE.PHOTO);
    }

    /**
     * Adapts a Photo to the grid item interface. getCountValue is always -1 here.
     */
    static final class PhotoItem implements NewsGridAdapter.GridItem {

        private Photo photo;

        public PhotoItem(Photo photo) {
            this.photo = photo;
        }

        @Override
        public final int getHeight() {
            return photo.getHeight();
        }

        @Override
        public final int getCountValue() {
            return -1;
        }

        @Override
        public final int getWidth() {
            return photo.getWidth();
        }

        @Override
        public final float getScore() {
            return photo.getScore();
        }

        @Override
        public final String getImageUrl() {
            return photo.getURL();
        }
    }

    public final class FavoriteEventSubscriber {
        @SuppressWarnings("unused")
        public final void onEventMainThread(FavoritesResult event) {
            // Only PHOTO results are handled; a TUWEN result belongs to the article list and is
            // ignored here.
            if (event.getType() == Entry.TYPE.PHOTO) {
                content = event.getList();

                // The loader is removed on the first result only; the field then stays null.
                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                    ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                    loadingView = null;
                }

                // An empty list shows the empty view and notifies any existing adapter; a filled
                // one hides the empty view again.
                if (content.size() > 0) {
                    if (null == adapter) {
                        // Built once, on the first non-empty list; later results only notify it.
                        adapter = new NewsGridAdapter(activity, new FavoriteAlbumContent(FavoriteAlbumGridFragment.this));
                        gridView.a(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
