/*
 * Reads display brightness with an empty 0x600C command; byte 0 of the reply is an on/off state
 * and byte 2 is the level.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

public class GetBrightnessRequest600C extends BaseAsynRequest<Integer> {
    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        return new BLECommand(0x600C);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        // A zero state reports 0 whatever byte 2 holds, matching SetBrightnessRequest600B, which
        // sends state 0 for brightness 0.
        if (command.getPayloadBytes()[0] == 0) {
            //屏幕已关闭，应该设置为0
            callCallbackSuccess(0);
        } else {
            callCallbackSuccess((int) command.getPayloadBytes()[2]);
        }
        return true;
    }
}
