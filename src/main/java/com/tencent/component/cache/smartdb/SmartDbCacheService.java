/*
 * Hands out one SmartDBManager per user id, table and flag, caching each under a string key in
 * mActiveRecords, with mKeysMap mapping each manager back to its key. Every manager created here
 * gets a close listener that drops both map entries when that manager closes. close and clear act
 * on the cached managers of one user id, or on all of them when the id is 0. Both maps are guarded
 * by the lock on mActiveRecords. A process-wide instance is built lazily by getInstance or
 * installed once by setSingletonInstance.
 */
package com.tencent.component.cache.smartdb;

import android.content.Context;
import android.text.TextUtils;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.qzone.lib.wrapper.db.IDBManagerWrapper;
import com.qzone.util.Envi;
import com.tencent.component.utils.AssertUtils;

import java.util.HashMap;
import java.util.Iterator;

public class SmartDbCacheService {

	/**
	 * Always 0; handed to every SmartDBManager this service constructs.
	 */
	private final int dbOptiSync = 0;
	private final HashMap<String, SmartDBManagerRecord> mActiveRecords = new HashMap<String, SmartDBManagerRecord>();
	/**
	 * Reverse of mActiveRecords so the close listener can find a manager's key; both maps are only
	 * changed together under the mActiveRecords lock.
	 */
	private final HashMap<SmartDBManager, String> mKeysMap = new HashMap<SmartDBManager, String>();
	private IDBManagerWrapper.OnCloseListener mCacheCloseListener = new IDBManagerWrapper.OnCloseListener() {
		@Override
		public void onClosed(IDBManagerWrapper db) {
			synchronized (mActiveRecords) {
				// The closed manager's key is taken out of the reverse map first, since that key
				// is what identifies its entry in mActiveRecords.
				String key = mKeysMap.remove(db);
				mActiveRecords.remove(key);
			}
		}
	};

	private DbCreatorProvider dbCreatorProvider;

	private SmartDbCacheService(Builder builder) {
		this.dbCreatorProvider = builder.dbCreatorProvider;
	}

	/**
	 * Reads the singleton, so getInstance or setSingletonInstance must have run before this is
	 * called.
	 */
	public static DbCreatorProvider getDbCreatorProvider() {
		return sInstance.dbCreatorProvider;
	}

	/**
	 * Global managers are cached under user id 0.
	 */
	public SmartDBManager getGlobalCacheManager(Class<? extends IDBCacheDataWrapper> cls, String table) {
		return getCacheManager(cls, 0L, table);
	}

	public SmartDBManager getGlobalCacheManager(Class<? extends IDBCacheDataWrapper> cls, String table, boolean cleanBeforeLogin) {
		return getCacheManager(cls, 0L, table, cleanBeforeLogin);
	}

	/**
	 * The given key is used as the user id, so a nonzero key files the manager under that user for
	 * close(uin) and clear(uin).
	 */
	public SmartDBManager getGlobalCacheManager(Class<? extends IDBCacheDataWrapper> cls, Long key, String table, boolean cleanBeforeLogin) {
		return getCacheManager(cls, key, table, cleanBeforeLogin);
	}

	public SmartDBManager getCacheManager(Class<? extends IDBCacheDataWrapper> cls, long uin, String table) {
		return getCacheManager(cls, uin, table, false);
	}

	public SmartDBManager getCacheManager(Class<? extends IDBCacheDataWrapper> cls, long uin, String table, boolean cleanBeforeLogin) {
		if (cls == null)
			throw new RuntimeException("invalid IDbCacheData class: null");
		
		if (TextUtils.isEmpty(table)) {
			throw new RuntimeException("invalid table name: " + table);
		}

		synchronized (mActiveRecords) {
			// For uin 123, table "feed" and false the key is "123_feed_false", so the same table
			// with a different flag gets a separate manager.
			String key = uniqueKey(uin, table, cleanBeforeLogin);
			SmartDBManagerRecord activeRecord = mActiveRecords.get(key);
			// A cached manager that has been closed is replaced by a fresh one under the same key
			// instead of being returned.
			if (activeRecord == null || activeRecord.db.isClosed()) {
				SmartDBManager db = new SmartDBManager(Envi.context(), uin, table, cls, dbOptiSync);
				db.setOnCloseListener(mCacheCloseListener);
				mActiveRecords.put(key, new SmartDBManagerRecord(db, uin, cleanBeforeLogin));
				// Both maps are written together so the close listener can later undo this entry.
				mKeysMap.put(db, key);
			}
			return mActiveRecords.get(key).db;
		}
	}

