/*
 * Holds one news item's body, image URLs and comments, read from JSON text or a cached file and
 * written back to a file or a Parcel in that same JSON form. fromJson runs a Gson that reads only
 * @Expose fields. checkData then rejects missing keys, prefixes image URLs with the base URL and
 * prunes the comments, so every instance built that way has non-null fields. getHtml wraps the
 * body with the asset css and js into a full page, and the comment provider reads the live list.
 */
package com.talvizo.qunimei.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvizo.qunimei.core.assist.AssetReader;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.SizedProvider;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * The body of one news item, as saved from http://content.example/v1/item_data/{newsId} to
 * cacheDir/news_content/{newsId}.json:
 * <pre>
 * {"id":"n1001",
 *  "html":"&lt;p&gt;Body&lt;/p&gt;&lt;img data-name=\"n1001a.jpg\" src=\"file:///android_asset/drawable/webview_image_loading_static.png\"&gt;",
 *  "images":["/img/n1001a.jpg"],
 *  "comments":[{"id":"c9","text":"First!","author":"Ann","likedCount":0,"isLiked":false}]}
 * </pre>
 * All four keys are required ("html" may be empty, the arrays may be empty). "html" is the page body;
 * each image appears in it as an img whose data-name is the last path segment of its URL in
 * "images", which the page's updateImage(src, name, loaded) and newsHelper.imageClick(name, src)
 * use. Relative image URLs get the base URL.
 */
public class NewsContent implements Parcelable {

    /**
     * Unparcels by parsing again the JSON string that writeToParcel wrote, so the data passes
     * through checkData once more. A parse failure yields null in place of an instance.
     */
    public static final Creator<NewsContent> CREATOR = new Creator<NewsContent>() {
        @Override
        public NewsContent createFromParcel(Parcel source) {
            try {
                return fromJson(source.readString());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public NewsContent[] newArray(int size) {
            return new NewsContent[size];
        }
    };

    @Expose
    @SerializedName("id")
    private String mID;

    @Expose
    @SerializedName("html")
    private String mHtml;

    @Expose
    @SerializedName("images")
    private String[] mImages;

    @Expose
    @SerializedName("comments")
    private List<Comment> mComments;

    /**
     * Instances come from Gson inside fromJson, which uses this no-arg constructor to build them.
     */
    private NewsContent() {
    }

    /**
     * Built on first use and shared by all instances afterwards. The Comment adapter from Article
     * handles the entries of the comments array.
     */
    private static Gson gson = null;

    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Comment.class, new Article.CommentDeserializer())
                    .create();
        }
        return gson;
    }

    /**
     * Gson throws JsonSyntaxException on malformed text. checkData throws JSONException when a
     * required key is missing or the id is empty.
     */
    public static NewsContent fromJson(String json) throws JSONException, JsonSyntaxException {
        NewsContent content = getGson().fromJson(json, NewsContent.class);
        content.checkData();
        return content;
    }

    /**
     * Returns null when the file cannot be read. A JSONException from bad data still propagates.
     */
    public static NewsContent fromFile(File file) throws JSONException {
        try {
            return fromJson(CommonUtils.readFileToString(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Write failures are printed and swallowed, so the caller cannot tell whether the cache file
     * was updated. The written JSON carries the image URLs as already prefixed.
     */
    public void updateFile(File file) throws JSONException {
        try {
            CommonUtils.writeFile(toJson(), file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: an object with a non-empty id, an empty html and empty images and comments arrays
     * passes. Leaving out "comments", or giving an empty id, throws before any field is changed.
     */
    private void checkData() throws JSONException {
        if (TextUtils.isEmpty(mID) || mHtml == null || mImages == null || mComments == null) {
            throw new JSONException("json format for news content is wrong");
        }
        // Rewrites the array in place, so the stored URLs are the prefixed ones from here on.
        for (int i = 0; i < mImages.length; ++i) {
            mImages[i] = CommonUtils.addBaseUrl(mImages[i]);
        }
        // Drops nulls left by Article.CommentDeserializer and comments with empty text. Likes post with the
        // news ID as owner.
        for (Iterator<Comment> it = mComments.iterator(); it.hasNext(); ) {
            Comment comment = it.next();
            if (comment == null || TextUtils.isEmpty(comment.getText())) {
                it.remove();
            } else {
                comment.setOwnerID(mID);
            }
        }
    }

    public String toJson() {
        return getGson().toJson(this);
    }

    /**
     * The whole page for the news web view: the body with the css and js from the assets.
     */
    public String getHtml() {
        // The assets are read again on every call. The css goes in the head. The js goes after the
        // body, so it runs once the body's img elements have been parsed.
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<style>").append(AssetReader.readCss()).append("</style></head><body>")
                .append(mHtml)
                .append("<script>").append(AssetReader.readJs()).append("</script></body></html>");
        return builder.toString();
    }

    public String[] getImages() {
        return mImages;
    }

    /**
     * checkData guarantees a non-null array, so content with no images gives 0.
     */
    public int getImageCount() {
        return mImages.length;
    }

    /**
     * The index must lie in 0..getImageCount()-1. The value returned is the prefixed URL.
     */
    public String getImageUrl(int index) {
        return mImages[index];
    }

    /**
     * Reads the live list, so its size and items follow later changes to mComments.
     */
    public SizedProvider<Comment> getCommentVisitor() {
        return new SizedProvider<Comment>() {
            @Override
            public int getSize() {
                return mComments.size();
            }

            @Override
            public Comment get(int index) {
                return mComments.get(index);
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The whole content travels as one JSON string, which CREATOR parses back; flags are not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson());
    }
}
