/*
 * A channel whose entries are photo albums. It builds refresh and load-more request URLs from the
 * channel id, a sequence number and a count, and parses entries into PhotoAlbum with itself as the
 * owner. Every banner method returns null, and a parse failure is printed and yields null.
 */
package com.talvizo.qunimei.data;

import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.talvizo.qunimei.AlbumGridFragment;
import com.talvizo.qunimei.util.AssertLogger;

import java.util.Locale;

import org.json.JSONException;

public class PhotoAlbumChannel extends Channel {

	@Override
	protected String getBannerRefreshUrl(long seq, int count) {
		return null;
	}

	@Override
	public String getRefreshUrl(long seq, int count) {
		String url = null;
		// A non-positive count is reported and gives a null URL. A seq of 0 or less requests the
		// newest albums, for example count 20 maps to the newest route with limit 20. A positive
		// seq such as 1500 requests albums newer than 1500 instead.
		if (count <= 0) {
			AssertLogger.fail();
		} else if (seq <= 0) {
			url = String.format(Locale.CHINA,
					"%s/v2/newest/category/%s/limit/%d",

					"http://photos.example", getID(), count);

		} else {
			url = String.format(Locale.CHINA,
					"%s/v1/newer/category/%s/than/%d/limit/%d",
					"http://photos.example", getID(), seq, count);
		}
		return url;

	}

	@Override
	public String getLoadMoreUrl(long seq, long lastFetchTime, int count) {
		String url = null;

		// Both the starting seq and the count must be positive; otherwise the failure is reported
		// and null is returned.
		if (seq <= 0 || count <= 0) {
			AssertLogger.fail();
		} else {
			url = String.format(
					Locale.ENGLISH,
					"%s/v2/load_more/category/%s/from/%d/limit/%d",

					"http://photos.example", getID(), seq, count);
		}
		return url;
	}

	@Override
	protected String getHistoryBannerLoadMoreWithTypeUrl(String type,
			long seq, int count) {
		return null;
	}

	@Override
	protected String getHistoryBannerRefreshWithTypeUrl(String type,
			long seq, int count) {
		return null;
	}

	@Override
	public Class<? extends Fragment> getPresentFragmentClass() {
		return AlbumGridFragment.class;
	}

	@Override
	public Entry parserEntry(String json) {
		try {
			// The result comes from processPhotoAlbum, so it may be an instance that was already
			// cached.
			return PhotoAlbum.fromJson(json, this);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public Entry parserEntry(JsonElement element) {
		try {
			return PhotoAlbum.fromJson(element, this);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Entry parserBannerEntry(String json) {
		return null;
	}
	
	@Override
	protected Entry parserBannerEntry(JsonElement element) {
		return null;
	}
}
