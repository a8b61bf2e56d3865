/*
 * Adapts a Photo to the score-style action bar: the left button scores and shows the score count,
 * while favorite, share and the other counts go to the photo.
 */
package com.talvizo.qunimei.view;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.R;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Photo;

import java.util.Locale;

final class PhotoTarget extends ActionBarController.ScoreActionTarget {
    final Photo photo;

    PhotoTarget(Photo photo) {
        this.photo = photo;
    }

    @Override
    public final boolean isFavorite() {
        return photo.isFavorite();
    }

    @Override
    public final void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            photo.favorite();
        } else {
            photo.unfavorite();
        }
    }

    @Override
    public final void score(int value) {
        photo.score(value);
    }

    @Override
    public final void share() {
        photo.share();
    }

    @Override
    public final String getOwnerAlias() {
        // The alias is reached two owner levels up from the photo, where the article and news
        // targets go up only one.
        return photo.getOwner().getOwner().getAlias();
    }

    @Override
    public final ActionBarController.ShareContent buildShareContent() {
        ActionBarController.ShareContent content = new ActionBarController.ShareContent();
        // Every photo shares the same title text from app resources. The link includes both the
        // owner's ID and the photo's ID. The photo URL is set as the share image, so a non-null
        // URL sends sharing through the image load first.
        String title = NewsApplication.getInstance().getString(R.string.share_image_content);
        String path = String.format(Locale.CHINA,
                "http://share.example/v1/detail/%s/%s",
                photo.getOwner().getID(), photo.getID());

        content.title = title;
        content.shareUrl = path;
        content.imageUrl = photo.getURL();
        content.channelType = AbsChannel.Type.PHOTOALBUM;
        return content;
    }

    @Override
    public final boolean hasScore() {
        return photo.hasScore();
    }

    @Override
    public final long getScoreCount() {
        return photo.getScoreCount();
    }

    @Override
    public final long getShareCount() {
        return photo.getShareCount();
    }

    @Override
    public final long getFavoriteCount() {
        return photo.getFavoriteCount();
    }
}
