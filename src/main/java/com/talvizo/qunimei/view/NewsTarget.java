/*
 * Adapts a News item and its NewsContent to the praise-style action bar. State and counts come
 * from the News; the NewsContent is used only to pick a share image.
 */
package com.talvizo.qunimei.view;

import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.data.NewsContent;

import java.util.Locale;

final class NewsTarget extends ActionBarController.PraiseActionTarget {
    final News news;
    final NewsContent content;

    NewsTarget(News news, NewsContent content) {
        this.news = news;
        this.content = content;
    }

    @Override
    public final boolean isFavorite() {
        return news.isFavorite();
    }

    @Override
    public final void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            news.favorite();
        } else {
            news.unfavorite();
        }
    }

    @Override
    public final void like() {
        news.like();
    }

    @Override
    public final void share() {
        news.share();
    }

    @Override
    public final boolean isLiked() {
        return news.isLiked();
    }

    @Override
    public final String getOwnerAlias() {
        return news.getOwner().getAlias();
    }

    @Override
    public final ActionBarController.ShareContent buildShareContent() {
        ActionBarController.ShareContent info = new ActionBarController.ShareContent();
        String url = String.format(Locale.CHINA,
                "http://share.example/v1/detail/%s",
                news.getID());

        // The share title is the news title, and the link is built from the news ID.
        info.title = news.getTitle();
        info.shareUrl = url;
        // Only the first image is used. With no images, imageUrl stays null, so sharing opens
        // without loading an image.
        if (content.getImageCount() > 0) {
            info.imageUrl = content.getImageUrl(0);
        }
        info.channelType = AbsChannel.Type.NEWS;
        return info;
    }

    @Override
    public final long getShareCount() {
        return news.getShareCount();
    }

    @Override
    public final long getFavoriteCount() {
        return news.getFavoriteCount();
    }

    @Override
    public final long getLikeCount() {
        return news.getLikeCount();
    }
}
