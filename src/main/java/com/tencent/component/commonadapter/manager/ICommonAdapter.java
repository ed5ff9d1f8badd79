package com.tencent.component.commonadapter.manager;

/**
 * <pre>
 *  控制接口的适配.
 *  
 *  每一个适配协作类都要实现该类
 *  
 *  <b>实现注意点</b> 
 *    获取接口类
 *    
 *    1. 获取QZ，MQ内部的接口类
 *    2. 其他情况的默认实现
 *    
 *  </pre>
 */
public interface ICommonAdapter<T> {

    /**
     * Returns the environment implementation, or a default when it cannot be loaded.
     */
    public T getInterface();
}
