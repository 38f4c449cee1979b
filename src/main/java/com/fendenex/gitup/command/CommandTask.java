package com.fendenex.gitup.command;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The one command thread shared by every screen. Tasks run off the main thread, one after the
 * other in the order they were handed in, so commands never reach the camera at the same time.
 */
public class CommandTask {
    private static CommandTask sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "command");
            thread.setDaemon(true);
            return thread;
        }
    });

    private CommandTask() {
    }

    public static synchronized CommandTask getInstance() {
        if (sInstance == null) {
            sInstance = new CommandTask();
        }
        return sInstance;
    }

    /**
     * Queues the task on the command thread.
     *
     * @return the task's Future; an exception the task throws is kept there
     */
    public Future<?> executeNetworkTask(Runnable task) {
        return mExecutor.submit(task);
    }
}
