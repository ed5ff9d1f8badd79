/*
 * Buffers inserts, updates and whole-table clears for one table in memory, and writes them to the
 * database when flush is called. Each change is also passed to the PendingCacheProxy of every open
 * SmartCursor, so cursors can show pending rows before they reach the database. processNewCursor
 * replays the current pending state onto a newly opened cursor, using DbActionPolicy to decide
 * which changes apply. delete removes only pending inserts, and only when the database holds no
 * rows matching the condition. Otherwise it returns false, leaving the caller to delete from the
 * database.
 */
package com.tencent.component.cache.smartdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.qzone.util.Envi;
import com.tencent.component.cache.smartdb.base.PrivateUtil;
import com.tencent.component.cache.smartdb.base.SmartCursor;
import com.tencent.component.cache.smartdb.throwable.PendingPositionOutOfBoundsException;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库更新操作的缓存，insert/update/cleanTable操作先缓存在内存中，
 * 由flush统一写入数据库。
 *
 * @param <T>
 */
public class PendingCache<T extends IDBCacheDataWrapper> {
    /**
     * 需要更新的table名字
     */
    private String mTable;
    /**
     * cursor采用的活动策略，由于所有采用相同的策略，这里缓存一份。
     */
    private DbActionPolicy<T> mPolicy;

    /**
     * 将要插入的数据
     */
    private final List<T> mInsertList = new ArrayList<T>();

    /**
     * 将要修改的数据
     */
    private final List<UpdateAction> mUpdateList = new ArrayList<UpdateAction>();

    /**
     * 是否在批量更新前清除表
     */
    private boolean mTableCleaned = false;

    public PendingCache(String table, DbActionPolicy<T> policy) {
        this.mTable = table;
        // The policy is used by delete to match pending inserts against a condition.
        this.mPolicy = policy;
    }

    /**
     * 是否有缓存
     *
     * @return
     */
    public boolean hasCache() {
        // A pending table clear alone counts as cache, because the clear still has to reach the
        // database.
        return mTableCleaned
                || mInsertList.size() > 0
                || mUpdateList.size() > 0;
    }

    public boolean needFlush() {
        // Only pending inserts count toward this limit. It first becomes true at 101 inserts.
        return mInsertList.size() > 100;
    }

    /**
     * 将pending状态数据刷新到数据库
     *
     * @param db      数据库
     * @param cursors 其余缓存在这个信息的cursor代理
     */
    public void flush(SmartDatabase db, List<SmartCursor> cursors) {
        boolean notifyFlush = false;

        // 清除表内所有数据
        if (mTableCleaned) {
            // A null where deletes every row. The clear runs before the inserts, so rows added
            // after cleanTable survive the flush.
            db.delete(mTable, null);
            notifyFlush = true;
            mTableCleaned = false;
        }

        // 插入所有相关数据
        if (mInsertList.size() > 0) {
            // The raw cast is needed because DbOperator.insert takes List<IDBCacheDataWrapper>,
            // and T extends that type.
            db.insert(mTable, (List) mInsertList);
            notifyFlush = true;
        }

        // 更新数据库
        if (mUpdateList.size() > 0) {
            // Updates run after the inserts, so they also reach rows that were just inserted.
            for (UpdateAction action : mUpdateList) {
                db.update(mTable, action.values, action.where);
            }
            notifyFlush = true;
        }

        // 如果释放了数据，那么上层数据需要刷新
        if (notifyFlush && cursors != null) {
            for (SmartCursor cursor : cursors) {
                // Once the database has been written, the cursor's cleared flag is reset. Cursors
                // without a proxy get only this reset and no requery.
                cursor.cleanTable(false);
                PendingCacheProxy proxy = cursor.getPendingCacheProxy();
                if (proxy != null) {
                    // The proxy is emptied before the requery, so the cursor then reads only from
                    // the database and shows no row twice.
                    proxy.clear();
                    cursor.resetPending();
                    cursor.requery();
                }
            }
        }

        clear();
        // This is reset here as well, because clear() empties only the two lists.
        mTableCleaned = false;
    }

