/*
 * Supplies the request URLs and the entry parser for a channel of plain news lists. Refresh and
 * load-more URLs are built from the API root, getID(), sequence numbers and a count. Each JSON
 * entry becomes a News owned by this channel. Every banner hook returns null, so the banner side
 * of Channel gets no URL and no entry from this class.
 */
package com.talvizo.qunimei.data;

import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.talvizo.qunimei.NewsListFragment;

import java.util.Locale;

import org.json.JSONException;

/**
 * Channel of News entries, shown by NewsListFragment. It has no banners, so the banner URLs and
 * parsers return null.
 */
public class NewsChannel extends Channel {

    /**
     * Example: with seq 3040 and count 20 the path ends in
     * /newest/category/{getID()}/to/3040/limit/20. Locale.CHINA keeps %d as plain ASCII digits
     * whatever the device locale is.
     */
    @Override
    public String getRefreshUrl(long seq, int count) {
        // seq is the newest shown sequence, or -1 when nothing is stored.
        return String.format(Locale.CHINA, "%s/newest/category/%s/to/%d/limit/%d",
                "http://api.newsfeed.example/v1", getID(), seq, count);
    }

    @Override
    public String getLoadMoreUrl(long from, long margin, int count) {
        // A positive margin is the start of the next older stored segment, which bounds the request.
        if (margin > 0) {
            // Example: from 3001, margin 2980 and count 20 give /from/3001/to/2980/limit/20, so
            // the server stops before entries already stored. A margin of 0 or below falls through
            // to the unbounded form below.
            return String.format(Locale.CHINA, "%s/load_more/category/%s/from/%d/to/%d/limit/%d",
                    "http://api.newsfeed.example/v1", getID(), from, margin, count);
        }
        return String.format(Locale.CHINA, "%s/load_more/category/%s/from/%d/limit/%d",
                "http://api.newsfeed.example/v1", getID(), from, count);
    }

    @Override
    public Class<? extends Fragment> getPresentFragmentClass() {
        return NewsListFragment.class;
    }

    @Override
    protected String getBannerRefreshUrl(long seq, int count) {
        return null;
    }

    @Override
    protected String getHistoryBannerRefreshWithTypeUrl(String type, long seq, int count) {
        return null;
    }

    @Override
    protected String getHistoryBannerLoadMoreWithTypeUrl(String type, long seq, int count) {
        return null;
    }

    /**
     * The String and JsonElement overloads differ only in their input form. Both hand this channel
     * to News.fromJson as the owner, so callers must check the result for null.
     */
    @Override
    public Entry parserEntry(String json) {
        // Parse failures are logged and return null instead of throwing.
        try {
            return News.fromJson(json, this);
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
            return News.fromJson(element, this);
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
