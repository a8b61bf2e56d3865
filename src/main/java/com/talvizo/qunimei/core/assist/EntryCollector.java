/*
 * Parses each cached JSON row into an Entry and appends it to a list the caller supplies. Rows
 * whose parse returns null are not added; AssertLogger.fail is called for them instead.
 */
package com.talvizo.qunimei.core.assist;

import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.util.AssertLogger;

import java.util.List;

final class EntryCollector implements CacheDatabaseHelper.LoadCallback {

    final List entries;
    final ArticleListFetcher.EntryParser parser;

    EntryCollector(ArticleListFetcher.EntryParser parser,
                   List entries) {
        this.parser = parser;
        this.entries = entries;
    }

    /**
     * The channel ID and sequence number are ignored; only the JSON text decides the result.
     */
    @Override
    public void onLoad(String channelId, long seqNo, String jsonContent) {
        Entry entry = parser.parserEntry(jsonContent);
        if (entry != null)
            entries.add(entry);
        else
            AssertLogger.fail();
    }
}
