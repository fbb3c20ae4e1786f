package cn.renveto.lib.utils;

import android.content.Context;

/**
 * 应用相关
 */
public class AppUtils {
    /**
     * The application's label as the user sees it.
     */
    public static String getName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
