package com.tencent.component.cache.smartdb;

import android.content.Context;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.qzone.lib.wrapper.db.IDBManagerWrapper;

/**
 * The cache of one table in a uin's database; the table is created from the class's creator when
 * the DbCreatorProvider has one.
 */
public class SmartDBManager implements IDBManagerWrapper {

    private final SmartDatabase mDatabase;
    private final String mTable;
    private OnCloseListener mOnCloseListener;
    private boolean mClosed;

    public SmartDBManager(Context context, long uin, String table, Class<? extends IDBCacheDataWrapper> cls, int dbOptiSync) {
        // The database is opened, and may be upgraded, here in the constructor.
        mDatabase = new SmartDatabase(context, uin);
        mTable = table;
        IDBCacheDataWrapper.DbCreator creator = SmartDbCacheService.getDbCreatorProvider().getDbCreator(cls);
        if (creator != null) {
            // Without a creator the table is not created here and must already exist.
            mDatabase.createTable(table, creator.structure());
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    /**
     * Closes the database once and tells the listener.
     */
    public void close() {
        // The flag is set under the lock, so only the first caller closes. The close and the
        // listener run outside the lock, on the caller's thread.
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
        }
        mDatabase.close();
        // Read once so the null check and the call see the same listener.
        OnCloseListener listener = mOnCloseListener;
        if (listener != null) {
            listener.onClosed(this);
        }
    }

    /**
     * Deletes every row of the table.
     */
    public void cleanTable() {
        // A null condition deletes all rows.
        mDatabase.delete(mTable, null);
    }
}