	public void close() {
		close(0L);
	}

	public void close(long uin) {
		synchronized (mActiveRecords) {
            Iterator<SmartDBManagerRecord> iterator = mActiveRecords.values().iterator();
            while(iterator.hasNext()) {
                SmartDBManagerRecord record = iterator.next();
                if (record == null) {
                    iterator.remove();
                    continue;
                }
    			// A uin of 0 matches every record, so close() with no argument closes all cached
    			// managers.
    			if (uin == 0 || record.uin == uin) {
    				// The listener is detached before closing so its callback cannot remove map
    				// entries while this iterator is walking them; the entries are removed here
    				// instead.
    				record.db.setOnCloseListener(null);  //relase a dead record
    				record.db.close();
    				iterator.remove();
    				mKeysMap.remove(record.db);
    			}
            }
		}
	}

	public void clear() {
		clear(0L);
	}

	/**
	 * 这个动作删除所有的数据！！！
	 */
	public void clear(long uin) {
		synchronized (mActiveRecords) {
		    for (SmartDBManagerRecord record : mActiveRecords.values()) {
                if (record == null) {
                    continue;
                }
    			// Records created with cleanBeforeLogin true carry persist true and are skipped;
    			// matching tables are emptied but their managers stay open and cached.
    			if (!record.persist && (uin == 0 || record.uin == uin)) {
    				record.db.cleanTable();
    			}
		    }
		}
	}

	static final class SmartDBManagerRecord {
		public final SmartDBManager db;
		public final long uin;
		public final boolean persist;

		public SmartDBManagerRecord(SmartDBManager db, long uin, boolean cleanBeforeLogin) {
			AssertUtils.assertTrue(db != null);
			this.db = db;
			this.uin = uin;
			this.persist = cleanBeforeLogin;
		}
	}

	/**
	 * Joins the three parts with underscores, for example uin 0, table "t" and true give
	 * "0_t_true".
	 */
	private static String uniqueKey(long uin, String table, boolean persist) {
		StringBuilder sb = new StringBuilder(256);
		sb.append(uin).append('_').append(table).append('_').append(persist);
		return sb.toString();
	}

	private static volatile SmartDbCacheService sInstance;

	public static SmartDbCacheService getInstance(Context context) {
		// Double-checked locking: the volatile field makes a fully built instance visible to
		// threads that skip the lock.
		if (sInstance == null) {
			synchronized (SmartDbCacheService.class) {
				if (sInstance == null) {
					sInstance = new Builder(context).build();
				}
			}
		}
		return sInstance;
	}

	public static void setSingletonInstance(SmartDbCacheService instance) {
		if (instance == null) {
			throw new IllegalArgumentException("SmartDbCacheService must not be null.");
		}
		synchronized (SmartDbCacheService.class) {
			// An instance that already exists, from getInstance or an earlier call, is kept and
			// the argument is ignored.
			if (sInstance == null) {
				sInstance = instance;
			}
		}
	}

	public static final class Builder {

		private DbCreatorProvider dbCreatorProvider;

		public Builder(Context context) {
		}

		public Builder dbCreatorProvider(DbCreatorProvider dbCreatorProvider) {
			if (dbCreatorProvider == null) {
				throw new IllegalArgumentException("DbCreatorProvider must not be null.");
			}
			// A provider may be set only once per builder; a second call throws.
			if (this.dbCreatorProvider != null) {
				throw new IllegalStateException("DbCreatorProvider already set.");
			}
			this.dbCreatorProvider = dbCreatorProvider;
			return this;
		}

		public SmartDbCacheService build() {
			if (dbCreatorProvider == null) {
				// Without a provider the service falls back to one that returns a null creator for
				// every class.
				dbCreatorProvider = new DbCreatorProvider() {
					@Override
					public IDBCacheDataWrapper.DbCreator getDbCreator(Class<?> cls) {
						return null;
					}
				};
			}
			return new SmartDbCacheService(this);
		}
	}
}
