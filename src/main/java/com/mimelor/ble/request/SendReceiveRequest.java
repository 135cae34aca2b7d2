/*
 * Sends one command and reports each response to the callback as a Result. By default the first
 * response ends the request, while setHasMoreResponse(true) keeps it waiting for further
 * responses.
 */
package com.mimelor.ble.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.BaseResult;
import com.mimelor.ble.request.base.ParseException;

public class SendReceiveRequest extends BaseAsynRequest<SendReceiveRequest.Result> {
    private BLECommand command;
    private int timeout_ms;
    private boolean hasMoreResponse = false;

    public SendReceiveRequest(int commandID, byte[] payload, int timeout_second) {
        this.command = new BLECommand(commandID, payload);
        // The timeout is given in seconds and stored in milliseconds, so 3 becomes 3000.
        this.timeout_ms = timeout_second * 1000;
    }

    public SendReceiveRequest(BLECommand command, int timeout_second) {
        this.command = command;
        this.timeout_ms = timeout_second * 1000;
    }

    /**
     * @param hasMoreResponse 收到一个 Response 之后是否需要继续等待
     */
    public void setHasMoreResponse(boolean hasMoreResponse) {
        this.hasMoreResponse = hasMoreResponse;
    }

    @Override
    public long getTimeOut() {
        return timeout_ms;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand lastReceive) {
        // Only the opening send, where lastReceive is null, gets the command; later steps get
        // null.
        if (lastReceive == null) {
            return command;
        } else {
            return null;
        }
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        if (callBack != null) {
            callBack.onSuccess(this, new Result(command));
        }
        // Returning false keeps BaseAsynRequest waiting. This is allowed because onSuccess is
        // called directly rather than through callCallbackSuccess, so status stays
        // STATUS_PROCESSING.
        if (hasMoreResponse) {
            return false;
        } else {
            if (callBack != null) {
                callBack.onEnd();
            }
            getDispatcher().onRequestFinish(this);
            return true;
        }
    }

    public static class Result extends BaseResult {
        public BLECommand command;

        public Result(BLECommand command) {
            this.command = command;
        }
    }
}
