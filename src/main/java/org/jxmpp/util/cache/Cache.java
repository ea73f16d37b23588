package org.jxmpp.util.cache;

/*
 * Cache interface for getting and setting key value pairs.
 */
public interface Cache<K, V> {

    /**
     * Sets the new capacity of the cache.
     *
     * @param capacity the new capacity which does not need to be different from the current capacity.
     */
    void setMaxCacheSize(int capacity);

    V get(Object key);

    /**
     * Returns the value previously mapped to key, or null if none.
     */
    V put(K key, V value);
}
