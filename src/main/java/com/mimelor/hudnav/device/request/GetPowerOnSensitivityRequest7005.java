/*
 * Sends an empty 0x7005 command and reports the first reply payload byte, cast to int, as the
 * power-on sensitivity.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

/**
 * 获取开机灵敏度值
 */
public class GetPowerOnSensitivityRequest7005 extends BaseAsynRequest<Integer> {
    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        return new BLECommand(0x7005);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        callCallbackSuccess((int) command.getPayloadBytes()[0]);
        return true;
    }
}
