package com.tencent.component.cache.smartdb;

import android.content.ContentValues;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.tencent.component.cache.smartdb.base.SmartCursor;

import java.util.List;

/**
 * 数据库操作接口
 */
public interface DbOperator {
    /**
     * 查询指定列信息
     *
     * @param table
     * @param columns 列
     * @param where   SQL语句where从句，可以为空字符串或空值
     * @param orderBy 查询结果排序方式，可以为空字符串或空值
     * @return
     */
    public SmartCursor query(String table, String[] columns, String where, String orderBy);

    /**
     * Same as the four-argument query, with an extra group argument.
     */
    public SmartCursor query(String table, String[] columns, String where, String orderBy, String[] group);

    /**
     * 批量插入，返回值为本次操作数据量
     * 如果返回-1，认为发生了致命的系统错误。
     *
     * @param table
     * @param dataList 数据列表
     * @return 返回插入数据量
     */
    public long insert(String table, List<IDBCacheDataWrapper> dataList);

    /**
     * 更新符合condition条件的记录，返回值为本次操作数据量
     * 如果返回-1，认为发生了致命的系统错误。
     *
     * @param table
     * @param values    更新列值数据
     * @param condition 条件
     * @return 更新记录条目
     */
    public long update(String table, ContentValues values, String condition);

    /**
     * 对象更新接口
     *
     * @param table
     * @param t
     * @param condition
     * @return
     */
    public long update(String table, IDBCacheDataWrapper t, String condition);

    /**
     * 删除符合条件condition的所有记录，返回值为本次操作数据量
     * 如果返回-1，认为发生了致命的系统错误
     *
     * @param table
     * @param condition
     * @return 删除记录数量
     */
    public long delete(String table, String condition);
}
