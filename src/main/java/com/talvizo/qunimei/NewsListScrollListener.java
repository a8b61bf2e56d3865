/*
 * Receives scroll callbacks for the news list fragment; both methods have empty bodies, so
 * scrolling triggers nothing here.
 */
package com.talvizo.qunimei;

import android.widget.AbsListView;

final class NewsListScrollListener implements AbsListView.OnScrollListener {
  final NewsListFragment fragment;

  NewsListScrollListener(NewsListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }
}
