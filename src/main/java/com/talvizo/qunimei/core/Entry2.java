/*
 * Common view of a feed item, wrapping a news, article or photo-album entity behind an id and the
 * id of its owner channel. EntryFactory rebuilds such a wrapper from its stored type, id, channel
 * id and JSON, first resolving the owner channel through the app core.
 */
package com.talvizo.qunimei.core;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.data.PhotoAlbum;
import com.talvizo.qunimei.util.AssertLogger;

import org.json.JSONException;

public interface Entry2 {

    Entry getEntry();

    String getId();

    String getOwnerId();



    final class EntryFactory {

        public static Entry2 create(Entry.TYPE entryType, String id, String channel, String json) {
            try {
                // The owner is null when the channel id is empty or unknown, and that null is
                // passed on to fromJson.
                AbsChannel ownerChannel = NewsApplication.getCore().findChannel(channel);
                if (entryType == Entry.TYPE.NEWS) {
                    News news = News.fromJson(json, ownerChannel);
                    return new NewsEntry(news);
                } else if (entryType == Entry.TYPE.TUWEN) {
                    Article article = Article.fromJson(json, ownerChannel);
                    return new ArticleEntry(article);
                } else if (entryType == Entry.TYPE.PHOTO) {
                    PhotoAlbum photoAlbum = PhotoAlbum.fromJson(json, ownerChannel);
                    // For PHOTO, id is the composite "<album id>-<photo id>" that selects the
                    // photo in the album.
                    return new PhotoEntry(photoAlbum, id);
                }
            } catch (JSONException e) {
                AssertLogger.throwOrReport(new RuntimeException(e));
            }

            // Reached for any other type and after a JSON failure, so callers can get null.
            return null;
        }

    }
}
