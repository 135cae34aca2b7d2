/*
 * Sends an empty 0x3026 command and returns the speed calibration factor decoded as a two-byte
 * integer.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

/**
 * 获取速度校准系数
 */
public class GetSpeedFactorRequest3026 extends BaseAsynRequest<Integer> {
    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        return new BLECommand(0x3026);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        // Only the sub-range given by Range(1, 2) is decoded, so payload byte 0 is not part of the
        // factor.
        int factor = ByteUtil.intFrom2Bytes(ByteUtil.subBytes(command.getPayloadBytes(), new ByteUtil.Range(1, 2)));
        callCallbackSuccess(factor);
        return true;
    }
}
