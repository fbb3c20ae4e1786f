/*
 * Checks the file and storage helpers under Robolectric: asset copying, CSV output, file reads and
 * writes, size formatting, cache clearing and the system mount lookup. Each test writes through
 * the helpers into the temporary folder or the application's own directories, then reads back to
 * compare exact contents.
 */
package cn.renveto.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * JUnit creates this folder fresh before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void assetsCopyKeepingOrOverwritingTargets() {
        String dest = tmp.getRoot() + "/copy/a.txt";
        FileUtils.write(dest, "old");
        // copyFile reports success yet keeps an existing target, so "old" survives; only the
        // overwrite variant replaces it.
        assertTrue(AssetUtils.copyFile(ctx, "dir/a.txt", dest));
        assertEquals("old", FileUtils.readToStr(dest));
        assertTrue(AssetUtils.copyFileOverwrite(ctx, "dir/a.txt", dest));
        assertEquals("alpha", FileUtils.readToStr(dest));
        assertFalse(AssetUtils.copyFile(ctx, "dir/missing.txt", tmp.getRoot() + "/missing.txt"));

        String tree = tmp.getRoot() + "/tree";
        // copyDir recurses into subdirectories, and copyDirOverwrite restores a file edited after
        // the first copy.
        assertTrue(AssetUtils.copyDir(ctx, "dir", tree));
        assertEquals("beta", FileUtils.readToStr(tree + "/sub/b.txt"));
        FileUtils.write(tree + "/a.txt", "changed");
        assertTrue(AssetUtils.copyDirOverwrite(ctx, "dir", tree));
        assertEquals("alpha", FileUtils.readToStr(tree + "/a.txt"));
    }

    @Test
    public void csvRowsAfterTheBom() {
        String path = tmp.getRoot() + "/out.csv";
        CsvFile csv = CsvFile.create(path);
        // skip(n) adds n empty fields, so "a", skip 1, "b" gives a,,b; the file starts with a
        // byte-order mark.
        assertTrue(csv.writeLine(new CsvFile.Line().add("a").skip(1).add("b")));
        assertTrue(csv.writeLine(new CsvFile.Line().skip(2).add("c")));
        assertTrue(csv.writeLine(new CsvFile.Line().add("").add("x")));
        csv.close();
        // Once closed, writeLine fails, and create gives null when the parent directory is
        // missing.
        assertFalse(csv.writeLine(new CsvFile.Line().add("late")));
        assertEquals("\uFEFFa,,b\n,,c\n,x\n", FileUtils.readToStr(path));
        assertNull(CsvFile.create(tmp.getRoot() + "/no/such/dir.csv"));
    }

    @Test
    public void fileWriteAppendReadDestroyDelete() {
        File file = new File(tmp.getRoot(), "deep/dir/note.txt");
        // write creates the missing deep/dir parents, and write(File, File) copies one file's
        // contents into another.
        assertTrue(FileUtils.write(file, "one"));
        assertTrue(FileUtils.append(file, "two".getBytes()));
        assertEquals("onetwo", FileUtils.readToStr(file));
        assertTrue(FileUtils.write(file.getPath(), "three"));
        assertArrayEquals("three".getBytes(), FileUtils.read(file.getPath()));
        assertTrue(FileUtils.write(new File(tmp.getRoot(), "copy.txt"), file));
        assertEquals("three", FileUtils.readToStr(new File(tmp.getRoot(), "copy.txt")));
        // A bare relative name makes write fail, and reading a missing file gives null rather than
        // "".
        assertFalse(FileUtils.write(new File("bare-name.txt"), "x".getBytes(), false));
        assertNull(FileUtils.readToStr(new File(tmp.getRoot(), "none")));

        assertTrue(FileUtils.destroy(file));
        assertFalse(file.exists());
        // Destroying a path that is already gone returns false; delete removes a non-empty tree.
        assertFalse(FileUtils.destroy(file.getPath()));
        assertTrue(FileUtils.delete(new File(tmp.getRoot(), "deep")));
        assertFalse(new File(tmp.getRoot(), "deep").exists());

        // Only the last extension is dropped, and a name starting with a dot counts wholly as
        // extension, giving "".
        assertEquals("b.tar.gz", FileUtils.getFileName("/a/b.tar.gz"));
        assertEquals("b.tar", FileUtils.getFileNameWithoutExt("/a/b.tar.gz"));
        assertEquals("", FileUtils.getFileNameWithoutExt(".bashrc"));
        assertEquals("", FileUtils.getFileName(null));
    }

    @Test
    public void storageSizesCachesAndSystemMount() {
        // 1024 stays in bytes, so units change only above it; 1536/1024 prints as 1.50KB with two
        // decimals.
        assertEquals("1024B", StorageUtils.beautify(1024));
        assertEquals("1.50KB", StorageUtils.beautify(1536));
        assertEquals("2.00GB", StorageUtils.beautify(2L << 30));
        assertEquals("3.00TB", StorageUtils.beautify(3L << 40));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(StorageUtils.isExternalStorageMounted());
        assertTrue(new File(StorageUtils.getExternalRootPath(ctx)).isDirectory());
        assertTrue(StorageUtils.getExternalFileDir(ctx, "docs").isDirectory());
        FileUtils.write(new File(ctx.getCacheDir(), "x/a.bin"), new byte[1000]);
        FileUtils.write(new File(ctx.getExternalCacheDir(), "b.bin"), new byte[500]);
        // getSize counts nested files such as x/a.bin, and getCacheSize sums both caches:
        // 1500/1024 = 1.4648, shown as 1.46KB.
        assertEquals(1500, StorageUtils.getSize(ctx.getCacheDir()) + StorageUtils.getSize(ctx.getExternalCacheDir()));
        assertEquals("1.46KB", StorageUtils.getCacheSize(ctx));
        StorageUtils.clearCache(ctx);
        assertFalse(new File(ctx.getCacheDir(), "x").exists());
        assertFalse(new File(ctx.getExternalCacheDir(), "b.bin").exists());

        // This machine mounts nothing on /system, so there is nothing to remount.
        assertEquals("ok\n", RunTimeUtil.rootExec("echo ok"));
        // rootExec returns the command output with its trailing newline; with no mount point
        // found, mountSystem reports -1.
        assertNull(StorageUtils.getSystemMountPoint());
        assertEquals(-1, StorageUtils.mountSystem(true));
    }
}
