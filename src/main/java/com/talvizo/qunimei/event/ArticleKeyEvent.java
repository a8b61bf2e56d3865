/*
 * Event pairing a string key with an article; both are stored as given and returned unchanged by
 * the getters.
 */
package com.talvizo.qunimei.event;

import com.talvizo.qunimei.data.Article;

public final class ArticleKeyEvent {
    private String key;
    private Article article;

    public ArticleKeyEvent(String key, Article article) {
        this.article = article;
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public final Article getArticle() {
        return this.article;
    }
}
