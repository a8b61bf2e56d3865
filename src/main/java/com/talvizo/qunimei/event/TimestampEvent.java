/*
 * Event carrying one long timestamp, fixed at construction.
 */
package com.talvizo.qunimei.event;

public final class TimestampEvent {
  private long timestamp;
  public TimestampEvent(long ts) {
    this.timestamp = ts;
  }

  public final long getTimestamp() {
    return timestamp;
  }

}
