package cn.renveto.lib.utils;

import java.util.List;

public class ListUtils {

    /**
     * A null list counts as empty.
     */
    public static boolean isEmpty(List<?> list) {
        return null == list || list.isEmpty();
    }
}
