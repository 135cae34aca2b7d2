/*
 * Reads which of five display items are enabled. An empty 0x600E command is sent, and the reply is
 * parsed as five 3-byte records into a five-slot boolean array. Each record is a 2-byte item type
 * followed by a 1-byte state.
 */
package com.mimelor.hudnav.device.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.BaseResult;
import com.mimelor.ble.request.base.ParseException;

import java.util.ArrayList;
import java.util.List;

public class GetDisplayContentRequest600E extends BaseAsynRequest<GetDisplayContentRequest600E.Result> {
    @Override
    protected BLECommand getCommandProtected(BLECommand command) {
        return new BLECommand(0x600E);
    }

    @Override
    public boolean onResponseCatchException(BLECommand command) throws ParseException {
        Result result = new Result();
        result.displayContents = new boolean[5];
        ArrayList<Byte> payload = command.getPayloadArray();
        // Records sit at fixed offsets 0, 3, 6, 9 and 12, so the payload needs at least 15 bytes;
        // their order does not matter, because the type chooses the slot.
        fillResult(result, payload.subList(0, 3));
        fillResult(result, payload.subList(3, 6));
        fillResult(result, payload.subList(6, 9));
        fillResult(result, payload.subList(9, 12));
        fillResult(result, payload.subList(12, 15));
        callCallbackSuccess(result);
        return true;
    }

    private void fillResult(Result result, List<Byte> bytes) {
        int type = ByteUtil.intFrom2Bytes(ByteUtil.arrayListToBytes(bytes.subList(0, 2)));
        byte stateByte = ByteUtil.arrayListToBytes(bytes.subList(2, 3))[0];
        // Type n from 1 to 5 sets slot n-1, where state 1 means true and any other value false.
        // Unknown types are ignored and leave their slot false, and a repeated type keeps the last
        // record's state. For example, type bytes decoding to 3 with state 1 set
        // displayContents[2] to true.
        switch (type) {
            case 1:
                result.displayContents[0] = stateByte == 1 ? true : false;
                break;
            case 2:
                result.displayContents[1] = stateByte == 1 ? true : false;
                break;
            case 3:
                result.displayContents[2] = stateByte == 1 ? true : false;
                break;
            case 4:
                result.displayContents[3] = stateByte == 1 ? true : false;
                break;
            case 5:
                result.displayContents[4] = stateByte == 1 ? true : false;
                break;
        }
    }

    public static class Result extends BaseResult {
        //显示内容
        public boolean[] displayContents;
    }
}
