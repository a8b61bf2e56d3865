/*
 * Content view over OfflineActivity's channelContent that reports its count and unwraps each
 * OfflineArticle into its article on get. It reads the activity field on every call, so a replaced
 * channelContent is seen at once.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.data.Content;
import com.talvizo.qunimei.data.OfflineChannel;

final class OfflineContent implements Content {
  final OfflineActivity activity;

  OfflineContent(OfflineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final Object get(int position) {
    return ((OfflineChannel.OfflineArticle) activity.channelContent.get(position)).getArticle();
  }

  @Override
  public final int getTotalCount() {
    return activity.channelContent.getTotalCount();
  }
}
