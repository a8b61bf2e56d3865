/*
 * Runnable that calls onFragmentShow on the wrapped news list fragment whenever it is run.
 */
package com.talvizo.qunimei;

final class FragmentRefreshTask implements Runnable {
  final NewsListFragment fragment;

  FragmentRefreshTask(NewsListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    fragment.onFragmentShow();
  }
}
