/*
 * Exposes a ListHolder of entries through the Content interface; the total count is the current
 * size.
 */
package com.talvizo.qunimei.core;

import com.talvizo.qunimei.data.Content;

public final class ContentList extends ListHolder<Entry2> implements Content<Entry2> {

  @Override
  public Entry2 get(int index) {
    return getItem(index);
  }

  @Override
  public int getTotalCount() {
    return size();
  }

}
