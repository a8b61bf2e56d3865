// Stand-in for the image-tab variant of ViewPagerIndicator's TabPageIndicator: each tab shows the drawable that the pager's adapter (a c) gives for its page.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talvizo.qunimei.R;

public class TabImagePageIndicator extends TabPageIndicator {

    public TabImagePageIndicator(Context context) {
        super(context);
    }

    public TabImagePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View newTab(PagerAdapter adapter, int index) {
        ImageView tab = new ImageView(getContext(), null, R.attr.vpiTabImageStyle);
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tab.setImageResource(((c) adapter).b(index));
        return tab;
    }
}
