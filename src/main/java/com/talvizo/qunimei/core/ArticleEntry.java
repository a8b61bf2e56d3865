/*
 * Wraps an Article as an Entry2; the id is the article's own, and the owner id is read from the
 * article's owner channel on each call.
 */
package com.talvizo.qunimei.core;

import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.Entry;

public final class ArticleEntry implements Entry2 {

    private Article article;

    public ArticleEntry(Article article) {
        this.article = article;
    }

    @Override
    public final Entry getEntry() {
        return article;
    }

    @Override
    public final String getId() {
        return article.getID();
    }

    @Override
    public final String getOwnerId() {
        return article.getOwner().getID();
    }

}
