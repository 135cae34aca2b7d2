/*
 * Sends command 0x3025 whose payload is a fixed leading byte 0x02 followed by the speed factor in
 * two bytes. It reports success for any reply without reading it.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

import java.util.ArrayList;

//3025
public class SetSpeedFactorRequest3025 extends BaseAsynRequest<Object> {
    private int speedFactor;

    public SetSpeedFactorRequest3025(int speedFactor) {
        this.speedFactor = speedFactor;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand defaultBLECommand) {
        ArrayList<Byte> valueList = new ArrayList<>();
        // The constant byte must come first, with the two factor bytes after it, which makes a
        // three-byte payload.
        valueList.add((byte) 0x2);
        valueList.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(this.speedFactor)));
        return new BLECommand(0x3025, valueList);
    }

    @Override
    public boolean onResponseCatchException(BLECommand defaultBLECommand) throws ParseException {
        callCallbackSuccess(new Object());
        return true;
    }
}
