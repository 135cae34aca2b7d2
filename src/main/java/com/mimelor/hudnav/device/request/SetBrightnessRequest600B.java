/*
 * Sets display brightness with command 0x600B and a 2-byte payload holding an on/off state and the
 * level; any reply counts as success.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

import java.util.ArrayList;

public class SetBrightnessRequest600B extends BaseAsynRequest<Object> {

    private int brightness;

    public SetBrightnessRequest600B(int brightness) {
        this.brightness = brightness;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        // Zero brightness switches the display off: 0 sends [0, 0] and 80 sends [1, 80]. Only the
        // low 8 bits of the level are sent.
        int state = brightness == 0 ? 0 : 1;
        //设置值
        ArrayList<Byte> payload = new ArrayList<>();
        payload.add((byte) state);
        payload.add((byte) brightness);
        return new BLECommand(0x600B, payload);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        callCallbackSuccess(new Object());
        return true;
    }
}
