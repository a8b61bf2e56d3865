// Stand-in for bulletnoid's StaggeredGridView: a vertical scroller that puts its adapter's items in two columns, each into the shortest column; item clicks and reaching the bottom go to their listeners.
package com.bulletnoid.android.widget.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class StaggeredGridView extends ScrollView {

    /** Lettered name of OnItemClickListener. */
    public interface f {
        void a(View view, int position, long id);
    }

    /** Lettered name of OnLoadmoreListener. */
    public interface h {
        void a();
    }

    private static final int COLUMNS = 2;

    private final Columns columns;
    private final List<View> itemViews = new ArrayList<View>();
    private ListAdapter adapter;
    private f itemClickListener;
    private h loadMoreListener;
    private boolean atBottom;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        columns = new Columns(context);
        addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        itemViews.clear();
        fill();
    }

    public void setOnItemClickListener(f listener) {
        itemClickListener = listener;
    }

    public void setOnLoadmoreListener(h listener) {
        loadMoreListener = listener;
    }

    /** Whether the content is scrolled to its end. */
    public boolean isAtBottom() {
        return getScrollY() + getHeight() >= columns.getHeight();
    }

    /** Binds every item again, reusing the view each position had. */
    private void fill() {
        // Binds and adds every adapter item, on screen or not, and rebinds them all on each
        // change; the library's grid binds only the items in view and recycles the rest.
        columns.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < itemViews.size() ? itemViews.get(i) : null;
            View item = adapter.getView(i, old, columns);
            if (i < itemViews.size()) {
                itemViews.set(i, item);
            } else {
                itemViews.add(item);
            }
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.a(v, position, adapter.getItemId(position));
                    }
                }
            });
            columns.addView(item);
        }
        while (itemViews.size() > count) {
            itemViews.remove(itemViews.size() - 1);
        }
        atBottom = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean bottom = t > oldt && isAtBottom();
        if (bottom && !atBottom && loadMoreListener != null) {
            loadMoreListener.a();
        }
        atBottom = bottom;
    }

    /** Lays its children out in columns, each child below the shortest column. */
    private static final class Columns extends ViewGroup {
        private int[] lefts = new int[0];
        private int[] tops = new int[0];

        Columns(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            int columnWidth = width / COLUMNS;
            int[] heights = new int[COLUMNS];
            int count = getChildCount();
            lefts = new int[count];
            tops = new int[count];
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int shortest = 0;
                for (int c = 1; c < COLUMNS; c++) {
                    if (heights[c] < heights[shortest]) {
                        shortest = c;
                    }
                }
                lefts[i] = shortest * columnWidth;
                tops[i] = heights[shortest];
                heights[shortest] += child.getMeasuredHeight();
            }
            int height = 0;
            for (int h : heights) {
                height = Math.max(height, h);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
                View child = getChildAt(i);
                child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(),
                        tops[i] + child.getMeasuredHeight());
            }
        }
    }
}
