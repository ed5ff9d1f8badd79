/*
 * Holds constants for the database cache and builds each user's database file name from the uin.
 */
package com.tencent.component.cache.smartdb;

/**
 * 数据库相关配置信息
 */
public class DbConfig {
    /**
     * 1000 * 60 = 60,000 milliseconds, which is one minute.
     */
    public static final long PendingDetectDuration = 1000 * 60;

    public static final boolean PendingMode = true;

    /**
     * 数据库版本
     */
    public static final int sVersion = 58;

    public static final int DEFAULT_CURSOR_CACHE_SIZE = 20;

    /**
     * 500 * 1024 = 512,000 bytes.
     */
    public static final int DEFAULT_CURSOR_WINDOW_SIZE = 500 * 1024;

    public static final String getDbName(long uin) {
        // 求uin摘要作为用户的db文件名，并加上后缀"_v2"

        return SecurityUtils.encrypt(String.valueOf(uin)) + "_v2";
    }
}
