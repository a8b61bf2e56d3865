/*
 * A background job that downloads one news item's content into its cache file when the network is
 * available. It then posts an event saying whether that cache file now exists.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.event.NewsFlagEvent;
import com.talvizo.qunimei.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

final class NewsCacheRunnable implements Runnable
{

    final NewsContentActivity activity;

    final News news;

    NewsCacheRunnable(NewsContentActivity activity, News news) {
        this.activity = activity;
        this.news = news;
    }

    @Override
    public final void run() {
        try {
            if (CommonUtils.isNetworkAvailable()) {
                NewsContentActivity.downloadContentFile(news.getID(),
                        NewsContentActivity.cacheFilePath(news.getID()));
            }
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // The flag is read from the disk, so a file cached by an earlier run reports true even
        // when this run fetched nothing.
        NewsApplication.postEvent(new NewsFlagEvent(news,
                new File(NewsContentActivity.cacheFilePath(news.getID()))
                        .exists()));
    }

}
