/*
 * Callback that reports only an integer result code, without a URL.
 */
package com.tencent.component.biz.common.offline;

public interface LoadedBack {
    public void loaded(int resultCode);
}
