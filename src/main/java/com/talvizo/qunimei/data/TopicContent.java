/*
 * Parses a topic from JSON into a list of ArticleContent. The registered adapters send each item
 * through ArticleContent.fromJson, and checkData drops rejected items and rejects an empty topic.
 * Unlike PhotoAlbum, the result is not cached and the owner is not passed on to the items. A
 * parcel carries the JSON plus the channel id. fromFile reads a file and parses it: read errors
 * yield null, while parse errors still propagate.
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
import com.talvizo.qunimei.util.ReadOnlyIterator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class TopicContent implements Parcelable {

	public static final Creator<TopicContent> CREATOR = new Creator<TopicContent>() {

		@Override
		public TopicContent[] newArray(int size) {
			return new TopicContent[size];
		}

		@Override
		public TopicContent createFromParcel(Parcel source) {
			String json = source.readString();
			String channelID = source.readString();
			try {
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

	/**
	 * Not exposed, so it never appears in JSON; it is restored from the channel id when parceling.
	 */
	private AbsChannel mOwner;

	public void setOwner(AbsChannel owner) {
		// The owner can be set once; a second call is reported and ignored.
		if (mOwner != null) {
			AssertLogger.fail();
		} else {
			mOwner = owner;
		}
	}

	public AbsChannel getOwner() {
		return mOwner;
	}

	@Expose
	@SerializedName("id")
	private String mID;

	@Expose
	@SerializedName("seq")
	private long mSeq;

	@Expose
	@SerializedName("content")
	private List<ArticleContent> mContents;

	public long getSequenceNumber() {
		return mSeq;
	}

	public String getID() {
		return mID;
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
		gson = builder.excludeFieldsWithoutExposeAnnotation()
				.registerTypeAdapter(ArticleContent.class,
						new ContentSerializer())
				.registerTypeAdapter(ArticleContent.class,
						new ContentDeserializer()).create();
	}

	public static TopicContent fromJson(String json, AbsChannel channel)
			throws JSONException, JsonSyntaxException {
		TopicContent topic = getGson().fromJson(json,
				TopicContent.class);
		// Set before checkData, which reports a null owner.
		topic.setOwner(channel);
		topic.checkData();
		return topic;
	}

	public static TopicContent fromJson(JsonElement element,
			AbsChannel channel) throws JSONException, JsonSyntaxException {
		TopicContent topic = getGson().fromJson(element,
				TopicContent.class);
		topic.setOwner(channel);
		topic.checkData();
		return topic;
	}

	/**
	 * An IOException is printed and gives null; JSONException and JsonSyntaxException from
	 * fromJson propagate to the caller.
	 */
	public static TopicContent fromFile(File file, AbsChannel channel)
			throws JSONException {
		TopicContent topic = null;
		try {
			String json = CommonUtils.readFileToString(file);
			topic = TopicContent.fromJson(json, channel);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return topic;
	}

	private void checkData() throws JSONException {
		if (getSequenceNumber() < 0 || TextUtils.isEmpty(getID())
				|| mContents == null) {
			throw new JSONException("json format for article is wrong");
		}
		// Null elements are items the content deserializer rejected.
		Iterator<ArticleContent> iter = mContents.iterator();
		while (iter.hasNext()) {
			if (iter.next() == null) {
				iter.remove();
			}
		}
		// When every item was rejected, the whole topic is rejected too.
		if (mContents.isEmpty()) {
			throw new JSONException("no content in article");
		}
		if (mOwner == null) {
			AssertLogger.fail();
		}
	}

	private TopicContent() {
		// no-op
	}

	/**
	 * Exposes only hasNext and next over a live iterator on mContents.
	 */
	public ReadOnlyIterator<ArticleContent> getContentIterator() {
		final Iterator<ArticleContent> i = mContents.iterator();
		return new ReadOnlyIterator<ArticleContent>() {

			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public ArticleContent next() {
				return i.next();
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private String toJson() {
		return toJsonElement().toString();
	}

	public JsonElement toJsonElement() {
		return getGson().toJsonTree(this);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson());
		// Needs an owner. createFromParcel uses this id to look the channel up again.
		dest.writeString(mOwner.getID());
	}

	private static class ContentDeserializer implements
			JsonDeserializer<ArticleContent> {
		@Override
		public ArticleContent deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {

			ArticleContent content = null;
			try {
				// JSONException is checked, so it is wrapped before reporting. If throwOrReport
				// returns instead of throwing, null comes back and checkData removes it.
				content = ArticleContent.fromJson(json);
			} catch (JSONException e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} catch (JsonSyntaxException e) {
				AssertLogger.throwOrReport(e);
			}
			return content;
		}
	}

	private static class ContentSerializer implements
			JsonSerializer<ArticleContent> {
		@Override
		public JsonElement serialize(ArticleContent src, Type typeOfSrc,
				JsonSerializationContext context) {
			// Delegates so that each item is written through its own toJsonElement.
			return src.toJsonElement();
		}
	}
}
