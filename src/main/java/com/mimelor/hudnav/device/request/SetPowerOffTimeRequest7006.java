/*
 * Sends command 0x7006 carrying powerOffTime as the four bytes produced by ByteUtil.intTo4Bytes,
 * and reports success for any reply without reading its content.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

//7006
public class SetPowerOffTimeRequest7006 extends BaseAsynRequest<Object> {
    private int powerOffTime;

    public SetPowerOffTimeRequest7006(int powerOffTime) {
        this.powerOffTime = powerOffTime;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand defaultBLECommand) {
        // All four bytes are sent, so the full int reaches the payload without the one-byte cast
        // used by the other requests.
        return new BLECommand(0x7006, ByteUtil.intTo4Bytes(powerOffTime));
    }

    @Override
    public boolean onResponseCatchException(BLECommand defaultBLECommand) throws ParseException {
        callCallbackSuccess(new Object());
        return true;
    }
}
