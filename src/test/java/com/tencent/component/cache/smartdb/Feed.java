/*
 * Sample cached row that declares its columns through CREATOR and copies its public fields to and
 * from ContentValues under the same column names.
 */
package com.tencent.component.cache.smartdb;

import android.content.ContentValues;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;

/**
 * A cached row as an app defines one: public fields named as the columns.
 */
public class Feed extends DbCacheData {

    public static final IDBCacheDataWrapper.DbCreator<Feed> CREATOR = new IDBCacheDataWrapper.DbCreator<Feed>() {
        @Override
        public IDBCacheDataWrapper.Structure[] structure() {
            // The order, id then title, is what index-based reads use, so column index 1 yields
            // title.
            return new IDBCacheDataWrapper.Structure[]{
                    new IDBCacheDataWrapper.Structure("id", "INTEGER PRIMARY KEY"),
                    new IDBCacheDataWrapper.Structure("title", "TEXT")};
        }
    };

    public long id;
    public String title;

    public Feed(long id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public void writeTo(ContentValues values) {
        values.put("id", id);
        values.put("title", title);
    }

    @Override
    public void readFrom(ContentValues values) {
        // id must be present and non-null, since the Long from getAsLong is unboxed into a long
        // field.
        id = values.getAsLong("id");
        title = values.getAsString("title");
    }
}
