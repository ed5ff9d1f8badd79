/*
 * Runs registered migration callbacks when the cache database version changes. Listeners are held
 * through weak references by a single lazily created instance. onDbCacheVersionChange calls every
 * live listener inside one transaction, and it drops references that have been cleared. Listeners
 * must be kept strongly reachable elsewhere, or they vanish before the next version change.
 */
package com.tencent.component.cache.smartdb;

import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 使用这个类的回调来进行数据迁移<p>1.如果可能，请不要在在数据库版本变化的回调中进行任何UI操作，如展示Toast，展示Dialog等等。</p>
 * <p>2.处理数据迁移的代码请置于onDbCacheVersionChange函数之中，所有回调在同一个事务中执行</p>
 * <p>3.如果在数据迁移的过程之中需要删除某张表。请使用execSQL删除。见如下参考代码：</p>
 * <code>
 * db.execSQL("drop table if exists " + "recommended_photo");
 * </code>
 */
public class DbCacheDataVersionChangeHandler {
    private static final String TAG = "DbCacheDataVersionChangeHandler";

    public interface OnDbCacheVersionChangeListener {
        void onDbCacheVersionChange(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static final class InstanceHolder {
        static final DbCacheDataVersionChangeHandler INSTANCE = new DbCacheDataVersionChangeHandler();
    }

    /**
     * Stays null until the first listener is added; while it is null, a version change opens no
     * transaction at all.
     */
    private ArrayList<WeakReference<OnDbCacheVersionChangeListener>> listeners;

    private DbCacheDataVersionChangeHandler() {
    }

    public void onDbCacheVersionChange(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (listeners != null) {
            try {
                db.beginTransaction();

                // The loop walks backwards so that remove(i) does not shift entries not yet
                // visited, which means newer listeners run first.
                for (int i = listeners.size() - 1; i >= 0; --i) {
                    OnDbCacheVersionChangeListener instance = listeners.get(i).get();
                    if (instance == null) {
                        listeners.remove(i);
                        continue;
                    }
                    try {
                        instance.onDbCacheVersionChange(db, oldVersion, newVersion);
                    } catch (Exception e) {
                        // A failed listener rolls the whole migration back; the next open runs it again.
                        throw new DbCacheSQLiteException("db cache migration failed", e);
                    }
                }

                // This is reached only if every listener returned normally; otherwise
                // endTransaction in the finally block rolls everything back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void appendOnDbCacheVersionChange(OnDbCacheVersionChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<WeakReference<OnDbCacheVersionChangeListener>>();
        }

        // The same listener added twice gets two references, so it is called twice.
        WeakReference<OnDbCacheVersionChangeListener> ref = new WeakReference<OnDbCacheVersionChangeListener>(
                listener);

        listeners.add(ref);
    }

    public static DbCacheDataVersionChangeHandler getInstance() {
        // The holder class is loaded on first use, so the instance is created on the first call.
        return InstanceHolder.INSTANCE;
    }
}
