/*
 * Receives each stored favorite row and adds the entry that EntryFactory rebuilds for the fixed
 * type to the collector list.
 */
package com.talvizo.qunimei.core;

import com.talvizo.qunimei.core.assist.CacheDatabaseHelper;
import com.talvizo.qunimei.data.Entry;

final class FavoritesCallback implements CacheDatabaseHelper.FavoriteCallback {
  
  final FavoritesManager owner;
  final ContentList collector;
  final Entry.TYPE type;

  FavoritesCallback(FavoritesManager owner, ContentList collector, Entry.TYPE type) {
    this.owner = owner;
    this.collector = collector;
    this.type = type;
  }

  @Override
  public final void onFavorite(String id, String channel, String json) {
    // A null from the factory is added too, so the collected list can hold nulls.
    collector.addItem(Entry2.EntryFactory.create(type, id, channel, json));
  }
}
