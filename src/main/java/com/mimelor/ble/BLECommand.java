/*
 * Frames a BLE command as a byte list: the header 55 AA 01 81, one reserved zero byte, a 2-byte
 * length, a 2-byte command ID, then the payload. Its fields are read back at fixed offsets. One
 * object serves both directions. Outgoing commands are built by the ID/payload constructors and
 * handed out in 20-byte slices tracked by sendIndex. Incoming ones start empty from the byte-array
 * constructor and grow through appendBytes. Payloads built from groups can be split into nested
 * arrays or flattened back into one array.
 */
package com.mimelor.ble;

import android.support.annotation.Nullable;

import com.mimelor.ble.blebase.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 :  BLE命令
 */

public class BLECommand {

    /**
     * Position in data of the next byte getNext20BytesToSend will hand out; resetSendIndex must
     * run before a resend so slicing restarts at byte 0.
     */
    private int sendIndex = 0;
    /**
     * Whole frame including the header; the getters index into it at offsets 5, 7 and 9, so it
     * must hold at least 9 bytes before they are called.
     */
    public ArrayList<Byte> data;

    public BLECommand(int commandID) {
        init(commandID, new ArrayList<Byte>());
    }

    public BLECommand(int commandID, @Nullable ArrayList<Byte> payload) {
        if (payload == null) {
            payload = new ArrayList<>();
        }
        init(commandID, payload);
    }

    /**
     * A null payload becomes an empty one, giving a 9-byte frame whose length field is 2.
     */
    public BLECommand(int commandID, @Nullable byte[] payload){
        if (payload == null) {
            payload = new byte[0];
        }
        init(commandID, ByteUtil.BytesToArrayList(payload));
    }

    /**
     * Wraps the bytes as they stand without adding a header; handlePacket passes an empty array
     * here and then appends received packets.
     */
    public BLECommand(byte[] data) {
        this.data = ByteUtil.BytesToArrayList(data);
    }

