/*
 * Base for adapters that lazily choose an implementation of T. On the first getInterface call,
 * CommonAdapterManager instantiates the class mapped to the subclass's key for the current
 * environment, and the result is cached. CommonAdapterManager.init must run first, or the subclass
 * default is cached instead.
 */
package com.tencent.component.commonadapter.manager;

import android.text.TextUtils;

public abstract class CommonAdapter<T> implements ICommonAdapter<T>{

    private static final String TAG = "CommonAdapter";
    private CommonAdapter<T> commonAdapter = null;
    private T iCommonAdapter = null;
    private boolean isAdaperInitSuccess;

    @SuppressWarnings("unchecked")
    @Override
    public T getInterface() {
        if (iCommonAdapter == null) {
            String adaperClassName = getAdapterClassName();
            // An empty key skips loading entirely, so the result stays null rather than becoming
            // the default.
            if (!TextUtils.isEmpty(adaperClassName)) {
                try {
                    iCommonAdapter = (T)CommonAdapterManager.initInterface(adaperClassName);
                    isAdaperInitSuccess = true;
                } catch (Throwable e) {
                    iCommonAdapter = getDefaultInterface();
                } // 反射类不存在时调用默认实现
            }
        }

        return iCommonAdapter;
    }
    
    protected CommonAdapter<T> getCommonAdapter() {
        if (commonAdapter == null) {
            // 这里用我们自定义的一个Map存储针对每个不同的类设置不同的适配接口.
            String adaperClassName = getAdapterClassName();
            if (!TextUtils.isEmpty(adaperClassName)) {
                try {
                    // Also instantiates the adapter class itself by reflection. On failure
                    // commonAdapter stays null, so the next call tries again.
                    commonAdapter = (CommonAdapter<T>) CommonAdapterManager.initAdapter(adaperClassName);
                    iCommonAdapter = (T) CommonAdapterManager.initInterface(adaperClassName);
                    isAdaperInitSuccess = true;
                } catch (Throwable e) {
                    iCommonAdapter = getDefaultInterface();
                } // 反射类不存在时调用默认实现
            }
        }

        return commonAdapter;
    }
    
    public abstract String getAdapterClassName();
    public abstract T getDefaultInterface();
    
}
