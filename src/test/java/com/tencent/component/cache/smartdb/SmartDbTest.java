/*
 * Exercises the SmartDb cache under Robolectric. Each test installs a fresh singleton
 * SmartDbCacheService whose creator provider knows only Feed, and tearDown closes it. The tests
 * cover manager reuse per key, clearing per uin, how errors are reported, the way pending writes
 * are overlaid on SmartCursor results, and database version upgrades. countRows opens a separate
 * read-only connection to a uin's database file, so its counts show only what has been committed
 * to disk, never what a pending cache overlays.
 */
package com.tencent.component.cache.smartdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.tencent.component.cache.smartdb.base.SmartCursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartDbTest {

    private Context context;
    private SmartDbCacheService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The instance must be installed before getInstance so that getInstance returns this
        // configured service. The provider returns Feed.CREATOR for Feed.class and null for any
        // other class.
        SmartDbCacheService.setSingletonInstance(new SmartDbCacheService.Builder(context)
                .dbCreatorProvider(cls -> cls == Feed.class ? Feed.CREATOR : null).build());
        service = SmartDbCacheService.getInstance(context);
    }

    @After
    public void tearDown() {
        // Each test uses its own uin, from 1 to 21, so that tests do not share database files.
        service.close();
    }

    private static List<IDBCacheDataWrapper> rows(IDBCacheDataWrapper... rows) {
        return List.of(rows);
    }

    private int countRows(long uin, String table) {
        // The database path comes from DbConfig.getDbName(uin), which is the same name that
        // SmartDatabase opens for that uin.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DbConfig.getDbName(uin)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // The table name is concatenated into the SQL, so only test constants may be passed here.
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void oneManagerPerKeyUntilClosed() {
        SmartDBManager feed = service.getCacheManager(Feed.class, 10, "feed");
        // The three-argument call behaves like passing false: it returns the same manager for the
        // same class, uin and table.
        assertSame(feed, service.getCacheManager(Feed.class, 10, "feed", false));
        // Passing true gives a manager distinct from the false one, even with the same class, uin
        // and table.
        assertNotSame(feed, service.getCacheManager(Feed.class, 10, "feed", true));
        SmartDBManager other = service.getCacheManager(Feed.class, 11, "feed");

        feed.close();
        assertTrue(feed.isClosed());
        // Once a manager is closed, it is no longer handed out, and a new one is built for that
        // key.
        SmartDBManager reopened = service.getCacheManager(Feed.class, 10, "feed");
        assertNotSame(feed, reopened);

        // close(uin) closes only that uin's managers, so uin 11 stays open until close() with no
        // argument.
        service.close(10);
        assertTrue(reopened.isClosed());
        assertFalse(other.isClosed());
        service.close();
        assertTrue(other.isClosed());
    }

    @Test
    public void clearEmptiesOnlyTheTablesNotKeptAcrossLogin() {
        // These calls create the tables that the direct SmartDatabase inserts below rely on. The
        // "kept" table is registered with true.
        service.getCacheManager(Feed.class, 12, "feed", false);
        service.getCacheManager(Feed.class, 12, "kept", true);
        service.getCacheManager(Feed.class, 13, "feed", false);
        for (long uin : new long[]{12, 13}) {
            SmartDatabase db = new SmartDatabase(context, uin);
            // insert returns the number of rows written, which is 2 here.
            assertEquals(2, db.insert("feed", rows(new Feed(1, "a"), new Feed(2, "b"))));
            if (uin == 12) {
                db.insert("kept", rows(new Feed(1, "a")));
            }
            db.close();
        }

        // clear(12) empties uin 12's "feed" table. It leaves "kept", which was registered with
        // true, and it leaves every table of uin 13.
        service.clear(12);
        assertEquals(0, countRows(12, "feed"));
        assertEquals(1, countRows(12, "kept"));
        assertEquals(2, countRows(13, "feed"));
    }

    @Test
    public void invalidClassOrTableThrows() {
        try {
            // A null class is checked and reported as a RuntimeException whose message is exact.
            // The empty table name is checked separately below.
            service.getCacheManager(null, 1, "feed");
            throw new AssertionError("a null class was accepted");
        } catch (RuntimeException expected) {
            assertEquals("invalid IDbCacheData class: null", expected.getMessage());
        }
        try {
            service.getCacheManager(Feed.class, 1, "");
            throw new AssertionError("an empty table was accepted");
        } catch (RuntimeException expected) {
            assertEquals("invalid table name: ", expected.getMessage());
        }
    }

    @Test
    public void sqliteErrorsSurfaceAsDbCacheExceptions() {
        SmartDatabase db = new SmartDatabase(context, 14);
        try {
            // A SQLite failure, here a table that does not exist, reaches the caller wrapped as
            // DbCacheSQLiteException.
            db.query("missing", null, null);
            throw new AssertionError("a missing table was queried");
        } catch (DbCacheSQLiteException expected) {
        } finally {
            db.close();
        }
    }

    @Test
    public void aDeleteWhoseCountFailsIsLeftToTheDatabase() {
        SmartDatabase db = new SmartDatabase(context, 17);
        db.createTable("feed", Feed.CREATOR.structure());
        PendingCache<Feed> cache = new PendingCache<Feed>("feed", new DbActionPolicy<Feed>());
        // The selection names a column that the table lacks. The cache answers false, and there
        // are no cursors to update.
        assertFalse(cache.delete(db, null, "missing = 1"));
        db.close();
    }

    @Test
    public void pendingRowsOverlayCursorsUntilFlushed() {
        SmartDatabase db = new SmartDatabase(context, 15);
        db.createTable("feed", Feed.CREATOR.structure());
        // Row 1 is committed to disk, while rows 2 and 3 are only pending. Passing null cursors
        // means no cursor is told about the insert.
        db.insert("feed", rows(new Feed(1, "db")));
        DbActionPolicy<Feed> policy = new DbActionPolicy<Feed>();
        PendingCache<Feed> cache = new PendingCache<Feed>("feed", policy);
        cache.insert(null, List.of(new Feed(2, "a"), new Feed(3, "b")));

        SmartCursor all = db.query("feed", null, null);
        SmartCursor onlyB = db.query("feed", "title = 'b'", null);
        SmartCursor sorted = db.query("feed", null, "id DESC");
        // processNewCursor returns 0 and overlays matching pending rows: all goes from 1 to 3
        // rows, and onlyB gets only row 3, whose title is 'b'. For the ordered query it returns -1
        // and adds nothing, so sorted keeps its single row from the database.
        assertEquals(0, cache.processNewCursor(all, policy));
        assertEquals(0, cache.processNewCursor(onlyB, policy));
        assertEquals(-1, cache.processNewCursor(sorted, policy));
        assertEquals(3, all.getCount());
        assertEquals(1, onlyB.getCount());
        assertEquals(1, sorted.getCount());
        all.moveToPosition(1);
        // Database rows come first and pending rows follow in insert order, so position 1 holds id
        // 2 with title "a".
        assertEquals(2, all.getLong(0));
        assertEquals("a", all.getString(1));
        onlyB.moveToFirst();
        assertEquals("b", onlyB.getString(1));

        List<Boolean> changes = new ArrayList<Boolean>();
        // The observer records each change notification so the test can count how many the insert
        // sends.
        all.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.add(selfChange);
            }
        });
        List<SmartCursor> cursors = List.of(all);
        // With the cursor passed in, the insert grows it at once from 3 to 4 rows and sends
        // exactly one change notification.
        cache.insert(cursors, List.of(new Feed(4, "c")));
        assertEquals(4, all.getCount());
        assertEquals(1, changes.size());

        ContentValues values = new ContentValues();
        values.put("title", "A");
        // The update changes only the pending row matching id = 2. getData(0) is that row, and
        // getData(1), which is id 3, keeps "b".
        cache.update(db, cursors, values, "id = 2");
        PendingCache.PendingCacheProxy<Feed> proxy = all.getPendingCacheProxy();
        assertEquals("A", proxy.getData(0).title);
        assertEquals("b", proxy.getData(1).title);

        // Only id = 3, which matches a pending row, returns true. Over these four calls the
        // cursor's count falls from 4 to 3.
        assertFalse(cache.delete(db, cursors, "id = 1"));
        assertFalse(cache.delete(db, cursors, ""));
        assertFalse(cache.delete(db, cursors, "title LIKE 'x%'"));
        assertTrue(cache.delete(db, cursors, "id = 3"));
        assertEquals(3, all.getCount());

        cache.insert(cursors, List.of(new Feed(3, "b")));
        // The flush writes every pending row to disk and empties the cache. The cursor still shows
        // 4 rows, and title "A" at position 1 shows that the update was kept. A fresh query also
        // sees 4 committed rows.
        cache.flush(db, cursors);
        assertFalse(cache.hasCache());
        assertEquals(4, all.getCount());
        all.moveToPosition(1);
        assertEquals("A", all.getString(1));
        try (SmartCursor fresh = db.query("feed", null, null)) {
            assertEquals(4, fresh.getCount());
        }
        db.close();
    }

    @Test
    public void cleanTableHidesTheDatabaseRowsUntilFlushed() {
        SmartDatabase db = new SmartDatabase(context, 16);
        db.createTable("feed", Feed.CREATOR.structure());
        db.insert("feed", rows(new Feed(1, "db"), new Feed(2, "db")));
        PendingCache<Feed> cache = new PendingCache<Feed>("feed", new DbActionPolicy<Feed>());
        SmartCursor all = db.query("feed", null, null);
        List<SmartCursor> cursors = List.of(all);

        // cleanTable returns true and hides both database rows from the cursor, so its count drops
        // to 0.
        assertTrue(cache.cleanTable(db, "feed", cursors));
        assertEquals(0, all.getCount());
        // After cleanTable, deleting id 1, which is a database row, is handled by the cache and
        // returns true.
        assertTrue(cache.delete(db, cursors, "id = 1"));
        cache.insert(cursors, List.of(new Feed(5, "new")));
        assertEquals(1, all.getCount());

        // After the flush, the cursor still holds only id 5, the row inserted after the table was
        // cleaned.
        cache.flush(db, cursors);
        assertEquals(1, all.getCount());
        all.moveToFirst();
        assertEquals(5, all.getInt(0));
        db.close();
    }

    @Test
    public void olderDatabaseFilesAreUpgradedInOneTransaction() {
        // Creates an empty file one version below DbConfig.sVersion, so that the next
        // SmartDatabase open must upgrade it.
        new SQLiteOpenHelper(context, DbConfig.getDbName(20), null, DbConfig.sVersion - 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();
        List<String> upgrades = new ArrayList<String>();
        DbCacheDataVersionChangeHandler.OnDbCacheVersionChangeListener listener =
                (db, oldVersion, newVersion) -> upgrades.add(oldVersion + ">" + newVersion + " " + db.inTransaction());
        DbCacheDataVersionChangeHandler.getInstance().appendOnDbCacheVersionChange(listener);

        // The first open runs the listener once, from the old version to the current one, inside a
        // transaction.
        new SmartDatabase(context, 20).close();
        assertEquals(List.of((DbConfig.sVersion - 1) + ">" + DbConfig.sVersion + " true"), upgrades);
        // Because the file is now current, a second open does not run the upgrade again.
        new SmartDatabase(context, 20).close();
        assertEquals(1, upgrades.size());
        // Pins the exact name derived for uin 10, so any change to how file names are made fails
        // this test.
        assertEquals("d3d9446802a44259755d38e6d163e820_v2", DbConfig.getDbName(10));
    }

    @Test
    public void aFailedUpgradeIsRolledBackAndRunsAgainOnTheNextOpen() {
        SQLiteDatabase old = new SQLiteOpenHelper(context, DbConfig.getDbName(21), null, DbConfig.sVersion - 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The old file holds one row, so the test can check whether the listener's DELETE
                // survives.
                db.execSQL("CREATE TABLE feed (id INTEGER, title TEXT)");
                db.execSQL("INSERT INTO feed VALUES (1, 'kept')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        old.close();
        // A one-element array serves as a counter that the lambda can change.
        int[] runs = {0};
        DbCacheDataVersionChangeHandler.OnDbCacheVersionChangeListener listener = (db, oldVersion, newVersion) -> {
            if (++runs[0] == 1) {
                db.execSQL("DELETE FROM feed");
                throw new IllegalStateException("migration failed");
            }
        };
        DbCacheDataVersionChangeHandler.getInstance().appendOnDbCacheVersionChange(listener);

        try {
            // The first run deletes every row and then throws. Opening the database then fails
            // with DbCacheSQLiteException.
            new SmartDatabase(context, 21);
            throw new AssertionError("a failed migration was committed");
        } catch (DbCacheSQLiteException expected) {
        }
        // The row is still there, which shows that the failed upgrade's DELETE was rolled back.
        assertEquals(1, countRows(21, "feed"));
        // The version was not advanced, so the next open runs the listener a second time. That run
        // succeeds and leaves the row in place.
        new SmartDatabase(context, 21).close();
        assertEquals(2, runs[0]);
        assertEquals(1, countRows(21, "feed"));
        // The handler holds listeners weakly.
        Reference.reachabilityFence(listener);
    }
}
