// Stand-in for supertooltips' ToolTip: the text and look of a tooltip, built by chained calls.
package com.nhaarman.supertooltips;

import android.graphics.Color;

public class ToolTip {
    int textResId;
    int color = Color.WHITE;
    int textColor = Color.BLACK;
    boolean shadow;

    /** withText. */
    public ToolTip a(int textResId) {
        this.textResId = textResId;
        return this;
    }

    /** withColor: a dark background. */
    public ToolTip a() {
        // The colour is fixed here; the real withColor takes the colour as its argument.
        color = Color.rgb(0x33, 0x33, 0x33);
        return this;
    }

    /** withTextColor: white text. */
    public ToolTip b() {
        textColor = Color.WHITE;
        return this;
    }

    /** withShadow. */
    public ToolTip c() {
        shadow = true;
        return this;
    }
}
