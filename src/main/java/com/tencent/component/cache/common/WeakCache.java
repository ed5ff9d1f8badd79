package com.tencent.component.cache.common;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 用于建立弱引用 key-value 队列
 */
public class WeakCache<K, V>
{

	private final HashMap<K, Entry<K, V>> mWeakMap = new HashMap<K, Entry<K, V>>();

	private ReferenceQueue<V> mQueue = new ReferenceQueue<V>();

	public WeakCache()
	{
	}

	private void cleanUpWeakMap()
	{
		// Drops entries whose values were collected; each Entry keeps its key so its map slot can
		// be found here, and the slot is dropped only while it still holds that entry.
		Entry<K, V> entry = (Entry<K, V>) mQueue.poll();

		while (entry != null)
		{
			mWeakMap.remove(entry.mKey, entry);
			entry = (Entry<K, V>) mQueue.poll();
		}
	}

	public final synchronized boolean containsKey(K key)
	{
		cleanUpWeakMap();
		return mWeakMap.containsKey(key);
	}

	/**
	 * 放置数值进入缓存，会替换以前的 key-value对
	 */
	public final synchronized V put(K key, V value)
	{
		cleanUpWeakMap();
		Entry<K, V> result = mWeakMap.put(key, new Entry<K, V>(key, value, mQueue));
		// Null if there was no entry or its value was already collected.
		return null == result ? null : result.get();
	}

	/**
	 * 获得对应key的值
	 */
	public final synchronized V get(K key)
	{
		cleanUpWeakMap();
		Entry<K, V> result = mWeakMap.get(key);
		return null == result ? null : result.get();
	}

	/**
	 * 删除对应缓存
	 */
	public final synchronized V remove(K key)
	{
		cleanUpWeakMap();
		Entry<K, V> result = mWeakMap.remove(key);
		return null == result ? null : result.get();
	}

	/**
	 * 清除全部缓存
	 */
	public final synchronized void clear()
	{
		mWeakMap.clear();
		// A fresh queue keeps references from the cleared map, enqueued later, out of the new
		// map's cleanup.
		mQueue = new ReferenceQueue<V>();
	}

	private static class Entry<K, V> extends WeakReference<V>
	{

		K mKey;

		public Entry(K key, V referent, ReferenceQueue<V> queue)
		{
			super(referent, queue);
			this.mKey = key;
		}
	}
}
