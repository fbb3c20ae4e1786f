/*
 * Robolectric tests for AppManager's init, activity stack and foreground check, for
 * ExceptionCollector's crash reports, and for Logger's daily files. These are process-wide
 * singletons and static Logger settings, so each test sets the state it needs. crash() calls the
 * default uncaught handler directly instead of throwing, and restoreHandler puts the earlier
 * handler back after each test. Files go under a temporary folder. The log writer's output is
 * polled with awaitText.
 */
package cn.renveto.lib.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the test instance is created, before any test installs the collector.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreHandler() {
        // The collector's listener would end the JVM on a later uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    /**
     * Daily log files are expected to be named after this yyyy-MM-dd string.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /** Waits for the log writer's thread, which writes in call order. */
    private static String awaitText(File file, String expected) throws Exception {
        String text = "";
        // Polls at most 100 times at 50 ms, about five seconds. It returns whatever was read last,
        // so a timeout fails in the assertion, not here.
        for (int i = 0; i < 100 && !text.contains(expected); i++) {
            Thread.sleep(50);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        return text;
    }

    private static void crash(Throwable throwable) {
        // Because the handler runs on this thread, the crash file and the listener are done before
        // the next line runs.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
    }

    @Test
    public void initLogsAndCollectsCrashesUnderTheRoot() throws Exception {
        String root = tmp.getRoot().getPath();
        // The paths checked below show that init puts log and crash folders under this root. The
        // DEBUG level lets the d() call reach the file.
        AppManager.getInstance().init(app, root, true, Logger.DEBUG);
        Throwable[] seen = new Throwable[1];
        ExceptionCollector.getInstance().setListener(t -> seen[0] = t);

        new Logger().d("App", "started");
        crash(new IllegalStateException("boom"));

        // The log line needs awaitText, while the crash report is checked at once.
        String log = awaitText(new File(root, "log/" + today() + ".log"), "D/App: started");
        assertTrue(log, log.contains("D/App: started"));
        File[] reports = new File(root, "crash").listFiles();
        assertEquals(1, reports.length);
        assertEquals("boom", seen[0].getMessage());
    }

    @Test
    public void initWithAppOnlyUsesExternalStorageAndLabel() {
        // With no root given, init uses the app label as a folder under external storage, so the
        // label is set first.
        app.getApplicationInfo().nonLocalizedLabel = "Demo";
        AppManager.getInstance().init(app);
        File dir = new File(Environment.getExternalStorageDirectory(), "Demo");
        assertTrue(new File(dir, "log/" + today() + ".log").exists());
    }

    @Test
    public void activityStackFollowsLifecycle() {
        AppManager manager = AppManager.getInstance();
        // The stack checks need no files, so an empty root and the DISABLE level are passed.
        manager.init(app, "", false, Logger.DISABLE);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        // Created activities go onto the manager's stack, so the one created last is on top.
        assertSame(second.get(), manager.getTopActivity());

        // Destroying the top activity removes it, which leaves the first one on top again.
        second.destroy();
        assertSame(first.get(), manager.getTopActivity());
        // Finishes every tracked activity and empties the stack, so there is no top activity
        // afterwards.
        manager.finishAllActivity();
        assertTrue(first.get().isFinishing());
        assertNull(manager.getTopActivity());

        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
        proc.processName = app.getPackageName();
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // isForeground reads this process list. The same proc object is changed in place below, so
        // the second check sees the new importance without the list being set again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(proc));
        assertFalse(manager.isForeground());
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertTrue(manager.isForeground());
    }

    @Test
    public void crashReportHoldsDeviceInfoAndStackThenCallsListener() throws Exception {
        File dir = tmp.newFolder("crash");
        Throwable[] seen = new Throwable[1];
        // Each setter returns the collector, so init, the storage dir and the listener are set in
        // one chain.
        ExceptionCollector.getInstance().init(app).setStorageDir(dir.getPath()).setListener(t -> seen[0] = t);

        Throwable boom = new IllegalStateException("boom", new IOException("disk"));
        crash(boom);

        File[] reports = dir.listFiles();
        assertEquals(1, reports.length);
        // Reports are named crash-…txt.
        assertTrue(reports[0].getName().matches("crash-.*\\.txt"));
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("versionCode="));
        assertTrue(report.contains("MODEL="));
        // The message comes after a blank line that follows the device info, and lines end in
        // CRLF.
        assertTrue(report.contains("\r\n\r\nboom\r\n"));
        assertTrue(report.contains("Caused by: java.io.IOException: disk"));
        assertSame(boom, seen[0]);

        // Without a storage dir the listener still runs, but no file is written.
        ExceptionCollector.getInstance().setStorageDir(null);
        crash(new RuntimeException("again"));
        assertEquals("again", seen[0].getMessage());
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void loggerWritesDailyFileFilteredByLevel() throws Exception {
        File dir = tmp.newFolder("log");
        Logger.setStorageDir(dir.getPath());
        Logger.setEnable(true);
        // Only WARN and higher reach the file. The info line is dropped, and the "hidden" error is
        // dropped because logging is off when it is written.
        Logger.setLog2FileLevel(Logger.WARN);
        Logger logger = new Logger();
        logger.i("Tag", "info");
        logger.w("Tag", "warn");
        Logger.setEnable(false);
        logger.e("Tag", "hidden");
        Logger.setEnable(true);
        logger.e("Tag", "error");

        String log = awaitText(new File(dir, today() + ".log"), "E/Tag: error");
        // Each line is an HH:mm:ss time, then level letter, tag and message, with no space after
        // the time and a plain newline.
        assertTrue(log.matches("\\d\\d:\\d\\d:\\d\\dW/Tag: warn\n\\d\\d:\\d\\d:\\d\\dE/Tag: error\n"));

        // A new start on the same day appends to that day's file.
        Logger.setStorageDir(dir.getPath());
        logger.e("Tag", "restarted");
        log = awaitText(new File(dir, today() + ".log"), "E/Tag: restarted");
        assertTrue(log, log.contains("E/Tag: error\n") && log.contains("E/Tag: restarted\n"));
    }
}
