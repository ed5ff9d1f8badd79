/*
 * Marker type joining SmartParcelable and DbCacheable, with no members of its own.
 */
package com.tencent.component.app.common;

import com.tencent.component.cache.smartdb.DbCacheable;

public interface SmartData extends SmartParcelable, DbCacheable {
}
