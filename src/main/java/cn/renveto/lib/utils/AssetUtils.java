/*
 * Copies bundled app assets to the file system, either one file or a whole asset directory tree.
 * copyDir recurses through the asset listing, creating destination folders as it goes, and hands
 * each leaf to copyFile, which streams the bytes across. The overwrite flag passes unchanged down
 * the recursion; the shorter variants just fix it to false or true. Every method reports success
 * as a boolean and prints I/O errors rather than throwing them.
 */
package cn.renveto.lib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {
    private static final String TAG = "AssetUtils";

    /**
     * Parent directories are created before the existence check, so they appear even when an
     * existing file is kept. Without overwrite, an existing destination counts as success and is
     * left untouched.
     */
    public static boolean copyFile(Context context, String src, String dest, boolean overwrite) {
        InputStream input = null;
        OutputStream output = null;
        final File destFile = new File(dest);
        final File dir = destFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (destFile.exists() && !overwrite) {
            return true;
        }
        destFile.delete();
        try {
            input = context.getAssets().open(src);
            output = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether the copy succeeded or failed, and either may still
            // be null here.
            StreamUtils.close(input);
            StreamUtils.close(output);
        }
        return true;
    }

    public static boolean copyFile(Context context, String src, String dest) {
        return copyFile(context, src, dest, false);
    }

    public static boolean copyFileOverwrite(Context context, String src, String dest) {
        return copyFile(context, src, dest, true);
    }

    /**
     * An empty listing is taken to mean src is a single file, so it falls through to copyFile. A
     * non-empty listing makes dest a directory and recurses once per entry, stopping at the first
     * failed child. For example, src "fonts" listing [a.ttf] copies "fonts/a.ttf" to dest +
     * "/a.ttf".
     */
    public static boolean copyDir(Context context, String src, String dest, boolean overwrite) {
        String[] assets;
        try {
            assets = context.getAssets().list(src);
            if (null == assets) {
                return false;
            }
            if (assets.length > 0) {
                File dir = new File(dest);
                dir.mkdirs();
                for (String item : assets) {
                    if (!copyDir(context, src + File.separator + item, dest + File.separator + item, overwrite)) {
                        return false;
                    }
                }
            } else {
                return copyFile(context, src, dest, overwrite);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static boolean copyDir(Context context, String src, String dest) {
        return copyDir(context, src, dest, false);
    }

    public static boolean copyDirOverwrite(Context context, String src, String dest) {
        return copyDir(context, src, dest, true);
    }
}
