/*
 * Turns banner JSON into a validated Banner and keeps it in the application's entry cache. Gson
 * reads only the @Expose fields. processBanner sets the owning channel, runs checkData to reject
 * bad input and complete the image URLs, then returns what EntryCache.getOrCache gives back. The
 * free-form "type" string is mapped to an entry type by case-insensitive name. A parcel carries
 * the JSON and the owner ID for BannerCreator.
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
import com.talvizo.qunimei.core.EntryCache;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;

import org.json.JSONException;

public class Banner implements Parcelable, Entry {
    @Expose
    @SerializedName("seq")
    private long mSeq;

    @Expose
    @SerializedName("id")
    private String mID;

    /**
     * Must be greater than 0, or checkData rejects the banner.
     */
    @Expose
    @SerializedName("timeStamp")
    private long mTimeStamp;

    @Expose
    @SerializedName("source")
    private String mSource; // banner来源

    /**
     * Both image URLs must be present. checkData tests only for null, so an empty string passes
     * and is then given the base URL.
     */
    @Expose
    @SerializedName("top_image")
    private String mTopImageUrl;  // 顶部banner图片

    @Expose
    @SerializedName("image")
    private String mImageUrl;

    @Expose
    @SerializedName("title")
    private String mTitle;  // 标题

    @Expose
    @SerializedName("read")
    private boolean mIsRead; // 当前用户是否已读过

    /**
     * Kept as the raw string; getEntryType matches it against the entry type names.
     */
    @Expose
    @SerializedName("type")
    private String mType; // topic布告栏 广告

    @Expose
    @SerializedName("tag")
    private String mTag;
    
    /**
     * Not exposed, so not serialized; set once through setOwner.
     */
    private AbsChannel mOwner;

    private Banner() {

    }

    /**
     * A second call reports through AssertLogger and keeps the first owner.
     */
    public void setOwner(AbsChannel owner) {
        if (mOwner != null) {
            AssertLogger.fail();
        } else {
            mOwner = owner;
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

    /**
     * Built lazily and shared; unlike Article's, it registers no custom adapters.
     */
    private static Gson gson = null;

    private static Gson getGson() {
        if (gson == null) {
            buildGson();
        }
        return gson;
    }

    private static void buildGson() {
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    /**
     * The result comes from intern and may be an existing instance. The parsed banner is given an
     * owner and checked before it is interned, so a rejected banner never enters the cache.
     */
    public static Banner fromJson(String json, AbsChannel channel) throws JSONException, JsonSyntaxException {

        Gson gson = Banner.getGson();
        Banner banner = gson.fromJson(json, Banner.class);
        return processBanner(banner, channel);
    }

    public static Banner fromJson(JsonElement json, AbsChannel channel) throws JSONException, JsonSyntaxException {
        Gson gson = Banner.getGson();
        Banner banner = gson.fromJson(json, Banner.class);
        return processBanner(banner, channel);
    }


    // Only a checked instance is interned
    private static Banner processBanner(Banner banner, AbsChannel channel) throws JSONException {
        EntryCache dataManager = NewsApplication.getDataManager();
        // The owner is set before checkData, which reports a missing owner. Only a banner that
        // passes the check reaches the cache.
        banner.setOwner(channel);
        banner.checkData();
        return (Banner) dataManager.getOrCache(banner);
    }

    private void checkData() throws JSONException {
        // Rejects a negative seq, an empty ID, a missing image URL, or a timestamp that is not
        // positive. For example, timeStamp 0 throws.
        if(mSeq < 0 || TextUtils.isEmpty(mID) ||
           mTopImageUrl == null ||
           mImageUrl == null ||
           mTimeStamp <= 0) {
            throw new JSONException("json format for article is wrong");
        }

        if (mOwner == null) {
            AssertLogger.fail();
        }

        // The URLs are completed only after validation passes.
        mTopImageUrl = CommonUtils.addBaseUrl(mTopImageUrl);
        mImageUrl = CommonUtils.addBaseUrl(mImageUrl);
    }


    public String getSource() {
        return mSource;

    }

    public String getTitle() {
        return mTitle;
    }

    public String getTopImageUrl() {
        return mTopImageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public long getTimeStamp() {
        return mTimeStamp;

    }

    public boolean isRead() {
        return mIsRead;
    }

    /**
     * Only the first call notifies the owner through updateBanner; later calls do nothing.
     */
    public void markAsRead() {
        if (!mIsRead) {
            mIsRead = true;
            getOwner().updateBanner(this);
        }
    }
    @Override
    public String toJson() {
        return toJsonElement().toString();
    }

    @Override
    public JsonElement toJsonElement() {
        return getGson().toJsonTree(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the JSON and then the owner ID, the order BannerCreator reads them in. mOwner must be
     * set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson());
        dest.writeString(mOwner.getID());
    }

    /**
     * The comparison ignores case, so "Topic" matches TOPIC. A null or unmatched type gives
     * UNKNOWN, because equalsIgnoreCase returns false for null.
     */
    @Override
    public TYPE getEntryType() {
        if (TYPE.TOPIC.getTypeName().equalsIgnoreCase(mType)) {
            return TYPE.TOPIC;
        } else if (TYPE.AD.getTypeName().equalsIgnoreCase(mType)) {
            return TYPE.AD;
        }
        return TYPE.UNKNOWN;
    }

    public String getType() {
        return mType;
    }

    public String getTag() {
        return mTag;
    }

    public static final Creator<Banner> CREATOR = new BannerCreator();

}
