/*
 * Parses one content item of an article from a JSON object whose key picks the subtype: "img"
 * gives an image item and "text" a text item, and the value under that key holds the item's
 * fields. The subclass's checkData then accepts or rejects the item. A shared Gson that reads and
 * writes only @Expose fields is used by the subclasses in both directions.
 */
package com.talvizo.qunimei.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;

public abstract class ArticleContent implements Jsonize {
    private static Gson gson = null;

    /**
     * A subclass throws here to reject the item and may adjust its fields, as the image item does
     * with its URLs.
     */
    protected abstract void checkData() throws JSONException;

    public static ArticleContent fromJson(String json) throws JSONException, JsonSyntaxException {
        // An empty string is rejected before parsing; malformed text makes the parser throw.
        if (TextUtils.isEmpty(json)) {
            throw new JSONException("empty json text");
        }
        return fromJson(new JsonParser().parse(json));
    }

    public static ArticleContent fromJson(JsonElement json) throws JSONException, JsonSyntaxException {
        if (json == null ||
            !json.isJsonObject()) {
            throw new JSONException("json format for content is error");
        }

        JsonObject jo = (JsonObject)json;
        ArticleContent ac = null;
        // "img" is checked first, so an object that holds both "img" and "text" is read as an
        // image item.
        if (jo.has("img")) {
            ac = getGson().fromJson(jo.get("img"), ArticleContentImage.class);
        } else if (jo.has("text")) {
            ac = getGson().fromJson(jo.get("text"), ArticleContentText.class);
        } else {
            throw new JSONException("json format for content is error");
        }
        // A JSON null value under the key gives no item.
        if (ac == null) {
            throw new JSONException("json format for content is error");
        }
        ac.checkData();

        return ac;
    }

    /**
     * Built on first use and shared with the subclasses.
     */
    protected static Gson getGson() {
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
}
