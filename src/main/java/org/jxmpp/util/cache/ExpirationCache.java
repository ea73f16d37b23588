package org.jxmpp.util.cache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * This is a cache implementation that makes items expire after a certain time.
 * Expired items are removed when they are retrieved.
 * </p>
 * <p>
 * The Map interface is supported, which builds wrappers otherwise unnecessary.
 * </p>
 */
public final class ExpirationCache<K, V> implements Map<K, V>, Cache<K, V> {
    /**
     * Backing map; each value is stored with its absolute expiry time.
     */
    private final LruCache<K, ExpireElement<V>> cache;
    /**
     * Default lifetime in milliseconds; the constructor rejects zero or less.
     */
    private long defaultExpirationTime;

    /**
     * Creates a new cache with the given capacity and expiry time.
     * 
     * @param capacity
     * @param expiryMillis
     *            milliseconds until entries expire.
     */
    public ExpirationCache(int capacity, long expiryMillis) {
        cache = new LruCache<>(capacity);
        if (expiryMillis <= 0)
            throw new IllegalArgumentException();
        this.defaultExpirationTime = expiryMillis;
    }

    /**
     * Maps the value associated to key. Expiry time for the value is the
     * default expiry time of this cache.
     * 
     * @param key
     * @param value
     * @return old value associated to key or null.
     */
    @Override
    public final V put(K key, V value) {
        return put(key, value, defaultExpirationTime);
    }

    /**
     * Maps value with the given expiry time to key. If a value is already
     * mapped to key, return old value.
     * 
     * @param key
     * @param value
     * @param expiryMillis
     *            milliseconds until the entry expires.
     * @return old value associated to key or null.
     */
    public final V put(K key, V value, long expiryMillis) {
        // Unlike the constructor, any expiryMillis is accepted; a negative one makes the entry
        // expire at once.
        ExpireElement<V> timedValue = cache.put(key, new ExpireElement<V>(value, expiryMillis));
        // The replaced value is returned even if it had already expired.
        if (timedValue == null)
            return null;
        else
            return timedValue.element;
    }

    /**
     * Returns the value associated to key.
     * 
     * @param key
     * @return value or null.
     */
    @Override
    public final V get(Object key) {
        ExpireElement<V> timedValue = cache.get(key);
        if (timedValue == null) {
            return null;
        } else if (System.currentTimeMillis() > timedValue.expirationTimestamp) {
            // Expiry is enforced only here; size, containsKey, keySet, values and entrySet still
            // count expired entries.
            remove(key);
            return null;
        } else {
            return timedValue.element;
        }
    }

    /**
     * Removes the value associated to key.
     * 
     * @param key
     * @return old value associated to key or null.
     */
    @Override
    public final V remove(Object key) {
        ExpireElement<V> timedValue = cache.remove(key);
        return timedValue == null ? null : timedValue.element;
    }

    /**
     * Sets the capacity of the cache.
     * 
     * @param capacity
     */
    @Override
    public final void setMaxCacheSize(int capacity) {
        cache.setMaxCacheSize(capacity);
    }

    // --------- MAP WRAPPERS ---------
    @Override
    public final int size() {
        return cache.size();
    }

    @Override
    public final boolean isEmpty() {
        return cache.isEmpty();
    }

    @Override
    public final boolean containsKey(Object key) {
        return cache.containsKey(key);
    }

    @Override
    public final boolean containsValue(Object value) {
        for (ExpireElement<V> timedValue : cache.values()) {
            if (value == null ? timedValue.element == null : value.equals(timedValue.element))
                return true;
        }
        return false;
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> m) {
        for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
            // Every copied entry gets the default lifetime.
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final void clear() {
        cache.clear();
    }

    @Override
    public final Set<K> keySet() {
        return cache.keySet();
    }

    @Override
    public final Collection<V> values() {
        // A new set: equal values collapse into one, and later cache changes are not reflected.
        Set<V> values = new HashSet<V>();
        for (ExpireElement<V> timedValue : cache.values()) {
            values.add(timedValue.element);
        }
        return values;
    }

    @Override
    public final Set<Entry<K, V>> entrySet() {
        // A snapshot; setValue on these entries does not write back to the cache.
        Set<Entry<K, V>> entries = new HashSet<Entry<K, V>>();
        for (Entry<K, ExpireElement<V>> entry : cache.entrySet()) {
            entries.add(new EntryImpl<K, V>(entry.getKey(), entry.getValue().element));
        }
        return entries;
    }

    // --------- HELPER CLASSES ---------
    private final static class ExpireElement<V> {
        public final V element;
        public final long expirationTimestamp;

        public ExpireElement(V value, long expiryMillis) {
            this.element = value;
            // Absolute time in epoch milliseconds, fixed when the entry is created.
            this.expirationTimestamp = System.currentTimeMillis() + expiryMillis;
        }

        @Override
        public final int hashCode() {
            // Hash and equality use only the wrapped value; the expiry time is ignored.
            return element.hashCode();
        }

        @Override
        public final boolean equals(Object object) {
            if (!(object instanceof ExpireElement<?>))
                return false;
            @SuppressWarnings("unchecked")
            ExpireElement<V> other = (ExpireElement<V>) object;
            return this.element.equals(other.element);
        }
    }

    private final static class EntryImpl<K, V> implements Entry<K, V> {
        private final K key;
        private V value;

        public EntryImpl(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final K getKey() {
            return key;
        }

        @Override
        public final V getValue() {
            return value;
        }

        @Override
        public final V setValue(V value) {
            V old = this.value;
            this.value = value;
            return old;
        }
    }
}
