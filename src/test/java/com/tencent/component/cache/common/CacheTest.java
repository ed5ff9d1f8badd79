/*
 * Checks ExtendLruCache, a count-bounded LRU whose values are also tracked through a private map
 * of references named mWeakMap, and the purely weak WeakCache. Every value the test checks is kept
 * strongly reachable by the test itself.
 */
package com.tencent.component.cache.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void evictedValuesStayReachableThroughTheWeakMap() {
        // Capacity 2: after a, b and c the size stays 2, yet get("a") still returns a, found
        // through the weak map. A later put of "a" returns that old a, and remove returns the new
        // a2.
        ExtendLruCache<String, Object> cache = new ExtendLruCache<String, Object>(2);
        Object a = new Object();
        Object b = new Object();
        Object c = new Object();
        cache.put("a", a);
        cache.put("b", b);
        assertNull(cache.put("c", c));
        assertEquals(2, cache.size());
        assertSame(a, cache.get("a"));
        Object a2 = new Object();
        assertSame(a, cache.put("a", a2));
        assertSame(a2, cache.remove("a"));
        assertNull(cache.get("a"));
    }

    @Test
    public void aCollectedOldValueLeavesTheKeysNewEntry() throws Exception {
        ExtendLruCache<String, Object> cache = new ExtendLruCache<String, Object>(1);
        // Reflection reaches the private map to take the reference made for the first value of k.
        Field weakMap = ExtendLruCache.class.getDeclaredField("mWeakMap");
        weakMap.setAccessible(true);
        cache.put("k", new Object());
        Reference<?> old = (Reference<?>) ((Map<?, ?>) weakMap.get(cache)).get("k");
        Object value = new Object();
        cache.put("k", value);
        // With capacity 1, replacing k's value and then adding other evicts k from the LRU part,
        // leaving only its weak entry.
        cache.put("other", new Object());
        // What the collector does once the first value is gone.
        old.enqueue();
        // Handling the stale reference must not drop k, whose entry now holds the newer value.
        assertTrue(cache.containsKey("k"));
        assertSame(value, cache.get("k"));
    }

    @Test
    public void matcherRemovalAndClear() {
        ExtendLruCache<String, Object> cache = new ExtendLruCache<String, Object>(10);
        Object[] values = {new Object(), new Object(), new Object()};
        cache.put("img_1", values[0]);
        cache.put("img_2", values[1]);
        cache.put("txt_1", values[2]);
        // The matcher gets the given key first and each stored key second; the return value counts
        // the removals, 2 for img_1 and img_2.
        assertEquals(2, cache.remove("img_", (expected, actually) -> actually.startsWith(expected)));
        assertNull(cache.get("img_1"));
        assertSame(values[2], cache.get("txt_1"));
        try {
            cache.remove("img_", null);
            throw new AssertionError("a null matcher was accepted");
        } catch (NullPointerException expected) {
        }
        cache.clear();
        assertEquals(0, cache.size());
        assertNull(cache.get("txt_1"));
    }

    @Test
    public void weakCacheKeepsReachableValues() {
        // put returns null for a new key, remove returns the stored value, and clear empties the
        // cache.
        WeakCache<String, Object> cache = new WeakCache<String, Object>();
        Object value = new Object();
        assertNull(cache.put("k", value));
        assertSame(value, cache.get("k"));
        assertSame(value, cache.remove("k"));
        assertNull(cache.get("k"));
        cache.put("k", value);
        cache.clear();
        assertNull(cache.get("k"));
    }
}
