/*
 * Pins down, as the tests expect them, the rules the cached-database layer uses to judge whether a
 * change can be applied to a cached query. The DbActionPolicy checks and SQLTokenizer.match answer
 * 1 for yes, 0 for no and -1 when the filter cannot be decided. The rest covers hit-statistics
 * codes, reflection helpers, a size-capped map and cursor-window helpers. The statistics reporter
 * is static, so its test resets it.
 */
package com.tencent.component.cache.smartdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.CursorWindow;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.tencent.component.cache.smartdb.base.DatabaseUtils;
import com.tencent.component.cache.smartdb.base.FixedArrayHashMap;
import com.tencent.component.cache.smartdb.base.NewCursorWindow;
import com.tencent.component.cache.smartdb.base.PrivateUtil;
import com.tencent.component.cache.smartdb.base.SmartCursor;
import com.tencent.component.cache.smartdb.throwable.ColumnIndexException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartDbRulesTest {

    /**
     * Only selection and sortOrder are set; the other fields keep their defaults.
     */
    private static SmartCursor.CursorFilter filter(String selection, String sortOrder) {
        SmartCursor.CursorFilter filter = new SmartCursor.CursorFilter();
        filter.selection = selection;
        filter.sortOrder = sortOrder;
        return filter;
    }

    /**
     * Longs go in as numbers and anything else is cast to String, so values("name", null) stores a
     * null string.
     */
    private static ContentValues values(String key, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Long) {
            values.put(key, (Long) value);
        } else {
            values.put(key, (String) value);
        }
        return values;
    }

    @Test
    public void insertCheckSelectsThePendingRowsTheFilterMatches() {
        DbActionPolicy<Feed> policy = new DbActionPolicy<Feed>();
        Feed a = new Feed(1, "a");
        Feed b = new Feed(2, "b");
        List<Feed> collided = new ArrayList<Feed>();

        // A null filter matches everything, so every pending row is collected.
        assertEquals(1, policy.checkInsert(null, List.of(a, b), collided));
        assertEquals(List.of(a, b), collided);
        collided.clear();
        // Both conditions must hold, so only a qualifies; the lowercase and on the next call is
        // read the same way.
        assertEquals(1, policy.checkInsert(filter("title = 'a' AND id >= 1", null), List.of(a, b), collided));
        assertEquals(List.of(a), collided);
        // a fails id > 1 and b fails id <> 2, so nothing matches, and a null collected list is
        // accepted.
        assertEquals(0, policy.checkInsert(filter("id <> 2 and id > 1", null), List.of(a, b), null));
        // No rows gives 0, and an empty sortOrder does not count as ordering.
        assertEquals(0, policy.checkInsert(filter("id = 1", ""), List.of(), null));
        // Any sortOrder, an OR or an unknown column makes the result undecidable.
        assertEquals(-1, policy.checkInsert(filter("id = 1", "id"), List.of(a), null));
        assertEquals(-1, policy.checkInsert(filter("id = 1 OR id = 2", null), List.of(a), null));
        assertEquals(-1, policy.checkInsert(filter("missing = 1", null), List.of(a), null));
    }

    @Test
    public void updateCheckComparesTheTwoSelections() {
        DbActionPolicy<Feed> policy = new DbActionPolicy<Feed>();
        ContentValues change = values("title", "x");
        // A null filter or an empty selection covers every row, so the update counts as touching
        // the query.
        assertEquals(1, policy.checkUpdate(null, change, "id = 1"));
        assertEquals(1, policy.checkUpdate(filter("", null), change, "id = 1"));
        assertEquals(-1, policy.checkUpdate(filter("id = 1", "id"), change, "id = 1"));
        // Empty values change nothing.
        assertEquals(0, policy.checkUpdate(filter("id = 1", null), new ContentValues(), "id = 1"));
        // id = 1 and id = 2 cannot both hold, which gives 0. == is read as =, which gives 0
        // against id > 5, while id = 2 lies inside id > 1.
        assertEquals(0, policy.checkUpdate(filter("id = 1", null), change, "id = 2"));
        assertEquals(0, policy.checkUpdate(filter("id > 5", null), change, "id == 2"));
        assertEquals(1, policy.checkUpdate(filter("id > 1", null), change, "id = 2"));
        // A doubled quote inside a literal is an escaped quote, so both sides name the same
        // string.
        assertEquals(1, policy.checkUpdate(filter("title = 'it''s'", null), change, "title = 'it''s'"));
        assertEquals(-1, policy.checkUpdate(filter("id IN (1, 2)", null), change, "id = 2"));
    }

    @Test
    public void deleteCheckNeedsTheSameSelection() {
        DbActionPolicy<Feed> policy = new DbActionPolicy<Feed>();
        // Only an identical selection is a sure hit; a different or empty where clause, or a null
        // filter, gives -1 rather than 0.
        assertEquals(1, policy.checkDelete(filter("id = 1", null), "id = 1"));
        assertEquals(-1, policy.checkDelete(filter("id = 1", null), "id = 2"));
        assertEquals(-1, policy.checkDelete(filter("id = 1", null), ""));
        assertEquals(-1, policy.checkDelete(null, "id = 1"));
    }

    @Test
    public void valuesMatchByTypeAndAnAbsentColumnIsUndecidable() {
        // Numeric text compares by value, so the text "10" equals 10.0.
        assertEquals(1, SQLTokenizer.match(values("id", 10L), "id = 10"));
        assertEquals(1, SQLTokenizer.match(values("id", "10"), "id = 10.0"));
        assertEquals(0, SQLTokenizer.match(values("id", 9L), "id >= 10"));
        assertEquals(1, SQLTokenizer.match(values("name", "bob"), "name != 'alice'"));
        // Strings compare by order, so bob is not below alice.
        assertEquals(0, SQLTokenizer.match(values("name", "bob"), "name < 'alice'"));
        // Non-numeric text compared with 3 is undecidable, and so is a column the values lack.
        assertEquals(-1, SQLTokenizer.match(values("name", "bob"), "name = 3"));
        assertEquals(-1, SQLTokenizer.match(values("name", "bob"), "age = 3"));
        // A null value never equals a literal.
        assertEquals(0, SQLTokenizer.match(values("name", null), "name = 'bob'"));
        // A null selection matches, while an unterminated quote cannot be parsed and gives -1.
        assertEquals(1, SQLTokenizer.match(values("name", "bob"), null));
        assertEquals(-1, SQLTokenizer.match(values("name", "bob"), "name = 'bob"));
    }

    @Test
    public void statisticsReportHitAndMissCodes() {
        List<String> reports = new ArrayList<String>();
        DbStatistics.setReporter((event, flag, logContent) -> reports.add(event + " " + flag));
        DbStatistics.queryHintReport("likeFeedType_0_3_100", false);
        DbStatistics.queryHintReport("TABLE_PHOTO_1", true);
        DbStatistics.queryHintReport("avatar_widget_tab_info", false);
        DbStatistics.queryHintReport("other", true);
        DbStatistics.setReporter(null);
        // All three reports share one event: the feed-type key with false gives flag 1, the photo
        // table with true gives 6, the widget key with false gives 11, and an unknown key reports
        // nothing.
        assertEquals(List.of("QzoneNewService.db_cache_hint 1", "QzoneNewService.db_cache_hint 6",
                "QzoneNewService.db_cache_hint 11"), reports);
    }

    /**
     * The private method sits in the superclass, so invoke has to search up the hierarchy.
     */
    static class Base {
        private String secret() {
            return "base";
        }
    }

    static class Child extends Base {
        /**
         * Declared with Integer, so the parameter types passed must name Integer.class.
         */
        private int twice(Integer value) {
            return value * 2;
        }
    }

    @Test
    public void privateUtilReachesMethodsAndFields() {
        Child child = new Child();
        assertEquals(6, PrivateUtil.invoke(child, "twice", new Class[]{Integer.class}, new Object[]{3}));
        assertEquals("base", PrivateUtil.invoke(child, "secret"));
        try {
            // A method found nowhere in the hierarchy surfaces as a RuntimeException.
            PrivateUtil.invoke(child, "missing");
            throw new AssertionError("a missing method was invoked");
        } catch (RuntimeException expected) {
        }

        Feed feed = new Feed(7, "seven");
        // A long field comes back boxed as 7L, while a missing field yields null rather than
        // throwing.
        assertEquals(7L, PrivateUtil.getFieldValue(feed, "id"));
        assertEquals("seven", PrivateUtil.getFieldValueAsString(feed, "title"));
        PrivateUtil.setFieldValue(feed, "title", "changed");
        assertEquals("changed", feed.title);
        assertNull(PrivateUtil.getFieldValue(feed, "missing"));
        List<IDBCacheDataWrapper.Structure> columns = Arrays.asList(Feed.CREATOR.structure());
        assertEquals("changed", PrivateUtil.getColumnValue(feed, columns, 1));
        try {
            // Index 2 is past the two declared columns.
            PrivateUtil.getColumnValue(feed, columns, 2);
            throw new AssertionError("a column past the end was read");
        } catch (ColumnIndexException expected) {
        }
    }

    @Test
    public void fixedArrayHashMapEvictsTheFarEnd() {
        // With capacity 3, putting 0 to 3 drops 0, and -1 is refused at once with a null return,
        // so the smallest key goes. After shrinking to 2, adding 4 drops 1.
        FixedArrayHashMap<Integer, String> map = new FixedArrayHashMap<Integer, String>(3);
        for (int i = 0; i <= 3; i++) {
            map.put(i, "v" + i);
        }
        assertEquals(3, map.size());
        assertFalse(map.containsKey(0));
        assertNull(map.put(-1, "negative"));
        assertFalse(map.containsKey(-1));
        map.setMaxSize(2);
        map.put(4, "v4");
        assertFalse(map.containsKey(1));
        assertTrue(map.containsKey(4));
    }

    @Test
    public void databaseUtilsAndCursorWindowSize() {
        assertEquals(1, DatabaseUtils.findRowIdColumnIndex(new String[]{"title", "_id"}));
        assertEquals(-1, DatabaseUtils.findRowIdColumnIndex(new String[]{"title"}));
        // Both results fit the position minus a third of the capacity, floored at zero: 100 − 10 =
        // 90, and 5 − 10 becomes 0.
        assertEquals(90, DatabaseUtils.cursorPickFillWindowStartPosition(100, 30));
        assertEquals(0, DatabaseUtils.cursorPickFillWindowStartPosition(5, 30));

        // A window created after resizing to the default reports that size, and resizing to 0
        // afterwards leaves the existing window's size unchanged.
        NewCursorWindow.resizeCursorWindow(DbConfig.DEFAULT_CURSOR_WINDOW_SIZE);
        CursorWindow window = new CursorWindow("probe");
        assertEquals(DbConfig.DEFAULT_CURSOR_WINDOW_SIZE, NewCursorWindow.getSize(window));
        NewCursorWindow.resizeCursorWindow(0);
        assertEquals(DbConfig.DEFAULT_CURSOR_WINDOW_SIZE, NewCursorWindow.getSize(window));
        window.close();
    }
}
