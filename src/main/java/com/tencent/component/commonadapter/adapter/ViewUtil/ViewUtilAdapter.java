/*
 * Screen-metrics adapter registered under ViewUtilAdapter. getInterface loads the
 * environment-specific class by reflection and otherwise returns a new ViewUtilAdapterDefault.
 */
package com.tencent.component.commonadapter.adapter.ViewUtil;

import com.tencent.component.commonadapter.manager.CommonAdapter;

/**
 * <pre>
 * <b>适配功能名称</b>
 *     公共通用功能View工具适配。
 * 
 * <b>接口类</b>
 * 	com.tencent.component.commonadapter.adapter.ViewUtil.IViewUtilAdapter.java
 * </pre>
 */
public class ViewUtilAdapter  extends CommonAdapter<IViewUtilAdapter>{

    /**
     * Shared instance used by callers; the interface it resolves is created once and then reused
     * from this object.
     */
    public static final ViewUtilAdapter instance = new ViewUtilAdapter();

    @Override
    public String getAdapterClassName() {
        return "ViewUtilAdapter";
    }
    
    @Override
    public IViewUtilAdapter getInterface() {
        return super.getInterface();
    }
    
    @Override
    public IViewUtilAdapter getDefaultInterface() {
        return new ViewUtilAdapterDefault();
    }
}
