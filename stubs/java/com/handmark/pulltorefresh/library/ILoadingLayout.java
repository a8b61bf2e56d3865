// Stand-in for Android-PullToRefresh's ILoadingLayout: the labels of the pull header and footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    /** Label while pulling. */
    void a(CharSequence label);

    /** Label while refreshing. */
    void b(CharSequence label);

    /** Label once a release would refresh. */
    void c(CharSequence label);
}
