// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView inside PullToRefreshBase; reaching the last item calls the last-item listener. Real and lettered names both.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private AbsListView.OnScrollListener scrollListener;
    private c lastItemListener;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // The list takes the layout's attributes (divider, selector ...) but keeps its own id and stays shown.
        list.setId(android.R.id.list);
        list.setVisibility(VISIBLE);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && lastItemVisible && lastItemListener != null) {
                    lastItemListener.a();
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                lastItemVisible = total > 0 && first + visible >= total - 1;
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
            }
        });
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = refreshableView;
        if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
            return true;
        }
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= list.getPaddingTop());
    }

    @Override
    public boolean C() {
        ListView list = refreshableView;
        if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return g() && (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    /** Whether the list's last item is on screen. */
    public final boolean g() {
        ListView list = refreshableView;
        return list.getAdapter() == null
                || list.getLastVisiblePosition() >= list.getAdapter().getCount() - 1;
    }

    /** Scrolls back to the first item. */
    public final void D() {
        refreshableView.setSelection(0);
    }

    /** Moves the list to the given position. */
    public final void b(int position) {
        refreshableView.setSelection(position);
    }

    /** Shows emptyView over the list while the adapter is empty. */
    public final void setEmptyView(View emptyView) {
        // Here emptyView must not be null, and an empty view set earlier stays in the wrapper. The
        // real library takes null to clear the empty view and removes the old one first.
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        wrapper.addView(emptyView, 1, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        refreshableView.setEmptyView(emptyView);
    }

    public final void a(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public final void a(c listener) {
        lastItemListener = listener;
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public final void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }
}
