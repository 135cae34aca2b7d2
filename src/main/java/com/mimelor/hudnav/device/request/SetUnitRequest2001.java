/*
 * Sends command 0x2001 with one byte selecting the unit system, and treats any reply as success.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

//2001
public class SetUnitRequest2001 extends BaseAsynRequest<Object> {
    /**
     * These are the expected values for mode. The constructor does not check them, so any int is
     * cast to a byte and sent.
     */
    public static final int UNIT_METRIC = 1;
    public static final int UNIT_USA = 2;
    public static final int UNIT_UK = 3;
    private int mode;

    public SetUnitRequest2001(int mode) {
        this.mode = mode;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand defaultBLECommand) {
        return new BLECommand(0x2001, new byte[]{(byte) this.mode});
    }

    @Override
    public boolean onResponseCatchException(BLECommand defaultBLECommand) throws ParseException {
        callCallbackSuccess(new Object());
        return true;
    }
}
