/*
 * Splits an int into four bytes, most significant first, and rebuilds it. The pair is used to
 * scale the three lower bytes of a packed color by a factor while keeping the top byte as it was.
 */
package com.mimelor.hudnav.utils;

public class DataTypeConvertUtils {
    public static byte[] int2bytes(int num){
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            // Offsets run 24, 16, 8, 0, so index 0 holds the highest byte.
            int offset = 32 - (ix + 1) * 8;
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }

    public static int bytes2int(byte[] byteNum) {
        int num = 0;
        for (int ix = 0; ix < 4; ++ix) {
            num <<= 8;
            num |= (byteNum[ix] & 0xff);
        }
        return num;
    }

    public static int light2dark(int color, float brightScale){
        byte[] colorBytes = int2bytes(color);
        for (int ix = 1; ix < 4; ++ix) {
            int darkValue = colorBytes[ix]&0xff;
            darkValue = Math.round(darkValue * brightScale);
            // A byte of 200 scaled by 1.5 gives 300, which is clamped to 255.
            if(darkValue>255){
                darkValue = 255;
            }
            colorBytes[ix] = (byte) darkValue;
        }
        return bytes2int(colorBytes);
    }
}
