/*
 * Holds one photo's metadata. A Gson instance that reads only @Expose fields parses it, and
 * checkData validates and repairs it. Scoring, favoriting, unfavoriting and sharing first change
 * the local counts, then post an asynchronous request built from the owning album's id and this
 * photo's id. The album owner is never serialized, so setOwner must run before any of those
 * actions, because each one dereferences it. score and share also pass the album back to its
 * channel's updateEntry. A parcel carries the whole photo as one JSON string.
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
import com.talvizo.qunimei.core.PhotoEntry;
import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;

import java.util.Locale;

import org.json.JSONException;

public class Photo implements Parcelable, Jsonize {
	/**
	 * Sentinel kept in mMyScore until the user scores this photo; hasScore compares against it.
	 */
	private static int SCROE_NONE = 255;

	public static final Creator<Photo> CREATOR = new Creator<Photo>() {

		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}

		@Override
		public Photo createFromParcel(Parcel source) {
			// The restored photo has no owner and skips checkData, because the parcel holds only
			// the JSON that writeToParcel wrote. On malformed JSON the error is printed and null
			// is returned.
			String json = source.readString();
			Photo photo = null;
			try {
				photo = getGson().fromJson(json, Photo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return photo;
		}
	};

	@Expose
	@SerializedName("id")
	private String mID;

	@Expose
	@SerializedName("h")
	private int mHeight;

	@Expose
	@SerializedName("w")
	private int mWidth;

	@Expose
	@SerializedName("url")
	private String mURL;

	@Expose
	@SerializedName("isFavorite")
	private boolean mIsFavorite;

	@Expose
	@SerializedName("score")
	private float mScore;

	@Expose
	@SerializedName("favoriteCount")
	private int mFavoriteCount;

	@Expose
	@SerializedName("shareCount")
	private int mShareCount;

	@Expose
	@SerializedName("myScore")
	private int mMyScore = SCROE_NONE;

	@Expose
	@SerializedName("scoreCount")
	private int mScoreCount;

	private PhotoAlbum mOwner;

	public void setOwner(PhotoAlbum owner) {
		mOwner = owner;
	}

	public PhotoAlbum getOwner() {
		return mOwner;
	}

	public String getID() {
		return mID;
	}

	public String getURL() {
		return mURL;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public float getScore() {
		return mScore;
	}

	public int getMyScore() {
		return mMyScore;
	}

	public int getScoreCount() {
		return mScoreCount;
	}

	public boolean isFavorite() {
		return mIsFavorite;
	}

	/**
	 * user have score this photo
	 */
	public boolean hasScore() {
		return mMyScore != SCROE_NONE;
	}

	/**
	 * user score this photo
	 */
	public void score(int score) {
		// Folds the new score into the running mean: a mean of 4.0 over 3 votes plus an 8 gives
		// (12 + 8) / 4 = 5.0. The count is raised afterwards because the formula needs the old
		// count.
		mScore = (mScore * mScoreCount + score) / (mScoreCount + 1);
		mMyScore = score;
		++mScoreCount;

		// Must come after mScore changes, because the album recomputes its average from every
		// photo's current score.
		mOwner.score();

		String url = String.format(Locale.CHINA,
				"http://photos.example/v1/score/%s/%s/%d", mOwner.getID(),
				mID, score);
		String token = CommonUtils.xorBase64Encode(mOwner.getID());
		HttpClient.postAsync(url, token);

		getOwner().getOwner().updateEntry(getOwner());
	}

	/**
	 * user add photo to favorites
	 * 
	 */
	public void favorite() {
		// A second favorite is reported through AssertLogger and changes nothing; unfavorite does
		// the same for a photo that is not a favorite.
		if (mIsFavorite) {

			AssertLogger.fail();
		} else {
			mIsFavorite = true;
			++mFavoriteCount;
			PhotoEntry entry = new PhotoEntry(mOwner, this);
			// Saved through FavoritesManager, whereas unfavorite removes the entry through the
			// cache database directly.
			FavoritesManager.saveFavorite(entry);
			String url = String.format(Locale.CHINA,
					"http://photos.example/v1/fav_count/%s/%s/fav",
					mOwner.getID(), mID);
			String token = CommonUtils.xorBase64Encode(mOwner.getID());
			HttpClient.postAsync(url, token);
		}
	}

	/**
	 * user remove photo from favorites
	 * 
	 */
	public void unfavorite() {
		if (!mIsFavorite) {
			AssertLogger.fail();
		} else {
			mIsFavorite = false;
			--mFavoriteCount;

			PhotoEntry entry = new PhotoEntry(mOwner, this);
			NewsApplication.getCacheDatabase().removeFavorite(entry);

			String url = String.format(Locale.CHINA,
					"http://photos.example/v1/fav_count/%s/%s/unfav",
					mOwner.getID(), mID);
			String token = CommonUtils.xorBase64Encode(mOwner.getID());
			HttpClient.postAsync(url, token);
		}
	}

	/**
	 * user share this photo
	 * 
	 */
	public void share() {
		++mShareCount;

		String url = String.format(Locale.CHINA,
				"http://photos.example/v1/share_count/%s/%s",
				mOwner.getID(), mID);
		String token = CommonUtils.xorBase64Encode(mOwner.getID());
		HttpClient.postAsync(url, token);

		getOwner().getOwner().updateEntry(getOwner());
	}

	public int getFavoriteCount() {
		return mFavoriteCount;
	}

	public int getShareCount() {
		return mShareCount;
	}

	@Override
	public String toJson() {
		return toJsonElement().toString();
	}

	private static Gson gson;

	static Gson getGson() {
		if (gson == null) {
			buildGson();
		}
		return gson;
	}

	private static void buildGson() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.excludeFieldsWithoutExposeAnnotation().create();
	}

	protected static Photo fromJson(String json) throws JSONException,
			JsonSyntaxException {
		Photo photo = getGson().fromJson(json, Photo.class);
		photo.checkData();
		return photo;
	}

	protected static Photo fromJson(JsonElement element) throws JSONException,
			JsonSyntaxException {
		Photo photo = getGson().fromJson(element, Photo.class);
		photo.checkData();
		return photo;
	}

	/**
	 * Rejects a photo that has no id or URL or has a non-positive width or height, then repairs
	 * the counts that scoring relies on.
	 */
	private void checkData() throws JSONException {
		if (TextUtils.isEmpty(getID()) || mWidth <= 0 || mHeight <= 0
				|| TextUtils.isEmpty(getURL())) {
			throw new JSONException(
					"json format for photo is wrong.id=" + getID() + " w="
							+ mWidth + " h=" + mHeight + " url=" + getURL()

			);
		}
		if (mScore < 0) {
			mScore = 0;
		}

		// A score with no vote count is treated as one vote so that later votes average with it.
		// Score 3.0 with count 0 becomes count 1, and score(5) then gives (3 + 5) / 2 = 4.0
		// instead of dropping the 3.
		if (mScoreCount <= 0) {
			if (mScore == 0) {
				mScoreCount = 0;
			} else {
				mScoreCount = 1;
			}
		}

		// A photo marked as a favorite has a favorite count of at least 1.
		if (isFavorite() && mFavoriteCount <= 0) {
			mFavoriteCount = 1;
		}
		// Runs only after validation, so the exception message above shows the URL as it was
		// received.
		mURL = CommonUtils.addBaseUrl(mURL);
	}

	private Photo() {
		// no-op
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson());
	}

	@Override
	public JsonElement toJsonElement() {
		return getGson().toJsonTree(this);
	}

}
