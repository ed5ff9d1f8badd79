/*
 * Supplies the IDBCacheDataWrapper.DbCreator used for a given wrapper class.
 */
package com.tencent.component.cache.smartdb;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;

public interface DbCreatorProvider {

    public IDBCacheDataWrapper.DbCreator getDbCreator(Class<?> dbWrapperClass);
}
