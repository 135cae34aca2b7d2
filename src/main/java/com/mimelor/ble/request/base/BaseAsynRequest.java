/*
 * Drives a request as a chain of dispatcher calls: onStart sends getCommandProtected(null) and,
 * when hasResponse() is true, asks the dispatcher to wait. Each onReceive either handles a 0x7F00
 * failure reply or passes the command to onResponseCatchException. A false return from that method
 * sends getCommandProtected(received) and waits again. A request with no response succeeds from
 * onSent after delayAfterSend() on the main looper. Success and failure set the final status and
 * then call onRequestFinish so the dispatcher moves on.
 */
package com.mimelor.ble.request.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;

/**
 * BaseRequest、BaseAsynRequest、BaseSynRequest 根据同步，异步提供基础的能力
 * BaseSynRequest 为同步 Request，可以直接在 Thread 中调用 BaseSynRequest 和 SynOperation 的方法
 * BaseAsynRequest 为 Asyn Request，回调和操作闭环，所有的与 dispatcher 的交互由本 Request 类发起。
 * 回调中不能再直接或者直接发同步命令。
 * 具体方法见 BaseRequest RequestInterface
 *
 * @param <T> callBack 成功后返回的结果
 */
public abstract class BaseAsynRequest<T> extends BaseRequest<T> {
    protected abstract BLECommand getCommandProtected(BLECommand lastReceive);

    public abstract boolean onResponseCatchException(BLECommand command) throws ParseException;

    /**
     * Defaults to 5000 ms. A request without a response never waits, so reaching this for one is
     * treated as a programming error.
     */
    protected long getTimeOut() {
        if (hasResponse()) {
            return BaseRequest.DEFAULT_TIME_OUT;
        } else {
            throw new IllegalStateException("没有响应的命令不应该调用 getTimeOut() 获取超时");
        }
    }

    /**
     * @return 发送后的处理时间 ms
     */
    protected long delayAfterSend() {
        return 1000L;
    }

    public boolean hasResponse() {
        return true;
    }

    @Override
    public void onStart(BaseRequestDispatcher dispatcher) {
        super.onStart(dispatcher);
        status = STATUS_PROCESSING;
        callCallbackStart();
        // 向 Dispatcher 发送第一次命令开始请求。
        getDispatcher().send(getCommandProtected(null));
        // 如果有响应，则等待响应，没有则调用成功。
        if (hasResponse()) {
            getDispatcher().receive(getTimeOut());
        }
    }

    @Override
    public void onSentFail(int errorCode) {
        callCallbackFail(this, errorCode, "", null);
    }

    /**
     * 不需要响应的命令在 send 成功之后主动回调 callBacksuccess
     *
     * @param sent 发送的命令
     */
    @Override
    public void onSent(Object sent) {
        // Kept so onReceive can check that a 0x7F00 failure reply names the command this request
        // sent.
        lastSendCommand = (BLECommand) sent;
        if (!hasResponse()) {
            // Posting on the main looper means success runs on the main thread after
            // delayAfterSend() ms, 1000 by default.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // callCallbackSuccess 内部已结束该 Request
                    callCallbackSuccess(null);
                }
            }, delayAfterSend());
        }
    }

    @Override
    public void onReceiveFail(int errorCode) {
        callCallbackFail(this, errorCode, "", null);
    }

    /**
     * 有响应的命令在解析通过后，通过获取 onResponseCatchException 方法的返回值判断是否需要再次等待。
     *
     * @param received 收到的命令
     */
    @Override
    public void onReceive(Object received) {
        // Once success or failure has set another status, late responses are dropped.
        if (status != STATUS_PROCESSING) {
            return;
        }
        lastReceivedCommand = (BLECommand) received;
        // 失败命令
        if (lastSendCommand != null && lastReceivedCommand.getCommandID() == 0x7F00) {
            byte[] payload = lastReceivedCommand.getPayloadBytes();
            if (payload == null || payload.length < 3) {
                callCallbackFail(this, BLEErrorCode.BLE_PARSE_ERROR, "", null);
                return;
            }
            int sentID = ByteUtil.intFrom2Bytes(payload);
            if (sentID != lastSendCommand.getCommandID()) {
                callCallbackFail(this, BLEErrorCode.BLE_UNKNOWN_ERROR, "Command ID is not equal to send.", null);
            } else {
                byte errorStatus = payload[2];
                // Status 0x08 is not final: the request keeps waiting for another response with a
                // fresh timeout instead of failing.
                if (errorStatus == 0x08) {
                    getDispatcher().receive(getTimeOut());
                } else {
                    callCallbackFail(this, BLEErrorCode.BLE_UNKNOWN_ERROR, getClass().getSimpleName() + "返回错误:" + ByteUtil.byteToHexString(errorStatus), null);
                }
            }
            return;
        }
        // 返回 true： Request 处理结束 返回 false ： 需要进行下一次通信
        try {
            boolean sequenceFinish = onResponseCatchException((BLECommand) received);
            if (!sequenceFinish) {
                // 调用 callback 之后 status 不再是 STATUS_PROCESSING
                if (status != STATUS_PROCESSING) {
                    throw new IllegalArgumentException("onResponseCatchException 中调用了 success 或 fail 回调，却 return false");
                }
                getDispatcher().send(getCommandProtected((BLECommand) received));
                // 再次设置超时
                getDispatcher().receive(getTimeOut());
            }
        } catch (ParseException e) {
            e.printStackTrace();
            callCallbackFail(this, BLEErrorCode.BLE_PARSE_ERROR, "", null);
        }
    }

    @Override
    protected void callCallbackSuccess(T t) {
        if (status == STATUS_SUCCESS) {
            // A second success throws here before the callback can fire again.
            throw new IllegalStateException("can not success twice");
        }
        status = STATUS_SUCCESS;
        super.callCallbackSuccess(t);
        // 该方法需要在 BLECommand send 结束后才可以调用
        getDispatcher().onRequestFinish(BaseAsynRequest.this);
    }

    @Override
    protected void callCallbackFail(BaseRequest request, int code, String msg, @Nullable BaseResult result) {
        if (status == STATUS_FAIL) {
            throw new IllegalStateException("can not fail twice");
        }
        status = STATUS_FAIL;
        super.callCallbackFail(request, code, msg, result);
        // 该方法需要在 BLECommand send 结束后才可以调用
        getDispatcher().onRequestFinish(BaseAsynRequest.this);
    }
}
