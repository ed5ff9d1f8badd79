package com.tencent.component.cache.smartdb;

import android.content.ContentValues;

/**
 * DB缓存基本数据,所有需要直接放入DB的缓存数据实体均需继承这个类。
 */
public abstract class DbCacheData implements DbCacheable {

    /**
     * Subclasses restore their fields in readFrom; the default does nothing.
     */
    public DbCacheData() {
    }

    // for sub class to override
    @Override
    public void readFrom(ContentValues values) {
    }
}
