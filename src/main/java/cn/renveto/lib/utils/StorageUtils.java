/*
 * Storage helpers: human-readable sizes, external storage paths, recursive size and deletion of
 * the app's cache, and remounting /system through root shell commands run by RunTimeUtil.
 * getCacheSize and clearCache each touch the internal cache, and the external one only while
 * external storage is mounted. mountSystem depends on getSystemMountPoint parsing the output of
 * mount.
 */
package cn.renveto.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageUtils {
    /**
     * 将文件大小美化成: ***TB，***GB，**MB，**KB，**B
     */
    public static String beautify(long bytes) {
        // The int product 1024·1024·1024 is 2^30 and still fits in an int, so multiplying by 1024L
        // last yields 2^40 without overflow.
        final long TB = 1024 * 1024 * 1024 * 1024L;
        final long GB = 1024 * 1024 * 1024L;
        final long MB = 1024 * 1024L;
        final long K = 1024L;
        // Thresholds are strict: exactly 1024 bytes prints "1024B", while 1536 prints "1.50KB".
        // The default locale may use a comma as decimal separator.
        if (bytes > TB) {
            return String.format(Locale.getDefault(), "%.2fTB", bytes / (float) TB);
        } else if (bytes > GB) {
            return String.format(Locale.getDefault(), "%.2fGB", bytes / (float) GB);
        } else if (bytes > MB) {
            return String.format(Locale.getDefault(), "%.2fMB", bytes / (float) MB);
        } else if (bytes > K) {
            return String.format(Locale.getDefault(), "%.2fKB", bytes / (float) K);
        } else {
            return bytes + "B";
        }
    }

    /**
     * 存储是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 外置存储路径
     */
    public static String getExternalRootPath(Context mContext) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root_file = Environment.getExternalStorageDirectory();
            return (root_file == null) ? "" : root_file.getAbsolutePath();
        }
        return "";
    }

    /**
     * @return 外置存储的files目录
     */
    public static File getExternalFileDir(Context context) {
        return getExternalFileDir(context, null);
    }
    public static File getExternalFileDir(Context context, String dir) {
        File dirFile = null;
        if (isExternalStorageMounted()){
            // A null dir gives the app's own external files directory; null is returned when
            // storage is not mounted.
            dirFile = context.getExternalFilesDir(dir);
        }
        if (null != dirFile && !dirFile.exists()){
            dirFile.mkdirs();
        }
        return dirFile;
    }

    /**
     * 获取系统挂载点，/system的
     */
    public static String getSystemMountPoint(){
        String mountPoint = null;
        try {
            String result = RunTimeUtil.rootExec("mount");
            if (TextUtils.isEmpty(result)){
                return null;
            }
            // '.' does not cross line breaks, so group 1 runs from the start of a line to the
            // whitespace before " /system ", and that line must follow at least one other line.
            // Example: "/dev/block/sda5 /system ext4 ro" gives "/dev/block/sda5".
            Pattern pattern = Pattern.compile(".*\n(.*)\\s/system\\s.*");
            Matcher matcher = pattern.matcher(result);
            if (matcher.find()){
                mountPoint = matcher.group(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mountPoint;
    }

    /**
     * 以读写或只读方式重新挂载 /system，找不到挂载点时返回 -1
     */
    public static int mountSystem(boolean write) {
        //获取systemMountPoint，有些手机需获取指定挂载点，且需获得root权限
        String systemMountPoint = getSystemMountPoint();
        if (TextUtils.isEmpty(systemMountPoint)){
            return -1;
        }
        // Example: write true with mount point "/dev/block/sda5" runs "mount -o remount,rw
        // /dev/block/sda5 /system", and the result of rootExecSilent is returned as is.
        return RunTimeUtil.rootExecSilent(String.format(Locale.getDefault(), "mount -o remount,%s %s /system", write ? "rw" : "ro", systemMountPoint));
    }

    /**
     * 文件或目录大小
     */
    public static long getSize(File file) {
        // A file reports its length; a directory sums its children recursively.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File fileSub : file.listFiles()) {
            size += getSize(fileSub);
        }
        return size;
    }

    /**
     * 缓存大小
     */
    public static String getCacheSize(Context ctx) {
        long cacheSize = getSize(ctx.getCacheDir());
        //Environment.MEDIA_MOUNTED，表示存储卡可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getSize(ctx.getExternalCacheDir());
        }
        return beautify(cacheSize);
    }

    /**
     * 清除缓存
     */
    public static void clearCache(Context ctx) {
        FileUtils.delete(ctx.getCacheDir());
        //Environment.MEDIA_MOUNTED，表示存储卡可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileUtils.delete(ctx.getExternalCacheDir());
            // Clearing also removes the app's whole external files directory, not just its caches.
            FileUtils.delete(ctx.getExternalFilesDir(null));
        }
    }
}
