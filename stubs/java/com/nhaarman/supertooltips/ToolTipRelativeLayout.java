// Stand-in for supertooltips' ToolTipRelativeLayout: the container that shows ToolTipViews next to their anchor views.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** showToolTipForView: adds a tooltip below anchor. */
    public ToolTipView a(ToolTip toolTip, View anchor) {
        ToolTipView view = new ToolTipView(getContext(), toolTip, anchor);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }
}
