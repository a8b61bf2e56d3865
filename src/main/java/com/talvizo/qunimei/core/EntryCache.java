package com.talvizo.qunimei.core;

import com.talvizo.qunimei.data.Entry;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps an entry id to a weak reference, so one id resolves to a single live Entry while collected
 * entries can still be freed.
 */
public final class EntryCache {

  private Map<String, EntryRef> cache = new HashMap<String, EntryCache.EntryRef>(100);

  private ReferenceQueue<Entry> queue = new ReferenceQueue<Entry>();

  public final synchronized Entry getOrCache(Entry item) {
    EntryRef entryRef = cache.get(item.getID());
    // A cleared reference counts as a miss, and the given item takes its place.
    if (entryRef == null || entryRef.get() == null) {
      // Drop the mappings of entries that have been garbage collected.
      EntryRef ref;
      // A mapping is purged only while it still holds the collected reference, so a newer entry
      // cached under the same id stays.
      while ((ref = (EntryRef) queue.poll()) != null) {
        if (cache.get(ref.getKey()) == ref) {
          cache.remove(ref.getKey());
        }
      }

      ref = new EntryRef(item, queue);
      cache.put(ref.getKey(), ref);
      return item;
    } else {
      return entryRef.get();
    }
  }


  public static final class EntryRef extends WeakReference<Entry> {
    private String key;

    public final String getKey() {
      return key;
    }

    public EntryRef(Entry entry, ReferenceQueue<Entry> queue) {
      super(entry, queue);
      key = entry.getID();
    }
  }
}
