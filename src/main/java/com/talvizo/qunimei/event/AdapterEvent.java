/*
 * Event carrying a list adapter to subscribers, held by reference.
 */
package com.talvizo.qunimei.event;

import android.widget.BaseAdapter;

public final class AdapterEvent {
  private BaseAdapter adapter;

  public AdapterEvent(BaseAdapter adapter) {
    this.adapter = adapter;
  }

  public final BaseAdapter getAdapter() {
    return adapter;
  }
}
