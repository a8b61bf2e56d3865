/*
 * Event holding a single int, with no accessor in this class.
 */
package com.talvizo.qunimei.event;

public final class IntEvent {
  @SuppressWarnings("unused")
  private int value;

  public IntEvent(int value) {
    this.value = value;
  }
}
