/*
 * Lazily created singleton that wraps one single-thread executor whose thread is named
 * BiThreadPool, so tasks passed to execute run one at a time, in the order they were submitted.
 */
package com.zaltatro.fanxing.allinone.bi.report;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BiThreadPool {

    private static volatile BiThreadPool instance;

    private static Executor executor;

    public static BiThreadPool getInstance() {
        if (instance == null) {
            synchronized (BiThreadPool.class) {
                if (instance == null) {
                    instance = new BiThreadPool();
                    executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "BiThreadPool");
                        }
                    });
                }
            }
        }
        return instance;
    }


    /**
     * Null tasks are ignored, and an exception from submitting, such as a rejection, is printed
     * rather than thrown to the caller.
     */
    public void execute(Runnable runnable){
        if (runnable!=null){
            try {
                executor.execute(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
