/*
 * Rebuilds a Banner from a parcel by looking up the owner channel and parsing the JSON again.
 */
package com.talvizo.qunimei.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.talvizo.qunimei.NewsApplication;

import org.json.JSONException;

final class BannerCreator implements Parcelable.Creator<Banner> {
    @Override
    public final Banner createFromParcel(Parcel source) {
        // Reads the JSON and then the owner ID, the order Banner.writeToParcel writes them.
        // Banner.fromJson returns the cached instance. A parse or validation failure is printed
        // and gives null.
        String bannerJson = source.readString();
        String bannerOwnerID = source.readString();
        try {
            AbsChannel owner = NewsApplication.getCore().findChannel(bannerOwnerID);
            return Banner.fromJson(bannerJson, owner);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final Banner[] newArray(int size) {
        return new Banner[size];
    }
}
