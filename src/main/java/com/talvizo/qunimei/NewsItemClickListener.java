/*
 * Opens NewsContentActivity when a news row is tapped. It passes the tapped News item as the
 * "news" extra and marks the item read before starting the activity.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talvizo.qunimei.data.News;

final class NewsItemClickListener implements AdapterView.OnItemClickListener {
  final NewsListFragment fragment;

  NewsItemClickListener(NewsListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The item is fetched by row id, not by position, and the long id is cast to int for the
    // lookup.
    News news = (News) fragment.channelContent.get((int) id);
    Intent intent = new Intent(fragment.activity, NewsContentActivity.class);
    intent.putExtra("news", news);
    news.markAsRead();
    fragment.activity.startActivity(intent);
  }
}
