/*
 * Reads one alarm setting from the device. It sends [0, alarmID] under command 0x5002 and returns
 * the 4-byte value at reply bytes 4 to 7. The fatigue alarm value is converted back to minutes,
 * which mirrors SetAlarmRequest5001.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

import java.util.ArrayList;

/**
 * 获取闹钟值
 */
public class GetAlarmRequest5002 extends BaseAsynRequest<Integer> {
    private int alarmID;

    public GetAlarmRequest5002(int alarmID) {
        this.alarmID = alarmID;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        ArrayList<Byte> commandPayloadBytes = ByteUtil.BytesToArrayList(new byte[]{(byte)0, (byte)alarmID});
        return new BLECommand(0x5002, commandPayloadBytes);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        int value = ByteUtil.intFrom4Bytes(ByteUtil.arrayListToBytes(command.getPayloadArray().subList(4, 8)));
        //时间型需要从毫秒转换为分钟
        if (alarmID == SetAlarmRequest5001.ALARM_ID_TIRED) {
            // Milliseconds become whole minutes by integer division, so 1800000 gives 30 and 90000
            // gives 1.
            value = value / 1000 / 60;
        }
        callCallbackSuccess(value);
        return true;
    }
}
