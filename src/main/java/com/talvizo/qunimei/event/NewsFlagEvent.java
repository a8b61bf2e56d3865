/*
 * Event pairing a news item with a boolean flag, both fixed at construction.
 */
package com.talvizo.qunimei.event;

import com.talvizo.qunimei.data.News;

public final class NewsFlagEvent {
    private News news;
    private boolean flag;

    public NewsFlagEvent(News news, boolean flag) {
        this.news = news;
        this.flag = flag;
    }

    public final News getNews() {
        return news;
    }

    public final boolean getFlag() {
        return flag;
    }

}
