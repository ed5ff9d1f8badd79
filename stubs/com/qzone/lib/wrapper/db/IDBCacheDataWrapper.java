package com.qzone.lib.wrapper.db;

import android.content.ContentValues;

/**
 * Stand-in for the host app's data-wrapper interface: an object that is stored as one row.
 */
public interface IDBCacheDataWrapper {

    void writeTo(ContentValues values);

    void readFrom(ContentValues values);

    /**
     * Describes the table columns of one wrapper class.
     */
    interface DbCreator<T extends IDBCacheDataWrapper> {
        Structure[] structure();
    }

    /**
     * One column: its name and its SQLite type, e.g. "TEXT" or "INTEGER".
     */
    class Structure {
        private final String mName;
        private final String mType;

        public Structure(String name, String type) {
            mName = name;
            mType = type;
        }

        public String getName() {
            return mName;
        }

        public String getType() {
            return mType;
        }
    }
}
