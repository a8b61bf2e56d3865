// Stand-in for SlidingMenu: takes over the activity's content, keeps the menu layout behind it and slides the content aside to show the menu (by call or by a swipe); tells its open and close listeners. Lettered names as the callers use them.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvizo.qunimei.R;

public class SlidingMenu extends FrameLayout {

    /** Lettered name of OnClosedListener. */
    public interface b {
        void a();
    }

    /** Lettered name of OnOpenedListener. */
    public interface d {
        void a();
    }

    private static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private boolean fadeEnabled;
    private float fadeDegree;
    private boolean slidingEnabled = true;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private b closedListener;
    private d openedListener;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
    }

    /** setMode: only LEFT (0), the menu on the left, is kept. */
    public void b(int mode) {
    }

    /** setTouchModeAbove: 1 lets a swipe anywhere on the content open the menu, 0 only at its left margin. */
    public void c(int mode) {
        touchModeAbove = mode;
    }

    /** setShadowWidthRes(R.dimen.setting_menu_shadow_width). */
    public void j() {
        shadowWidth = getResources().getDimensionPixelSize(R.dimen.setting_menu_shadow_width);
    }

    /** setShadowDrawable. */
    public void d(int resId) {
        shadow = getResources().getDrawable(resId, getContext().getTheme());
    }

    /** setBehindOffsetRes(R.dimen.setting_menu_offset): how much content stays in sight while the menu shows. */
    public void i() {
        behindOffset = getResources().getDimensionPixelSize(R.dimen.setting_menu_offset);
    }

    /** setFadeEnabled. */
    public void d(boolean enabled) {
        fadeEnabled = enabled;
    }

    /** setFadeDegree. */
    public void a(float degree) {
        fadeDegree = degree;
    }

    /** attachToActivity with SLIDING_CONTENT: the activity's content moves into this view. */
    public void a(Activity activity, int slideStyle) {
        // slideStyle is ignored, so SLIDING_WINDOW acts like SLIDING_CONTENT; the real class would
        // take over the window's decor view instead. Every child of the content view moves into
        // above, not just the first one.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** setMenu: inflates the menu layout behind the content. */
    public void a(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    /** setOnOpenedListener. */
    public void a(d listener) {
        openedListener = listener;
    }

    /** setOnClosedListener. */
    public void a(b listener) {
        closedListener = listener;
    }

    /** setSlidingEnabled: whether a swipe opens the menu. */
    public void a(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** isMenuShowing. */
    public boolean g() {
        return open;
    }

    /** showMenu. */
    public void f() {
        // Jumps straight to the open place, and the opened listener runs at once. The real class
        // animates the slide and tells its listener when the slide ends. showContent (d) differs
        // from the real class the same way.
        slideTo(menuWidth());
        if (!open) {
            open = true;
            if (openedListener != null) {
                openedListener.a();
            }
        }
    }

    /** showContent. */
    public void d() {
        slideTo(0);
        if (open) {
            open = false;
            if (closedListener != null) {
                closedListener.a();
            }
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(float x) {
        above.setTranslationX(x);
        behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        float shown = menuWidth() > 0 ? x / menuWidth() : 1f;
        // Fading here lowers the menu's own alpha; the real class draws a black overlay over the
        // menu instead. For example, with fadeDegree 0.35 and the menu half shown, the alpha is 1
        // - 0.35 * 0.5 = 0.825.
        behind.setAlpha(fadeEnabled ? 1f - fadeDegree * (1f - shown) : 1f);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        super.onLayout(changed, l, t, r, bottom);
        behind.layout(0, 0, menuWidth(), bottom - t);
        if (open) {
            slideTo(menuWidth());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) above.getTranslationX();
        if (shadow != null && left > 0) {
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }

    /** Starts a drag once the finger moves sideways past the slop where a swipe may slide. */
    private boolean checkDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = ev.getX() - downX;
            // Any mode other than 0 counts as full screen here, so TOUCHMODE_NONE (2) still lets a
            // swipe open the menu, whereas the real class then ignores swipes on the content.
            boolean fromEdge = touchModeAbove != TOUCHMODE_MARGIN || downX < touchSlop * 3;
            dragging = slidingEnabled && (open || fromEdge) && Math.abs(dx) > touchSlop
                    && Math.abs(dx) > Math.abs(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean drag = checkDrag(ev);
        // A touch on the content beside the open menu closes it.
        return drag || ev.getActionMasked() == MotionEvent.ACTION_DOWN && open && downX >= menuWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean drag = checkDrag(ev);
        float start = open ? menuWidth() : 0;
        float x = Math.max(0, Math.min(menuWidth(), start + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return open || slidingEnabled;
            case MotionEvent.ACTION_MOVE:
                if (drag) {
                    slideTo(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag && x > menuWidth() / 2f) {
                    f();
                } else if (drag || open) {
                    d();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
