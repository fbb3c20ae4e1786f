/*
 * Converts sp and dp values to rounded pixel counts, measures text drawn with a TextPaint, and
 * builds multi-line text reports of the display metrics. The static methods share no state, and
 * each reads the metrics fresh from the given context.
 */
package cn.renveto.lib.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DispUtils {

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, e.g.
        // 14sp at scaledDensity 2.625 gives 36.75 + 0.5 = 37.25, which becomes 37.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int getTextHeight(TextPaint paint, String text) {
        Rect bounds = new Rect();
        // These are the tight bounds of the drawn glyphs, so the height depends on which
        // characters the text contains.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static int getTextWidth(TextPaint paint, String text) {
        // The cast drops the fractional part of the advance width.
        return (int) paint.measureText(text);
    }

    public static String getScreenInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return "";
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Height comes before width here.
        String info = "resolution : " + dm.heightPixels + 'x' + dm.widthPixels + '\n';
        info += "densityDpi : " + dm.densityDpi + '\n';
        info += "density    : " + dm.density + '\n';
        info += "scaledDensity : " + dm.scaledDensity + '\n';
        // For example, 1080 pixels at density 2.625 gives about 411.43dp.
        info += "screenWidth : " + (dm.widthPixels / dm.density) + "dp" + '\n';
        return info;
    }

    public static String getRealScreenInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return "";
        }
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17, the real metrics include areas taken by system decorations. Older versions
        // fall back to the same metrics as getScreenInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        String info = "resolution : " + dm.heightPixels + 'x' + dm.widthPixels + '\n';
        info += "densityDpi : " + dm.densityDpi + '\n';
        info += "density    : " + dm.density + '\n';
        info += "scaledDensity : " + dm.scaledDensity + '\n';
        info += "screenWidth : " + (dm.widthPixels / dm.density) + "dp" + '\n';
        return info;
    }
}
