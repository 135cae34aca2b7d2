/*
 * Wraps a speed value in command 0x400C as two bytes from ByteUtil.intTo2Bytes. Any reply from the
 * HUD completes it with a placeholder success.
 */
package com.mimelor.hudnav.nav.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

//400C 车速(2字节)
public class NavCarSpeedInfoRequest extends BaseAsynRequest<Object> {
    private int speed;

    public NavCarSpeedInfoRequest(int speed) {
        this.speed = speed;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand defaultBLECommand) {
        // The payload is just the two speed bytes, with no count or ID.
        return new BLECommand(0x400C, ByteUtil.intTo2Bytes(speed));
    }

    @Override
    public boolean onResponseCatchException(BLECommand defaultBLECommand) throws ParseException {
        callCallbackSuccess(new Object());
        return true;
    }

    @Override
    public NavCarSpeedInfoRequest clone() throws CloneNotSupportedException {
        // A fresh request carrying the same speed.
        return new NavCarSpeedInfoRequest(speed);
    }
}
