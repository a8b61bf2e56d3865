/*
 * Opens ArticleContentActivity for a tapped offline row, passing the wrapped article, not the
 * OfflineArticle itself, under the "article" extra.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talvizo.qunimei.data.OfflineChannel;

final class OfflineItemClickListener implements AdapterView.OnItemClickListener {
  final OfflineActivity activity;

  OfflineItemClickListener(OfflineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The row id, cast from long to int, indexes channelContent; the entry must be an
    // OfflineArticle, or the cast throws ClassCastException.
    OfflineChannel.OfflineArticle offlineArticle = (OfflineChannel.OfflineArticle) activity.channelContent.get((int) id);
    Intent intent = new Intent(activity, ArticleContentActivity.class);
    intent.putExtra("article", offlineArticle.getArticle());
    activity.startActivity(intent);
  }
}
