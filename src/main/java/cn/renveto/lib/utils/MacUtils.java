/*
 * Validates, normalises and compares MAC address strings. format is the centre: it returns an
 * already standard value (17 characters, uppercase hex, colons) as is. Otherwise it strips colons
 * and, if check accepts the 12 hex digits left, rebuilds the uppercase colon form; anything else
 * becomes an empty string. Both isEquals overloads and isUnknown compare formatted values, so
 * letter case and the presence of colons do not matter.
 */
package cn.renveto.lib.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * MAC相关
 */
public class MacUtils {
    /** xx:xx:xx:xx:xx:xx， : 或 - 分隔符可有可无 */
    private static final String MAC_REGEX = "[0-9A-Fa-f]{2}[:-]{0,1}[0-9A-Fa-f]{2}[:-]{0,1}[0-9A-Fa-f]{2}" +
            "[:-]{0,1}[0-9A-Fa-f]{2}[:-]{0,1}[0-9A-Fa-f]{2}[:-]{0,1}[0-9A-Fa-f]{2}";
    private static final String MAC_REGEX_FORMAT = "[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}";

    /** 没有MAC地址，统一返回一个默认的 */
    public static final String UNKNOWN_MAC = "FF:FF:FF:FF:FF:FF";

    /**
     * @param mac 检查是否是有效MAC，:号可有可无
     */
    public static boolean check(String mac) {
        // Length decides the expected form: 12 means bare hex digits, 17 means colon-separated,
        // and any other length fails before the loop.
        if (TextUtils.isEmpty(mac) ||
                !(mac.length() == 17 || mac.length() == 12)) {
            return false;
        }
        boolean haveSep = mac.length() == 17;
        for (int i = 0; i < mac.length(); i++) {
            char value = mac.charAt(i);
            // In the colon form, positions 2, 5, 8, 11 and 14 must be ':'; a '-' there fails, so
            // "AA-BB-CC-DD-EE-FF" is rejected.
            if (haveSep && i % 3 == 2) {
                //连接符
                if (value == ':') {
                    continue;
                }
                return false;
            }
            if ((value >= '0' && value <= '9') ||
                    (value >= 'A' && value <= 'F') ||
                    (value >= 'a' && value <= 'f')) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * MAC检查
     */
    public static boolean isEquals(String mac1, String mac2) {
        // Two empty or null values are equal; an empty mac1 never equals a non-empty mac2, and a
        // value that is not a MAC equals nothing.
        if (TextUtils.isEmpty(mac1)) {
            return TextUtils.isEmpty(mac2);
        }
        String formatMac1 = format(mac1);
        String formatMac2 = format(mac2);
        // The isEmpty test keeps two unparseable values, which both format to "", from comparing
        // equal.
        return !formatMac1.isEmpty() && formatMac1.equals(formatMac2);
    }

    public static boolean isEquals(List<String> macsList1, List<String> macsList2) {
        if (macsList1 == macsList2) {
            return true;
        }
        if (null == macsList1 || null == macsList2 || macsList1.size() != macsList2.size()) {
            return false;
        }
        // Sorts copies by their formatted values, so the caller's lists keep their order and
        // neither element order nor letter case affects the result.
        Comparator<String> byFormat = (a, b) -> format(a).compareTo(format(b));
        macsList1 = new ArrayList<>(macsList1);
        macsList2 = new ArrayList<>(macsList2);
        Collections.sort(macsList1, byFormat);
        Collections.sort(macsList2, byFormat);
        for (int i = 0; i < macsList1.size(); i++) {
            // Because sorted lists are compared element by element, a duplicate must appear the
            // same number of times in both lists.
            if (!isEquals(macsList1.get(i), macsList2.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUnknown(String mac) {
        // Because formatting is applied, "ffffffffffff" and "ff:ff:ff:ff:ff:ff" also count as
        // unknown.
        return isEquals(mac, UNKNOWN_MAC);
    }

    /**
     * 检查MAC是否符合标准格式，MAC中的英文大写
     */
    public static boolean isFormat(String raw) {
        if (TextUtils.isEmpty(raw) ||
                raw.length() != 17){
            return false;
        }
        for (int i = 0; i < raw.length(); i++) {
            char value = raw.charAt(i);
            // Positions 2, 5, 8, 11 and 14 must hold ':'. Lowercase letters anywhere make the value
            // non-standard.
            if (i % 3 == 2) {
                if (value == ':') {
                    continue;
                }
                return false;
            }
            if ((value >= '0' && value <= '9') ||
                    (value >= 'A' && value <= 'F')) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * MAC转换为标准格式
     */
    public static String format(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        if (isFormat(raw)) {
            return raw;
        }
        // Only ':' is removed before trimming, so surrounding spaces are dropped, but inner spaces
        // or '-' make check fail.
        raw = raw.replace(":", "").trim();
        if (!check(raw)) {
            return "";
        }
        // Example: "aa:bb:cc:dd:ee:ff" is not standard because of its lowercase letters; it
        // becomes "aabbccddeeff", passes check and returns "AA:BB:CC:DD:EE:FF".
        return (raw.substring(0, 2) + ':' + raw.substring(2, 4) + ':' +
                raw.substring(4, 6) + ':' + raw.substring(6, 8) + ':' + raw.substring(8, 10) + ':' +
                raw.substring(10, 12)).toUpperCase();
    }
}
