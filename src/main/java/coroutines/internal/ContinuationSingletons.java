/*
 * Holds one shared mutable CacheEntry slot and an all-null EMPTY entry.
 */
package coroutines.internal;

import cache.CacheEntry;

public abstract class ContinuationSingletons {
    public static CacheEntry cache;
    public static final CacheEntry EMPTY = new CacheEntry(null, null, null);
}
