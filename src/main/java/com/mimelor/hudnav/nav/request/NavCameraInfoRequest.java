/*
 * Builds command 0x400D for the HUD from a list of camera entries. getCommandProtected lays out a
 * one-byte count and then seven bytes for each entry. Any reply counts as success, and clone
 * rebuilds the request around the same list.
 */
package com.mimelor.hudnav.nav.request;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.ParseException;

import java.util.ArrayList;

//400D 摄像头: 数量(1字节), 每个摄像头 ID(1字节) + 限速(2字节) + 距离(4字节)
public class NavCameraInfoRequest extends BaseAsynRequest<Object> {
    /**
     * Held by reference, not copied; edits to the caller's list change what the next command
     * sends.
     */
    private ArrayList<CameraInfo> cameraInfos;

    public NavCameraInfoRequest(ArrayList<CameraInfo> cameraInfos) {
        this.cameraInfos = cameraInfos;
    }

    @Override
    protected BLECommand getCommandProtected(BLECommand defaultBLECommand) {
        ArrayList<Byte> payload = new ArrayList<>();
        // Cast to one byte, so only the count's low 8 bits are kept. Per the header, the payload
        // is 1 + 7n bytes: for example, 2 cameras give 15 bytes.
        payload.add((byte) cameraInfos.size());
        for (CameraInfo info : cameraInfos) {
            payload.add((byte) info.id);
            // Speed takes two bytes from ByteUtil.intTo2Bytes, and distance takes four bytes from
            // intTo4Bytes.
            payload.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(info.speed)));
            payload.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo4Bytes(info.distance)));
        }
        return new BLECommand(0x400D, payload);
    }

    @Override
    public boolean onResponseCatchException(BLECommand defaultBLECommand) throws ParseException {
        // The reply carries no data for the caller, so the callback gets a placeholder object.
        callCallbackSuccess(new Object());
        return true;
    }

    @Override
    public NavCameraInfoRequest clone() throws CloneNotSupportedException {
        // The clone shares the original's cameraInfos list.
        return new NavCameraInfoRequest(cameraInfos);
    }

    public static class CameraInfo {
        int id;
        int speed;
        int distance;

        public CameraInfo(int id, int speed, int distance) {
            this.id = id;
            this.speed = speed;
            this.distance = distance;
        }
    }
}
