package com.tencent.component.cache.smartdb;

/**
 * 初始化失败之时，调用这个handler
 */
public interface ErrorHandler {
    /**
     * 处理错误信息
     * @param type spk错误，还是record错误
     * @param spkIndex 所在的spk序号
     * @param e 错误异常
     * @return 处理后的异常
     */
    public Throwable handleError(int type, int spkIndex, Throwable e);
}
