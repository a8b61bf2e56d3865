/*
 * Adapts an Article to the praise-style action bar and passes favorite, like, share and the counts
 * straight to the article. Its share content comes from the article body: the first text node
 * becomes the title and the first image node supplies the image URL, while the share link is built
 * from the article's ID.
 */
package com.talvizo.qunimei.view;

import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.ArticleContent;
import com.talvizo.qunimei.data.ArticleContentImage;
import com.talvizo.qunimei.data.ArticleContentText;

import java.util.Iterator;
import java.util.Locale;

final class ArticleTarget extends ActionBarController.PraiseActionTarget {
    final Article article;

    ArticleTarget(Article article) {
        this.article = article;
    }

    @Override
    public final boolean isFavorite() {
        return article.isFavorite();
    }

    @Override
    public final void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            article.favorite();
        } else {
            article.unfavorite();
        }
    }

    @Override
    public final void like() {
        article.like();
    }

    @Override
    public final void share() {
        article.share();
    }

    @Override
    public final boolean isLiked() {
        return article.isLiked();
    }

    @Override
    public final String getOwnerAlias() {
        return article.getOwner().getAlias();
    }

    @Override
    public final ActionBarController.ShareContent buildShareContent() {
        ActionBarController.ShareContent info = new ActionBarController.ShareContent();
        String title = null;
        String url = null;
        // Scans body nodes until it has one text node and one image node or runs out of nodes. For
        // nodes [image A, text B, image C] it takes A and B and stops before C. A kind that is not
        // found leaves the title or image URL null, and a null image URL makes sharing skip the
        // image load.
        Iterator<ArticleContent> content = article.getContentIterator();
        ArticleContentText text = null;
        ArticleContentImage image = null;
        while (content.hasNext() && (text == null || image == null)) {
            ArticleContent node = content.next();
            if (text == null && node instanceof ArticleContentText) {
                text = ((ArticleContentText)node);
            } else if (image == null && node instanceof ArticleContentImage) {
                image = ((ArticleContentImage)node);
            }
        }

        if (text != null) {
            title = text.getText();
        }

        if (image != null) {
            url = image.getUrl();
        }

        // The link is the ID inserted into a fixed base path and does not depend on the body scan
        // above.
        String path = String.format(Locale.CHINA,
                "http://share.example/v1/detail/%s",
                article.getID());

        info.channelType = AbsChannel.Type.ARTICLE;
        info.title = title;
        info.imageUrl = url;
        info.shareUrl = path;
        return info;
    }

    @Override
    public final long getShareCount() {
        return article.getShareCount();
    }

    @Override
    public final long getFavoriteCount() {
        return article.getFavoriteCount();
    }

    @Override
    public final long getLikeCount() {
        return article.getLikeCount();
    }
}
