/*
 * Extends Intent so that reading or merging extras never throws to the caller: each typed getter
 * wraps the base getter in a catch of any Throwable and falls back to the caller's default for
 * primitives, or to null for objects, arrays and lists. The putExtra(Bundle) and putExtras
 * overloads return null instead of the intent when the base call throws, logging a fixed message,
 * and hasExtra reports false. A received Intent can be wrapped with the copy constructor so that
 * all later reads go through these guards.
 */
package com.tencent.component.app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class SafeIntent extends Intent {

    /**
     * Copies the given intent, extras included, through Intent's copy constructor, so a received
     * intent can be read through the guarded getters below.
     */
    public SafeIntent(Intent intent) {
        super(intent);
    }

    public SafeIntent(String action) {
        super(action);
    }

    public SafeIntent(String action, Uri uri) {
        super(action, uri);
    }

    public SafeIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    public SafeIntent(String action, Uri uri, Context context, Class<?> cls) {
        super(action, uri, context, cls);
    }

    public SafeIntent() {
        super();
    }

    /**
     * On failure this returns null, the same value as for an absent key, so callers cannot tell a
     * missing extra from one that failed to read; every array, list and object getter below
     * follows this pattern.
     */
    public boolean[] getBooleanArrayExtra(String name) {
        try {
            return super.getBooleanArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Primitive getters return the caller's default on failure: getBooleanExtra("flag", true)
     * yields true both when "flag" is absent and when the lookup throws.
     */
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        try {
            return super.getBooleanExtra(name, defaultValue);
        } catch (Throwable t) {
        }

        return defaultValue;
    }

    /**
     * Only the lookup is guarded; the returned Bundle is a plain Bundle, so reads from it
     * afterwards can still throw.
     */
    public Bundle getBundleExtra(String name) {
        try {
            return super.getBundleExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    public byte[] getByteArrayExtra(String name) {
        try {
            return super.getByteArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    public byte getByteExtra(String name, byte defaultValue) {
        try {
            return super.getByteExtra(name, defaultValue);
        } catch (Throwable t) {
        }

        return defaultValue;
    }

    public char[] getCharArrayExtra(String name) {
        try {
            return super.getCharArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    public char getCharExtra(String name, char defaultValue) {
        try {
            return super.getCharExtra(name, defaultValue);
        } catch (Throwable t) {
        }
        return defaultValue;
    }

    @Override
    public CharSequence[] getCharSequenceArrayExtra(String name) {
        try {
            return super.getCharSequenceArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public ArrayList<CharSequence> getCharSequenceArrayListExtra(String name) {
        try {
            return super.getCharSequenceArrayListExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public CharSequence getCharSequenceExtra(String name) {
        try {
            return super.getCharSequenceExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public double[] getDoubleArrayExtra(String name) {
        try {
            return super.getDoubleArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public double getDoubleExtra(String name, double defaultValue) {
        try {
            return super.getDoubleExtra(name, defaultValue);
        } catch (Throwable t) {
        }

        return defaultValue;
    }

    @Override
    public float[] getFloatArrayExtra(String name) {
        try {
            return super.getFloatArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public float getFloatExtra(String name, float defaultValue) {
        try {
            return super.getFloatExtra(name, defaultValue);
        } catch (Throwable t) {
        }

        return defaultValue;
    }

    @Override
    public int[] getIntArrayExtra(String name) {
        try {
            return super.getIntArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    public ArrayList<Integer> getIntegerArrayListExtra(String name) {
        try {
            return super.getIntegerArrayListExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * For example, getIntExtra("count", -1) returns -1 when the key is absent, when the lookup
     * throws, and, through Bundle's typed lookup, when the stored value is not an int.
     */
    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (Throwable t) {
        }

        return defaultValue;
    }

    @Override
    public long[] getLongArrayExtra(String name) {
        try {
            return super.getLongArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public long getLongExtra(String name, long defaultValue) {
        try {
            return super.getLongExtra(name, defaultValue);
        } catch (Throwable t) {
        }

        return defaultValue;
    }

    @Override
    public Parcelable[] getParcelableArrayExtra(String name) {
        try {
            return super.getParcelableArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * T is erased inside this method, so a list whose elements are not the caller's T is returned
     * as is; the ClassCastException appears later where an element is used, outside this catch.
     */
    @Override
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
        try {
            return super.getParcelableArrayListExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * The cast to the caller's T happens at the call site after return, so a stored Parcelable of
     * another type still throws there despite the catch.
     */
    @Override
    public <T extends Parcelable> T getParcelableExtra(String name) {
        try {
            return super.getParcelableExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Any Throwable raised while the value is read or deserialized yields null.
     */
    @Override
    public Serializable getSerializableExtra(String name) {
        try {
            return super.getSerializableExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public short[] getShortArrayExtra(String name) {
        try {
            return super.getShortArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public short getShortExtra(String name, short defaultValue) {
        try {
            return super.getShortExtra(name, defaultValue);
        } catch (Throwable t) {
        }

        return defaultValue;
    }

    @Override
    public String[] getStringArrayExtra(String name) {
        try {
            return super.getStringArrayExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    public ArrayList<String> getStringArrayListExtra(String name) {
        try {
            return super.getStringArrayListExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Returns null rather than this intent when the base call throws, so a chained call such as
     * putExtra(...).setAction(...) needs a null check; the log line carries only a fixed message,
     * not the Throwable.
     */
    @Override
    public Intent putExtra(String name, Bundle value) {
        Intent intent = null;

        try {
            intent = super.putExtra(name, value);
        } catch (Throwable throwable) {
            Log.e("BundleEx", "putExtra exception!");
        }

        return intent;
    }

    /**
     * Same null-on-failure return and fixed log message as putExtra(String, Bundle), as does the
     * Intent overload below.
     */
    @Override
    public Intent putExtras(Bundle extras) {
        Intent intent = null;

        try {
            intent = super.putExtras(extras);
        } catch (Throwable throwable) {
            Log.e("BundleEx", "putExtra exception!");
        }

        return intent;
    }

    @Override
    public Intent putExtras(Intent src) {
        Intent intent = null;

        try {
            intent = super.putExtras(src);
        } catch (Throwable throwable) {
            Log.e("BundleEx", "putExtra exception!");
        }

        return intent;
    }

    /**
     * Returns false when the check throws, so a key whose extras could not be read looks absent.
     */
    @Override
    public boolean hasExtra(String key) {
        try {
            return super.hasExtra(key);
        } catch (Throwable throwable) {
            Log.e("BundleEx", "get bundle value failed");
        }

        return false;
    }
}
