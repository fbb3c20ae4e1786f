package cn.renveto.lib.utils;

public class ByteUtils {
    private static final char[] DIGITS = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'};

    /**
     * Gives uppercase bytes separated by single spaces, e.g. {0x0A, (byte) 0xFF} gives "0A FF". A
     * null array gives "".
     */
    public static String bytes2Hex(byte[] data, int start, int len) {
        StringBuilder sb = new StringBuilder();
        if (null == data) {
            return "";
        } else if (data.length < len) {
            len = data.length;
        }
        for (int i = start; i < len; i++) {
            // Masking with 15 removes sign extension. (byte) 0xAB is -85, and (-85 >> 4) & 15 is
            // 10, which gives 'A'.
            sb.append(DIGITS[(data[i] >> 4) & 15]).append(DIGITS[data[i] & 15]).append(' ');
        }
        // trim drops the trailing separator.
        return sb.toString().trim();
    }

    public static String bytes2Hex(byte[] data) {
        if (null == data) {
            return "";
        }
        return bytes2Hex(data, 0, data.length);
    }

    public static String short2Hex(short data) {
        return String.valueOf(DIGITS[(data >> 12) & 15]) + DIGITS[(data >> 8) & 15]
                + DIGITS[(data >> 4) & 15] + DIGITS[data & 15];
    }

    /**
     * Always eight digits with zero padding: 255 gives "000000FF" and -1 gives "FFFFFFFF".
     */
    public static String int2Hex(int data) {
        return String.valueOf(DIGITS[(data >> 28) & 15]) + DIGITS[(data >> 24) & 15]
                + DIGITS[(data >> 20) & 15] + DIGITS[(data >> 16) & 15]
                + DIGITS[(data >> 12) & 15] + DIGITS[(data >> 8) & 15]
                + DIGITS[(data >> 4) & 15] + DIGITS[data & 15];
    }

}
