/*
 * Holds one adapter's class name plus the implementation class names used in the env_qz and env_mq
 * environments.
 */
package com.tencent.component.commonadapter.manager;

public class CommonAdapterConfigData {

    public String adapterName = "";
    public String qzClassName = "";
    public String mqClassName = "";
    
    CommonAdapterConfigData(){
        
    }
    
    /**
     * Derives both implementation names by suffix: ...QZlog.QZlogAdapter becomes ...QZlogAdapterQZ
     * and ...QZlogAdapterMQ.
     */
    public CommonAdapterConfigData(String proxyinterface) {
        this.adapterName = proxyinterface;
        this.qzClassName = proxyinterface + "QZ";
        this.mqClassName = proxyinterface + "MQ";
    }
    
    public CommonAdapterConfigData(String proxyclass, String proxyqzclass, String proxymqclass) {
        this.adapterName = proxyclass;
        this.qzClassName = proxyqzclass;
        this.mqClassName = proxymqclass;
    }
}
