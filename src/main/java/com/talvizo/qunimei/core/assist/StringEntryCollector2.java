package com.talvizo.qunimei.core.assist;

import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.util.AssertLogger;

import java.util.List;

/**
 * Turns each JSON string into an Entry on the shared list, in callback order; failed parses are
 * reported and skipped.
 */
final class StringEntryCollector2 implements CacheDatabaseHelper.JsonCallback {
    final List entries;
    final ArticleListFetcher.EntryParser parser;

    StringEntryCollector2(ArticleListFetcher.EntryParser parser,
                          List entries) {
        this.parser = parser;
        this.entries = entries;
    }


    @Override
    public void onJson(String jsonStr) {
        Entry entry = parser.parserEntry(jsonStr);
        if (entry != null)
            entries.add(entry);
        else
            AssertLogger.fail();
    }
}
