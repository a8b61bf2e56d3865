/*
 * Represents one article in a channel list, parsed from JSON by a Gson that maps only @Expose
 * fields, so the owner and view type never appear in JSON. Parsing goes through processNews, which
 * sets the owner, validates and normalizes the data, and passes the result through the data
 * manager's cache. Like, share and read change local counts, post to the server asynchronously and
 * call the owner's updateEntry. Favorite and unfavorite post too but skip updateEntry. A parcel
 * carries the JSON and the owner ID, and rebuilding one goes back through fromJson.
 */
package com.talvizo.qunimei.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.core.FavoritesManager;
import com.talvizo.qunimei.core.NewsEntry;
import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;

import java.util.Locale;

import org.json.JSONException;

public class News implements Parcelable, Entry {

    /**
     * View types chosen by initViewType from the image count; VIEW_TYPE_COUNT is how many there
     * are.
     */
    public final static int VIEW_TYPE_TEXT = 0;
    public final static int VIEW_TYPE_IMAGE_1 = 1;
    public final static int VIEW_TYPE_IMAGE_3 = 2;
    public final static int VIEW_TYPE_COUNT = 3;

    @Expose
    @SerializedName("id")
    private String mID;
    @Expose
    @SerializedName("seq")
    private long mSeq;
    /**
     * This is News.TYPE, declared below, which hides the inherited Entry.TYPE inside this class;
     * that is why getEntryType names Entry.TYPE explicitly.
     */
    @Expose
    @SerializedName("type")
    private TYPE mType;
    @Expose
    @SerializedName("source")
    private String mSource;
    @Expose
    @SerializedName("title")
    private String mTitle;
    @Expose
    @SerializedName("images")
    private String[] mImages;
    @Expose
    @SerializedName("timeStamp")
    private long mTimeStamp;
    @Expose
    @SerializedName("isFavorite")
    private boolean mIsFavorite;
    @Expose
    @SerializedName("like")
    private boolean mIsLiked;
    @Expose
    @SerializedName("read")
    private boolean mIsRead;
    @Expose
    @SerializedName("viewCount")
    private long mViewCount;
    @Expose
    @SerializedName("shareCount")
    private long mShareCount;
    @Expose
    @SerializedName("likeCount")
    private long mLikeCount;
    @Expose
    @SerializedName("favoriteCount")
    private long mFavoriteCount;
    /**
     * Not exposed, so it is set by setOwner rather than from JSON, and writeToParcel sends its ID
     * separately.
     */
    private AbsChannel mOwner;

    /**
     * Derived from the image count, and only for instances newly cached in processNews.
     */
    private int mViewType;

    /**
     * The owner can be set only once; a second call logs a failure and keeps the first channel.
     */
    public void setOwner(AbsChannel channel) {
        if (mOwner != null) {
            AssertLogger.fail();
        } else {
            mOwner = channel;
        }
    }

    @Override
    public AbsChannel getOwner() {
        return mOwner;
    }

    @Override
    public long getSequenceNumber() {
        return mSeq;
    }

    @Override
    public String getID() {
        return mID;
    }

    private static Gson gson = null;

    private static Gson getGson() {
        if (gson == null ) {
            buildGson();
        }
        return gson;
    }

