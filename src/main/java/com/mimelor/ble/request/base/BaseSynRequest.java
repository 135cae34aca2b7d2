/*
 * Runs a request as blocking code on its own thread: onStart creates a main-looper handler and
 * starts a thread that calls doProcess. Inside that thread, synSend, synReceive and synInteract
 * install an operation object as currentOperation and wait in it. The dispatcher events onSent,
 * onReceive and onReceiveFail are forwarded to that operation. Results go the other way:
 * synSuccess, synProgress and synFail post to the main thread, where the callback helpers set the
 * final status and hand the request back to the dispatcher.
 */
package com.mimelor.ble.request.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.synoperation.BaseSynOperation;
import com.mimelor.ble.request.base.synoperation.InteractOperation;
import com.mimelor.ble.request.base.synoperation.ReceiveOperation;
import com.mimelor.ble.request.base.synoperation.SendOperation;

public abstract class BaseSynRequest<T> extends BaseRequest<T> {
    /**
     * Null between operations. onSent and onReceive drop events that arrive then, while
     * onReceiveFail fails the whole request.
     */
    @Nullable
    protected BaseSynOperation currentOperation;
    private InteractOperation interactOperation;
    /**
     * Created in onStart, so the syn methods rely on the request having started.
     */
    protected Handler mainThreadHandler;


    abstract protected void doProcess() throws InterruptedException;

    @Override
    public void onStart(BaseRequestDispatcher dispatcher) {
        super.onStart(dispatcher);
        status = STATUS_PROCESSING;
        mainThreadHandler = new Handler(Looper.getMainLooper());

        String label = getClass().getSimpleName() + "-Thread";
        Runnable process = new Runnable() {
            @Override
            public void run() {
                try {
                    doProcess();
                } catch (Exception e) {
                    // Interruption ends the worker quietly. Any other exception fails the request
                    // with BLE_PARSE_ERROR, unless status is no longer PROCESSING.
                    if (e instanceof InterruptedException) {
                        return;
                    }
                    e.printStackTrace();
                    if (status == STATUS_PROCESSING) {
                        synFail(BLEErrorCode.BLE_PARSE_ERROR, null);
                    }
                }
            }
        };

        new Thread(process, label).start();
    }

    @Override
    public void onSentFail(int errorCode) {
        callCallbackFail(this, errorCode, "", null);
    }

    @Override
    public void onSent(Object sent) {
        if (currentOperation instanceof SendOperation) {
            ((SendOperation) currentOperation).onSent();
        }
    }

    @Override
    public void onReceiveFail(int errorCode) {
        // A timeout during synReceive goes to the waiting operation, so doProcess decides what
        // follows; outside a receive it fails the request.
        if (currentOperation instanceof ReceiveOperation) {
            ((ReceiveOperation) currentOperation).onReceivedFail();
        } else {
            callCallbackFail(this, errorCode, "", null);
        }
    }

    @Override
    public void onReceive(Object received) {
        if (currentOperation instanceof ReceiveOperation) {
            ((ReceiveOperation) currentOperation).onReceived((BLECommand) received);
        }
    }

    @Override
    protected void callCallbackSuccess(T t) {
        status = STATUS_SUCCESS;
        super.callCallbackSuccess(t);
        // 该方法需要在 BLECommand send 结束后才可以调用
        getDispatcher().onRequestFinish(BaseSynRequest.this);
    }

    @Override
    protected void callCallbackFail(BaseRequest request, int code, String msg, @Nullable BaseResult result) {
        // A repeated failure returns quietly, which absorbs the extra synFail that the worker's
        // catch block can post after an earlier failure.
        if (status == STATUS_FAIL) {
            return;
        }
        status = STATUS_FAIL;
        super.callCallbackFail(request, code, msg, result);
        // 该方法需要在 BLECommand send 结束后才可以调用
        getDispatcher().onRequestFinish(BaseSynRequest.this);
    }

    public InteractOperation createInteractOperation() {
        interactOperation = new InteractOperation(new Handler(Looper.getMainLooper()), this);
        return interactOperation;
    }

    public void synSend(final BLECommand command) throws InterruptedException {
        SendOperation operation = new SendOperation(mainThreadHandler, this);
        // The operation is installed before send so that onSent from the dispatcher can find it.
        currentOperation = operation;
        operation.send(command);
        currentOperation = null;
    }

    public BLECommand synReceive(long timeout_ms) throws InterruptedException {
        ReceiveOperation operation = new ReceiveOperation(mainThreadHandler, this);
        currentOperation = operation;
        BLECommand bleCommand = operation.receive(timeout_ms);
        currentOperation = null;
        return bleCommand;
    }

    public void synProgress(final String progress) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // BaseSynRequest.super calls the base helper directly, bypassing any override in a
                // subclass.
                BaseSynRequest.super.callCallbackProgress(progress);
            }
        });
    }

    public void synSuccess(final T result) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseSynRequest.this.callCallbackSuccess(result);
            }
        });
    }

    protected void synFail(final int errorCode, Object obj) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                callCallbackFail(BaseSynRequest.this, errorCode, "", null);
            }
        });
    }

    protected String synInteract(String msg) throws InterruptedException {
        if (interactOperation == null) {
            // Fails the request on the main thread and then throws. The worker's catch may post a
            // second failure, which callCallbackFail ignores because the first one runs earlier
            // and sets STATUS_FAIL.
            synFail(BLEErrorCode.BLE_UNKNOWN_ERROR, "未配置 InteractOperation");
            throw new IllegalStateException("未配置 InteractOperation");
        }
        currentOperation = interactOperation;
        String result = interactOperation.interact(msg);
        currentOperation = null;
        return result;
    }

}
