/*
 * Boolean event; AppSettings posts it with the new smart offline value.
 */
package com.talvizo.qunimei.event;

public final class FlagEvent {
  private boolean flag;

  public FlagEvent(boolean flag) {
    this.flag = flag;
  }

  public final boolean getFlag() {
    return flag;
  }
}