    private static void buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gson = gsonBuilder.create();
    }

    public static News fromJson(String json, AbsChannel owner) throws JSONException, JsonSyntaxException {
        News news = getGson().fromJson(json, News.class);
        return processNews(news, owner);
    }

    public static News fromJson(JsonElement jsonElement, AbsChannel owner) throws JSONException, JsonSyntaxException {
        News news = getGson().fromJson(jsonElement, News.class);
        return processNews(news, owner);
    }

    /**
     * The parsed news is checked before the data manager sees it, so a rejected one is never kept.
     * The data manager may hand back an instance it already holds for this article. Only a newly
     * seen instance gets its view type, so the returned object can differ from the parsed one and
     * keeps its own owner and state. setOwner runs before checkData, which expects the owner to be
     * set.
     */
    private static News processNews(News news, AbsChannel owner) throws JSONException {
        news.setOwner(owner);
        news.checkData();
        News dest = (News) NewsApplication.getDataManager().getOrCache(news);
        if (dest == news) {
            news.initViewType();
        }
        return dest;
    }

    /**
     * Example: no images gives VIEW_TYPE_TEXT, one or two give VIEW_TYPE_IMAGE_1, and three or
     * more give VIEW_TYPE_IMAGE_3.
     */
    private void initViewType() {
        long imgCount = getImageCount();
        if (imgCount <= 0) {
            mViewType = VIEW_TYPE_TEXT;
        } else if (imgCount < 3) {
            mViewType = VIEW_TYPE_IMAGE_1;
        } else {
            mViewType = VIEW_TYPE_IMAGE_3;
        }
    }

    /**
     * Rejects a negative sequence, an empty ID, a title that is empty after trimming, or a
     * non-positive timestamp. A negative view count and a non-positive share count become 0. A
     * non-positive like or favorite count becomes 1 when its flag is set and 0 otherwise. Each
     * image path is rewritten in place by CommonUtils.addBaseUrl.
     */
    private void checkData() throws JSONException {
        if (mTitle != null) {
            mTitle = mTitle.trim();
        }
        if (getSequenceNumber() < 0 || TextUtils.isEmpty(getID())
                || TextUtils.isEmpty(mTitle) || mTimeStamp <= 0 ) {
            throw new JSONException("json format for article is wrong");
        }
        // A missing owner is only logged; the article is still accepted.
        if (mOwner == null) {
            AssertLogger.fail();
        }
        if (mViewCount < 0) {
            mViewCount = 0;
        }
        if (mShareCount <= 0) {
            mShareCount = 0;
        }
        if (mLikeCount <= 0) {
            if (isLiked()) {
                mLikeCount = 1;
            } else {
                mLikeCount = 0;
            }
        }

        if (mFavoriteCount <= 0) {
            if (isFavorite()) {
                mFavoriteCount = 1;
            } else {
                mFavoriteCount = 0;
            }
        }

        if (mImages != null) {
            for (int i = 0; i < mImages.length; ++i) {
                mImages[i] = CommonUtils.addBaseUrl(mImages[i]);
            }
        }
    }

    /**
     * Article kind from the JSON type field, separate from the Entry.TYPE reported by
     * getEntryType.
     */
    public static enum TYPE {
                             DEFAULT,
                             AD,
    }

    /**
     * Private, so instances come from Gson through fromJson.
     */
    private News() {
    };

    public String getTitle() {
        return mTitle;
    }

    public String getSource() {
        return mSource;
    }
    
    @Override
    public String toJson() {
        return toJsonElement().toString();
    }
    
    public TYPE getType() {
        return mType;
    }

  
    public long getTimeStamp() {
        return mTimeStamp;
    }
    
    public long getViewCount() {
        return mViewCount;
    }

    public long getImageCount() {
        return mImages == null ? 0 : mImages.length;
    }
    
    public int getViewType() {
        return mViewType;
    }

    /**
     * Reads the JSON and the owner ID in the order writeToParcel writes them. Because this goes
     * through fromJson, the result may be the instance the data manager already caches. A parse
     * failure yields null.
     */
    public final static Parcelable.Creator<News> CREATOR = new Creator<News>() {

                                                             @Override
                                                             public News createFromParcel(Parcel source) {
                                                                 String json = source.readString();
                                                                 String channelId = source.readString();
                                                                 AbsChannel channel = NewsApplication.getCore()
                                                                         .findChannel(channelId);
                                                                 try {
                                                                     return News.fromJson(json, channel);
                                                                 } catch (JsonSyntaxException e) {
                                                                     e.printStackTrace();
                                                                 } catch (JSONException e) {
                                                                     e.printStackTrace();
                                                                 }
                                                                 return null;
                                                             }

                                                             @Override
                                                             public News[] newArray(int size) {
                                                                 return new News[size];
                                                             }

                                                         };

    @Override
    public JsonElement toJsonElement() {
        return getGson().toJsonTree(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    /**
     * Nothing guards against repeated likes: every call adds one and posts again.
     */
    public void like() {
        mIsLiked = true;
        mLikeCount++;
        String url = String.format(Locale.CHINA, "http://api.example/v1/like_count/%s", mID);
        HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mID));
        getOwner().updateEntry(this);
    }

    /**
     * Favoriting twice only logs a failure. The entry is stored through FavoritesManager, while
     * unfavorite removes it through the cache database directly.
     */
    public void favorite() {
        if (mIsFavorite) {
            AssertLogger.fail();
        } else {
            mIsFavorite = true;
            mFavoriteCount++;

            NewsEntry entry = new NewsEntry(this);
            FavoritesManager.saveFavorite(entry);
            String url = String.format(Locale.CHINA, "http://api.example/v1/fav_count/%s/fav", mID);
            HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mID));
        }
    }

    /**
     * Does nothing unless the article is currently a favorite, so the count cannot drop twice in a
     * row.
     */
    public void unfavorite() {
        if (mIsFavorite) {
            mIsFavorite = false;
            mFavoriteCount--;
            NewsEntry entry = new NewsEntry(this);
            NewsApplication.getCacheDatabase().removeFavorite(entry);
            String url = String.format(Locale.CHINA, "http://api.example/v1/fav_count/%s/unfav", mID);
            HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mID));
        }
    }

    public void share() {
        mShareCount++;
        String url = String.format(Locale.CHINA, "http://api.example/v1/share_count/%s", mID);
        HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mID));
        getOwner().updateEntry(this);
    }
    
    public long getLikeCount() {
        return mLikeCount;
    }

    public long getFavoriteCount() {
        return mFavoriteCount;
    }
    
    public long getShareCount() {
        return mShareCount;
    }
    
    public boolean isRead() {
        return mIsRead;
    }
    
    public String getImageUrl(int index) {
        return mImages == null ? null : mImages[index];
    }
    
    /**
     * Counted once per instance; later calls do nothing while mIsRead stays true.
     */
    public void markAsRead() {
        if (!mIsRead) {
            mIsRead = true;
            mViewCount++;
            String url = String.format(Locale.CHINA, "http://api.example/v1/view_count/%s", mID);
            HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mID));
            getOwner().updateEntry(this);
        }
    }

    public void loadContent() {

    }

    /**
     * Needs a non-null owner. Its ID is written after the JSON because mOwner is not part of the
     * JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson());
        dest.writeString(mOwner.getID());
    }

    @Override
    public Entry.TYPE getEntryType() {
        return Entry.TYPE.NEWS;
    }
}
