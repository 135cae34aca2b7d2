/*
 * Sends an empty 0x7007 command and returns the power-off time as the integer that
 * ByteUtil.intFrom4Bytes decodes from the whole reply payload, with no unit conversion.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

/**
 * 获取关机时间
 */
public class GetPowerOffTimeRequest7007 extends BaseAsynRequest<Integer> {

    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        return new BLECommand(0x7007);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        callCallbackSuccess(ByteUtil.intFrom4Bytes(command.getPayloadBytes()));
        return true;
    }
}
