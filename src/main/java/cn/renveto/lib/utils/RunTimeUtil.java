package cn.renveto.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs commands in a root shell: "su", fed the command on its standard input.
 */
public class RunTimeUtil {
    /**
     * Returns what the command printed, or null when the shell cannot be run.
     */
    public static String rootExec(String cmd) {
        Process process = null;
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            process = start(cmd);
            is = process.getInputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) >= 0) {
                baos.write(buf, 0, len);
            }
            process.waitFor();
            return baos.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.close(is);
            StreamUtils.close(baos);
            if (null != process) {
                process.destroy();
            }
        }
    }

    /**
     * Returns the shell's exit code, or -1 when the shell cannot be run.
     */
    public static int rootExecSilent(String cmd) {
        Process process = null;
        try {
            process = start(cmd);
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (null != process) {
                process.destroy();
            }
        }
    }

    /**
     * Closing the shell's standard input after the command lets it exit when the command is done.
     */
    private static Process start(String cmd) throws Exception {
        Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
        OutputStream os = process.getOutputStream();
        try {
            os.write((cmd + "\n").getBytes());
            os.flush();
        } finally {
            StreamUtils.close(os);
        }
        return process;
    }
}
