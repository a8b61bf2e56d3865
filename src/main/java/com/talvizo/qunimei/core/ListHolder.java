/*
 * List wrapper whose accessors each lock on the holder itself.
 */
package com.talvizo.qunimei.core;

import java.util.ArrayList;
import java.util.List;

public class ListHolder<T> {

  /**
   * Subclasses that touch items directly must hold the same lock to keep that guarantee.
   */
  protected List<T> items = new ArrayList<T>();

  public final int size() {
    synchronized (this) {
      return items.size();
    }
  }

  public final T getItem(int i) {
    synchronized (this) {
      return items.get(i);
    }
  }

  public final void addItem(T item) {
    synchronized (this) {
      items.add(item);
    }
  }

}
