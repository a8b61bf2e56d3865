// Stand-in for supertooltips' ToolTipView: a tooltip box with an arrow, placed below its anchor view with the given offsets; a tap removes it and tells the listener.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ToolTipView extends c {
    private final View anchor;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int arrowSize;
    private int arrowOffset;
    private int offsetX;
    private int offsetY;
    private c_2 listener;

    ToolTipView(Context context, ToolTip toolTip, View anchor) {
        super(context);
        this.anchor = anchor;
        setWillNotDraw(false);
        arrowSize = (int) (8 * getResources().getDisplayMetrics().density);
        arrowPaint.setColor(toolTip.color);
        TextView text = new TextView(context);
        text.setText(toolTip.textResId);
        text.setTextColor(toolTip.textColor);
        GradientDrawable box = new GradientDrawable();
        box.setColor(toolTip.color);
        box.setCornerRadius(arrowSize / 2f);
        text.setBackground(box);
        text.setPadding(arrowSize * 2, arrowSize, arrowSize * 2, arrowSize);
        if (toolTip.shadow) {
            text.setElevation(arrowSize / 2f);
        }
        setPadding(0, arrowSize, 0, 0);
        addView(text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                a();
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /** remove. */
    @Override
    public void a() {
        // The tooltip goes at once; the real ToolTipView animates out before it is removed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Moves the arrow sideways from the anchor's centre. */
    public void a(int arrowOffset) {
        this.arrowOffset = arrowOffset;
        requestLayout();
    }

    /** Moves the whole tooltip from its place below the anchor. */
    public void a(int x, int y) {
        offsetX = x;
        offsetY = y;
        requestLayout();
    }

    /** setOnToolTipViewClickedListener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** The anchor's place in the parent: centre x and bottom y. */
    private int[] anchorPlace() {
        int[] parent = new int[2];
        int[] at = new int[2];
        ((View) getParent()).getLocationInWindow(parent);
        anchor.getLocationInWindow(at);
        return new int[] {at[0] - parent[0] + anchor.getWidth() / 2,
                at[1] - parent[1] + anchor.getHeight()};
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int[] place = anchorPlace();
        int x = place[0] - getWidth() / 2 + offsetX;
        int maxX = ((View) getParent()).getWidth() - getWidth();
        setTranslationX(Math.max(0, Math.min(x, maxX)) - l);
        setTranslationY(place[1] + offsetY - t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float tip = anchorPlace()[0] - getLeft() - getTranslationX() + arrowOffset;
        Path arrow = new Path();
        arrow.moveTo(tip, 0);
        arrow.lineTo(tip - arrowSize, arrowSize);
        arrow.lineTo(tip + arrowSize, arrowSize);
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
    }
}
