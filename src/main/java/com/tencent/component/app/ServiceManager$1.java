/*
 * Empty class with no state; its constructor only reads the Zygote class name.
 */
package com.tencent.component.app;

import dalvik.system.Zygote;

class ServiceManager$1
{

    public ServiceManager$1()
    {
    	Zygote.class.getName();
    }
}
