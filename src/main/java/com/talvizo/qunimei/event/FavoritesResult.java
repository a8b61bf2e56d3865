/*
 * Event carrying the favorites of one entry type, posted by FavoritesTask once the database load
 * returns; the list can include null entries.
 */
package com.talvizo.qunimei.event;

import com.talvizo.qunimei.core.ContentList;
import com.talvizo.qunimei.data.Entry;

public final class FavoritesResult {
    private Entry.TYPE type;
    private ContentList list;

    public FavoritesResult(Entry.TYPE type, ContentList list) {
        this.list = list;
        this.type = type;
    }

    public final Entry.TYPE getType() {
        return this.type;
    }

    public final ContentList getList() {
        return this.list;
    }
}
