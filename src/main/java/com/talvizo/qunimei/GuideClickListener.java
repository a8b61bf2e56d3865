/*
 * Advances the guide by one page when a page view is tapped, reading the current page index from
 * the view's Integer tag.
 */
package com.talvizo.qunimei;

import android.view.View;

final class GuideClickListener implements View.OnClickListener {
    final Guide guide;

    GuideClickListener(Guide guide) {
        this.guide = guide;
    }

    @Override
    public final void onClick(View v) {
        int currentIndex = ((Integer) v.getTag()).intValue();
        // On the last page, index + 1 equals pages.size(), so the tap does nothing.
        if (currentIndex + 1 < guide.pages.size()) {
            guide.setCurrentPage(currentIndex + 1);
            guide.selectDot(currentIndex + 1);
        }
    }
}
