/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tencent.component.cache.smartdb;

class DbCacheDataVersionChangeHandler$1
{
}
