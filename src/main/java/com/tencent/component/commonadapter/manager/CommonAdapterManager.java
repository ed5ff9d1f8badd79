/*
 * Keeps the current environment and a fixed table from adapter key to class names, and turns a key
 * into a new object by reflection. CommonAdapter calls initInterface or initAdapter with its key.
 * The name is looked up, loaded with Class.forName and built through its no-argument constructor.
 * The environment set by init decides whether the QZ or the MQ name is used, and all state is
 * static.
 */
package com.tencent.component.commonadapter.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *<pre>
 *  公共通用功能适配管理器
 *  
 *  <b>适配类</b>
 *  适配类都统一继承CommonAdapter
 *  </pre>
 */
public class CommonAdapterManager {

    private static final String TAG = "CommonAdapterManager";
    //环境的标记
    private static String curEnv;
    //单例
    private static CommonAdapterManager instance;
    
    //配置每个公共通用适配的名字，QZ接口，MQ接口
    private static final Map<String, CommonAdapterConfigData> mAdapterMap = new HashMap<String, CommonAdapterConfigData>();
    
    static{
    	instance = new CommonAdapterManager();
    };
    
    private CommonAdapterManager() {
    	
    }

    public static CommonAdapterManager getInstance() {
        return instance;
    }
    
    /**
     * 初始化
     * 
     * @param context
     * @param env
     */
    public static void init(Context context, String env){
        try{
            // Overwrites the environment; adapters that already cached an implementation keep it.
            curEnv = env;
        }
        catch(Exception e){
            handleDebugException(e, "intercepting activity launching failed.");
        }
    }
    
    public static String getEnv(){
        return curEnv;
    }
    
    public static boolean isQZ(){
        return curEnv!=null && curEnv.equals(CommonAdapterConstant.ENV_QZ);
    }
    
    public static boolean isMQ(){
        return curEnv!=null && curEnv.equals(CommonAdapterConstant.ENV_MQ);
    }
    
    //适配配置
    static {
    	// Each key matches a subclass's getAdapterClassName result, and the single-argument config
    	// appends QZ or MQ to form the implementation names.
    	mAdapterMap.put("QZlogAdapter", new CommonAdapterConfigData("com.tencent.component.commonadapter.adapter.QZlog.QZlogAdapter"));
    	mAdapterMap.put("DateUtilAdapter", new CommonAdapterConfigData("com.tencent.component.commonadapter.adapter.DateUtil.DateUtilAdapter"));
    	mAdapterMap.put("ViewUtilAdapter", new CommonAdapterConfigData("com.tencent.component.commonadapter.adapter.ViewUtil.ViewUtilAdapter"));
    }

    public static String getAdapterByClassName(String className) {
		if (!TextUtils.isEmpty(className)) {
            if (mAdapterMap.containsKey(className)) {
                return mAdapterMap.get(className).adapterName;
            }
		}

		return null;
	}

	public static String getInterfaceByClassName(String className) {
        if (!TextUtils.isEmpty(className)) {
            if (mAdapterMap.containsKey(className)) {
                // curEnv.equals throws NullPointerException if init was never called;
                // CommonAdapter catches it and uses the default. Example: key DateUtilAdapter
                // under env_qz yields ...DateUtil.DateUtilAdapterQZ.
                if (curEnv.equals(CommonAdapterConstant.ENV_QZ)) {
                    return mAdapterMap.get(className).qzClassName;
                } else if (curEnv.equals(CommonAdapterConstant.ENV_MQ)) {
                    return mAdapterMap.get(className).mqClassName;
                }
            }
        }
        // An unknown key, or an environment other than env_qz and env_mq, gives null.
        return null;
    }

    
    /**
     * 处理异常，目前不做任何处理
     * @param e
     * @param s
     */
    private static void handleDebugException(Exception e, String s) {
    }

    public static Object initAdapter(String adapterClsName) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        // Class.forName throws on a null or unknown name, so unmapped keys reach the caller as
        // exceptions; newInstance needs a public no-argument constructor.
        Class<?> proxyClass = Class.forName(CommonAdapterManager.getAdapterByClassName(adapterClsName));
        if (null != proxyClass) {
            return proxyClass.newInstance();
        }
        return null;
    }

    public static  Object initInterface(String adapterClsName) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        // Same as initAdapter, but loads the environment-specific implementation name.
        Class<?> proxyClass = Class.forName(CommonAdapterManager.getInterfaceByClassName(adapterClsName));
        if (null != proxyClass) {
            return proxyClass.newInstance();
        }
        return null;
    }
}
