package com.tencent.component.cache.common;

/**
 * 接口定义了缓存类的基本操作
 * 
 */
public interface Cache<K, V>
{

	/**
	 * 写入缓存
	 */
	V put(K key, V value);

	/**
	 * 查询缓存
	 */
	V get(K key);
}
