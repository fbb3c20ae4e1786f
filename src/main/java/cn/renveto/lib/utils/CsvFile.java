/*
 * Writes a CSV file line by line as UTF-8 with a leading byte-order mark. create replaces any
 * existing file and returns null on failure. writeLine appends rows built with the fluent Line
 * builder, and close releases the writer, after which writeLine returns false. Fields are joined
 * with commas exactly as given, with no quoting or escaping.
 */
package cn.renveto.lib.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class CsvFile {
    private File file = null;
    /**
     * Null once closed or if creation failed; isOpen and writeLine use it as the open flag.
     */
    private BufferedWriter writer = null;

    private CsvFile() {
    }

    public static CsvFile create(String filePath) {
        CsvFile res = new CsvFile();
        try {
            res.file = new File(filePath);
            if (res.file.exists()) {
                res.file.delete();
            }
            res.file.createNewFile();
            FileOutputStream os = new FileOutputStream(res.file);
            res.writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"), 1024);
            // UTF-8 BOM
            byte[] head = new byte[] {(byte)0xef, (byte)0xbb, (byte)0xbf};
            // Written straight to the byte stream while the buffered writer has nothing queued, so
            // the mark sits ahead of every row.
            os.write(head);
        } catch (IOException e) {
            // On failure, any partly built writer is closed and the caller gets null rather than a
            // half-open instance.
            StreamUtils.close(res.writer);
            return null;
        }

        return res;
    }

    public boolean isOpen() {
        return writer != null;
    }

    /**
     * Requires the file to still be open, since close sets writer to null.
     */
    public boolean flush() {
        try {
            writer.flush();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public void close() {
        StreamUtils.close(writer);
        writer = null;
    }

    /**
     * Each row ends with a bare '\n'. Text reaches the file only on flush, on close, or when the
     * 1024-char buffer fills.
     */
    public boolean writeLine(Line line) {
        if (null == writer) {
            return false;
        }
        try {
            writer.write(line.toString());
            writer.write('\n');
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    public static final class Line {
        private final StringBuilder line = new StringBuilder();
        /**
         * Counts the fields added so far and is used only to decide whether a comma is needed.
         */
        private int columns;

        public Line() {
        }

        /**
         * A comma goes before every column but the first, so an empty first field still counts.
         */
        public Line add(String content) {
            if (columns++ > 0) {
                line.append(',');
            }
            line.append(content);
            return this;
        }

        /**
         * Adds numCol empty columns. Zero or a negative count adds nothing.
         */
        public Line skip(int numCol) {
            while (numCol-- > 0) {
                add("");
            }
            return this;
        }

        @Override
        public String toString() {
            return line.toString();
        }
    }
}
