/*
 * Sends command 0x7004 with the sensitivity as a single byte, and answers every reply by calling
 * the success callback with a fresh empty Object.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

//7004
public class SetPowerOnSensitivityRequest7004 extends BaseAsynRequest<Object> {
    private int sensitivity;

    public SetPowerOnSensitivityRequest7004(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand defaultBLECommand) {
        // Only the low eight bits survive the cast; for example 300 is sent as 44 (300 - 256).
        return new BLECommand(0x7004, new byte[]{(byte) this.sensitivity});
    }

    @Override
    public boolean onResponseCatchException(BLECommand defaultBLECommand) throws ParseException {
        callCallbackSuccess(new Object());
        return true;
    }
}
