/*
 * Callbacks for a named service binder connecting and disconnecting.
 */
package com.tencent.component.app;

import android.os.IBinder;

public interface ServiceConnection {

    void onServiceConnected(String name, IBinder service);

    void onServiceDisconnected(String name);

}
