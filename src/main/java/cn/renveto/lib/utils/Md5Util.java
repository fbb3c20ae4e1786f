/*
 * Computes the MD5 digest of bytes, or of a string's bytes, as lowercase hex via ByteUtils.toHex.
 * Any exception is printed and yields an empty string, and an empty or null string returns ""
 * without hashing.
 */
package cn.renveto.lib.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * MD5相关
 */
public class Md5Util {
    public static String getMd5(byte[] data) {
        String md5;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] message = md.digest();
            md5 = ByteUtils.toHex(message).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            md5 = "";
        }
        return md5;
    }

    public static String getMd5(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        } else {
            // getBytes uses the platform default charset.
            return getMd5(data.getBytes());
        }
    }
}
