/*
 * Null-tolerant collection helpers: an emptiness check and a join that renders each element
 * through a Flat callback.
 */
package cn.renveto.lib.utils;

import android.text.TextUtils;

import java.util.Collection;

public class ListUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public interface Flat<T> {
        String toString(T element);
    }

    public static String join(Collection<?> collection, String sep) {
        // Default renderer: a null element becomes the text "null", and every other element its
        // toString().
        return join(collection, sep, element -> {
            if (null == element) {
                return "null";
            }
            if (element instanceof String) {
                return (String) element;
            }
            return element.toString();
        });
    }

    public static String join(Collection<?> collection, String sep, Flat<Object> flat) {
        if (null == flat) {
            return join(collection, sep);
        }
        if (isEmpty(collection)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object element : collection) {
            String str = flat.toString(element);
            // A renderer that returns null drops that element together with its separator.
            if (null == str) {
                continue;
            }
            sb.append(str);
            if (!TextUtils.isEmpty(sep)) {
                sb.append(sep);
            }
        }
        // The separator is appended after every kept element, so the last one is cut off here; [1,
        // 2] with ", " builds "1, 2, " and returns "1, 2".
        if (sb.length() > 0 && !TextUtils.isEmpty(sep)) {
            return sb.substring(0, sb.length() - sep.length());
        }
        return sb.toString();
    }
}
