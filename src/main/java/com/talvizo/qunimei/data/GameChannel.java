/*
 * Defines a Channel shown through GameListFragment. Every URL builder and entry parser it
 * overrides returns null, so getPresentFragmentClass is the only member here that yields a value.
 */
package com.talvizo.qunimei.data;

import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.talvizo.qunimei.GameListFragment;

public class GameChannel extends Channel{


    /**
     * Null here, as in each override below, means no URL is built and no entry is parsed.
     */
    @Override
    public String getRefreshUrl(final long newestSeqNum, final int count) {
        return null;
    }

    @Override
    public String getLoadMoreUrl(final long endSeqNum, final long startSeqNum, int count) {
        return null;
    }

    @Override
    public Class<? extends Fragment> getPresentFragmentClass() {
        return GameListFragment.class;
    }

    @Override
    protected String getBannerRefreshUrl(final long newestSeqNum, final int count) {
        return null;
    }

    @Override
    protected String getHistoryBannerRefreshWithTypeUrl(String type, long newestSeqNum, int count) {
        return null;
    }

    @Override
    protected String getHistoryBannerLoadMoreWithTypeUrl(String type, long endSeqNum, int count) {
        return null;
    }

    @Override
    public Entry parserEntry(String json) {
        return null;
    }

    @Override
    public Entry parserEntry(JsonElement jsonElement) {
        return null;
    }

    @Override
    protected Entry parserBannerEntry(String json) {
        return null;
    }

    @Override
    protected Entry parserBannerEntry(JsonElement jsonElement) {
        return null;
    }
}
