/*
 * Reports cache hits and misses for a fixed set of tables through a reporter that can be swapped
 * in. queryHintReport maps a table name prefix and a hit flag to an integer code, then sends it
 * with a fixed event name. Nothing is reported until setReporter has been called with a non-null
 * reporter, or when the table matches none of the known prefixes.
 */
package com.tencent.component.cache.smartdb;

/**
 * 统计相关代码
 */
public class DbStatistics {

    private static final String TABLE_PHOTO = "TABLE_PHOTO";
    private static final String TABLE_FEED_FRIEND = "likeFeedType_0_3";
    private static final String TABLE_FEED_HOME = "likeFeedType_2_2";
    private static final String TABLE_FEED_ABOUTME = "likeFeedType_1_0";

    private static final String TABLE_READSPACE = "recommended_read_spaces";
    private static final String TABLE_AVATAR_WIDGET = "avatar_widget_tab_info";

    /**
     * Static and unsynchronized; every caller in the process shares this one reporter.
     */
    private static DbReporter sReporter = null;

    public interface DbReporter {
        public void report(String event, int flag, String logContent);
    }

    public static void setReporter(DbReporter reporter) {
        sReporter = reporter;
    }

    public static void queryHintReport(String tableName, boolean hint) {
        if (sReporter != null) {
            int tag = getCode(tableName, hint);
            // A code of -1 means the table is not tracked, so nothing is sent.
            if (tag >= 0) {
                sReporter.report("QzoneNewService.db_cache_hint", tag, null);
            }
        }
    }

    /**
     * Each prefix owns a pair of codes: the even one for a hit and the odd one for a miss.
     * Example: a table starting with TABLE_PHOTO gives 6 on a hit and 7 on a miss. The first
     * prefix that matches wins, and any other name gives -1.
     */
    private static int getCode(String tableName, boolean hint) {
        int result = -1;
        if (tableName != null) {

            if (tableName.startsWith(TABLE_FEED_FRIEND)) {
                result = hint ? 0 : 1;
            } else if (tableName.startsWith(TABLE_FEED_ABOUTME)) {
                result = hint ? 2 : 3;
            } else if (tableName.startsWith(TABLE_FEED_HOME)) {
                result = hint ? 4 : 5;
            } else if (tableName.startsWith(TABLE_PHOTO)) {
                result = hint ? 6 : 7;
            } else if (tableName.startsWith(TABLE_READSPACE)) {
                result = hint ? 8 : 9;
            } else if (tableName.startsWith(TABLE_AVATAR_WIDGET)) {
                result = hint ? 10 : 11;
            }
        }

        return result;
    }
}
