/*
 * Periodic tick source: start schedules a fixed-rate Timer task whose ticks are posted to the main
 * looper, where the listener receives the milliseconds elapsed since start. An instance runs once,
 * because start succeeds only the first time. release also marks the instance started, cancels and
 * drops the Timer, and clears the listener.
 */
package cn.renveto.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器
 */
public class TimeCounter {
    private Timer timer = new Timer();
    private Handler handler = new Handler(Looper.getMainLooper());
    private long startTime = -1;
    public long getStartTime(){
        return startTime;
    }
    private Listener listener;
    private boolean isStarted;
    public interface Listener{
        void onTimeCount(TimeCounter counter, long time);
    }
    /**
     * @param delay 初次延迟
     * @param time 间隔时间
     * @param listener
     */
    public boolean start(int delay, int time, Listener listener){
        synchronized (this) {
            if (isStarted) {
                return false;
            } else {
                isStarted = true;
            }
        }
        this.listener = listener;
        startTime = System.currentTimeMillis();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(()->{
                    // The listener is read when the tick runs on the main thread, so ticks posted
                    // before release call nothing.
                    Listener lis = TimeCounter.this.listener;
                    if (null != lis){
                        lis.onTimeCount(TimeCounter.this,System.currentTimeMillis() - startTime);
                    }
                });
            }
        },delay,time);
        return true;
    }

    public void release(){
        synchronized (this) {
            isStarted = true;
        }
        if (null != timer){
            timer.cancel();
            timer = null;
        }
        this.listener = null;
    }
}
