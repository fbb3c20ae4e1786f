/*
 * Closes a Closeable quietly: null is ignored and an IOException from close is swallowed, so it
 * can be called from finally blocks.
 */
package cn.renveto.lib.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流相关
 */
public class StreamUtils {
    /**
     * 流关闭
     */
    public static void close(Closeable io) {
        if (null == io) {
            return;
        }
        try {
            io.close();
        } catch (IOException e) {
            //ignore
        }
    }
}
