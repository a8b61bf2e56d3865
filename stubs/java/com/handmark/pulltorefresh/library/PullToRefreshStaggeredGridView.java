// Stand-in for the PullToRefresh wrapper of bulletnoid's StaggeredGridView: the grid inside PullToRefreshBase, with its adapter and listeners handed on. Lettered names as the callers use them.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        return new StaggeredGridView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableView.getScrollY() == 0;
    }

    @Override
    public boolean C() {
        return refreshableView.isAtBottom();
    }

    /** setMode. */
    public final void b(Mode mode) {
        setMode(mode);
    }

    public final void a(StaggeredGridView.h listener) {
        refreshableView.setOnLoadmoreListener(listener);
    }

    public final void a(StaggeredGridView.f listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public final void a(BaseAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    /** Scrolls back to the top. */
    public final void g() {
        refreshableView.scrollTo(0, 0);
    }
}
