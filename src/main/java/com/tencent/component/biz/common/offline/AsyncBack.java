package com.tencent.component.biz.common.offline;

/**
 * Codes 1 and 4 from Downloader are never sent by QzoneDownloaderAdapter.
 */
public interface AsyncBack {
    /**
     * @param url
     * @param resultCode
     * 各种错误导致的错误码：
     * 0为加载成功,
     * 2表示下载出错
     * 3网络断开
     * 11表示得到的检查的Context为null
     * 12表示得到的传入的url或文件存放二级目录为null
     * 13表示得到的要存放的目录没找到
     */
    public void loaded(String url, int resultCode);
}
