/*
 * Reflection helpers for calling methods by name and reading or writing named fields of
 * IDBCacheDataWrapper objects. Field access errors are logged and give null or no change, while
 * invoke turns any failure into a RuntimeException. getFieldValueAsString keeps looked-up Field
 * objects in the static cache map keyed by class and field name; the other helpers look fields up
 * on each call.
 */
package com.tencent.component.cache.smartdb.base;

import com.qzone.lib.wrapper.db.IDBCacheDataWrapper;
import com.qzone.util.Envi;
import com.tencent.component.cache.smartdb.throwable.ColumnIndexException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class PrivateUtil {
	static HashMap<String, Field> cache = new HashMap<String, Field>();

	/**
	 * Tries the class's declared methods, then its public ones, then repeats on each superclass;
	 * returns null when nothing matches up the chain.
	 */
	public static Method getMethod(Class cls, String methodName, Class[] parameterTypes) throws Exception {
		Method method = null;
		try {
			method = cls.getDeclaredMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			try {
				method = cls.getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e1) {
				if (cls.getSuperclass() != null) {
					method = getMethod(cls.getSuperclass(), methodName, parameterTypes);
				}
			}
		}

		return method;
	}

	public static Object invoke(Object obj, String methodName, Class[] parameterTypes, Object[] args) {
		try {
			// Any failure, including a method that was not found, comes out wrapped in a
			// RuntimeException.
			Method method = getMethod(obj.getClass(), methodName, parameterTypes);
			method.setAccessible(true);
			return method.invoke(obj, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Object invoke(Object obj, String methodName, Class[] parameterTypes) {
		return invoke(obj, methodName, parameterTypes, new Object[0]);
	}

	public static Object invoke(Object obj, String methodName) {
		return invoke(obj, methodName, new Class[0], new Object[0]);
	}

	public static Object getColumnValue(IDBCacheDataWrapper cacheData, List<IDBCacheDataWrapper.Structure> columnNames, int columnIndex) {
		// An out-of-range index or null input throws instead of returning null; the reported count
		// is -1 when the column list is null.
		if (cacheData == null || columnNames == null || columnIndex < 0 || columnIndex >= columnNames.size()) {
			throw new ColumnIndexException("column index " + columnIndex + " is invalid. total column count is " + (columnNames==null?-1:columnNames.size()));
		}
		try {
			// The column's Structure name is used as the name of a field declared directly on the
			// data object's class.
			String columnName = columnNames.get(columnIndex).getName();
			Field field = cacheData.getClass().getDeclaredField(columnName);
			return field.get(cacheData);
		} catch (Exception e) {
			Envi.log().e("DbCacheable", "exception when get column value", e);
			return null;
		}
	}

	/**
	 * 获取一个数据包装类的fieldName变量的值
	 */
	public static Object getFieldValue(IDBCacheDataWrapper cacheData, String fieldName) {
		try {
			Field field = cacheData.getClass().getDeclaredField(fieldName);
			return field.get(cacheData);
		} catch (Exception e) {
			Envi.log().e("DbCacheable", "exception when get field value." + cacheData.getClass().getName() + " " + fieldName, e);
			return null;
		}
	}

	public static String getFieldValueAsString(IDBCacheDataWrapper cacheData, String fieldName) {
		try {
			StringBuilder sb = new StringBuilder();
			// Cache key is the class name and field name joined by an underscore, such as
			// "com.a.Feed_title".
			sb.append(cacheData.getClass().getName()).append('_').append(fieldName);
			String key = sb.toString();
			Field field = cache.get(key);
			if (field == null) {
				field = cacheData.getClass().getDeclaredField(fieldName);
				cache.put(key, field);
			}
			Object o = field.get(cacheData);
			// A null field value gives null, not the string "null".
			return o != null ? o.toString() : null;
		} catch (Exception e) {
			Envi.log().e("DbCacheable", "exception when get field String value." + cacheData.getClass().getName() + " " + fieldName, null);
			return null;
		}
	}

	/**
	 * 设置一个数据包装类的fieldName变量的值
	 */
	public static void setFieldValue(IDBCacheDataWrapper cacheData, String fieldName, Object value) {
		try {
			Field field = cacheData.getClass().getDeclaredField(fieldName);
			field.set(cacheData, value);
		} catch (Exception e) {
			Envi.log().e("DbCacheable", "exception when set field value." + cacheData.getClass().getName() + " " + fieldName, null);
		}
	}

}
