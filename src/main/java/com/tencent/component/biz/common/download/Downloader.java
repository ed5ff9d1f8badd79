/*
 * Holds the result codes passed to AsyncBack.loaded, plus internal download-state constants. Code
 * 0 means success, 1 to 4 cover general and network errors, and 11 to 13 cover a null object, an
 * empty string and a missing directory.
 */
package com.tencent.component.biz.common.download;

public class Downloader {
    public static final int DOWNLOAD_CODE_ERR = 2;
    public static final int DOWNLOAD_CODE_ERR_NET = 3;
    public static final int DOWNLOAD_CODE_ERR_NET_INFO = 4;
    public static final int DOWNLOAD_CODE_ERR_PARAM = 1;
    public static final int DOWNLOAD_CODE_ERR_PARAM_DIR = 13;
    public static final int DOWNLOAD_CODE_ERR_PARAM_OBJ = 11;
    public static final int DOWNLOAD_CODE_ERR_PARAM_STR = 12;
    public static final int DOWNLOAD_CODE_SUC = 0;
    protected static final String DOWNLOAD_TMP_NAME = ".tmp";
    protected static final int DOWNLOAD_STATE_INIT = 1;
    protected static final int DOWNLOAD_STATE_LOADING = 2;
    protected static final int DOWNLOAD_STATE_PAUSE = 3;
}
