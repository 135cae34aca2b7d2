/*
 * Blocks the calling thread until the request's dispatcher delivers a command or reports failure:
 * receive posts a dispatcher receive with the given timeout to the main thread, and onReceived or
 * onReceivedFail stores the outcome and wakes the caller.
 */
package com.mimelor.ble.request.base.synoperation;

import android.os.Handler;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseSynRequest;

/**
 * 接收命令操作
 */
public class ReceiveOperation extends BaseSynOperation {

    private BLECommand commandReceived;
    private long timeout;

    public ReceiveOperation(Handler mainThreadHandler, BaseSynRequest request) {
        super(mainThreadHandler, request);
    }

    public BLECommand receive(long timeout) throws InterruptedException {
        this.timeout = timeout;
        runOnMainThreadThanWait();
        return commandReceived;
    }

    public void onReceived(BLECommand bleCommand) {
        this.commandReceived = bleCommand;
        threadNotify();
    }

    /**
     * A failed receive makes receive return null.
     */
    public void onReceivedFail() {
        this.commandReceived = null;
        threadNotify();
    }

    @Override
    protected void runOnMainThread() {
        request.getDispatcher().receive(timeout);
    }
}
