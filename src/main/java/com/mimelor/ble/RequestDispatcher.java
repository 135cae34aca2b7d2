/*
 * Lazily created singleton that uses CommandDispatcher as the transport for the base request
 * dispatcher.
 */
package com.mimelor.ble;

import com.mimelor.ble.request.base.BaseRequestDispatcher;
import com.mimelor.ble.request.base.RequestInterface;

public class RequestDispatcher extends BaseRequestDispatcher {
    private static RequestDispatcher requestDispatcher;

    /**
     * Created on first use and never replaced.
     */
    public static RequestDispatcher getInstance() {
        if (requestDispatcher == null) {
            requestDispatcher = new RequestDispatcher();
        }
        return requestDispatcher;
    }

    /**
     * 添加请求, 便于构造出来
     */
    public static void AddRequest(RequestInterface request) {
        RequestDispatcher.getInstance().addRequest(request);
    }

    private RequestDispatcher() {
    }

    @Override
    protected void _send(Object command) {
        // Any command that is not a BLECommand fails this cast with ClassCastException.
        CommandDispatcher.getInstance().sendCommand((BLECommand) command);
    }
}
