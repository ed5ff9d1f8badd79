/*
 * Decides whether a pending insert, update or delete can be shown in an open cursor's result
 * without a requery: 1 means it applies, 0 means the cursor is not affected, and -1 means it
 * cannot be decided. The check methods compare the cursor filter's selection with row values or
 * where clauses through the collision overloads, which hand the work to SQLTokenizer. A filter
 * with a non-empty sort order makes inserts and updates return -1.
 */
package com.tencent.component.cache.smartdb;

import android.content.ContentValues;
import android.text.TextUtils;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.tencent.component.cache.smartdb.base.SmartCursor;

import java.util.ArrayList;
import java.util.List;

public class DbActionPolicy<T extends IDBCacheDataWrapper> {

    public int checkInsert(SmartCursor.CursorFilter filter, List<T> list, List<T> collidedList) {
        if (filter == null || TextUtils.isEmpty(filter.sortOrder)) {
            if (filter == null) {
                // No filter means the cursor reads the whole table, so every item counts as a hit.
                if (collidedList != null && list != null) {
                    collidedList.addAll(list);
                }
                return 1;
            } else {
                if (list != null && list.size() > 0) {
                    List<T> newList = new ArrayList<T>();
                    for (T t : list) {
                        // Matching items are collected in newList; a single undecidable item
                        // returns -1 before collidedList is touched.
                        int result = collision(t, filter.selection);
                        if (result > 0) {
                            newList.add(t);
                        } else if (result < 0) {
                            return -1;
                        }
                    }

                    if (collidedList != null) {
                        collidedList.addAll(newList);
                    }

                    // Example: with three items and one match, collidedList gains one item and the
                    // result is 1; with no match the result is 0.
                    return (newList.size() > 0) ? 1 : 0;
                } else {
                    return 0;
                }
            }
        }

        return -1;
    }

    public int checkUpdate(SmartCursor.CursorFilter filter, ContentValues values, String where) {
        if (filter == null || TextUtils.isEmpty(filter.sortOrder)) {
            // Without a selection or a where clause, the update is assumed to touch the cursor's
            // rows.
            if (filter == null || TextUtils.isEmpty(filter.selection) || TextUtils.isEmpty(where)) {
                return 1;
            }

            // Empty values change nothing, so the result is 0; otherwise it depends on whether the
            // two conditions collide.
            return (values == null || values.size() == 0) ? 0 : collision(filter.selection, where);
        }

        return -1;
    }

    public int checkDelete(SmartCursor.CursorFilter filter, String where) {
        if (TextUtils.isEmpty(where) || filter == null) {
            return -1;
        }

        /**
         * 简化策略：只判断cursor过滤条件与delete条件是否相等。
         */
        if ((filter.selection == null ? where != null : !filter.selection.equals(where))) {
            // A null selection with a non-empty where also returns -1.
            return -1;
        }

        return 1;
    }

    /**
     * 碰撞
     */
    public int collision(T t, String where) {
        // The where string is turned into a token parser, which is then matched against the item.
        return SQLTokenizer.match(t, SQLTokenizer.generateTokenParser(where));
    }

    public int collision(ContentValues values, String where) {
        return SQLTokenizer.match(values, where);
    }

    public int collision(String x, String y) {
        return SQLTokenizer.match(SQLTokenizer.generateTokenParser(x), SQLTokenizer.generateTokenParser(y));
    }
}
