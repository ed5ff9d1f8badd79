package com.qzone.lib.wrapper.db;

/**
 * Stand-in for the host app's database manager interface.
 */
public interface IDBManagerWrapper {

    interface OnCloseListener {
        void onClosed(IDBManagerWrapper db);
    }
}
