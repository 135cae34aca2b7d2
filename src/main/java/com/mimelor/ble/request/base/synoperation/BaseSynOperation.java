package com.mimelor.ble.request.base.synoperation;

import android.os.Handler;
import android.util.Log;

import com.mimelor.ble.request.base.BaseSynRequest;

/**
 * 基础同步操作类
 */
public abstract class BaseSynOperation {
    private static final String TAG = BaseSynOperation.class.getSimpleName();

    protected Handler mainThreadHandler;
    protected BaseSynRequest request;
    protected Thread thread;
    // set by threadNotify, so a notify that comes before threadWait is not lost
    private boolean notified = false;

    public BaseSynOperation(Handler mainThreadHandler, BaseSynRequest request) {
        this.mainThreadHandler = mainThreadHandler;
        this.request = request;
        // The creating thread is captured here, and threadWait and threadNotify both lock on it.
        // Build the operation on the worker thread that will later block.
        thread = Thread.currentThread();
    }

    /**
     * Posts the work to the main thread, then blocks the calling thread until a callback calls
     * threadNotify (before or after the wait starts) or the thread is interrupted.
     */
    public void runOnMainThreadThanWait() throws InterruptedException {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                runOnMainThread();
            }
        });
        threadWait();
    }

    protected abstract void runOnMainThread();

    public void threadWait() throws InterruptedException {
        synchronized (thread) {
            while (!notified) {
                thread.wait();
            }
            notified = false;
        }
    }

    public void threadNotify() {
        synchronized (thread) {
            notified = true;
            thread.notify();
        }
    }

    public void threadInterrupt() {
        thread.interrupt();
        Log.v(TAG, "线程停止:" + thread.getClass().getSimpleName() + "->" + getClass().getSimpleName());
    }
}
