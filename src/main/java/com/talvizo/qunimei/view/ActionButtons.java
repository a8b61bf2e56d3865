/*
 * Static helpers that write icons and counts into the fixed left, mid and right child views of an
 * action bar root; a sentinel value leaves a slot untouched.
 */
package com.talvizo.qunimei.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvizo.qunimei.R;

public final class ActionButtons {
    public interface ActionButtonListener {
        void onPraiseOrScoreClick();
        void onFavoriteClick();
        void onShareClick();
    }

    /**
     * @param left icon id (use -1 for no change)
     * @param middle icon id (use -1 for no change)
     */
    public static void setIcons(View root, int left, int middle) {
        // Any id of zero or below is skipped, not just -1. Lookup or cast errors are printed and
        // ignored.
        try {
            if (left > 0) {
                ((ImageView)root.findViewById(R.id.left_image)).setImageResource(left);
            }
            if (middle > 0) {
                ((ImageView)root.findViewById(R.id.mid_image)).setImageResource(middle);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the left count; it is called after a like or a score.
     */
    public static void setLeftCount(View root, long count) {
        setCounts(root, count, -1, -1);
    }

    /**
     * A negative value leaves its slot unchanged, while zero is shown as 0. Unlike setIcons there
     * is no catch here, so a missing view id throws to the caller.
     */
    public static void setCounts(View root, long left, long middle, long right) {
        if (left >= 0) {
            TextView view = (TextView)root.findViewById(R.id.left_count);
            view.setText(String.valueOf(left));
        }
        if (middle >= 0) {
            TextView view = (TextView)root.findViewById(R.id.mid_count);
            view.setText(String.valueOf(middle));
        }
        if (right >= 0) {
            TextView view = (TextView)root.findViewById(R.id.right_count);
            view.setText(String.valueOf(right));
        }
    }
}
