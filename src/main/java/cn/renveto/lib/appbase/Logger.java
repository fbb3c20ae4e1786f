/*
 * Routes tagged messages to Android's Log and, optionally, to a daily log file. Static settings
 * hold an on/off switch, a minimum file level and one shared LogWriter, and the instance methods
 * read them. Each call prints to Log while enabled and hands a copy to the writer only when its
 * level reaches the file level. setStorageDir must be called before anything reaches a file, and
 * the file level starts at DISABLE, so by default nothing goes to disk. The writer does its file
 * work on one background thread and opens a new dated file when the day changes.
 */
package cn.renveto.lib.appbase;

import android.text.TextUtils;
import android.util.Log;

import cn.renveto.lib.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description: 统一Log日志管理，可按级别控制是否记录到文件中去
 */

public class Logger {

    private static final String TAG = "Logger";

    public static final int VERBOSE = 0;

    public static final int DEBUG = 1;

    public static final int INFO   = 2;

    public static final int WARN = 3;

    public static final int ERROR = 4;

    public static final int ASSERT = 5;

    public static final int DISABLE = 6;

    private static boolean isEnable = true;
    /**
     * A message is also written to file when its level is at or above this one; DISABLE (6) is
     * higher than every level the methods pass, so file output starts off.
     */
    private static int saveLevel = Logger.DISABLE;

    private static LogWriter writer;

    private static String storageDir;

    /**
     * Each call replaces the writer; the old writer's close is queued behind its pending writes,
     * so those still reach the old stream first.
     */
    public static void setStorageDir(String storageDir) {
        Logger.storageDir = storageDir;
        if (null != writer) {
            writer.release();
        }
        writer = new LogWriter(storageDir);
    }

    // 开启日志
    public static void setEnable(boolean state) {
        isEnable = state;
    }

    public static boolean isEnable() {
        return isEnable;
    }

    public static void setLog2FileLevel(int saveLevel) {
        Logger.saveLevel = saveLevel;
    }

    public void v(String tag, String msg) {
        if (!isEnable) {
            return;
        }
        Log.v(tag, msg);
        // Lower constants are more verbose, so a file level of DEBUG (1) sends this VERBOSE (0)
        // call to Log only.
        if (saveLevel <= VERBOSE && null != writer) {
            writer.write(VERBOSE, tag, msg);
        }
    }

    public void d(String tag, String msg) {
        if (!isEnable) {
            return;
        }
        Log.d(tag, msg);
        if (saveLevel <= DEBUG && null != writer) {
            writer.write(DEBUG, tag, msg);
        }
    }

    public void i(String tag, String msg) {
        if (!isEnable) {
            return;
        }
        Log.i(tag, msg);
        if (saveLevel <= INFO && null != writer) {
            writer.write(INFO, tag, msg);
        }
    }

    public void w(String tag, String msg) {
        if (!isEnable) {
            return;
        }
        Log.w(tag, msg);
        if (saveLevel <= WARN && null != writer) {
            writer.write(WARN, tag, msg);
        }
    }

    public void e(String tag, String msg) {
        if (!isEnable) {
            return;
        }
        Log.e(tag, msg);
        if (saveLevel <= ERROR && null != writer) {
            writer.write(ERROR, tag, msg);
        }
    }

    private static class LogWriter {

        private static final long ONE_DAY_MS = 1000 * 3600 * 24;

        /**
         * The raw offset ignores daylight saving, so day boundaries follow standard time.
         */
        private static final long TIME_OFFSET = TimeZone.getDefault().getRawOffset();

        private static DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        private ExecutorService executor;

        private OutputStream os;

        private Date fileDate;  // for date check, determine whether need to generate a new file

        private String dir;

        LogWriter(String dir) {
            // One thread keeps file writes in call order and confines the stream and fileDate to
            // that thread once construction is done.
            this.executor = Executors.newSingleThreadExecutor();
            this.dir = dir;
            createFile(dir);
        }

        public void release() {
            if (executor.isShutdown()) {
                return;
            }
            // Closing runs as a queued task so already submitted writes finish first; the task
            // then shuts down its own executor.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    StreamUtils.close(os);
                    os = null;
                    executor.shutdown();
                }
            });
        }

        private void createFile(String dir) {
            // With an empty directory os stays null and every later write is dropped.
            if (TextUtils.isEmpty(dir)) {
                return;
            }
            fileDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = sdf.format(fileDate);  //当前日期

            // A separator is added only when dir lacks a trailing one, so "logs" and "logs/" both
            // give logs/<yyyy-MM-dd>.log.
            File logfile = dir.endsWith(File.separator) ? new File(dir + date + ".log") :
                    new File(dir + File.separator + date + ".log");
            File dirFile = logfile.getParentFile();
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            try {
                // The stream is opened for append, so an existing file for the same date keeps
                // its lines.
                logfile.createNewFile();
                os = new FileOutputStream(logfile, true);
            } catch (Exception e) {
                e.printStackTrace();
                os = null;
            }
        }

        // 判断是否是同一天
        private boolean isSameDay(Date start, Date end) {
            // Shifting by the zone offset before dividing counts local days; with an offset of
            // 28,800,000 ms, time 57,600,000 gives (57,600,000 + 28,800,000) / 86,400,000 = 1, the
            // next local day.
            long startDays = (start.getTime() + TIME_OFFSET) / ONE_DAY_MS;
            long endDays = (end.getTime() + TIME_OFFSET) / ONE_DAY_MS;
            return startDays == endDays;
        }

        public void write(final int level, final String tag, final String msg) {
            // This check runs on the calling thread, so a message is dropped if no stream is open
            // at the moment of the call.
            if (null == os) {
                Log.d(Logger.TAG, "Log to file lose");
                return;
            }
            // The time is captured before queuing, so the timestamp and day check reflect the
            // call, not when the task runs.
            final Date date = new Date();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // On rollover the current stream is closed and the file for the new date is
                    // opened before this line is written.
                    if (!isSameDay(fileDate, date)) {
                        StreamUtils.close(os);
                        createFile(LogWriter.this.dir);
                    }
                    StringBuilder sb = new StringBuilder();
                    // No separator follows the time, so a DEBUG line reads like "14:03:07D/Tag:
                    // text"; an unknown level adds no prefix.
                    sb.append(dateFormat.format(date));
                    switch (level) {
                        case VERBOSE:
                            sb.append("V/");
                            break;
                        case DEBUG:
                            sb.append("D/");
                            break;
                        case INFO:
                            sb.append("I/");
                            break;
                        case WARN:
                            sb.append("W/");
                            break;
                        case ERROR:
                            sb.append("E/");
                            break;
                        case ASSERT:
                            sb.append("ASSERT/");
                            break;
                        default:
                            break;
                    }
                    sb.append(tag).append(": ");
                    sb.append(msg);
                    sb.append("\n");
                    try {
                        // getBytes uses the platform default charset; a failed write is printed
                        // and that line is lost.
                        os.write(sb.toString().getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
