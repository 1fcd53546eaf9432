/*
 * Holds a main-looper Handler for posting results to the UI thread and an executor for background
 * work.
 */
package com.ralvalor.aircert.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {

    private Handler uiThread;

    private ExecutorService executorService;

    ThreadHelper() {
        uiThread = new Handler(Looper.getMainLooper());
        // One worker thread, so submitted tasks run one at a time in order.
        executorService = Executors.newFixedThreadPool(1);
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public Handler getUiThread() {
        return uiThread;
    }


}
