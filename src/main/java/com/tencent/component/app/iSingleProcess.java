package com.tencent.component.app;

/**
 * a flag interface to indicate the implementation should run in single process
 */
public interface iSingleProcess {

}
