/*
 * An empty final class with no fields or methods; only its type carries meaning.
 */
package com.talvizo.qunimei.event;

public final class ClearCacheStartEvent {
}
