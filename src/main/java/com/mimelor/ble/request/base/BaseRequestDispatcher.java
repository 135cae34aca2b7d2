/*
 * Runs queued requests one at a time: addRequest enqueues, and handleNextRequest starts the queue
 * head only when no request is current. The current request drives the exchange through send and
 * receive, and the subclass's _send moves the data. onCommandSent, onSendFail and onCommandReceive
 * forward transport events to the current request. A response that arrives before receive is
 * called is held in newestResponseAfterSend and handed over by the next receive. onRequestFinish
 * removes the finished request, cancels the wait and starts the next one.
 */
package com.mimelor.ble.request.base;

import android.util.Log;

import com.mimelor.ble.util.TimeoutHelper;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class BaseRequestDispatcher implements TimeoutHelper.TimeoutListener {
    private static final String TAG = BaseRequestDispatcher.class.getSimpleName();

    protected static final int STATUS_IDLE = 0;
    protected static final int STATUS_RECEIVING = 1;

    private Queue<RequestInterface> requestQueue;
    protected RequestInterface currentRequest;

    private boolean isConnected = false;
    protected int status = STATUS_IDLE;

    private static final int QUEUE_SIZE = 500;

    /**
     * Cleared by each send and by onTimeout, so only a response that followed the latest send can
     * be replayed.
     */
    Object newestResponseAfterSend;
    private TimeoutHelper receiveTimeoutHelper;

    public BaseRequestDispatcher() {
        requestQueue = new ArrayBlockingQueue<>(QUEUE_SIZE);
        receiveTimeoutHelper = new TimeoutHelper(this);
    }

    public int getQueueSize() {
        return requestQueue.size();
    }

    /**
     * 添加一个 Request 至队列
     * Dispatcher 会自动执行 Request
     *
     * @param request 要执行的 Request
     */
    public synchronized void addRequest(RequestInterface request) {
        // Checked first so that a full queue of 500 throws IllegalArgumentException instead of the
        // queue's own exception.
        if (requestQueue.size() >= QUEUE_SIZE) {
            throw new IllegalArgumentException();
        }
        requestQueue.add(request);
        handleNextRequest();
    }

    /**
     * 开始处理下一个 Request。
     */
    public void handleNextRequest() {
        log("handleNextRequest");

        // The running request stays at the head until onRequestFinish removes it, so peek returns
        // it again. The null check on currentRequest keeps this a no-op while a request runs.
        RequestInterface request = requestQueue.peek();
        if (request != null && currentRequest == null) {
            status = STATUS_IDLE;
            // Assigned before onStart because onStart calls back into send and receive, which act
            // on currentRequest.
            currentRequest = request;
            log("currentRequest = " + request);

            log("currentRequest.onStart");
            currentRequest.onStart(this);
        }
    }

    public void onConnected() {
        isConnected = true;
    }

    public void onDisconnected() {
        isConnected = false;
    }

    public void send(Object command) {
        log("send");

        newestResponseAfterSend = null;
        // Without a connection nothing reaches _send, and the request gets BLE_DISCONNECTED at
        // once.
        if (!isConnected) {
            if (currentRequest != null) {
                currentRequest.onSentFail(BLEErrorCode.BLE_DISCONNECTED);
            }
        } else {
            _send(command);
        }
    }

    public void receive(long timeout_ms) {
        log("receive");

        // A buffered response is delivered at once and no timeout is armed.
        if (newestResponseAfterSend != null && currentRequest != null) {
            status = STATUS_IDLE;
            currentRequest.onReceive(newestResponseAfterSend);
            newestResponseAfterSend = null;
        } else {
            status = STATUS_RECEIVING;
            receiveTimeoutHelper.setNewTimeout(timeout_ms);
        }
    }

    /**
     * Request 调用
     *
     * @param command Request 请求发送的命令
     */
    protected abstract void _send(Object command);

    public void onPacketSent(byte[] packet) {
    }

    public void onReceivePacket(Object packet) {
    }

    public void onCommandSent(Object command) {
        if (currentRequest != null) {
            currentRequest.onSent(command);
        }
    }

    public void onSendFail() {
        if (currentRequest != null) {
            currentRequest.onSentFail(BLEErrorCode.BLE_SEND_FAIL);
        }
    }

    public void onCommandReceive(Object command) {
        if (currentRequest != null) {
            // Delivered only while receiving, which ends that receive. Otherwise it is buffered,
            // replacing any earlier buffered response.
            if (status == STATUS_RECEIVING) {
                receiveTimeoutHelper.cancelTimeout();
                status = STATUS_IDLE;
                currentRequest.onReceive(command);
            } else {
                newestResponseAfterSend = command;
            }
        }
    }

    public void onRequestFinish(RequestInterface request) {
        log("onRequestFinish:" + request);

        // Only the current request may finish, so a second finish call for the same request
        // throws.
        if (currentRequest != request) {
            throw new IllegalStateException("Request 结束逻辑错误");
        }
        requestQueue.remove(currentRequest);
        currentRequest = null;
        // Cancelling here stops a pending timer from firing onTimeout into the next request.
        receiveTimeoutHelper.cancelTimeout();

        handleNextRequest();
    }

    private void log(String msg) {
        Log.v(TAG, msg);
    }

    @Override
    public void onTimeout() {
        log("onTimeout");

        newestResponseAfterSend = null;
        status = STATUS_IDLE;
        if (currentRequest != null) {
            log("currentRequest:" + currentRequest);
            currentRequest.onReceiveFail(BLEErrorCode.BLE_TIME_OUT);
        }
    }
}
