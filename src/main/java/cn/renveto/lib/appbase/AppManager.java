/*
 * Keeps one process-wide registry of live activities and wires up app-level crash handling and log
 * storage. init must run before the other methods, because they read the stored Application. It
 * hooks the crash collector so that an uncaught exception ends in exitApp. It also registers
 * lifecycle callbacks that push each created activity onto a stack and drop it when it is
 * destroyed. That stack backs getTopActivity and finishAllActivity, which restartApp and exitApp
 * call before ending the process.
 */
package cn.renveto.lib.appbase;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import cn.renveto.lib.utils.AppUtils;
import cn.renveto.lib.utils.ListUtils;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class AppManager{

    private static final String CRASH_DIR = "crash";
    private static final String LOG_DIR = "log";

    private static AppManager instance;
    /**
     * Ordered by creation, so the top is the most recently created activity that has not been
     * destroyed yet. The lifecycle callbacks and finishAllActivity lock on it.
     */
    private final Stack<Activity> activities = new Stack<>();
    private Application application;
    private String rootDir;

    /**
     * The instance is created lazily on the first call; the class lock keeps concurrent first
     * calls from building two instances.
     */
    public static AppManager getInstance() {
        if (null != instance) {
            return instance;
        }

        synchronized (AppManager.class) {
            if (null == instance) {
                instance = new AppManager();
            }
        }
        return instance;
    }

    private AppManager() {

    }

    public void init(Application application, String dir, boolean isDebug, int logLevel) {
        this.application = application;
        this.rootDir = dir;

        // 注册异常捕获监听
        ExceptionCollector.getInstance().init(application).setListener(throwable -> exitApp());

        // 注册Activity生命周期变化
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // With no root dir, neither crash storage nor any Logger setting is applied, so
        // ExceptionCollector writes no crash files.
        if (TextUtils.isEmpty(rootDir)) {
            return;
        }

        // Adds a trailing separator so the subdirectories join cleanly, e.g. "root/App" gives
        // "root/App/crash" and "root/App/log".
        if (!rootDir.endsWith(File.separator)) {
            rootDir += File.separator;
        }
        // 初始化异常捕获路径
        ExceptionCollector.getInstance().setStorageDir(rootDir + CRASH_DIR);
        // 初始化日志输出路径
        Logger.setStorageDir(rootDir + LOG_DIR);
        Logger.setEnable(isDebug);
        Logger.setLog2FileLevel(logLevel);
    }

    public void init(Application application) {
        // Default root is "<external storage>/<app name>", with debug logging on and no logging to
        // files.
        String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + AppUtils.getName(application);
        init(application, rootDir, true, Logger.DISABLE);
    }

    public void restartApp() {
        finishAllActivity();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // FLAG_ONE_SHOT lets the intent fire once; the alarm below relaunches the launcher
        // activity about one second after this process exits.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        System.exit(0);
    }

    public void exitApp() {
        finishAllActivity();
        System.exit(0);
        Process.killProcess(Process.myPid());
    }

    public boolean isForeground() {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = activityManager.getRunningAppProcesses();
        // With no running process list, the app is reported as not in the foreground.
        if (ListUtils.isEmpty(procs)) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo proc : procs) {
            // Only the process named after the package counts, and only at IMPORTANCE_FOREGROUND;
            // any other importance, such as visible or service, gives false.
            if (proc.processName.equals(application.getPackageName())
                    && proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public Activity getTopActivity() {
        try {
            // Stack.peek throws EmptyStackException when no activity is tracked, and this turns
            // that into null.
            return activities.peek();
        } catch (Exception e) {
            return null;
        }
    }

    public void finishAllActivity() {
        synchronized (activities) {
            // Popping before finish empties the stack at once, so the later onActivityDestroyed
            // for each activity finds nothing left to remove.
            while (!activities.isEmpty()) {
                activities.pop().finish();
            }
        }
    }

    /**
     * Registered in init. Only create and destroy are handled, so the stack tracks lifetime, not
     * visibility.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }
    };
}
