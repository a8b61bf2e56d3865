// Stand-in for SuperToasts' SuperCardToast: a text card shown in a card container at the bottom of the activity's content, removed after its duration or when tapped.
package com.github.johnpersano.supertoasts;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperCardToast {
    private static final int DURATION_MEDIUM = 2750;

    private final Activity activity;
    private final TextView card;
    private int duration = DURATION_MEDIUM;
    private boolean fade;

    /**
     * The type is ignored and every card is a plain text view; the library picks the card's layout
     * (standard, button or progress) from it.
     */
    public SuperCardToast(Activity activity, o.f type) {
        this.activity = activity;
        card = new TextView(activity);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        card.setPadding(pad, pad, pad, pad);
        card.setTextColor(Color.WHITE);
        card.setBackgroundColor(Color.DKGRAY);
    }

    /** setText. */
    public void a(CharSequence text) {
        card.setText(text);
    }

    /** setDuration: the medium duration. */
    public void c() {
        duration = DURATION_MEDIUM;
    }

    /** setBackground: a black card. */
    public void d() {
        card.setBackgroundColor(Color.BLACK);
    }

    /** setTouchToDismiss: a tap removes the card. */
    public void b() {
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** setAnimations. */
    public void a(o.a animation) {
        fade = animation == o.a.FADE;
    }

    /** show: adds the card to the activity's card container, which is made on first use. */
    public void a() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The container is made here on first use; the library needs the activity's layout to
        // already hold a card container and fails without one.
        LinearLayout container = (LinearLayout) content.findViewWithTag(SuperCardToast.class);
        if (container == null) {
            container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setTag(SuperCardToast.class);
            content.addView(container, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
        container.addView(card, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (fade) {
            card.setAlpha(0f);
            card.animate().alpha(1f);
        }
        card.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
    }

    private void dismiss() {
        if (card.getParent() instanceof ViewGroup) {
            ((ViewGroup) card.getParent()).removeView(card);
        }
    }
}
