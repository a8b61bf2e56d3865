/*
 * Wraps a News item as an Entry2, taking its id from the item and its owner id from the item's
 * owner channel on each call.
 */
package com.talvizo.qunimei.core;

import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.News;

public final class NewsEntry implements Entry2 {

    private News news;

    public NewsEntry(News news) {
        this.news = news;
    }

    @Override
    public final Entry getEntry() {
        return news;
    }

    @Override
    public final String getId() {
        return news.getID();
    }

    @Override
    public final String getOwnerId() {
        return news.getOwner().getID();
    }

}
