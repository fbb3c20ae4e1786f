/*
 * Wraps each occurrence of key in a font tag of the given color and parses the result with
 * Html.fromHtml, so markup already in source is interpreted too; empty input returns the source
 * parsed as is.
 */
package cn.renveto.lib.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * 字符串相关
 */
public class StringUtils {
    /**
     * 字符串高亮
     */
    public static Spanned highlight(String source, String key, String color) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(key)) {
            return Html.fromHtml(null == source ? "" : source);
        }
        return Html.fromHtml(source.replace(key, "<font color = '" + color + "'>" + key + "</font>"));
    }

    public static Spanned highlight(String source, String key) {
        return highlight(source, key, "red");
    }
}
