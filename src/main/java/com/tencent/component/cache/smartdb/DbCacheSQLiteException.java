/*
 * Unchecked exception for database cache failures; the version-change handler throws it, with the
 * cause attached, when a migration listener fails.
 */
package com.tencent.component.cache.smartdb;

/**
 * 统一收敛数据库操作中抛出的异常。
 * 业务应该catch这个异常，并且适当做一些处理。
 */
public class DbCacheSQLiteException extends RuntimeException {
    public DbCacheSQLiteException() {
    }

    public DbCacheSQLiteException(String detailMessage) {
        super(detailMessage);
    }

    public DbCacheSQLiteException(Throwable throwable) {
        super(throwable);
    }

    public DbCacheSQLiteException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
