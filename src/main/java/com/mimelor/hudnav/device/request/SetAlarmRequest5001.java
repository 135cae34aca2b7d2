/*
 * Writes one alarm setting. The constructor stores the ID and value, converting the fatigue alarm
 * from minutes to milliseconds. getCommandProtected packs them into an 8-byte 0x5001 payload, and
 * any reply counts as success without being inspected.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

import java.util.ArrayList;

/**
 * 设置提示音或闹钟
 */
public class SetAlarmRequest5001 extends BaseAsynRequest<Object> {
    //告警id
    public static final int ALARM_ID_BEEP = 1;
    public static final int ALARM_ID_TIRED = 3;
    public static final int ALARM_ID_OVERSPEED = 5;

    private int alarmID;

    private int value;
    //设置值
    public SetAlarmRequest5001(int alarmID, int value) {
        this.alarmID = alarmID;
        this.value = value;
        if (alarmID == ALARM_ID_TIRED) {
            // For example, 30 minutes becomes 1800000 ms, and GetAlarmRequest5002 divides it back;
            // inputs above 35791 minutes exceed the int range.
            this.value = value * 60 * 1000;
        }
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        // Layout is 0, the alarm ID's low 8 bits, type 1, length 4, then the 4-byte value. For
        // example, ID 5 with value 120 gives 0, 5, 1, 4 followed by 120 as encoded by intTo4Bytes.
        ArrayList<Byte> commandPayloadBytes = ByteUtil.BytesToArrayList(new byte[]{(byte)0});
        commandPayloadBytes.addAll(ByteUtil.BytesToArrayList(new byte[]{(byte)alarmID}));
        commandPayloadBytes.addAll(ByteUtil.BytesToArrayList(new byte[]{(byte)1})); //类型
        commandPayloadBytes.addAll(ByteUtil.BytesToArrayList(new byte[]{(byte)4})); //长度
        commandPayloadBytes.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo4Bytes(value)));//闹钟值
        return new BLECommand(0x5001, commandPayloadBytes);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        callCallbackSuccess(null);
        return true;
    }
}
