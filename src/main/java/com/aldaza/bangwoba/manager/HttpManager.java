/*
 * Runs each submitted Runnable on a cached thread pool: idle threads are reused and a new one is
 * created when none is free, so requests never wait in a queue.
 */
package com.aldaza.bangwoba.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//在后台线程里跑网络请求
public class HttpManager {
    private static HttpManager instance;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void executeRequest(Runnable request) {
        pool.execute(request);
    }
}