    /**
     * 判断一个数据包是不是命令包的开始包
     * 条件: 包长度至少9个字节 , 且  0～3字节 == 0x 55AA0181 或 0x 55AA8101
     * @param data
     * @return
     */
    public static boolean isCommandBeginBytes(byte[] data) {
        // Only bytes 0 to 3 are inspected; the 9-byte minimum is the size of a frame with no
        // payload.
        if (data.length < 9) {
            return false;
        } else if (ByteUtil.equal(data[0], 0x55) && ByteUtil.equal(data[1], 0xAA)) {
            if (ByteUtil.equal(data[2], 0x01) && ByteUtil.equal(data[3], 0x81)) {
                return true;
            } else if (ByteUtil.equal(data[2], 0x81) && ByteUtil.equal(data[3], 0x01)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints the frame for command 0x1F05 with no payload: header, reserved byte, length 2 and the
     * two ID bytes, 9 bytes in all.
     */
    public static void main(String[] args) {
        byte[] payloadBytes = new byte[]{};
        ArrayList<Byte> payload = ByteUtil.BytesToArrayList(payloadBytes);
        int commandID = 0x1F05;

        BLECommand command = new BLECommand(commandID, payload);
        System.out.printf(ByteUtil.bytesToHexStringWithComma(ByteUtil.arrayListToBytes(command.data)));
    }

    /**
     * Always writes the 55 AA 01 81 form of the header, although isCommandBeginBytes also accepts
     * 55 AA 81 01 for incoming frames.
     */
    private void init(int commandID, ArrayList<Byte> payload) {
        data = new ArrayList<>();
        data.addAll(ByteUtil.BytesToArrayList(new byte[]{0x55, (byte) 0xAA, 0x01, (byte) 0x81}));

        // The length counts the 2 command-ID bytes plus the payload, so a 3-byte payload gives 5.
        int length = payload.size() + 2;
        // 校验值,当前未写入数据
        char sum = 0;
        for (int i = 0; i < payload.size(); i++) {
            sum += (payload.get(i) & 0xFF);
        }
        sum = (char) (sum ^ commandID);
        sum = (char) (sum << (length & 0xFF) % 16 | sum >> 16 - (length & 0xFF) % 16);


        //保留字段,一个字节 0x00
        data.addAll(ByteUtil.BytesToArrayList(new byte[]{0x00}));
        //两个字节
        byte[] lengthBytes = ByteUtil.intTo2Bytes(length);
        data.addAll(ByteUtil.BytesToArrayList(lengthBytes));
        //两个字节
        byte[] commandIDBytes = ByteUtil.intTo2Bytes(commandID);
        data.addAll(ByteUtil.BytesToArrayList(commandIDBytes));
        //payload
        data.addAll(payload);

    }

    public ArrayList<Byte> getData() {
        return data;
    }

    public void resetSendIndex() {
        sendIndex = 0;
    }

    public int getCommandID() {
        //7~8

        List<Byte> b = data.subList(7, 9);
        return ByteUtil.intFrom2Bytes(ByteUtil.arrayListToBytes(b));
    }

    public boolean isSameCommandID(BLECommand command) {
        if (command == null) {
            return false;
        }
        // Compares the IDs read from bytes 7 and 8 of each frame; a null command never matches.
        return getCommandID() == command.getCommandID();
    }

    public int getLength() {
        //5~6
        List<Byte> b = data.subList(5, 7);
        return ByteUtil.intFrom2Bytes(ByteUtil.arrayListToBytes(b));
    }

    /**
     * 将Length - 2 字节的部分返回, 即去掉头和命令ID
     * @return
     */
    public byte[] getPayloadBytes() {
        int length = getLength();
        if (length <= 2) {
            //木有payload
            return null;
        }

        //payload 从第9字节开始
        List<Byte> b = data.subList(9, 9 + (length - 2));
        // Takes exactly length minus 2 bytes starting at offset 9, so bytes appended past the
        // declared length are left out. A frame shorter than that makes subList throw.
        return ByteUtil.arrayListToBytes(b);
    }

    /**
     * payload 扔进 list 返回
     * @return
     */
    public ArrayList<Byte> getPayloadArray() {
        return ByteUtil.BytesToArrayList(getPayloadBytes());
    }

    /**
     * 返回分组数据的
     * @param offset 从多少字节开始, 有的命令会跟组标识
     * @return
     */
    public byte[][][] getDataGroupBytes(int offset) {
        // offset counts from the start of the payload, not from the start of the frame.
        byte[] payload = getPayloadBytes();
        return formatBytes3D(payload, offset);
    }

    /**
     * Reads this layout: at offset a group count, then for each group a series count, then for
     * each series a length byte followed by that many data bytes. All counts are unsigned, 0 to
     * 255. Example with offset 0 and payload {1, 2, 1, A, 2, B, C}: one group holding two series,
     * [A] and [B, C].
     */
    public static byte[][][] formatBytes3D(byte[] payload, int offset) {
        if (payload == null) {
            return null;
        }
        int dataGroupCount = payload[offset] & 0xFF;
        byte[][][] result = new byte[dataGroupCount][][];
        int byteIndex = offset + 1;
        // A count that runs past the end of the payload throws inside this block, and the whole
        // parse then yields null rather than a partial result.
        try {
            for (int dataGroupIndex = 0; dataGroupIndex < dataGroupCount; dataGroupIndex++) {
                int series = (payload[byteIndex] & 0xFF);
                result[dataGroupIndex] = new byte[series][];
                byteIndex++;
                for (int s = 0; s < series; s++) {
                    int singleLen = (payload[byteIndex] & 0xFF);
                    result[dataGroupIndex][s] = new byte[singleLen];
                    byteIndex++;
                    for (int i = 0; i < singleLen; i++) {
                        result[dataGroupIndex][s][i] = payload[byteIndex];
                        byteIndex++;
                    }
                }
            }
        } catch (Exception e) {

            return null;
        }


        return result;
    }

    /**
     * A first pass sizes the array, then every series of every group is copied in order, dropping
     * the count and length bytes. For payload {1, 2, 1, A, 2, B, C} the result is {A, B, C}.
     * Returns null when the payload is absent or does not parse.
     */
    public byte[] getDataValidBytes(int offset) {
        byte[][][] groups = getDataGroupBytes(offset);
        if (groups == null) {
            return null;
        }
        int len = 0;
        for (byte[][] series : groups) {
            for (byte[] single : series) {
                len += single.length;
            }
        }
        byte[] byteCache = new byte[len];
        int index = 0;
        for (byte[][] g : groups) {
            for (byte[] s : g) {
                for (byte singleByte : s) {
                    byteCache[index] = singleByte;
                    index++;
                }
            }
        }
        return byteCache;
    }


    /**
     * 获取下一组要发送的数据
     *
     * @return null表示没有数据
     */
    public byte[] getNext20BytesToSend() {
        // Returns slices of at most 20 bytes: a 45-byte frame yields 20, 20 and 5 bytes, then null
        // once sendIndex reaches data.size().
        if (sendIndex > data.size() - 1) {
            return null;
        }
        int bytesCountToSend = Math.min(20, data.size() - sendIndex);
        byte[] sendData = ByteUtil.arrayListToBytes(data.subList(sendIndex, sendIndex + bytesCountToSend));
        sendIndex += bytesCountToSend;
        return sendData;
    }

    /**
     * 接收到新的包, 组成数据
     *
     * @param data
     */
    public void appendBytes(byte[] data) {

        // Packets are added whole, header bytes included, so the first packet supplies the header
        // that getLength and getCommandID read.
        ArrayList<Byte> list = ByteUtil.BytesToArrayList(data);
        this.data.addAll(list);
    }

    /**
     * 通过命令字节总长度和length判断这个命令的报文长度是否达到
     *
     * @return
     */
    public boolean isBytesFillEnough() {
        //前7个是基本头
        //再len 个是数据
        return data.size() - 7 >= getLength();
    }

}
