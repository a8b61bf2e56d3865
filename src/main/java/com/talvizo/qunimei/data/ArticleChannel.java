/*
 * Reads list items for a channel that mixes articles and topic banners, and builds banner request
 * URLs from the channel id, a sequence number and a count. Each parserEntry first reads only the
 * "type" field through a small helper, then hands the same input to Banner.fromJson or
 * Article.fromJson. Parse errors are printed and give null, which the list parsers log and skip.
 */
package com.talvizo.qunimei.data;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvizo.qunimei.ArticleListFragment;

import java.util.Locale;

import org.json.JSONException;

/**
 * Channel of Article entries, shown by ArticleListFragment with its banners. Its lists come from the
 * same feed API as NewsChannel's, by the same URLs. A list item whose "type" is "topic" (as
 * Banner.getEntryType reads it) is a Banner shown as a topic row; any other item is an Article.
 */
public class ArticleChannel extends NewsChannel {

    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static class JsonHelper {
        @Expose @SerializedName("type")
        String type;
    }

    private static boolean isTopic(JsonHelper helper) {
        // Case is ignored, so "Topic" also counts; a null helper, as for JSON null input, or a
        // missing type gives an Article.
        return helper != null && Entry.TYPE.TOPIC.getTypeName().equalsIgnoreCase(helper.type);
    }

    @Override
    public Class<? extends Fragment> getPresentFragmentClass() {
        return ArticleListFragment.class;
    }

    @Override
    protected String getBannerRefreshUrl(long seq, int count) {
        // For example, seq 100 and count 20 end the path with "to/100/limit/20" after the channel
        // id.
        return String.format(Locale.CHINA, "%s/banner/newest/category/%s/to/%d/limit/%d",
                "http://api.newsfeed.example/v1", getID(), seq, count);
    }

    @Override
    protected String getHistoryBannerRefreshWithTypeUrl(String type, long seq, int count) {
        return String.format(Locale.CHINA, "%s/banner/history/category/%s/type/%s/to/%d/limit/%d",
                "http://api.newsfeed.example/v1", getID(), type, seq, count);
    }

    @Override
    protected String getHistoryBannerLoadMoreWithTypeUrl(String type, long seq, int count) {
        // Same as the history refresh URL, but with "from" in place of "to" before seq.
        return String.format(Locale.CHINA, "%s/banner/history/category/%s/type/%s/from/%d/limit/%d",
                "http://api.newsfeed.example/v1", getID(), type, seq, count);
    }

    @Override
    public Entry parserEntry(String json) {
        // Parse failures are logged and return null instead of throwing.
        try {
            // The input is parsed twice: once for the type and once by the chosen fromJson.
            if (isTopic(gson.fromJson(json, JsonHelper.class))) {
                return Banner.fromJson(json, this);
            }
            return Article.fromJson(json, this);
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
            if (isTopic(gson.fromJson(element, JsonHelper.class))) {
                return Banner.fromJson(element, this);
            }
            return Article.fromJson(element, this);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Entry parserBannerEntry(String json) {
        try {
            // Always builds a Banner, with no type check, unlike parserEntry.
            return Banner.fromJson(json, this);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Entry parserBannerEntry(JsonElement element) {
        try {
            return Banner.fromJson(element, this);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
