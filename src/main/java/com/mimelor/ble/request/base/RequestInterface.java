package com.mimelor.ble.request.base;

/**
 * Callbacks the dispatcher makes only on its current request, starting with onStart.
 */
public interface RequestInterface {

    /**
     * 开始对某一命令进行通信
     *
     * @param dispatcher 执行该 Request 的 Dispatcher
     */
    void onStart(BaseRequestDispatcher dispatcher);
    /**
     * 命令发送
     *
     * @param request 已发送的命令
     */
    void onSent(Object request);

    /**
     * 命令发送失败
     *
     * @param errorCode 错误代码
     */
    void onSentFail(int errorCode);

    /**
     * 命令接收
     *
     * @param command 接收到的命令
     */
    void onReceive(Object command);

    /**
     * 命令接收失败
     *
     * @param errorCode 错误代码
     */
    void onReceiveFail(int errorCode);
}
