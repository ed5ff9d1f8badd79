/*
 * Keeps values in two layers: a bounded android.util.LruCache holding strong references, and an
 * unbounded HashMap of weak references that every put fills. Reads try the LRU layer first and
 * fall back to the weak entry, so a value evicted for size is still found while anything else
 * keeps it reachable. The public methods that touch entries (containsKey, put, get and both
 * removes) first drain the reference queue, so entries whose values were collected leave the map.
 * Subclasses tune the LRU layer through create and sizeOf.
 */
package com.tencent.component.cache.common;

import android.util.LruCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * 在 LruCache 基础上扩展，增加弱引用缓存功能 在使用 {@link #get(Object)} 获取数据的时候，会先查找 {@link LruCache}
 * 的数据，如果未命中再到弱引用查找
 */
public class ExtendLruCache<K, V>
{

	//最初无容量大小限制的hashmap
	private final HashMap<K, Entry<K, V>> mWeakMap = new HashMap<K, Entry<K, V>>();

	private final LruCache<K, V> mLruMap;// 最多存放LruCache.maxsize的数据

	/**
	 * Each Entry registers here; the collector enqueues an entry once its value is gone, and
	 * cleanUpWeakMap reads it back.
	 */
	private ReferenceQueue<V> mQueue = new ReferenceQueue<V>();

	public ExtendLruCache(final int maxSize)
	{
		mLruMap = new LruCache<K, V>(maxSize)
		{
			@Override
			protected V create(K key)
			{

				return ExtendLruCache.this.create(key);
			}

			@Override
			protected int sizeOf(K key, V value)
			{
				return ExtendLruCache.this.sizeOf(key, value);
			}
		};
	}

	/**
	 * 清理释放的弱引用对象
	 */
	private void cleanUpWeakMap()
	{
		// Drains entries whose values were collected and drops each one only while it is still its
		// key's entry, so a newer value put under the same key stays.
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
		// Checks only the weak map, so a key evicted from the LRU layer still counts while its
		// value is reachable.
		return mWeakMap.containsKey(key);
	}

	/**
	 * 将数据放入缓存，星放入{@link #mLruMap}然后放入 {@link #mWeakMap} 建立弱引用
	 */
	public final synchronized V put(K key, V value)
	{
		cleanUpWeakMap();
		mLruMap.put(key, value);
		// Returns the previous value through its weak entry, which yields null if that value was
		// already collected.
		Entry<K, V> old = mWeakMap.put(key, new Entry<K, V>(key, value, mQueue));
		//如果以前有旧数据的话，返回旧数据
		return null == old ? null : old.get();
	}

	/**
	 * 优先获取LruCache 的数据，如果未命中 则建立弱引用查询，这个时候蚕过 WeakReference.get() 的对象因为会被GC 所以弱引用方式并不靠谱
	 */
	public final synchronized V get(K key)
	{
		cleanUpWeakMap();
		V result = mLruMap.get(key);
		if (null == result)
		{
			Entry<K, V> entry = mWeakMap.get(key);
			// Example: with maxSize 2 and sizeOf 1, putting a, b, c evicts a from the LRU layer,
			// yet get(a) still returns it here until a is collected.
			result = (null == entry) ? null : entry.get();
		}
		return result;
	}

	/**
	 * 先删除LruCache ，然后删除 弱hashmap缓存
	 */
	public final synchronized V remove(K key)
	{
		cleanUpWeakMap();
		V result = mLruMap.remove(key);
		Entry<K, V> oldValue = mWeakMap.remove(key);
		return null != result ? result : (null == oldValue ? null : oldValue.get());
	}

	/**
	 * 匹配key 来删除，如果有匹配的来删除
	 */
	public final synchronized int remove(K key, Matcher<K> keyMatcher)
	{
		if (key == null)
		{
			throw new NullPointerException("key == null");
		}
		else if (keyMatcher == null)
		{
			throw new NullPointerException("keyMatcher == null");
		}
		else
		{
			cleanUpWeakMap();

			int removeCount = 0;
			Set<K> keyset = mWeakMap.keySet();
			if (keyset != null && keyset.size() > 0)
			{
				// Matching keys are gathered first because removing from the map while iterating
				// its key set would throw ConcurrentModificationException.
				Collection<K> removeKeys = new ArrayList<K>();

				for (K oneKey : keyset)
				{
					if (keyMatcher.match(key, oneKey))
					{
						removeKeys.add(oneKey);
					}
				}

				for (K removeKey : removeKeys)
				{
					V result = mLruMap.remove(removeKey);
					Entry<K, V> oldValue = mWeakMap.remove(removeKey);
					// Counts a key only if a value was still held in either layer.
					if (null != (result != null ? result : (null == oldValue ? null : oldValue.get())))
					{
						removeCount++;
					}
				}
			}
			return removeCount;
		}
	}

	/**
	 * 先清除LruCache ，然后清除弱引用表，重新建立队列
	 */
	public final synchronized void clear()
	{
		mLruMap.evictAll();
		mWeakMap.clear();
		// A fresh queue leaves behind any entries already enqueued for the discarded map.
		mQueue = new ReferenceQueue<V>();
	}

	public final synchronized int size()
	{
		return mLruMap.size();
	}

	public final synchronized int maxSize()
	{
		return mLruMap.maxSize();
	}

	/**
	 * {@link LruCache#create(Object)}
	 */
	protected V create(K key)
	{
		return null;
	}

	/**
	 * {@link LruCache#sizeOf(Object, Object)}
	 */
	protected int sizeOf(K key, V value)
	{
		// With every value sized 1, maxSize is a count of entries.
		return 1;
	}

	public static interface Matcher<K>
	{

		/**
		 * 判断是否匹配
		 */
		boolean match(K expected, K actually);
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
