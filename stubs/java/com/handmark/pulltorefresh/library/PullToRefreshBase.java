// Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical layout holding the refreshable view with a pull header and a pull footer over its edges; a pull past the threshold calls the refresh listener, onRefreshComplete (r()) ends the refresh. Real and lettered names both.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * Lacks the library's MANUAL_REFRESH_ONLY mode and its PULL_DOWN_TO_REFRESH and
         * PULL_UP_TO_REFRESH aliases.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Lettered name of OnLastItemVisibleListener. */
    public interface c {
        void a();
    }

    public interface OnLastItemVisibleListener extends c {
        void onLastItemVisible();

        @Override
        default void a() {
            onLastItemVisible();
        }
    }

    /** Lettered name of OnRefreshListener. */
    public interface e<V extends View> {
        void a(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener<V extends View> extends e<V> {
        void onRefresh(PullToRefreshBase<V> refreshView);

        @Override
        default void a(PullToRefreshBase<V> refreshView) {
            onRefresh(refreshView);
        }
    }

    private final TextView header;
    private final TextView footer;
    protected final FrameLayout wrapper;
    protected final T refreshableView;
    private final int threshold;
    private final int touchSlop;
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence releaseLabel = "Release to refresh";
    private CharSequence refreshingLabel = "Loading...";
    /**
     * Starts as PULL_FROM_START and changes only through setMode; the library reads the mode from
     * the layout's ptrMode attribute, which is ignored here.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private e<T> refreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        threshold = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Header and footer are bare text labels; the library's loading layouts also show an arrow
        // or a progress indicator beside the label.
        header = newLabel(context);
        footer = newLabel(context);
        wrapper = new FrameLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The labels lie over the list's edges, so showing one never resizes (and rebinds) the list.
        wrapper.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        wrapper.addView(footer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(0xEEFFFFFF);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    /** isReadyForPullEnd: the refreshable view is scrolled to its end. */
    public abstract boolean C();

    /** getLoadingLayoutProxy: the labels of header and footer. */
    public final ILoadingLayout i() {
        return new ILoadingLayout() {
            @Override
            public void a(CharSequence label) {
                pullLabel = label;
            }

            @Override
            public void b(CharSequence label) {
                refreshingLabel = label;
                if (refreshing) {
                    showLabel(label, threshold);
                }
            }

            @Override
            public void c(CharSequence label) {
                releaseLabel = label;
            }
        };
    }

    /** getCurrentMode: the side of the running or last pull. */
    public final Mode j() {
        return currentMode;
    }

    /** isRefreshing. */
    public final boolean p() {
        return refreshing;
    }

    /** isPullToRefreshEnabled. */
    public final boolean q() {
        return mode != Mode.DISABLED;
    }

    /** onRefreshComplete. */
    public final void r() {
        refreshing = false;
        dragging = false;
        showLabel("", 0);
    }

    /** setRefreshing: shows the refreshing label on the current mode's side and calls the listener. */
    public final void t() {
        if (!refreshing) {
            startRefresh();
        }
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
    }

    public final void setOnRefreshListener(e<T> listener) {
        refreshListener = listener;
    }

    private void startRefresh() {
        refreshing = true;
        showLabel(refreshingLabel, threshold);
        if (refreshListener != null) {
            refreshListener.a(this);
        }
    }

    private void showLabel(CharSequence text, int height) {
        TextView shown = currentMode == Mode.PULL_FROM_END ? footer : header;
        TextView hidden = shown == header ? footer : header;
        shown.setText(text);
        shown.getLayoutParams().height = height;
        hidden.getLayoutParams().height = 0;
        shown.requestLayout();
        hidden.requestLayout();
    }

    /** Starts a drag once the finger has moved past the slop towards a side that may be pulled. */
    private boolean checkDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = ev.getY() - initialY;
            if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                currentMode = Mode.PULL_FROM_START;
                dragging = true;
            } else if (dy < -touchSlop && mode.allowsEnd() && C()) {
                currentMode = Mode.PULL_FROM_END;
                dragging = true;
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mode != Mode.DISABLED && !refreshing && checkDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (!checkDrag(ev)) {
            return ev.getActionMasked() != MotionEvent.ACTION_UP;
        }
        int distance = (int) Math.abs(ev.getY() - initialY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (distance >= threshold) {
                    startRefresh();
                } else {
                    showLabel("", 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                showLabel("", 0);
                break;
            default:
                showLabel(distance >= threshold ? releaseLabel : pullLabel, distance);
                break;
        }
        return true;
    }
}
