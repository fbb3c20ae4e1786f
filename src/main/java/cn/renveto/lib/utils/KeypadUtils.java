/*
 * Watches an activity's window to tell when the soft keyboard is shown and how tall it is. On
 * every global layout, it measures the gap between the bottom of the visible frame and the bottom
 * of the root view. A gap above 200 px counts as a keyboard, and a smaller one counts as a system
 * bar. The last keyboard height, minus the bar, is kept for getKeypadHeight. The listener receives
 * the showing state on every layout pass, not only when it changes.
 */
package cn.renveto.lib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeypadUtils
{
    private static final String TAG = "KeypadUtils";
    private final Activity activity;
    private final View rootView;
    private Listener listener;
    private static final int KEY_BAR_HEIGHT_THRESHOLD = 200;
    /**
     * Holds the last offset at or below the threshold, taken as the bar under the content and
     * subtracted from keyboard measurements.
     */
    private int keyBarHeight;
    private int keypadLastHeight;


    public KeypadUtils(Activity activity)
    {
        this.activity = activity;

        rootView = activity.getWindow().getDecorView().getRootView();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int height = getBottomOffset();
            if (height > KEY_BAR_HEIGHT_THRESHOLD) {
                // For example, a 48 px bar followed by a 948 px offset records 900.
                keypadLastHeight = height - keyBarHeight;
            } else {
                keyBarHeight = height;
            }
            if (null != listener) {
                listener.onKeypadChange(height > KEY_BAR_HEIGHT_THRESHOLD);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private int getBottomOffset() {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int rootViewHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        // Zero when nothing covers the bottom of the window, and grows by the height of whatever
        // overlaps it.
        return (rootViewHeight - frame.bottom);
    }

    /**
     * 获取键盘弹出区域的高度
     * @param def 默认值
     * @return 如果键盘被弹出过，则返回实际的键盘弹出区域高度；否则返回默认值
     */
    public int getKeypadHeight(int def) {
        if (keypadLastHeight > 0) {
            return keypadLastHeight;
        }
        return def;
    }

    /**
     * 获取键盘是否展示
     */
    public boolean isShowing() {
        // Uses the current bottom offset, as the layout listener does.
        return getBottomOffset() > KEY_BAR_HEIGHT_THRESHOLD;
    }


    public interface Listener {
        /**
         * 键盘状态改变回调
         * @param showing 键盘是否显示
         */
        void onKeypadChange(boolean showing);
    }
}
