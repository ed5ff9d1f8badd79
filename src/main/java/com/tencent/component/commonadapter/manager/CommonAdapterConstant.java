/*
 * Environment strings compared against the value passed to CommonAdapterManager.init.
 */
package com.tencent.component.commonadapter.manager;

public class CommonAdapterConstant {
	
    public static final String ENV_MQ = "env_mq";
    public static final String ENV_QZ = "env_qz";
	public static final boolean isDU = true; //false(QZone)  true(DU)
}
