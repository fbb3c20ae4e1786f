/*
 * Reads, writes, overwrites and deletes local files, with most methods reporting failure as false
 * or null instead of throwing. The two core write methods take a byte array or an InputStream and
 * either replace or append. The remaining overloads only convert a path, String or source File and
 * choose the append flag. read loads a whole file into memory, and readToStr decodes it as UTF-8.
 */
package cn.renveto.lib.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Replacing works by deleting the file and then opening it in append mode, so both cases share
     * one path. For a new file, the parent folders are created first, and a path with no parent is
     * rejected.
     */
    public static boolean write(@NonNull File file, byte[] buf, boolean append) {
        if (file.exists()) {
            if (!append) {
                file.delete();
            }
        } else {
            final File dir = file.getParentFile();
            if (null == dir) {
                Log.d(TAG, "File error: " + file);
                return false;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, true);
            os.write(buf);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.close(os);
        }

        return true;
    }

    /**
     * Follows the same rules as the byte-array variant. The caller owns is and must close it; only
     * the output stream is closed here.
     */
    public static boolean write(@NonNull File file, InputStream is, boolean append) {
        if (file.exists()) {
            if (!append) {
                file.delete();
            }
        } else {
            final File dir = file.getParentFile();
            if (null == dir) {
                Log.d(TAG, "File error: " + file);
                return false;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        OutputStream os = null;
        byte[] buf = new byte[4096];
        try {
            os = new FileOutputStream(file, true);
            int bytes;
            // Reads until end of stream (-1); a zero-length read writes nothing and the loop
            // continues.
            while ((bytes = is.read(buf)) >= 0) {
                os.write(buf, 0, bytes);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.close(os);
        }

        return true;
    }

    public static byte[] read(File file) {
        if (null == file || !file.exists()) {
            return null;
        }
        // The file length is only an initial capacity; the loop still reads until end of stream.
        ByteArrayOutputStream baos = new ByteArrayOutputStream((int)file.length());
        InputStream is = null;
        try {
            is = new FileInputStream(file);

            byte[] buf = new byte[4096];
            int i;
            while ((i = is.read(buf)) >= 0) {
                baos.write(buf, 0, i);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.close(is);
            StreamUtils.close(baos);
        }
    }

    public static boolean write(String path, byte[] buf, boolean append) {
        if (TextUtils.isEmpty(path)) {
            Log.d(TAG, "File path is empty");
            return false;
        }

        return write(new File(path), buf, append);
    }

    public static boolean write(String path, byte[] buf) {
        return write(path, buf, false);
    }

    public static boolean write(File file, byte[] buf) {
        return write(file, buf, false);
    }

    public static boolean write(File file, String string) {
        return write(file, string.getBytes(), false);
    }

    public static boolean write(String path, String string) {
        return write(new File(path), string.getBytes(), false);
    }

    public static boolean write(File file, InputStream is) {
        return write(file, is, false);
    }

    public static boolean append(String path, byte[] buf) {
        return write(path, buf, true);
    }

    public static boolean append(File file, byte[] buf) {
        return write(file, buf, true);
    }

    /**
     * Copies src over file, replacing it; a missing src makes FileInputStream throw, and the
     * method returns false.
     */
    public static boolean write(File file, File src) {
        InputStream is = null;
        try {
            is = new FileInputStream(src);
            return write(file, is);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.close(is);
        }
    }

    public static byte[] read(String path) {
        return read(new File(path));
    }

    public static String readToStr(File file) {
        byte[] bytes = read(file);
        try {
            // If read returned null, the String constructor throws and the result is null.
            return new String(bytes, Charset.forName("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String readToStr(String path) {
        return readToStr(new File(path));
    }

    /**
     * Overwrites the file with zeros in 1024-byte blocks before deleting it. The block count
     * rounds up, so a 1500-byte file gets two blocks and briefly grows to 2048 bytes. A failed
     * overwrite is printed and the delete still runs; the result reflects only whether the delete
     * succeeded.
     */
    public static boolean destroy(File file) {
        if (!file.exists()) {
            return false;
        }
        final long fileSize = file.length();
        RandomAccessFile os = null;
        try {
            os = new RandomAccessFile(file, "rw");
            final byte[] buf = new byte[1024];
            for (int i = 0; i < fileSize;) {
                os.write(buf);
                i += buf.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(os);
        }
        return file.delete();
    }

    public static boolean destroy(String path) {
        return destroy(new File(path));
    }

    /**
     * Deletes depth-first because a directory can only be removed once it is empty, and stops at
     * the first child that fails. A null file counts as nothing to delete.
     */
    public static boolean delete(File file) {
        if (null == file) {
            return true;
        }
        if (file.isDirectory()) {
            final String[] children = file.list();
            for (String child : children) {
                boolean v = delete(new File(file, child));
                if (!v) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        return new File(path).getName();
    }

    /**
     * Cuts only at the last dot of the name, so "a/b.tar.gz" gives "b.tar", and a name whose only
     * dot comes first, like ".cfg", gives "".
     */
    public static String getFileNameWithoutExt(String path) {
        String name = getFileName(path);
        int dot;
        if ((dot = name.lastIndexOf(".")) >= 0) {
            name = name.subSequence(0, dot).toString();
        }
        return name;
    }
}
