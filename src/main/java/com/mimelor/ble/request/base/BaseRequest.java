/*
 * Holds the state every request shares: the dispatcher handed over in onStart, an optional
 * callback, a status code, and the last sent and received commands. The success, progress and fail
 * helpers forward to the callback when one is set and then log. Success and failure both follow
 * with onEnd, so onEnd marks the end of either outcome.
 */
package com.mimelor.ble.request.base;

import android.support.annotation.Nullable;
import android.util.Log;

import com.mimelor.ble.BLECommand;

public abstract class BaseRequest<T> implements RequestInterface {
    private static final String TAG = BaseRequest.class.getSimpleName();
    /**
     * In milliseconds; BaseAsynRequest.getTimeOut returns it for requests that have a response.
     */
    public static final int DEFAULT_TIME_OUT = 5000;
    public static final int NO_TIME_OUT = 0;

    /**
     * Subclasses move status from IDLE to PROCESSING in onStart and then to SUCCESS or FAIL, and
     * use it to ignore events that arrive late.
     */
    protected static final int STATUS_IDLE = 0;
    protected static final int STATUS_PROCESSING = 1;
    protected static final int STATUS_SUCCESS = 2;
    protected static final int STATUS_FAIL = 3;


    /**
     * Null until onStart runs, so getDispatcher() returns null before the request starts.
     */
    protected BaseRequestDispatcher dispatcher;
    /**
     * May be null. Each helper checks it, so a request without a callback still runs and only
     * logs.
     */
    protected RequestCallback<T> callBack;
    protected int status = STATUS_IDLE;
    protected BLECommand lastSendCommand;
    protected BLECommand lastReceivedCommand;

    @Override
    public void onStart(BaseRequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public BaseRequestDispatcher getDispatcher() {
        return dispatcher;
    }

    public BLECommand getLastReceivedCommand() {
        return lastReceivedCommand;
    }

    protected void callCallbackStart() {
        if (callBack != null) {
            callBack.onStart(this);
        }
    }

    /**
     * 成功回调
     * 回调成功后调用 callBack.onEnd 表示给 Request 已执行完毕。
     *
     * @param t 和 Request 相关的返回数据
     */
    protected void callCallbackSuccess(T t) {

        if (callBack != null) {
            callBack.onSuccess(this, t);
            callBack.onEnd();
        }
        Log.v(TAG, getClass().getSimpleName() + " Success");
    }

    protected void callCallbackProgress(String msg) {
        if (callBack != null) {
            callBack.onProgress(msg);
        }
        Log.v(TAG, getClass().getSimpleName() + " Progress");
    }

    /**
     * 失败回调
     * 回调失败后调用 callBack.onEnd 表示给 Request 已执行完毕。
     *
     * @param code   错误代码
     * @param msg    错误描述
     * @param result 和 Request 相关的返回数据
     */
    protected void callCallbackFail(BaseRequest request, int code, String msg, @Nullable BaseResult result) {
        if (callBack != null) {
            callBack.onFail(request, code, msg, result);
            callBack.onEnd();
        }
        Log.v(TAG, getClass().getSimpleName() + " Fail");

    }

    /**
     * 外部调用，设置回调
     *
     * @param callBack 回调
     */
    public void setCallBack(RequestCallback<T> callBack) {
        // The field is read whenever a callback fires, so setting it after the request starts
        // misses events already fired, such as onStart.
        this.callBack = callBack;
    }

    public interface RequestCallback<T> {
        // 请求开始，可以用来更改 UI 状态
        void onStart(BaseRequest request);

        // 数据处理中的一个进度，例如固件写入中。
        void onProgress(String progress);

        // 请求成功
        void onSuccess(BaseRequest request, T t);

        // 请求失败
        void onFail(BaseRequest request, final int code, final String desc, @Nullable BaseResult result);

        // 请求结束，可在这里进行 UI 状态更改
        void onEnd();
    }

    /**
     * Empty implementation so callers override only the events they need.
     */
    public static class SimpleRequestCallBack<T> implements RequestCallback<T> {

        @Override
        public void onStart(BaseRequest request) {

        }

        @Override
        public void onProgress(String msg) {

        }

        @Override
        public void onSuccess(BaseRequest request, T t) {

        }

        @Override
        public void onFail(BaseRequest request, int code, String desc, @Nullable BaseResult result) {

        }

        @Override
        public void onEnd() {

        }
    }
}
