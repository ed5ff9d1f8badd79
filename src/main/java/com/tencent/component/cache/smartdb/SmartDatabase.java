/*
 * Wraps one writable SQLite database whose file name comes from DbConfig for the uin. It is opened
 * in the constructor and held until close. Tables are made from structure arrays, writes go
 * straight to SQLite, and queries return a SmartCursor. SQLiteExceptions from opening, table
 * creation, inserts, updates and deletes are rethrown as DbCacheSQLiteException.
 */
package com.tencent.component.cache.smartdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.tencent.component.cache.smartdb.base.SmartCursor;

import java.util.List;

/**
 * One SQLite database per uin. Objects are stored through their writeTo; SQLite errors surface as
 * DbCacheSQLiteException.
 */
public class SmartDatabase implements DbOperator {

    private final SQLiteOpenHelper mHelper;
    private final SQLiteDatabase mDatabase;

    public SmartDatabase(Context context, long uin) {
        // onCreate makes no tables, because createTable adds each one when it is needed. Version
        // upgrades are handed to DbCacheDataVersionChangeHandler.
        mHelper = new SQLiteOpenHelper(context, DbConfig.getDbName(uin), null, DbConfig.sVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DbCacheDataVersionChangeHandler.getInstance().onDbCacheVersionChange(db, oldVersion, newVersion);
            }
        };
        try {
            // Opening here rather than lazily means onUpgrade runs during construction, and an
            // open failure surfaces from the constructor.
            mDatabase = mHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            throw new DbCacheSQLiteException(e);
        }
    }

    public void createTable(String table, IDBCacheDataWrapper.Structure[] structure) {
        // Names and types are appended as given. For example, (id, INTEGER) and (data, TEXT) give
        // "CREATE TABLE IF NOT EXISTS t (id INTEGER, data TEXT)", and an existing table is left as
        // it is even when the structure differs.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < structure.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(structure[i].getName()).append(' ').append(structure[i].getType());
        }
        sql.append(')');
        try {
            mDatabase.execSQL(sql.toString());
        } catch (SQLiteException e) {
            throw new DbCacheSQLiteException(e);
        }
    }

    public SmartCursor query(String table, String where, String orderBy) {
        return query(table, null, where, orderBy);
    }

    @Override
    public SmartCursor query(String table, String[] columns, String where, String orderBy) {
        return query(table, columns, where, orderBy, null);
    }

    @Override
    public SmartCursor query(String table, String[] columns, String where, String orderBy, String[] group) {
        SmartCursor.CursorFilter filter = new SmartCursor.CursorFilter();
        filter.selection = where;
        filter.sortOrder = orderBy;
        // The group columns are joined with commas into one GROUP BY clause, and null means no
        // grouping.
        return new SmartCursor(mDatabase, table, columns, filter, group == null ? null : TextUtils.join(",", group));
    }

    @Override
    public long insert(String table, List<IDBCacheDataWrapper> dataList) {
        long count = 0;
        try {
            // One transaction covers the whole list. An exception before setTransactionSuccessful
            // rolls back every row of the batch.
            mDatabase.beginTransaction();
            try {
                for (IDBCacheDataWrapper data : dataList) {
                    ContentValues values = new ContentValues();
                    data.writeTo(values);
                    // CONFLICT_REPLACE overwrites a row that clashes on a unique key. Only inserts
                    // that did not return -1 are counted.
                    if (mDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                        count++;
                    }
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        } catch (SQLiteException e) {
            throw new DbCacheSQLiteException(e);
        }
        return count;
    }

    @Override
    public long update(String table, ContentValues values, String condition) {
        try {
            // A null condition updates every row. The result is the number of rows changed.
            return mDatabase.update(table, values, condition, null);
        } catch (SQLiteException e) {
            throw new DbCacheSQLiteException(e);
        }
    }

    @Override
    public long update(String table, IDBCacheDataWrapper t, String condition) {
        ContentValues values = new ContentValues();
        t.writeTo(values);
        return update(table, values, condition);
    }

    @Override
    public long delete(String table, String condition) {
        try {
            // A null condition deletes every row, and SmartDBManager.cleanTable relies on that.
            return mDatabase.delete(table, condition, null);
        } catch (SQLiteException e) {
            throw new DbCacheSQLiteException(e);
        }
    }

    public void close() {
        // Closes the database that the helper opened in the constructor.
        mHelper.close();
    }
}
