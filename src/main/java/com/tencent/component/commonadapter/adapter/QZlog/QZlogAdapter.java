/*
 * Logging adapter registered under the key QZlogAdapter; CommonAdapter resolves it to the
 * environment-specific class or, if that fails, to the no-op QZlogAdapterDefault.
 */
package com.tencent.component.commonadapter.adapter.QZlog;

import com.tencent.component.commonadapter.manager.CommonAdapter;

public class QZlogAdapter  extends CommonAdapter<IQZlogAdapter>{

    public static final QZlogAdapter instance = new QZlogAdapter();

    @Override
    public String getAdapterClassName() {
        return "QZlogAdapter";
    }
    
    @Override
    public IQZlogAdapter getInterface() {
        return super.getInterface();
    }
    
    @Override
    public IQZlogAdapter getDefaultInterface() {
        return new QZlogAdapterDefault();
    }
}
