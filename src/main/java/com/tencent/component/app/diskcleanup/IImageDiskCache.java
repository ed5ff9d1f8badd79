/*
 * Read counters of an image disk cache: total reads, hits and a reset.
 */
package com.tencent.component.app.diskcleanup;

public interface IImageDiskCache {

    int getReadHitTimes();

    int getReadTimes();

    void clearAllTimes();

}
