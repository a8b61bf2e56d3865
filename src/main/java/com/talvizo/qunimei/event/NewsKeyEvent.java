/*
 * Event pairing a string key with a news item, both fixed at construction.
 */
package com.talvizo.qunimei.event;

import com.talvizo.qunimei.data.News;

public final class NewsKeyEvent {
    private String key;
    private News news;

    public NewsKeyEvent(String key, News news) {
        this.news = news;
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public final News getNews() {
        return this.news;
    }
}
