/*
 * Feeds synthetic MotionEvents to a 1000x1000 view watched by PlayerGestureDetector and records
 * each listener call as a string, in order. touch stamps the down time on ACTION_DOWN and reuses
 * it for the later events of that gesture. drag sends a down, one move and an up, then appends a
 * "|" marker so the expected string shows which calls belong to which gesture. onProgressSlide
 * returns twice its input, and that value shows up in onSeek.
 */
package cn.renveto.lib.ui.gesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerGestureDetectorTest {
    private final List<String> calls = new ArrayList<>();
    private View view;
    /**
     * Every MotionEvent of one gesture must carry the same down time, so it is kept between touch
     * calls.
     */
    private long downTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new View(activity);
        view.layout(0, 0, 1000, 1000);
        new PlayerGestureDetector(activity, view, new PlayerGestureDetector.Listener() {
            public void onSingleTap() { calls.add("tap"); }
            public void onVolumeSlide(int percent) { calls.add("volume " + percent); }
            public void onBrightnessSlide(int percent) { calls.add("brightness " + percent); }
            public int onProgressSlide(int percent) { calls.add("progress " + percent); return percent * 2; }
            public void onSeek(int difference) { calls.add("seek " + difference); }
            public void onDetectorEnd() { calls.add("end"); }
        });
    }

    /**
     * Both times come from SystemClock.uptimeMillis, the time base MotionEvent uses.
     */
    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A single move from start to end makes the whole distance one slide step.
     */
    private void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
        calls.add("|");
    }

    @Test
    public void tapAndSlidesReachTheListener() {
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_UP, 500, 500);
        // The expected string puts "end" before "tap", so the tap is only reported once the looper
        // advances; idling for a second lets it through before the marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        calls.add("|");
        // Right half up: volume; left half down: brightness; sideways: progress, then seek.
        drag(800, 500, 800, 200);
        drag(200, 500, 200, 600);
        drag(100, 500, 400, 520);

        // Each gesture ends with an end call before its marker.
        assertEquals("[end, tap, |, volume 30, end, |, brightness -10, end, |, progress 30, seek 60, end, |]",
                calls.toString());
    }
}
