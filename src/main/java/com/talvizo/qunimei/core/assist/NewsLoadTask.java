/*
 * Background task that fetches one news item by id and posts a NewsKeyEvent carrying the id and
 * the result.
 */
package com.talvizo.qunimei.core.assist;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.event.NewsKeyEvent;

final class NewsLoadTask implements Runnable {
    
    final DisplayNotificationService service;
    final String newsId;
    
    NewsLoadTask(DisplayNotificationService service, final String newsId) {
        this.service = service;
        this.newsId = newsId;
    }
    
    @Override
    public void run() {
        News news = null;
        try {
            // A failure is printed and leaves news null, and the event is still posted, so
            // subscribers receive null for a failed fetch.
            news = DisplayNotificationService.fetchNews(newsId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NewsKeyEvent event = new NewsKeyEvent(newsId, news);
        NewsApplication.postEvent(event);
    }
}
