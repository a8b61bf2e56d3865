/*
 * Click handler that toggles the main activity's sidebar menu, hiding it when open and showing it
 * when closed.
 */
package com.talvizo.qunimei;

import android.view.View;

final class MainToggleClickListener implements View.OnClickListener {
  final NewsMainActivity activity;

  MainToggleClickListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    if (activity.sidebar.isMenuOpen()) {
      activity.sidebar.hideMenu();
    } else {
      activity.sidebar.showMenu();
    }
  }
}
