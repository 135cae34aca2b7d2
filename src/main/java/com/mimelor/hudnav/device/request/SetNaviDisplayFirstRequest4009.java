/*
 * Sends command 0x4009 with a one-byte payload taken from the int given to the constructor, and
 * reports success for any reply without reading it.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

//4009
public class SetNaviDisplayFirstRequest4009 extends BaseAsynRequest<Object> {
    private int fisrt;

    public SetNaviDisplayFirstRequest4009(int fisrt) {
        this.fisrt = fisrt;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand defaultBLECommand) {
        // The cast keeps only the low eight bits, so 1 sends 0x01 and 257 also sends 0x01.
        return new BLECommand(0x4009, new byte[]{(byte) fisrt});
    }

    @Override
    public boolean onResponseCatchException(BLECommand defaultBLECommand) throws ParseException {
        callCallbackSuccess(new Object());
        return true;
    }
}
