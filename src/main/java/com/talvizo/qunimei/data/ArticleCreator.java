/*
 * Rebuilds an Article from a parcel by looking up the owner channel and parsing the JSON again.
 */
package com.talvizo.qunimei.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.talvizo.qunimei.NewsApplication;

import org.json.JSONException;

final class ArticleCreator implements Parcelable.Creator<Article> {
	@Override
	public final Article createFromParcel(Parcel source) {
		// Reads the JSON and then the owner ID, in the order writeToParcel writes them. Parsing
		// goes through Article.fromJson, so the result comes from the entry cache. A parse or
		// validation failure is printed and gives null.
		String articleJson = source.readString();
		String ownerID = source.readString();
		try {
			AbsChannel owner = NewsApplication.getCore().findChannel(ownerID);
			return Article.fromJson(articleJson, owner);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final Article[] newArray(int size) {
		return new Article[size];
	}
}
