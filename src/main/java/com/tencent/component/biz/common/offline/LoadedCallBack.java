/*
 * Callback that reports only a file path, without a URL or result code.
 */
package com.tencent.component.biz.common.offline;

public interface LoadedCallBack {
    public void loaded(String filePath);
}
