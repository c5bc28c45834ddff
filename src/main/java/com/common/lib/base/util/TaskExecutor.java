/*
 * getInstance, getDefault and Background.getExecutor all return the one instance, whose execute
 * hands each task to a cached thread pool. Idle threads are reused and new ones are made when none
 * is free, so tasks never queue behind each other.
 */
package com.common.lib.base.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on one shared pool.
 */
public class TaskExecutor implements Executor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public static TaskExecutor getDefault() {
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }

    public static class Background {
        public static Executor getExecutor() {
            return instance;
        }
    }
}
