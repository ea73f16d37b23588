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
    private final org.jxmpp.util.cache.LruCache<K, b_3<V>> a;
    /**
     * Default lifetime in milliseconds; the constructor rejects zero or less.
     */
    private long b;

    /**
     * Creates a new cache with the given capacity and expiry time.
     * 
     * @param capacity
     * @param expiryMillis
     *            milliseconds until entries expire.
     */
    public ExpirationCache(int capacity, long expiryMillis) {
        a = new org.jxmpp.util.cache.LruCache<>(capacity);
        if (expiryMillis <= 0)
            throw new IllegalArgumentException();
        this.b = expiryMillis;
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
        return a(key, value, b);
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
    public final V a(K key, V value, long expiryMillis) {
        // Unlike the constructor, any expiryMillis is accepted; a negative one makes the entry
        // expire at once.
        b_3<V> timedValue = a.put(key, new b_3<V>(value, expiryMillis));
        // The replaced value is returned even if it had already expired.
        if (timedValue == null)
            return null;
        else
            return timedValue.a;
    }

    /**
     * Returns the value associated to key.
     * 
     * @param key
     * @return value or null.
     */
    @Override
    public final V get(Object key) {
        b_3<V> timedValue = a.get(key);
        if (timedValue == null) {
            return null;
        } else if (System.currentTimeMillis() > timedValue.b) {
            // Expiry is enforced only here; size, containsKey, keySet, values and entrySet still
            // count expired entries.
            remove(key);
            return null;
        } else {
            return timedValue.a;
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
        b_3<V> timedValue = a.remove(key);
        return timedValue == null ? null : timedValue.a;
    }

    /**
     * Sets the capacity of the cache.
     * 
     * @param capacity
     */
    @Override
    public final void a(int capacity) {
        a.setMaxCacheSize(capacity);
    }

    // --------- MAP WRAPPERS ---------
    @Override
    public final int size() {
        return a.size();
    }

    @Override
    public final boolean isEmpty() {
        return a.isEmpty();
    }

    @Override
    public final boolean containsKey(Object key) {
        return a.containsKey(key);
    }

    @Override
    public final boolean containsValue(Object value) {
        for (b_3<V> timedValue : a.values()) {
            if (value == null ? timedValue.a == null : value.equals(timedValue.a))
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
        a.clear();
    }

    @Override
    public final Set<K> keySet() {
        return a.keySet();
    }

    @Override
    public final Collection<V> values() {
        // A new set: equal values collapse into one, and later cache changes are not reflected.
        Set<V> values = new HashSet<V>();
        for (b_3<V> timedValue : a.values()) {
            values.add(timedValue.a);
        }
        return values;
    }

    @Override
    public final Set<Entry<K, V>> entrySet() {
        // A snapshot; setValue on these entries does not write back to the cache.
        Set<Entry<K, V>> entries = new HashSet<Entry<K, V>>();
        for (Entry<K, b_3<V>> entry : a.entrySet()) {
            entries.add(new a_2<K, V>(entry.getKey(), entry.getValue().a));
        }
        return entries;
    }

    // --------- HELPER CLASSES ---------
    private final static class b_3<V> {
        public final V a;
        public final long b;

        public b_3(V value, long expiryMillis) {
            this.a = value;
            // Absolute time in epoch milliseconds, fixed when the entry is created.
            this.b = System.currentTimeMillis() + expiryMillis;
        }

        @Override
        public final int hashCode() {
            // Hash and equality use only the wrapped value; the expiry time is ignored.
            return a.hashCode();
        }

        @Override
        public final boolean equals(Object object) {
            if (!(object instanceof b_3<?>))
                return false;
            @SuppressWarnings("unchecked")
            b_3<V> other = (b_3<V>) object;
            return this.a.equals(other.a);
        }
    }

    private final static class a_2<K, V> implements Entry<K, V> {
        private final K a;
        private V b;

        public a_2(K key, V value) {
            this.a = key;
            this.b = value;
        }

        @Override
        public final K getKey() {
            return a;
        }

        @Override
        public final V getValue() {
            return b;
        }

        @Override
        public final V setValue(V value) {
            V old = this.b;
            this.b = value;
            return old;
        }
    }
}
