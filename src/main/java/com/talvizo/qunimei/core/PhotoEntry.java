/*
 * Wraps one photo of an album as an Entry2; the album is the underlying entity and the source of
 * the owner, while the id joins the album and photo ids.
 */
package com.talvizo.qunimei.core;

import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.Photo;
import com.talvizo.qunimei.data.PhotoAlbum;
import com.talvizo.qunimei.util.AssertLogger;

public final class PhotoEntry implements Entry2 {

    private Photo photo;
    private PhotoAlbum album;

    public PhotoEntry(PhotoAlbum album, Photo photo) {
        this.album = album;
        this.photo = photo;
    }

    public PhotoEntry(PhotoAlbum album, String id) {
        this.album = album;
        // The id is "<album id>-<photo id>".
        this.photo = this.album.getPhoto(id.substring(id.indexOf('-') + 1));
        if (this.photo == null) {
            // The miss is only reported, and photo stays null.
            AssertLogger.fail();
        }

    }

    @Override
    public final Entry getEntry() {
        return album;
    }

    @Override
    public final String getId() {
        return album.getID() + "-" + photo.getID();
    }


    @Override
    public final String getOwnerId() {
        return album.getOwner().getID();
    }

    public final Photo getPhoto() {
        return photo;
    }

}
