/*
 * Builds the BLE command 0x600D that tells the device which of five display items to show, and
 * treats any reply as success. The caller passes five flags; getCommandProtected turns each one
 * into a three-byte record of a two-byte item ID followed by one state byte. The payload is
 * therefore always fifteen bytes, in the fixed order speed, compass, time, drive time, drive
 * distance.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

import java.util.ArrayList;

//600D
public class SetDisplayContentRequest600D extends BaseAsynRequest<Object> {
    /**
     * These are positions in the displayContents array. Each one pairs with the _ID constant of
     * the same item below, and that ID is what goes on the wire.
     */
    public static final int DISPLAY_CONTENT_SPEED_INDEX = 0;
    public static final int DISPLAY_CONTENT_COMPASS_INDEX = 1;
    public static final int DISPLAY_CONTENT_TIME_INDEX = 2;
    public static final int DISPLAY_CONTENT_DRIVE_TIME_INDEX = 3;
    public static final int DISPLAY_CONTENT_DRIVE_DISTANCE_INDEX = 4;

    public static final int DISPLAY_CONTENT_SPEED_ID = 1;
    public static final int DISPLAY_CONTENT_COMPASS_ID = 2;
    public static final int DISPLAY_CONTENT_TIME_ID = 3;
    public static final int DISPLAY_CONTENT_DRIVE_TIME_ID = 4;
    public static final int DISPLAY_CONTENT_DRIVE_DISTANCE_ID = 5;

    /**
     * Needs at least five entries, read at indices 0 to 4; a shorter array throws
     * ArrayIndexOutOfBoundsException when the command is built, not in the constructor.
     */
    private boolean[] displayContents;

    public SetDisplayContentRequest600D(boolean[] displayContents) {
        this.displayContents = displayContents;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand defaultBLECommand) {
        ArrayList<Byte> valuesList = new ArrayList<>();
        valuesList.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(DISPLAY_CONTENT_SPEED_ID)));
        // true becomes 0x01 and false 0x02; for flags {true, false, true, true, false} the state
        // bytes run 01, 02, 01, 01, 02.
        valuesList.addAll(ByteUtil.BytesToArrayList(new byte[]{displayContents[DISPLAY_CONTENT_SPEED_INDEX] ? (byte) 0x01 : (byte) 0x02}));

        valuesList.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(DISPLAY_CONTENT_COMPASS_ID)));
        valuesList.addAll(ByteUtil.BytesToArrayList(new byte[]{displayContents[DISPLAY_CONTENT_COMPASS_INDEX] ? (byte) 0x01 : (byte) 0x02}));

        valuesList.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(DISPLAY_CONTENT_TIME_ID)));
        valuesList.addAll(ByteUtil.BytesToArrayList(new byte[]{displayContents[DISPLAY_CONTENT_TIME_INDEX] ? (byte) 0x01 : (byte) 0x02}));

        valuesList.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(DISPLAY_CONTENT_DRIVE_TIME_ID)));
        valuesList.addAll(ByteUtil.BytesToArrayList(new byte[]{displayContents[DISPLAY_CONTENT_DRIVE_TIME_INDEX] ? (byte) 0x01 : (byte) 0x02}));

        valuesList.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(DISPLAY_CONTENT_DRIVE_DISTANCE_ID)));
        valuesList.addAll(ByteUtil.BytesToArrayList(new byte[]{displayContents[DISPLAY_CONTENT_DRIVE_DISTANCE_INDEX] ? (byte) 0x01 : (byte) 0x02}));
        return new BLECommand(0x600D, valuesList);
    }

    @Override
    public boolean onResponseCatchException(BLECommand defaultBLECommand) throws ParseException {
        callCallbackSuccess(new Object());
        return true;
    }
}