    /**
     * pending所有Insert / replace指令所有插入的个数，不管这条数据是否以前存在过。
     *
     * @return
     * @see {@link com.tencent.component.cache.smartdb.DbOperator#insert(String, List)}
     */
    public long getInsertCount() {
        return mInsertList.size();
    }

    /**
     * 清除内存中所有缓存信息。
     */
    public void clear() {
        mInsertList.clear();
        mUpdateList.clear();
    }

    private static final String TAG = "PendingCache";

    public String getDescInfo() {
        return "PendingData[" + mInsertList.size() + " " + mUpdateList.size() + "]";
    }

    /**
     * 插入操作
     *
     * @param cursors 准备触发PendingProvider变化的Cursor列表
     * @param list    插入列表
     */
    public boolean insert(List<SmartCursor> cursors, List<T> list) {
        // Always returns true; a null or empty list simply changes nothing. The same item objects
        // are shared with every proxy, not copied.
        boolean needInsert = true;

        if (list != null && list.size() > 0) {
            mInsertList.addAll(list);

            if (cursors != null) {
                for (SmartCursor cursor : cursors) {
                    PendingCacheProxy proxy = cursor.getPendingCacheProxy();
                    if (proxy != null) {
                        proxy.insert(list);
                        cursor.onPendingCacheUpdate();
                    }
                }
            }
        }

        return needInsert;
    }


    /**
     * 更新操作
     *
     * @param db        数据库对象代理
     * @param cursors   准备触发PendingProvider变化的Cursor列表
     * @param values
     * @param condition
     * @return
     */
    public boolean update(SmartDatabase db, List<SmartCursor> cursors, ContentValues values, String condition) {
        // Always returns true; null values queue nothing. Each proxy drops an action whose where
        // equals one it already holds.
        boolean update = true;

        if (values != null) {
            UpdateAction action = new UpdateAction();
            action.values = values;
            action.where = condition;

            mUpdateList.add(action);

            if (cursors != null) {
                for (SmartCursor cursor : cursors) {
                    PendingCacheProxy proxy = cursor.getPendingCacheProxy();
                    if (proxy != null) {
                        proxy.update(action);
                        cursor.onPendingCacheUpdate();
                    }
                }
            }
        }

        return update;
    }

    /**
     * 删除操作
     *
     * @param db        数据库对象代理
     * @param cursors   准备触发PendingProvider变化的Cursor列表
     * @param condition
     * @return
     */
    public boolean delete(SmartDatabase db, List<SmartCursor> cursors, String condition) {
        boolean delete = true;

        if (TextUtils.isEmpty(condition)) {
            // With no condition, nothing is removed and the method reports false.
            delete = false;
        } else {
            // 如果数据库中已有命中的数据，不在缓存中处理删除。
            // A failed count (-1) is handled the same way, so the database still sees the delete.
            if (getFastCount(db, mTable, condition) != 0) {
                return false;
            }

            // 快速开始删除操作
            boolean hasDeleted = false;

            int nSize = mInsertList.size();
            boolean stop = false;

            // The loop walks from the end so that remove(i) does not shift items still to be
            // checked. Example: with [a, b, c], removing c at index 2 leaves b at index 1.
            for (int i = nSize - 1; i >= 0; i--) {

                T t = mInsertList.get(i);
                int result = mPolicy.collision(t, condition);
                if (result > 0) {
                    hasDeleted = true;

                    // 删除命中的insert数据
                    mInsertList.remove(i);

                    if (cursors != null) {
                        for (SmartCursor cursor : cursors) {
                            PendingCacheProxy proxy = cursor.getPendingCacheProxy();
                            if (proxy != null) {
                                proxy.delete(t);
                            }
                        }
                    }

                } else if (result < 0) {
                    // 有错误逻辑发生
                    stop = true;
                    break;
                }
            }

            if (stop) return false;

            // Each cursor is notified once, after all removals, rather than once per removed item.
            if (hasDeleted && cursors != null) {
                for (SmartCursor cursor : cursors) {
                    cursor.onPendingCacheUpdate();
                }
            }
        }

        return delete;
    }

