/*
 * Callback that passes a URL and a file path to loaded.
 */
package com.tencent.component.biz.common.offline;

public interface AsyncCallBack {
    void loaded(String url, String filePath);
}
