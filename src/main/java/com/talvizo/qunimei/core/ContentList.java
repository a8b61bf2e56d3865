package com.talvizo.qunimei.core;

/**
 * List of Entry2 items that uses the locking from ListHolder. FavoritesCallback fills it.
 */
public final class ContentList extends ListHolder<Entry2> {

}
