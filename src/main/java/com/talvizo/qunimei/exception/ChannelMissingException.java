/*
 * Checked exception thrown by ChannelList.load when neither the stored file nor the preset asset
 * yields a channel.
 */
package com.talvizo.qunimei.exception;

public final class ChannelMissingException extends Exception {

  private static final long serialVersionUID = -2208661890196980049L;

  public ChannelMissingException() {
    super("no channel loaded");
  }
}
