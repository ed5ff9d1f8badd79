/*
 * Reads and writes boolean switches kept in the app-wide default preference store, which it
 * reaches through Envi.context(). It also asks PackageManager about the current app's debug flag,
 * metadata and package info, and whether another package is present. When no context is available,
 * the switch readers return their default and the writers change nothing. Every package lookup
 * turns a not-found package into null or false instead of throwing.
 */
package com.tencent.component.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.qzone.util.Envi;
import com.tencent.component.utils.LogUtil;
import com.tencent.component.utils.preference.PreferenceManager;

/**
 * 手机辅助类，判断和调用手机的一些基本属性和特性等<br/>
 * 
 *
 */
public class PhoneHelper {
	public static final String TAG = "PhoneHelper";
	
	public static final String TEST_ENV_KEY = "test_env_key"; // 是否预发布环境

    /**
     * In-memory default for the magnifier switch, used only when no context exists or no value has
     * been saved; openMagnifier writes the preference and leaves this field unchanged.
     */
    public static boolean isOpen_SNGAPM_MagnifierSDK = false; // SNG APM开关，true：开启MagnifierSDK，false：不开启MagnifierSDK
    public static final String MAGNIFIER_SWITCH_KEY = "magnifier_switch_key";

    // 检查MagnifierSDK开关
    public static boolean isMagnifierOpen() {
        // Starting from the static default means a null context still gives an answer.
        boolean isMagnifierOpen = isOpen_SNGAPM_MagnifierSDK;
        Context context = Envi.context();
        if (context != null) {
            // A saved value overrides the static default, and a missing key falls back to it.
            isMagnifierOpen = PreferenceManager.getDefaultGlobalPreference(context).getBoolean(MAGNIFIER_SWITCH_KEY, isOpen_SNGAPM_MagnifierSDK);
        }
        return isMagnifierOpen;
    }

    public static void openMagnifier(boolean isOpen ) {
        Context context =Envi.context();
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultGlobalPreference(context);
            // commit() writes synchronously, so the stored value is in place before this method
            // returns.
            Editor editor =  preferences.edit().putBoolean(MAGNIFIER_SWITCH_KEY, isOpen);
            editor.commit();
        }
    }

    public static boolean isTestEnv() {
        boolean isTestEnv = false;
        Context context = Envi.context();
        if (context != null) {
            // With no saved value, the test environment counts as off.
            isTestEnv = PreferenceManager.getDefaultGlobalPreference(context).getBoolean(TEST_ENV_KEY, false);
        }
        return isTestEnv;
    }		

	public static void setTestEnv(boolean isTestEnv) {
        Context context = Envi.context();
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultGlobalPreference(context);
            Editor editor =  preferences.edit().putBoolean(TEST_ENV_KEY, isTestEnv);
            editor.commit();
        }
	}

    public static boolean isDebug() {
        boolean isDebug = false;
        Context context = Envi.context();
        if (context != null) {
            // Example: if the manifest marks the app debuggable, flags has the FLAG_DEBUGGABLE bit
            // set, the masked value is nonzero, and the result is true; a missing context or app
            // info gives false.
            ApplicationInfo appInfo = getAppInfoWithFlags(context);
            if (appInfo != null) {
                isDebug = (appInfo.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
            }
        }
        return isDebug;
    }
    
	/**
	 * 通过Key获取应用的MetaData数据信息
	 * 
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String getAppMetaData(Context ctx, String key){
        // ctx must not be null, because it is used without a check. The result is null when there
        // is no meta-data block, the key is absent, or the key holds a non-string value.
        String metaData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                metaData = applicationInfo.metaData.getString(key);
            }
        } catch (NameNotFoundException e) {
            LogUtil.e(TAG, "Error get " + ctx.getClass() + " application info!");
            e.printStackTrace();
        }

        return metaData;
    }

	/**
	 * 通过包路径获取ApplicationInfo信息
	 * 
	 * @param ctx
	 * @return
	 */
	public static ApplicationInfo getAppInfoWithFlags(Context ctx){
        ApplicationInfo app = null;
        if (ctx != null) {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                // GET_META_DATA also fills metaData; flags are present either way.
                app = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);

            } catch (NameNotFoundException e) {
                LogUtil.e(TAG, "Error get " + ctx.getClass() + " application info!");
                e.printStackTrace();
            }
        }
        return app;
    }
	
	/**
	 * 通过包路径获取PackageInfo信息
	 * 
	 * @param ctx
	 * @return
	 */
	public static PackageInfo getPackageInfo(Context ctx){
		PackageInfo packageInfo = null;
		if (ctx != null) {
			try {
				PackageManager packageManager = ctx.getPackageManager();
				// Unlike the other lookups, this one catches any Exception, so every failure
				// returns null after logging.
				packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			} catch (Exception e) {
				LogUtil.e(TAG, "Error get " + ctx.getClass() + " package info!");
				e.printStackTrace();
			}
		}
		return packageInfo;
	}
	
    /**
     * 是否已安装应用
     * 
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(String packageName) {
        boolean isInstalled = false;

        PackageInfo packageInfo;
        try {
            // Flag 0 asks only for basic package data, and the result is true exactly when the
            // lookup returns an object.
            packageInfo = Envi.context().getPackageManager()
					.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        if (packageInfo == null) {
            isInstalled = false;
        } else {
            isInstalled = true;
        }

        return isInstalled;
    }
    
    public static boolean isAvilible(String packageName) {
        // Gives the same answer as isAppInstalled by starting from true and clearing it on
        // not-found, but it requests activity info and logs nothing.
        boolean isAvilible = true;
        final PackageManager packageManager = Envi.context()
				.getPackageManager();// 获取packagemanager
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            // 找不到目标程序的包名，视为未安装
            isAvilible = false;
        }
        return isAvilible;
    }

}
