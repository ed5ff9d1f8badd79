/*
 * Hook, named in manifest meta-data, that registers services on the manager at server start.
 */
package com.tencent.component.app;

import android.content.Context;

public interface ServiceRegistry {
    final static String REGISTRY_META_NAME = ".component.service.registry";

    void onRegister(ServiceManager manager, Context context);
}
