/*
 * Runnable that downloads a topic's content into its cache path when the network is available. It
 * then posts a BannerEvent that says whether the cache file exists.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.event.BannerEvent;
import com.talvizo.qunimei.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

final class TopicCacheRunnable implements Runnable {
    final TopicContentActivity owner;

    TopicCacheRunnable(TopicContentActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Download errors are only printed; the event below is still posted.
        try {
            if (CommonUtils.isNetworkAvailable()) {
            	TopicContentActivity.downloadTopicContent(owner.banner.getID(),
                        TopicContentActivity.getTopicCachePath(owner.banner.getID()));
            }
        } catch (final URISyntaxException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // Checked after the attempt, so an earlier cached file still reports true when there is no
        // network or the download fails.
        NewsApplication.postEvent(new BannerEvent(owner.banner, new File(
        		TopicContentActivity.getTopicCachePath(owner.banner.getID())).exists()));
    }
}
