package com.tencent.component.cache.smartdb;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;

/**
 * 可放入数据库的数据对象
 */
public interface DbCacheable extends IDBCacheDataWrapper {
}
