/*
 * Provides one shared pool of four daemon workers, named "priority-pool-1" onward. It is built
 * when the class loads and returned by getDefault.
 */
package com.tencent.component.thread;

/**
 * The thread pool shared by the library's jobs.
 */
public class PriorityThreadPool extends ThreadPool {

    private static final int POOL_SIZE = 4;

    private static final PriorityThreadPool sDefault = new PriorityThreadPool("priority-pool", POOL_SIZE);

    public PriorityThreadPool(String name, int poolSize) {
        super(name, poolSize);
    }

    public static PriorityThreadPool getDefault() {
        return sDefault;
    }
}
