/*
 * Date-formatting adapter registered under the key DateUtilAdapter. CommonAdapter resolves it to
 * the class for the current environment, or to DateUtilAdapterDefault when that lookup fails.
 */
package com.tencent.component.commonadapter.adapter.DateUtil;

import com.tencent.component.commonadapter.manager.CommonAdapter;

/**
 * <pre>
 * <b>适配功能名称</b>
 *     公共通用功能时间格式化适配。
 * 
 * <b>接口类</b>
 * 	com.tencent.component.commonadapter.adapter.DateUtil.IDateUtilAdapter.java
 * </pre>
 */
public class DateUtilAdapter  extends CommonAdapter<IDateUtilAdapter>{
	
	/**
	 * Shared instance used by callers; the implementation it resolves is cached here after the
	 * first getInterface call.
	 */
	public static final DateUtilAdapter instance = new DateUtilAdapter();

    @Override
    public String getAdapterClassName() {
        return "DateUtilAdapter";
    }
    
    @Override
    public IDateUtilAdapter getInterface() {
        return super.getInterface();
    }

    @Override
    public IDateUtilAdapter getDefaultInterface() {
        return new DateUtilAdapterDefault();
    }
}
