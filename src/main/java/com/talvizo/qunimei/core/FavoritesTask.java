package com.talvizo.qunimei.core;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.event.FavoritesResult;
import com.talvizo.qunimei.data.Entry;

final class FavoritesTask implements Runnable {
  
  final FavoritesManager owner;
  final Entry.TYPE type;

  FavoritesTask(FavoritesManager owner, Entry.TYPE type) {
    this.owner = owner;
    this.type = type;
  }

  @Override
  public final void run() {
    ContentList favorites = new ContentList();
    // The result is posted after loadFavorites returns. It holds whatever the callbacks added by
    // then.
    NewsApplication.getCacheDatabase().loadFavorites(type, new FavoritesCallback(owner, favorites, type));

    NewsApplication.postEvent(new FavoritesResult(type, favorites));
  }
}
