/*
 * Turns article JSON into a validated Article and keeps it in the application's entry cache. Gson
 * reads only the @Expose fields. Content items and comments go through their own adapters, which
 * build each item with its own fromJson and write it with its own toJsonElement. processArticle
 * sets the owning channel first, then runs checkData, then hands the article to
 * EntryCache.getOrCache. like, favorite, unfavorite and share change the local flags and counts,
 * then post the article ID to the server asynchronously. A parcel carries the JSON and the owner
 * ID, and ArticleCreator parses them back through fromJson.
 */
package com.talvizo.qunimei.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.core.ArticleEntry;
import com.talvizo.qunimei.core.EntryCache;
import com.talvizo.qunimei.core.FavoritesManager;
import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ReadOnlyIterator;
import com.talvizo.qunimei.util.SizedProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class Article implements Parcelable, Entry {
    /**
     * Gson maps the "type" string to a constant by its name, and a name that matches no constant
     * leaves mType null.
     */
    public static enum TYPE {
        DEFAULT, // 普通图文
        AD ;     // 普通广告
    }

    /**
     * checkData rejects a negative value; a missing key leaves 0, which passes.
     */
    @Expose
    @SerializedName("seq")
    private long mSeq;

    @Expose
    @SerializedName("id")
    private String mID;

    /**
     * A missing key leaves this null and checkData rejects the article; null items, which
     * ContentDeserializer returns after a reported failure, are removed there.
     */
    @Expose
    @SerializedName("content")
    private List<ArticleContent> mContents;

    @Expose
    @SerializedName("comments")
    List<Comment> mComments = new ArrayList<Comment>(); // stays empty when the JSON has no comments

    @Expose
    @SerializedName("source")
    private String mSource; // 文章来源

    @Expose
    @SerializedName("shareCount")
    private long mShareCount; // 分享数

    @Expose
    @SerializedName("likeCount")
    private long mLikeCount; // 点赞数

    @Expose
    @SerializedName("favoriteCount")
    private long mFavoriteCount; // 收藏数

    @Expose
    @SerializedName("isLiked")
    private boolean mIsLiked; // 当前用户是否点击赞

    @Expose
    @SerializedName("isFavorite")
    private boolean mIsFavorite; // 当前用户是否收藏

    @Expose
    @SerializedName("type")
    private TYPE mType;
    
    private AbsChannel mOwner;
    
    /**
     * Gson calls this no-arg constructor through reflection, so field initializers run and
     * mComments starts as an empty list.
     */
    private Article() {
    }
    
    /**
     * The owner can be set only once: a second call reports through AssertLogger and keeps the
     * first owner. Setting the owner also stamps each comment with this article's ID.
     */
    public void setOwner(AbsChannel owner) {
        if (mOwner != null) {
            AssertLogger.fail();
        } else {
            mOwner = owner;

            for (Comment comment : mComments) {
                comment.setOwnerID(this.getID());
            }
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
     * Delegates to the item's own toJsonElement, which wraps its fields under "img" or "text", the
     * same shape ArticleContent.fromJson reads.
     */
    private static class ContentSerializer implements JsonSerializer<ArticleContent> {
        @Override
        public JsonElement serialize(ArticleContent src, Type typeOfSrc, JsonSerializationContext context) {
            return src.toJsonElement();
        }
    }

    /**
     * deserialize may not throw a checked exception, so a JSONException is wrapped in a
     * RuntimeException before going to AssertLogger.throwOrReport. If that call returns without
     * throwing, null is returned, and checkData drops the null item.
     */
    private static class ContentDeserializer implements JsonDeserializer<ArticleContent> {
        @Override
        public ArticleContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArticleContent ac = null;
            try {
                ac = ArticleContent.fromJson(json);
            } catch (JSONException ex) {
                AssertLogger.throwOrReport(new RuntimeException(ex));
            } catch (JsonSyntaxException ex) {
                AssertLogger.throwOrReport(ex);
            }
            return ac;
        }
    }

    private static class CommentSerializer implements JsonSerializer<Comment> {
        @Override
        public JsonElement serialize(Comment src, Type typeOfSrc, JsonSerializationContext context) {
            return src.toJsonElement();
        }
    }

    /**
     * Comments follow the same scheme as content items: a failure goes to AssertLogger, a null
     * result is returned, and checkData removes it.
     */
    static class CommentDeserializer implements JsonDeserializer<Comment> {
        @Override
        public Comment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Comment comment = null;
            try {
                comment = Comment.fromJson(json);
            } catch (JSONException ex) {
                AssertLogger.throwOrReport(new RuntimeException(ex));
            } catch (JsonSyntaxException ex) {
                AssertLogger.throwOrReport(ex);
            }
            return comment;
        }
    }

    /**
     * Built lazily by getGson on first use and shared by every Article.
     */
    private static Gson gson = null;

    private static Gson getGson() {
        if (gson == null) {
            buildGson();
        }
        return gson;
    }

    private static void buildGson() {
        // The serializer and the deserializer are registered separately for each of ArticleContent
        // and Comment. excludeFieldsWithoutExposeAnnotation keeps mOwner out of both reading and
        // writing.
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(ArticleContent.class, new ContentSerializer())
                .registerTypeAdapter(ArticleContent.class, new ContentDeserializer())
                .registerTypeAdapter(Comment.class, new CommentSerializer())
                .registerTypeAdapter(Comment.class, new CommentDeserializer())
                .create();
    }

    /**
     * The result comes from intern and may not be the parsed object. The new JSON is given an owner
     * and checked before it is interned, so a rejected article never enters the cache.
     */
    public static Article fromJson(String json, AbsChannel channel) throws JSONException, JsonSyntaxException {

        Gson gson = Article.getGson();
        Article article = gson.fromJson(json, Article.class);
        return processArticle(article, channel);
    }

    /**
     * Same steps as the String overload, but takes a tree that is already parsed.
     */
    public static Article fromJson(JsonElement json, AbsChannel channel) throws JSONException, JsonSyntaxException {
        Gson gson = Article.getGson();
        Article article = gson.fromJson(json, Article.class);
        return processArticle(article, channel);
    }

    /**
     * An IOException while reading the file is printed and gives null. A JSONException from
     * validation, or an unchecked JsonSyntaxException, propagates to the caller.
     */
    public static Article fromFile(File file, AbsChannel channel) throws JSONException {
        try {
            String articleJson = CommonUtils.readFileToString(file);
            return fromJson(articleJson, channel);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Only a checked instance is interned
    private static Article processArticle(Article article, AbsChannel channel) throws JSONException {
        EntryCache dataManager = NewsApplication.getDataManager();
        // The owner is set before checkData because checkData reports a missing owner.
        article.setOwner(channel);
        article.checkData();
        return (Article) dataManager.getOrCache(article);
    }

    /**
     * Throws when the sequence number is negative, the ID is empty, or content is missing.
     * Otherwise it normalizes the counters and prunes null content items and empty comments, and
     * it throws again if no content item is left.
     */
    private void checkData() throws JSONException {
        if(mSeq < 0 || TextUtils.isEmpty(mID) || mContents == null) {
            throw new JSONException("json format for article is wrong." +
                    "seq=" + mSeq + " id=" + mID + " content=" + (mContents == null));
        }

        // Zero or negative share counts become 0; for example, -3 becomes 0.
        if(mShareCount <= 0) {
            mShareCount = 0;
        }

        // A count of 0 or less is rebuilt from the flag: with isLiked true and likeCount -2, the
        // count becomes 1, so a liked article never shows zero likes. The favorite count below
        // follows the same rule.
        if (mLikeCount <= 0) {
            mLikeCount = isLiked() ? 1 : 0;
        }

        if (mFavoriteCount <= 0) {
            mFavoriteCount = isFavorite() ? 1 : 0;
        }

        // Nulls are removed before the emptiness test, so an article whose content items all
        // failed to parse is rejected as having no content.
        for(Iterator<ArticleContent> cit = mContents.iterator(); cit.hasNext(); ) {
            ArticleContent content = cit.next();
            if (content == null) {
                cit.remove();
            }
        }
        if(mContents.isEmpty()) {
            throw new JSONException("no content in article");
        }

        // Because processArticle calls setOwner first, this fires only when the channel passed in
        // was null.
        if (mOwner == null) {
            AssertLogger.fail();
        }

        // Drops null comments and comments whose getText is empty, so every remaining comment has
        // text.
        for (Iterator<Comment> it = mComments.iterator(); it.hasNext(); ) {
            Comment comment = it.next();
            if (comment == null ||
                    TextUtils.isEmpty(comment.getText())) {
                it.remove();
            }
        }
    }

    public String getSource() {
        return mSource;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    /**
     * Updates the local flag and count first, posts the report, then passes the changed article to
     * the owning channel's updateEntry. An owner must be set.
     */
    public void like() {
        mIsLiked = true;
        ++mLikeCount;
        // 上报给服务器
        final String url = String.format(Locale.CHINA, "http://api.news.example/v1/like_count/%s", mID);
        // The request body is the article ID passed through CommonUtils.xorBase64Encode. The post
        // runs asynchronously and its result is not awaited.
        HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mID));
        this.getOwner().updateEntry(this);
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    /**
     * Calling this while already favorited reports through AssertLogger and changes nothing.
     * Otherwise it saves an ArticleEntry made from this article through FavoritesManager and posts
     * the report.
     */
    public void favorite() {
        if (mIsFavorite) {
            AssertLogger.fail();
        } else {
            mIsFavorite = true;
            ++mFavoriteCount;

            ArticleEntry entry = new ArticleEntry(this);
            FavoritesManager.saveFavorite(entry);
            // 上报给服务器
            final String url = String.format(Locale.CHINA, "http://api.news.example/v1/fav_count/%s/fav", mID);
            HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mID));
        }
    }
    /**
     * Does nothing when the article is not favorited. Otherwise it lowers the count, removes the
     * entry through the cache database, and posts to the unfavorite endpoint.
     */
    public void unfavorite() {
        if (mIsFavorite) {
            mIsFavorite = false;
            --mFavoriteCount;

            ArticleEntry entry = new ArticleEntry(this);
            NewsApplication.getCacheDatabase().removeFavorite(entry);
            // 上报给服务器
            final String url = String.format(Locale.CHINA, "http://api.news.example/v1/fav_count/%s/unfav", mID);
            HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mID));
        }
    }
    /**
     * Same order as like: increment the count, post the report, then notify the owner through
     * updateEntry.
     */
    public void share() {
        ++mShareCount;
        // 上报给服务器
        final String url = String.format(Locale.CHINA, "http://api.news.example/v1/share_count/%s", mID);
        HttpClient.postAsync(url, CommonUtils.xorBase64Encode(mID));
        this.getOwner().updateEntry(this);
    }

    public boolean hasComment() {
        return mComments != null && !mComments.isEmpty();
    }

    /**
     * Reads article.mComments on every call rather than taking a copy, so a change to the list
     * shows up in later getSize and get calls.
     */
    private static class CommentVisitor implements SizedProvider<Comment> {
        final Article article;

        CommentVisitor(final Article article) {
            this.article = article;
        }

        @Override
        public int getSize() {
            return article.mComments.size();
        }

        @Override
        public Comment get(int index) {
            return article.mComments.get(index);
        }
    }

    public SizedProvider<Comment> getCommentVisitor() {
        return new CommentVisitor(this);
    }

    /**
     * Passes hasNext and next straight to the wrapped iterator over mContents.
     */
    private static class ContentIterator extends ReadOnlyIterator<ArticleContent> {
        final Article article;
        final Iterator<ArticleContent> iterator;

        ContentIterator(final Article article, final Iterator<ArticleContent> iterator) {
            super();

            this.article = article;
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public ArticleContent next() {
            return iterator.next();
        }
    }
    /**
     * mContents is non-null for any article that passed checkData.
     */
    public ReadOnlyIterator<ArticleContent> getContentIterator() {
        final Iterator<ArticleContent> it = mContents.iterator();
        return new ContentIterator(this, it);
    }

    @Override
    public String toJson() {
        return toJsonElement().toString();
    }

    public TYPE getType() {
        return mType;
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

    @Override
    public JsonElement toJsonElement() {
        return getGson().toJsonTree(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two strings in a fixed order, the JSON and then the owner's ID, and ArticleCreator
     * reads them back in that order. mOwner must be set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson());
        dest.writeString(mOwner.getID());
    }

    public static final Creator<Article> CREATOR = new ArticleCreator();

    /**
     * Returns TUWEN whatever mType holds.
     */
    @Override
    public Entry.TYPE getEntryType() {
        return Entry.TYPE.TUWEN;
    }
}
