package com.tencent.component.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs jobs on a fixed number of daemon worker threads.
 */
public class ThreadPool {

    /**
     * A unit of work; run is called on a worker thread.
     */
    public interface Job<T> {
        T run(JobContext jc);
    }

    /**
     * What a job knows of the worker that runs it.
     */
    public interface JobContext {
    }

    private final ExecutorService mExecutor;

    public ThreadPool(final String name, int poolSize) {
        final AtomicInteger count = new AtomicInteger();
        // The queue is unbounded, so submit never blocks waiting for a free worker.
        mExecutor = Executors.newFixedThreadPool(poolSize, runnable -> {
            // Threads are named name-1, name-2 and so on, in creation order.
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so queued jobs may never run at exit.
            thread.setDaemon(true);
            return thread;
        });
    }

    public <T> void submit(final Job<T> job) {
        mExecutor.execute(new Worker<T>(job));
    }

    private static class Worker<T> implements Runnable, JobContext {
        private final Job<T> mJob;

        Worker(Job<T> job) {
            mJob = job;
        }

        @Override
        public void run() {
            // The job's return value is dropped; an exception ends only this task, and the
            // executor starts a new thread for later jobs.
            mJob.run(this);
        }
    }
}
