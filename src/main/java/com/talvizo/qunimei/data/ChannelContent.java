/*
 * Extends Content over entries with stepping to the next or previous entry.
 */
package com.talvizo.qunimei.data;

public interface ChannelContent extends Content<Entry>{

    public Entry getNextEntry(Entry cur);
    public Entry getPreEntry(Entry cur);
}
