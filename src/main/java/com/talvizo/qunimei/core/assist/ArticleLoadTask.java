/*
 * Background task that fetches one article by id and posts an ArticleKeyEvent carrying the id and
 * the result.
 */
package com.talvizo.qunimei.core.assist;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.event.ArticleKeyEvent;

final class ArticleLoadTask implements Runnable {
    
    final DisplayNotificationService service;
    final String articleId;
    
    ArticleLoadTask(DisplayNotificationService service, final String articleId) {
        this.service = service;
        this.articleId = articleId;
    }
    
    @Override
    public void run() {
        
        Article article = null;
        try {
            // A failure is printed and leaves article null, and the event is still posted, so
            // subscribers see a null article for a failed fetch.
            article = DisplayNotificationService.fetchArticle(articleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArticleKeyEvent event = new ArticleKeyEvent(articleId, article);
        NewsApplication.postEvent(event);
    }
}
