/*
 * Turns touch drags on a player view into volume, brightness and seek callbacks. The constructor
 * installs a touch listener that feeds every event to a GestureDetector. A new press resets the
 * gesture kind, the first scroll fixes it, and each later scroll reports the drag since the press
 * as a percent of the view size. On release, the listener gets onSeek with the last value returned
 * by onProgressSlide if the gesture was a seek, then onDetectorEnd.
 */
package cn.renveto.lib.ui.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public class PlayerGestureDetector {

    private final static int TYPE_NONE = 0;
    private final static int TYPE_VOLUME = 1;
    private final static int TYPE_BRIGHTNESS = 2;
    private final static int TYPE_SEEK = 3;

    private Context context;
    private GestureDetector gestureDetector;
    private Listener listener;
    private View view;
    private boolean isEnable;
    private int type;
    /**
     * Last value returned by onProgressSlide, which is handed to onSeek on release.
     */
    private int seekPos;

    public PlayerGestureDetector(@NonNull Context context, @NonNull View targetView, Listener callback) {

        this.context = context;
        this.view = targetView;
        this.listener = callback;
        this.isEnable = true;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                if (!isEnable) {
                    return true;
                }

                if (null != listener) {
                    listener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Each press starts with no kind, so the next scroll chooses again.
                type = TYPE_NONE;
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (!isEnable) {
                    return false;
                }

                if (null == listener) {
                    return false;
                }

                if (type == TYPE_NONE) {
                    // A mostly vertical first movement picks brightness on the left half of the
                    // view and volume on the right half. A mostly horizontal or equal movement
                    // picks seek. The choice holds until the next press.
                    if (Math.abs(distanceX) < Math.abs(distanceY)) {
                        if (e1.getX() < view.getWidth() / 2) {
                            type = TYPE_BRIGHTNESS;
                        } else {
                            type = TYPE_VOLUME;
                        }
                    }
                    else {
                        type = TYPE_SEEK;
                    }
                }

                switch (type) {
                    case TYPE_VOLUME:
                        // Measured from the press point, with upward positive. On an
                        // 800-pixel-high view, a drag 200 pixels up gives (200*100)/800 = 25, and
                        // the int cast drops any fraction.
                        listener.onVolumeSlide((int) ((e1.getY() - e2.getY()) * 100 / view.getHeight()));
                        break;
                    case TYPE_BRIGHTNESS:
                        listener.onBrightnessSlide((int) ((e1.getY() - e2.getY()) * 100 / view.getHeight()));
                        break;
                    case TYPE_SEEK:
                        // Rightward is positive. On a 1000-pixel-wide view, 300 pixels right gives
                        // 30 and 300 pixels left gives -30.
                        seekPos = listener.onProgressSlide((int) ((e2.getX() - e1.getX()) * 100 / view.getWidth()));
                        break;
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

        // 绑定事件
        targetView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            // Every release ends with onDetectorEnd, even for taps or while disabled; onSeek
            // follows only a seek drag.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();

                if (null != listener) {
                    if (type == TYPE_SEEK) {
                        listener.onSeek(seekPos);
                    }
                    listener.onDetectorEnd();
                }
            }

            // Consuming every event keeps the view's own onTouchEvent from running.
            return true;
        });
    }

    public interface Listener {

        /**
         * 点击
         */
        void onSingleTap();

        /**
         * 音量调节
         * @param percent 纵向滑动距离占视图高度的百分比
         */
        void onVolumeSlide(int percent);

        /**
         * 亮度调节
         * @param percent 纵向滑动距离占视图高度的百分比
         */
        void onBrightnessSlide(int percent);

        /**
         * 进度调节
         * @param percent 横向滑动距离占视图宽度的百分比
         * @return 滑动结束时传给 onSeek 的值
         */
        int onProgressSlide(int percent);

        /**
         * 滑动结束并进度调节
         * @param difference onProgressSlide 最后返回的值
         */
        void onSeek(int difference);

        /**
         * 检测器结束
         */
        void onDetectorEnd();
    }
}
