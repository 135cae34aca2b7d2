/*
 * Builds command 0x400B, which carries the next turn as two bytes of vTurnID followed by four
 * bytes of distance. Any reply completes it with a placeholder success. clone lets a stored
 * request be sent again with the same data.
 */
package com.mimelor.hudnav.nav.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

import java.util.ArrayList;

//400B 下一转弯: 转弯ID(2字节) + 距离(4字节)
public class NavTurnInfoRequest extends BaseAsynRequest<Object> {
    private int distance;
    private int vTurnID;

    /**
     * The arguments come in the reverse of the payload order: distance first here, but vTurnID
     * first on the wire.
     */
    public NavTurnInfoRequest(int distance, int vTurnID) {
        this.distance = distance;
        this.vTurnID = vTurnID;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand defaultBLECommand) {
        ArrayList<Byte> payload = new ArrayList<>();
        // The payload is six bytes, written in the order the header gives: the two ID bytes, then
        // the four distance bytes.
        payload.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(vTurnID)));
        payload.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo4Bytes(distance)));
        return new BLECommand(0x400B, payload);
    }

    @Override
    public boolean onResponseCatchException(BLECommand defaultBLECommand) throws ParseException {
        // Any reply counts as success, since the caller needs no data back.
        callCallbackSuccess(new Object());
        return true;
    }

    /**
     * A fresh request with the same data, so the stored one can be queued again every second.
     */
    @Override
    public NavTurnInfoRequest clone() throws CloneNotSupportedException {
        return new NavTurnInfoRequest(distance, vTurnID);
    }
}
