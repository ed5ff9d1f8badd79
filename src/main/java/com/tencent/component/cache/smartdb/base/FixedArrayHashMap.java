/*
 * A HashMap of non-negative integer keys that tracks the lowest and highest key seen and, when a
 * put pushes that range outward and the size exceeds maxSize, evicts one key from the opposite
 * end. Keys inserted inside the current range never trigger eviction.
 */
package com.tencent.component.cache.smartdb.base;

import java.util.HashMap;

public class FixedArrayHashMap<K extends Integer, V> extends HashMap<K, V> {
	private int maxSize;
	private int maxIndex;
	private int minIndex;

	public FixedArrayHashMap(int maxSize) {
		super();
		this.maxSize = maxSize;
		minIndex = 0;
		maxIndex = 0;
	}

	public void setMaxSize(int size) {
		this.maxSize = size;
	}

	@Override
	public V put(K key, V value) {
		// Negative keys are silently dropped and null is returned.
		if (key < 0) {
			return null;
		}
		V v = super.put(key, value);
		int indexToRemove = -1;
		boolean needRemove = false;
		boolean onMax = false;
		if (key > maxIndex) {
			maxIndex = key;
			needRemove = true;
			onMax = true;
		} else if (key < minIndex) {
			minIndex = key;
			needRemove = true;
			onMax = false;
		}
		// drop the entry at the end opposite to the one that just grew
		if (size() > maxSize && needRemove) {
			if (onMax) {
				// With maxSize 3 and puts of 0, 1, 2, 3, the put of 3 raises maxIndex to 3, size
				// becomes 4, so key 0 is removed and minIndex becomes 1.
				indexToRemove = minIndex;
				minIndex += 1;
			} else {
				indexToRemove = maxIndex;
				maxIndex -= 1;
			}
			remove(indexToRemove);
		}
		return v;
	}

}
