/*
 * Immutable pair of ints; the constructor's size becomes first and its count becomes second.
 */
package com.talvizo.qunimei.event;

public final class IntPair {
  private int first;
  private int second;

  public IntPair(int size, int count) {
    this.first = size;
    this.second = count;
  }

  public final int getFirst() {
    return first;
  }

  public final int getSecond() {
    return second;
  }
}
