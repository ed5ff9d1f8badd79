package com.tencent.component.cache.smartdb.base;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.tencent.component.cache.smartdb.DbCacheSQLiteException;
import com.tencent.component.cache.smartdb.PendingCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a database query followed by the pending rows of its PendingCacheProxy, which are
 * not written to the database yet.
 */
public class SmartCursor extends AbstractCursor {

    /**
     * The selection and order of the query this cursor shows.
     */
    public static class CursorFilter {
        public String selection;
        public String sortOrder;
    }

    /**
     * Supplies the pending rows: a column value by position, or the whole object.
     */
    public interface PendingDataProvider {
        Object getValue(int position, int column);

        Object getData(int position);
    }

    private final SQLiteDatabase mDatabase;
    private final String mTable;
    private final String[] mColumns;
    private final String mGroupBy;
    private final CursorFilter mFilter;
    private final PendingCache.PendingCacheProxy mPendingCacheProxy;
    private Cursor mDbCursor;
    private boolean mTableCleaned;
    private int mPendingCount;

    public SmartCursor(SQLiteDatabase database, String table, String[] columns, CursorFilter filter, String groupBy) {
        mDatabase = database;
        mTable = table;
        mColumns = columns;
        mGroupBy = groupBy;
        mFilter = filter;
        // The query runs here. Its column names form the pending cache's structure, so pending
        // rows follow the query's columns.
        mDbCursor = runQuery();
        List<IDBCacheDataWrapper.Structure> structure = new ArrayList<IDBCacheDataWrapper.Structure>();
        for (String name : mDbCursor.getColumnNames()) {
            structure.add(new IDBCacheDataWrapper.Structure(name, null));
        }
        mPendingCacheProxy = new PendingCache.PendingCacheProxy(structure);
    }

    private Cursor runQuery() {
        try {
            return mDatabase.query(mTable, mColumns, mFilter.selection, null, mGroupBy, null, mFilter.sortOrder);
        } catch (SQLiteException e) {
            throw new DbCacheSQLiteException(e);
        }
    }

    public PendingCache.PendingCacheProxy getPendingCacheProxy() {
        return mPendingCacheProxy;
    }

    public CursorFilter getFilter() {
        return mFilter;
    }

    /**
     * Hides the database rows while the table is cleaned in the pending cache, or shows them again.
     */
    public void cleanTable(boolean cleaned) {
        // While set, getCount counts only pending rows and position 0 is the first pending row.
        mTableCleaned = cleaned;
    }

    /**
     * Takes the current number of pending rows.
     */
    public void resetPending() {
        // A snapshot: rows added to insertList afterwards are not seen until this runs again.
        mPendingCount = mPendingCacheProxy.insertList.size();
    }

    /**
     * The pending rows changed: takes their number and tells the observers.
     */
    public void onPendingCacheUpdate() {
        resetPending();
        onChange(false);
    }

    /**
     * Runs the query again, so rows written to the database since show up.
     */
    @Override
    public boolean requery() {
        // The new cursor is made before the old one is closed; if the query throws, the old cursor
        // stays in use.
        Cursor old = mDbCursor;
        mDbCursor = runQuery();
        old.close();
        resetPending();
        // Position is reset before the base class notifies observers.
        mPos = -1;
        return super.requery();
    }

    @Override
    public void close() {
        super.close();
        // The database cursor is owned here and closed with this cursor.
        mDbCursor.close();
    }

    private int getDbCount() {
        return mTableCleaned ? 0 : mDbCursor.getCount();
    }

    @Override
    public int getCount() {
        return getDbCount() + mPendingCount;
    }

    @Override
    public String[] getColumnNames() {
        // Names come from the database cursor even while the table is cleaned.
        return mDbCursor.getColumnNames();
    }

    /**
     * The database cursor moved to the current row, or null when the row is a pending one.
     */
    private Cursor dbRow() {
        checkPosition();
        // Database rows come first, then pending rows. With 5 database rows and 2 pending,
        // position 6 is pending index 1.
        if (mPos < getDbCount()) {
            mDbCursor.moveToPosition(mPos);
            return mDbCursor;
        }
        return null;
    }

    private Object pendingValue(int column) {
        return mPendingCacheProxy.getValue(mPos - getDbCount(), column);
    }

    @Override
    public String getString(int column) {
        Cursor row = dbRow();
        if (row != null) {
            return row.getString(column);
        }
        Object value = pendingValue(column);
        return value == null ? null : value.toString();
    }

    @Override
    public short getShort(int column) {
        // Narrowed from long, so out-of-range values wrap.
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        Cursor row = dbRow();
        if (row != null) {
            return row.getLong(column);
        }
        Object value = pendingValue(column);
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        // Booleans give 1 or 0. Strings are parsed, and null or unparsable values give 0.
        return value instanceof Number ? ((Number) value).longValue() : (long) toDouble(value);
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        Cursor row = dbRow();
        if (row != null) {
            return row.getDouble(column);
        }
        Object value = pendingValue(column);
        return value instanceof Number ? ((Number) value).doubleValue() : toDouble(value);
    }

    private static double toDouble(Object value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public byte[] getBlob(int column) {
        Cursor row = dbRow();
        if (row != null) {
            return row.getBlob(column);
        }
        // A pending value that is not a byte array throws ClassCastException.
        return (byte[]) pendingValue(column);
    }

    @Override
    public boolean isNull(int column) {
        Cursor row = dbRow();
        if (row != null) {
            return row.isNull(column);
        }
        return pendingValue(column) == null;
    }
}
