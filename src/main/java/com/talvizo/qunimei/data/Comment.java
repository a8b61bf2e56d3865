/*
 * Models one comment, read from JSON by a Gson that maps only @Expose fields, so mOwnerID never
 * enters or leaves JSON and must be set with setOwnerID after parsing. Both fromJson overloads run
 * checkData, which rejects a comment without an ID and normalizes the like count and the author.
 * like updates the local state and reports the like to the server asynchronously, using the owner
 * and comment IDs.
 */
package com.talvizo.qunimei.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.R;
import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;

import java.util.Locale;

import org.json.JSONException;

public class Comment implements Jsonize {
    @SerializedName("id")
    @Expose
    private String mID;
    @SerializedName("text")
    @Expose
    private String mText;
    @SerializedName("icon")
    @Expose
    private String mIcon;
    @SerializedName("author")
    @Expose
    private String mAuthor;
    @SerializedName("likedCount")
    @Expose
    private long mLikedCount;
    @SerializedName("isLiked")
    @Expose
    private boolean mIsLiked;
    private String mOwnerID;

    public void setOwnerID(String ownerID) {
        mOwnerID = ownerID;
    }

    public String getOwnerID() {
        // An empty owner is reported through AssertLogger.failIfDebug and still returned.
        if (TextUtils.isEmpty(mOwnerID)) {
            AssertLogger.failIfDebug();
        }
        return mOwnerID;
    }

    private static Gson gson = null;

    /**
     * Built lazily on first use and then shared by every Comment.
     */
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

    public static Comment fromJson(String json) throws JSONException, JsonSyntaxException {
        Comment comment = getGson().fromJson(json, Comment.class);
        comment.checkData();
        return comment;
    }

    public static Comment fromJson(JsonElement jsonElement) throws JSONException, JsonSyntaxException {
        Comment comment = getGson().fromJson(jsonElement, Comment.class);
        comment.checkData();
        return comment;
    }

    /**
     * Throws JSONException when the ID is missing. A negative like count becomes 0, and a liked
     * comment showing 0 is raised to 1 so that its own like counts. An empty author is replaced by
     * the comment_no_name string resource.
     */
    private void checkData() throws JSONException {
        if (TextUtils.isEmpty(mID)) {
            throw new JSONException("json format for comment is error");
        }

        if (mLikedCount < 0) {
            mLikedCount = 0;
        }
        if (mLikedCount == 0 && mIsLiked) {
            mLikedCount = 1;
        }
        if (TextUtils.isEmpty(mAuthor)) {
            mAuthor = NewsApplication.getInstance().getString(R.string.comment_no_name);
        }
    }

    public boolean isLike() {
        return mIsLiked;
    }

    /**
     * mIsLiked is not checked, so each call adds one and sends another request. The owner and
     * comment IDs go into the URL path, and the owner ID encoded by CommonUtils.xorBase64Encode is
     * the body.
     */
    public void like() {
        mIsLiked = true;
        mLikedCount++;
        String url = String.format(Locale.CHINA, "http://api.example/v1/like_count/%s/%s", mOwnerID, mID);
        HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mOwnerID));
    }

    public long getLikedCount() {
        return mLikedCount;
    }

    public String getText() {
        return mText;
    }

    public String getIconBase64() {
        return mIcon;
    }

    public String getAuthor() {
        return mAuthor;
    }
    
    public String getID(){
    	return mID;
    }

    @Override
    public JsonElement toJsonElement() {
        return getGson().toJsonTree(this);
    }

    @Override
    public String toJson() {
        return toJsonElement().toString();
    }
}
