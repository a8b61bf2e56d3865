/*
 * Starts favorite loading on a background thread and saves single favorites.
 */
package com.talvizo.qunimei.core;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.util.ThreadUtils;

public final class FavoritesManager {

  public final void loadFavorites(Entry.TYPE type) {
    // Returns at once; the list arrives later as a FavoritesResult event posted by FavoritesTask.
    ThreadUtils.startNamedThread(new FavoritesTask(this, type),
        "thread-favorites" + type.getTypeName());
  }

  public static void saveFavorite(Entry2 entry) {
    NewsApplication.getCacheDatabase().addFavorite(entry);
    // After the database write, the owner channel is told to update the wrapped entity.
    entry.getEntry().getOwner().updateEntry(entry.getEntry());
  }
}
