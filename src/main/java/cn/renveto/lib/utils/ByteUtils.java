/*
 * Formats bytes, shorts and ints as uppercase hexadecimal by looking up each 4-bit nibble in a
 * digit table. Arrays produce two characters per byte with an optional separator between bytes.
 * Shorts and ints produce a fixed width of 4 and 8 digits, keeping leading zeros. The bytes2Hex,
 * short2Hex and int2Hex methods forward to toHex, with a space separator for arrays.
 */
package cn.renveto.lib.utils;

import android.text.TextUtils;

public class ByteUtils {
    private final static char[] DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * end is clamped to the array length, but start is used as given. Masking after the shift
     * removes sign extension: byte 0xFF shifts to -1, and -1 & 0xf is 15, giving "F". For example,
     * {0x1A, 0xFF} with " " gives "1A FF", with no separator after the last byte.
     */
    public static String toHex(byte[] arr, int start, int end, String split) {
        StringBuilder sb = new StringBuilder();
        if (null == arr) {
            return "";
        }
        if (arr.length < end) {
            end = arr.length;
        }
        for (int i = start; i < end; i++) {
            sb.append(DIGITS[(arr[i] >> 4) & 0xf]);
            sb.append(DIGITS[arr[i] & 0xf]);
            if (!TextUtils.isEmpty(split) && i < end - 1) {
                sb.append(split);
            }
        }
        return sb.toString();
    }

    public static String toHex(byte[] arr, String split) {
        return null == arr ? "" : toHex(arr, 0, arr.length, split);
    }

    public static String toHex(byte[] arr) {
        return toHex(arr, null);
    }

    /**
     * Negative values print as their two's-complement bits, so (short)-1 gives "FFFF".
     */
    public static String toHex(short v) {
        return String.valueOf(DIGITS[(v >> 12) & 0xf])
                + DIGITS[(v >> 8) & 0xf]
                + DIGITS[(v >> 4) & 0xf]
                + DIGITS[(v) & 0xf];
    }

    public static String toHex(int v) {
        return String.valueOf(DIGITS[(v >> 28) & 0xf])
                + DIGITS[(v >> 24) & 0xf]
                + DIGITS[(v >> 20) & 0xf]
                + DIGITS[(v >> 16) & 0xf]
                + DIGITS[(v >> 12) & 0xf]
                + DIGITS[(v >> 8) & 0xf]
                + DIGITS[(v >> 4) & 0xf]
                + DIGITS[(v) & 0xf];
    }

    public static String bytes2Hex(byte[] data, int start, int len) {
        return toHex(data, start, len, " ");
    }

    public static String bytes2Hex(byte[] data) {
        return toHex(data, " ");
    }

    public static String short2Hex(short data) {
        return toHex(data);
    }

    public static String int2Hex(int data) {
        return toHex(data);
    }
}
