/*
 * Converts between byte arrays, boxed byte lists and big-endian integers, cuts slices out of
 * arrays, and formats bytes as hex for the command frames. Every method is static and keeps no
 * state. The decoding and slicing methods expect enough bytes and throw an index exception when
 * given too few.
 */
package com.mimelor.ble.blebase;

import java.util.ArrayList;
import java.util.List;

/**
 * Byte helpers for the command frames; multi-byte values are big-endian.
 */
public class ByteUtil {

    /**
     * A slice of an array, given as a start offset and a length, for the subBytes overload.
     */
    public static class Range {
        public int start;
        public int length;

        public Range(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }

    /**
     * null gives an empty list.
     */
    public static ArrayList<Byte> BytesToArrayList(byte[] bytes) {
        ArrayList<Byte> list = new ArrayList<>();
        if (bytes != null) {
            for (byte b : bytes) {
                list.add(b);
            }
        }
        return list;
    }

    public static byte[] arrayListToBytes(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    public static byte[] intTo2Bytes(int value) {
        // Keeps only the low 16 bits, high byte first: 0x1234 gives {0x12, 0x34}, and 70000
        // (0x11170) gives {0x11, 0x70}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] intTo4Bytes(int value) {
        // Writes four bytes, high byte first, so 0x01020304 gives {1, 2, 3, 4}; negative values
        // keep their two's-complement bits.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Unsigned value of the first two bytes.
     */
    public static int intFrom2Bytes(byte[] bytes) {
        // Masking with 0xFF stops sign extension, so {0xFF, 0x10} gives 65296 rather than a
        // negative number.
        return (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
    }

    public static int intFrom4Bytes(byte[] bytes) {
        // A first byte of 0x80 or more lands in the sign bit, so the result is then a negative
        // int.
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
    }

    public static byte[] subBytes(byte[] bytes, int start, int length) {
        byte[] sub = new byte[length];
        // start plus length must fit inside the source, or System.arraycopy throws
        // IndexOutOfBoundsException; a length of 0 gives an empty array.
        System.arraycopy(bytes, start, sub, 0, length);
        return sub;
    }

    public static byte[] subBytes(byte[] bytes, Range range) {
        return subBytes(bytes, range.start, range.length);
    }

    /**
     * Compares a byte with an unsigned value 0..255, e.g. equal((byte) 0xAA, 0xAA) is true.
     */
    public static boolean equal(byte b, int value) {
        // Both sides are cut to their low eight bits, so 0x1AA also equals (byte) 0xAA.
        return (b & 0xFF) == (value & 0xFF);
    }

    public static String byteToHexString(byte b) {
        // Masking first turns (byte) -1 into "FF" rather than a sign-extended value.
        return String.format("%02X", b & 0xFF);
    }

    /**
     * e.g. {0x55, 0xAA} gives "55,AA".
     */
    public static String bytesToHexStringWithComma(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(byteToHexString(bytes[i]));
        }
        return builder.toString();
    }
}
