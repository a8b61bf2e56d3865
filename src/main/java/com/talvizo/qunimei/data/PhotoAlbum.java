/*
 * Parses an album and its photos from JSON. The Gson here sends each nested photo through
 * Photo.fromJson, so photos are validated one at a time and a rejected one can end up as a null
 * element. processPhotoAlbum then sets the channel owner, which also reaches every photo,
 * validates the album, and returns whatever getOrCache gives back. score() recomputes the album
 * average whenever a photo is scored. A parcel carries the JSON plus the channel id, and the
 * channel is looked up again on read.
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
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class PhotoAlbum implements Parcelable, Entry {

	public static final Creator<PhotoAlbum> CREATOR = new Creator<PhotoAlbum>() {

		@Override
		public PhotoAlbum[] newArray(int size) {
			return new PhotoAlbum[size];
		}

		@Override
		public PhotoAlbum createFromParcel(Parcel source) {
			String json = source.readString();
			String channelID = source.readString();
			try {
				// Reads in the order writeToParcel writes. The album goes through the full
				// fromJson path, so it is checked again and may come back as an already cached
				// instance.
				return fromJson(json, NewsApplication.getCore().findChannel(
						channelID));
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	};

	public static enum TYPE {
		DEFAULT, AD
	}

	@Expose
	@SerializedName("id")
	private String mID;

	@Expose
	@SerializedName("seq")
	private long mSeq;

	@Expose
	@SerializedName("score")
	private float mScore;

	@Expose
	@SerializedName("cover")
	private String mCover;

	@Expose
	@SerializedName("h")
	private int mHeight;

	@Expose
	@SerializedName("w")
	private int mWidth;

	@Expose
	@SerializedName("type")
	private TYPE mType;

	@Expose
	@SerializedName("content")
	private List<Photo> mContents;

	/**
	 * Not exposed, so it never appears in JSON; it is restored from the channel id when parceling.
	 */
	private AbsChannel mOwner;

	/**
	 * The owner can be set only once. Every photo gets this album as its owner; a missing list and
	 * rejected (null) photos are left for checkData.
	 */
	public void setOwner(AbsChannel owner) {
		if (mOwner != null) {
			AssertLogger.fail();
		} else {
			mOwner = owner;
			if (mContents != null) {
				for (Photo photo : mContents) {
					if (photo != null) {
						photo.setOwner(this);
					}
				}
			}
		}
	}

	@Override
	public AbsChannel getOwner() {
		return mOwner;
	}

	@Override
	public String getID() {
		return mID;
	}

	@Override
	public long getSequenceNumber() {
		return mSeq;
	}

	public TYPE getType() {
		return mType;
	}

	public int getCount() {
		return mContents.size();
	}

	public float getScore() {
		return mScore;
	}

	public String getCover() {
		return mCover;
	}

	public int getCoverHeight() {
		return mHeight;
	}

	public int getCoverWidth() {
		return mWidth;
	}

	public List<Photo> getContents() {
		return mContents;
	}

	/**
	 * Linear search by id that returns null when no photo matches. It relies on checkData having
	 * removed null photos.
	 */
	public Photo getPhoto(String id) {
		for (Photo photo : mContents) {
			if (photo.getID().equals(id)) {
				return photo;
			}
		}
		return null;
	}

	/**
	 * A plain mean of each photo's average, not weighted by vote count: photos at 4.0 and 5.0 give
	 * 4.5. checkData guarantees a non-empty list, so the divisor is never zero.
	 */
	public void score() {
		float score = 0;
		for (Photo photo : mContents) {
			score += photo.getScore();
		}
		mScore = score / mContents.size();
	}

	private static Gson gson;

	private static Gson getGson() {
		if (gson == null) {
			buildGson();
		}
		return gson;
	}

	private static void buildGson() {
		GsonBuilder builder = new GsonBuilder();
		// The serializer and deserializer are registered separately for the same type, one for
		// each direction.
		gson = builder.excludeFieldsWithoutExposeAnnotation()

		.registerTypeAdapter(Photo.class, new PhotoSerializer())
				.registerTypeAdapter(Photo.class, new PhotoDeserializer())
				.create();
	}

	public static PhotoAlbum fromJson(String json, AbsChannel channel)
			throws JSONException, JsonSyntaxException {

		PhotoAlbum album = getGson().fromJson(json, PhotoAlbum.class);
		return processPhotoAlbum(album, channel);
	}

	public static PhotoAlbum fromJson(JsonElement element, AbsChannel channel)
			throws JSONException, JsonSyntaxException {

		PhotoAlbum album = getGson().fromJson(element, PhotoAlbum.class);
		return processPhotoAlbum(album, channel);
	}

	private static PhotoAlbum processPhotoAlbum(PhotoAlbum album, AbsChannel channel)
			throws JSONException {
		// album is given an owner and checked before it is interned, so a rejected album never enters
		// the cache. The cache may hand back an earlier instance, which is returned unchanged.
		album.setOwner(channel);
		album.checkData();
		return (PhotoAlbum) NewsApplication.getDataManager()
				.getOrCache(album);
	}

	private void checkData() throws JSONException {
		if (getSequenceNumber() < 0 || TextUtils.isEmpty(getID())
				|| TextUtils.isEmpty(mCover) || mContents == null) {
			throw new JSONException(
					"json format for PhotoAlbum is wrong.seq="
							+ getSequenceNumber() + " id=" + getID() + " cover="
							+ mCover + " content=" + (mContents == null));
		}
		// Null elements are photos the deserializer rejected; removing them keeps getPhoto and
		// score from reaching a null.
		Iterator<Photo> iter = mContents.iterator();
		while (iter.hasNext()) {
			if (iter.next() == null) {
				iter.remove();
			}
		}
		// When every photo was rejected, the whole album is rejected too.
		if (mContents.isEmpty()) {
			throw new JSONException("no photo in album");
		}

		if (mOwner == null) {
			AssertLogger.fail();
		}

		// Applied only after validation, so the exception message above shows the cover as it was
		// received.
		mCover = CommonUtils.addBaseUrl(mCover);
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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson());
		// Needs an owner. createFromParcel uses this id to look the channel up again.
		dest.writeString(mOwner.getID());
	}

	private static class PhotoDeserializer implements JsonDeserializer<Photo> {

		@Override
		public Photo deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {

			Photo photo = null;
			try {
				// Photo.fromJson runs Photo.checkData. JSONException is checked, so it is wrapped
				// before reporting. If throwOrReport returns instead of throwing, null comes back
				// here and checkData later removes it.
				photo = Photo.fromJson(json);
			} catch (JSONException e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} catch (JsonSyntaxException e) {
				AssertLogger.throwOrReport(e);
			}
			return photo;
		}
	}

	private static class PhotoSerializer implements JsonSerializer<Photo> {
		@Override
		public JsonElement serialize(Photo src, Type typeOfSrc,
				JsonSerializationContext context) {
			// Delegates so that each nested photo is written with Photo's own Gson.
			return src.toJsonElement();
		}

	}

	private PhotoAlbum() {
		// no-op
	}

	@Override
	public Entry.TYPE getEntryType() {
		return Entry.TYPE.PHOTO;
	}
}
