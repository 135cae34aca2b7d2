/*
 * Sends an empty 0x2002 command and returns the unit setting as the first reply payload byte; what
 * its values mean is left to the caller.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

/**
 * 获取单位
 */
public class GetUnitRequest2002 extends BaseAsynRequest<Integer> {
    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        return new BLECommand(0x2002);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        callCallbackSuccess((int)command.getPayloadBytes()[0]);
        return true;
    }
}
