package com.tencent.component.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Maps each key to a collection of values; add appends to the key's collection.
 */
public class MultiHashMap<K, V> extends HashMap<K, Collection<V>> {

	public void add(K key, V value) {
		Collection<V> values = get(key);
		// The first value for a key creates its list; duplicate values are kept, in insertion
		// order.
		if (values == null) {
			values = new ArrayList<V>();
			put(key, values);
		}
		values.add(value);
	}
}
