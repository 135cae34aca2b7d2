/*
 * Sends one command through the request's dispatcher on the main thread and blocks the calling
 * thread until onSent wakes it; send returns nothing, so that wake-up is its only completion
 * signal.
 */
package com.mimelor.ble.request.base.synoperation;

import android.os.Handler;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseSynRequest;

/**
 * 发送命令操作
 */
public class SendOperation extends BaseSynOperation {

    private BLECommand command;

    public SendOperation(Handler mainThreadHandler, BaseSynRequest request) {
        super(mainThreadHandler, request);
    }

    public void send(BLECommand command) throws InterruptedException {
        this.command = command;
        runOnMainThreadThanWait();
    }

    public void onSent() {
        threadNotify();
    }

    @Override
    protected void runOnMainThread() {
        request.getDispatcher().send(command);
    }
}
