// Stand-in for supertooltips' ToolTipView under its lettered name (com.nhaarman.supertooltips.c): a removable tooltip view and its click listener type.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class c extends LinearLayout {

    /** Lettered name of OnToolTipViewClickedListener. */
    public interface c_2 {
        void a();
    }

    c(Context context) {
        super(context);
    }

    /** remove. */
    public abstract void a();
}
