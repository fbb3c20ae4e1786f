/*
 * Turns any uncaught exception into a log entry, an optional crash report file and a callback.
 * init installs the default handler, which runs in this order: log the throwable, gather the app
 * version and Build fields into a map, write them and the stack trace to a timestamped file under
 * the storage directory, then call the listener. setListener and setStorageDir may be called after
 * init, because the handler reads both fields only when a crash happens. With no storage
 * directory, no file is written.
 */
package cn.renveto.lib.appbase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.renveto.lib.utils.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExceptionCollector {

    private static final String TAG = "Exception";
    private static ExceptionCollector instance;
    private Context context;
    private DateFormat dateFormat;
    private Listener listener;
    private String storageDir;

    public static ExceptionCollector getInstance() {

        if (null != instance) {
            return instance;
        }

        synchronized (ExceptionCollector.class) {
            if (null == instance) {
                instance = new ExceptionCollector();
            }
        }
        return instance;
    }

    private ExceptionCollector() {
        // Used only for crash file names, which take the form crash-yyyy-MM-dd HH:mm:ss.txt in the
        // default locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public ExceptionCollector init(Context ctx) {
        this.context = ctx;
        // Replaces any handler set before. The listener is called last, after the file is written,
        // so a listener that exits does not cut the report short.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {

            Log.e(TAG, throwable.getLocalizedMessage(), throwable);

            // 保存异常日志信息
            saveException(getSystemInfo(), throwable);

            if (null != listener) {
                listener.onCrashExit(throwable);
            }
        });

        return this;
    }

    public ExceptionCollector setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public ExceptionCollector setStorageDir(String dir) {
        this.storageDir = dir;
        return this;
    }

    /**
     * 收集设备参数信息
     */
    private Map<String, String> getSystemInfo() {
        Map<String, String> infos = new HashMap<>();
        Field[] fields;

        // 获取APP版本信息
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // A missing versionName is stored as the text "null", so every entry has a string
            // value.
            infos.put("versionName", null != packageInfo.versionName ? packageInfo.versionName : "null");
            infos.put("versionCode", packageInfo.versionCode + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取系统信息
        fields = Build.class.getDeclaredFields();

        // Reads each static field of Build by reflection. A field that throws, such as a null
        // value on toString, is printed and skipped without stopping the rest.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return infos;
    }

    /**
     * 保存错误信息到文件中
     * @param infos 收集的日志及设备信息
     * @param throwable Exception对象
     */
    private void saveException(Map<String, String> infos, Throwable throwable) {

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append("\r\n");
        }

        sb.append("\r\n");
        sb.append(throwable.getLocalizedMessage()).append("\r\n");
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        // After the full trace, each cause in the chain is printed again on its own, walking
        // getCause until it returns null.
        while (null != cause) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());

        String fileName = "crash-" + dateFormat.format(new Date()) + ".txt";
        // The report text is built even without a storage directory, but in that case nothing is
        // written.
        if (TextUtils.isEmpty(storageDir)) {
            return;
        }

        String filePath;
        // Adds a separator only when storageDir lacks one, so "dir" and "dir/" give the same path.
        if (storageDir.endsWith(File.separator)) {
            filePath = storageDir + fileName;
        } else {
            filePath = storageDir + File.separator + fileName;
        }

        FileUtils.write(filePath, sb.toString().getBytes());
    }

    public interface Listener {

        void onCrashExit(Throwable throwable);
    }
}
