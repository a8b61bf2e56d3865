// Stand-in for ViewPagerIndicator's IconPagerAdapter under its lettered name (com.viewpagerindicator.c): the drawable of each page's tab.
package com.viewpagerindicator;

public interface c {
    /** getIconResId. */
    int b(int index);
}
