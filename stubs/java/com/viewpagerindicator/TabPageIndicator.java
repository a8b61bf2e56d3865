// Stand-in for ViewPagerIndicator's TabPageIndicator: a scrolling row with one tab per ViewPager page (the page title); a tap selects the page, a tap on the selected tab tells the reselect listener, page changes are passed on.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvizo.qunimei.R;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** Lettered name of OnTabReselectedListener. */
    public interface a {
        void a(int position);
    }

    private final LinearLayout tabs;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    private a reselectListener;
    private int tabWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** The view of one tab; this one shows the page title. */
    protected View newTab(PagerAdapter adapter, int index) {
        TextView tab = new TextView(getContext(), null, R.attr.vpiTabPageIndicatorStyle);
        tab.setGravity(Gravity.CENTER);
        tab.setText(adapter.getPageTitle(index));
        return tab;
    }

    /** Sets the width of every tab. */
    public void a(int width) {
        tabWidth = width;
        a();
    }

    /** setViewPager. */
    public void a(ViewPager viewPager) {
        // In this stub, a pager without an adapter just gives no tabs, while the library's
        // setViewPager throws IllegalStateException.
        pager = viewPager;
        pager.setOnPageChangeListener(this);
        a();
    }

    /** setOnPageChangeListener: gets the pager's page changes. */
    public void a(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /** setOnTabReselectedListener. */
    public void a(a listener) {
        reselectListener = listener;
    }

    /** setCurrentItem. */
    public void b(int item) {
        // Before any pager is set, this stub throws NullPointerException here, while the library
        // throws IllegalStateException.
        pager.setCurrentItem(item);
        select(item);
    }

    /** notifyDataSetChanged: builds the tabs again from the pager's adapter. */
    public void a() {
        tabs.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View tab = newTab(adapter, i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() == index) {
                        if (reselectListener != null) {
                            reselectListener.a(index);
                        }
                    } else {
                        pager.setCurrentItem(index);
                    }
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
        }
        select(pager.getCurrentItem());
    }

    private void select(int item) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == item);
        }
        final View tab = tabs.getChildAt(item);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}
