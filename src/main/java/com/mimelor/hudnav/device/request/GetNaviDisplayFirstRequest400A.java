/*
 * Sends an empty 0x400A command and returns the first reply payload byte as an Integer; no other
 * byte is read.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

public class GetNaviDisplayFirstRequest400A extends BaseAsynRequest<Integer> {
    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        return new BLECommand(0x400A);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        callCallbackSuccess((int)command.getPayloadBytes()[0]);
        return true;
    }
}