    /**
     * 删除数据库中间特定Table的内容
     *
     * @param db
     * @param table
     * @param cursors
     * @return
     */
    public boolean cleanTable(SmartDatabase db, String table, List<SmartCursor> cursors) {
        boolean result = true;

        // Pending inserts and updates are dropped, since the clear would wipe them anyway.
        mTableCleaned = true;
        clear();

        // cursors must not be null here, unlike in the other methods.
        for (SmartCursor cursor : cursors) {
            cursor.cleanTable(true);
        }

        return result;
    }

    private int getFastCount(SmartDatabase db, String table, String condition) {
        Cursor cursor = null;

        int count = 0;

        // 如果已经清除表，将没有数据。
        if (mTableCleaned) return 0;

        try {
            // The count of matching rows is read from a cursor, which is always closed afterwards;
            // any failure is logged and gives -1.
            cursor = db.query(table, condition, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            Envi.log().e(TAG, "", ex);
            count = -1;
        } finally {
            // 检查是否可以关闭
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 应用一个PendingCache关联的cursor
     *
     * @param cursor
     * @param policy
     * @return -1表示过滤后的数据不确定
     */
    public int processNewCursor(SmartCursor cursor, DbActionPolicy<T> policy) {
        int nRet = 0;

        if (cursor != null && policy != null) {
            // 记录是否插入了数据
            boolean update = false;

            // 如果不能确定insert/update是否命中,将不确定过滤后的数据结果
            boolean unknown = false;

            // 同步表的清除状态
            cursor.cleanTable(mTableCleaned);

            // 当前过滤器准则
            SmartCursor.CursorFilter filter = cursor.getFilter();

            // 应用insert操作
            List<T> insertList = new ArrayList<T>();
            // insertList receives the pending inserts that match the cursor's filter. nType is 1,
            // 0 or -1 as described in DbActionPolicy.
            int nType = policy.checkInsert(filter, mInsertList, insertList);

            // Only nType > 0 counts as a hit; both 0 and -1 are reported as misses.
            DbStatistics.queryHintReport(mTable, nType > 0);

            if (nType > 0) {
                PendingCacheProxy proxy = cursor.getPendingCacheProxy();
                if (proxy != null) {
                    proxy.insert(insertList);
                    update = true;
                }
            } else if (nType < 0) {
                unknown = true;
            }

            // 应用update操作
            for (UpdateAction updateAction : mUpdateList) {
                // Each pending update is checked on its own. A -1 marks the result as unknown, but
                // later matching updates still reach the proxy.
                nType = policy.checkUpdate(filter, updateAction.values, updateAction.where);
                if (nType > 0) {
                    PendingCacheProxy proxy = cursor.getPendingCacheProxy();
                    if (proxy != null) {
                        proxy.update(updateAction);
                        update = true;
                    }
                } else if (nType < 0) {
                    unknown = true;
                }
            }

            // 过滤产生不确定数据，不再填入，以免导致数据错误。
            if (unknown) {
                nRet = -1;
            } else if (update) {
                cursor.onPendingCacheUpdate();
            }
        }

        return nRet;
    }

    /**
     * 管理pending数据，cursor引用这些信息，必要的时候，
     * 在requery的时候使用.
     * 另一方面insert/update/delete需要更新这个接口，具体逻辑
     * 见PendingCache
     */
    public static class PendingCacheProxy<T extends IDBCacheDataWrapper> implements SmartCursor.PendingDataProvider {

        /**
         * mStructureList is used by getValue to turn a column index into a value from an item.
         */
        public PendingCacheProxy(List<IDBCacheDataWrapper.Structure> structureList) {
            mStructureList = structureList;
        }

        // 包括update操作之后，将存在的数据展现给用户
        public List<T> insertList = new ArrayList<T>();
        // 待应用的更新操作
        private final List<UpdateAction> updateList = new ArrayList<UpdateAction>();
        // 需要删除的数据
        public List<T> deleteList = new ArrayList<T>();

        protected final List<IDBCacheDataWrapper.Structure> mStructureList;

        /**
         * 插入对应操作
         *
         * @param list
         */
        public void insert(List<T> list) {
            // Appends without checking for duplicates.
            insertList.addAll(list);
        }

        /**
         * 插入单次更新
         *
         * @param action
         */
        public void update(UpdateAction action) {
            // 如果已有相同where条件的action，忽略新的action。
            // 如果action并不完整，等同于没有做任何设置。
            if (action != null && !TextUtils.isEmpty(action.where)) {
                // For a given where string, the first action kept wins. Example: two updates with
                // the same where leave only the first in this proxy, while PendingCache still
                // writes both during flush.
                for (UpdateAction updateAction : updateList) {
                    if (action.where.equals(updateAction.where)) {
                        return;
                    }
                }

                updateList.add(action);
            }
        }

        /**
         * 移除一个单次更新
         *
         * @param action
         */
        public void removeUpdate(UpdateAction action) {
            updateList.remove(action);
        }

        /**
         * 删除等同于从insertList移除
         *
         * @param t
         */
        public void delete(T t) {
            // Removes only the first item that is equal to t.
            insertList.remove(t);
        }

        /**
         * 清除规则
         */
        public void clear() {
            insertList.clear();
            updateList.clear();
            deleteList.clear();
        }

        /**
         * 将命中的更新操作应用到数据上
         *
         * @param t
         */
        public T checkUpdate(T t) {
            // Serializes t into ContentValues and merges in the values of every action whose where
            // matches. Because the values build up, a later action is matched against fields
            // changed by earlier ones. A DbCacheData item is updated in place from the merged
            // values; any other type comes back unchanged.
            if (t != null && updateList.size() > 0) {
                ContentValues values = new ContentValues();
                t.writeTo(values);
                for (UpdateAction action : updateList) {
                    if (SQLTokenizer.match(values, action.where) == 1) {
                        // 构建一个合适的值
                        values.putAll(action.values);

                        if (t instanceof DbCacheData) {
                            DbCacheData data = (DbCacheData) t;
                            data.readFrom(values);
                        }
                    }
                }
            }

            return t;
        }

        @Override
        public Object getValue(int i, int column) {
            // Out-of-range positions throw here, whereas getData returns null for them. The value
            // is read from the stored item without pending updates, and a read failure is logged
            // and gives null.
            if (i < 0 || i >= insertList.size()) {
                throw new PendingPositionOutOfBoundsException(insertList.size(), i);
            }

            Object obj = null;
            IDBCacheDataWrapper t = insertList.get(i);

            try {
                obj = PrivateUtil.getColumnValue(t, mStructureList, column);
            } catch (Throwable th) {
                Envi.log().e("SmartDB", "exception when getColumnValue from Cache. columnIndex:" + column + " pos:" + i + " t:" + t, th);
            }
            return obj;
        }

        @Override
        public T getData(int i) {
            // Pending updates are applied before the item is returned.
            if (i < 0 || i >= insertList.size()) {
                return null;
            }

            T t = insertList.get(i);
            return checkUpdate(t);
        }
    }

    /**
     * 代表一次更新
     */
    public static class UpdateAction {
        /**
         * The same instance is held by both PendingCache and the proxies, so changing it affects
         * both.
         */
        public ContentValues values;
        public String where;
    }
}
