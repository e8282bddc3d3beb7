/*
 * Holds the two shared executors of the config and ads code. singleThreadExecutor allows at most
 * one thread and queues everything else without bound, so its tasks run one at a time in
 * submission order; LuaScriptManager relies on this to finish a script load before a price run
 * submitted after it.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.AsyncTasks;
import com.tapsdk.tapad.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
    // 定义一个线程池
    public static final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(
            0, new NamedThreadFactory("dirichlet_cmn_scheduled")
    );

    // 在调度线程池上执行任务
    public static void execute(AsyncTasks.Task command) {
        scheduledExecutor.execute(command);
    }

    // 定义一个单线程池
    public static final ThreadPoolExecutor singleThreadExecutor = new ThreadPoolExecutor(
            0, 1,  // 核心线程数0，最大线程数1
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),  // 使用无界队列
            new NamedThreadFactory("dirichlet_cmn_single"),  // 自定义线程工厂
            new ThreadPoolExecutor.CallerRunsPolicy()
    );

    // 在单线程池上执行任务
    public static void syncExecute(Runnable command) {
        // Queues the command on the one-thread executor and returns without waiting for it to run.
        singleThreadExecutor.execute(command);
    }

}
