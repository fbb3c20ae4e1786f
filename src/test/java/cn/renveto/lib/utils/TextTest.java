/*
 * Tests byte, bit, coordinate, list, MAC, MD5, reflection, highlighting and stream-closing
 * helpers, each method feeding fixed inputs and asserting exact results. Base and Target exist
 * only as fixtures for the reflection test. That test sets Target's static label to "b", and the
 * value persists for the rest of the run.
 */
package cn.renveto.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

    @Test
    public void bitsReadMostSignificantFirst() {
        // 0xA5 0x3C is 10100101 00111100, so three reads give 1, 0, 1 and leave 13 bits.
        BitInputStream in = new BitInputStream(new byte[]{(byte) 0xA5, 0x3C});
        assertTrue(in.getBit());
        assertFalse(in.getBit());
        assertTrue(in.getBit());
        assertEquals(13, in.remaining());
        // The next nine bits 001010011 fill bytes from the top: 00101001 = 0x29, then a lone 1
        // padded to 0x80.
        assertArrayEquals(new byte[]{0x29, (byte) 0x80}, in.getBits(9));
        // Asks past the end are clamped, then nothing is left.
        assertArrayEquals(new byte[]{(byte) 0xC0}, in.getBits(10));
        // The ten-bit ask got only the last four bits 1100, as 0xC0; an empty stream then gives
        // null or false, and a null array holds zero bits.
        assertNull(in.getBits(1));
        assertFalse(in.getBit());
        assertEquals(0, new BitInputStream(null).remaining());
    }

    @Test
    public void hexText() {
        byte[] data = {0x0A, (byte) 0xFF, 0x10};
        // Each byte becomes two upper-case digits; in the range form a bound past the end stops at
        // the last byte.
        assertEquals("0A:FF:10", ByteUtils.toHex(data, ":"));
        assertEquals("0AFF10", ByteUtils.toHex(data));
        assertEquals("FF-10", ByteUtils.toHex(data, 1, 9, "-"));
        // Shorts and ints print full-width in two's complement, so -1 is FFFF and 255 is 000000FF.
        assertEquals("FFFF", ByteUtils.toHex((short) -1));
        assertEquals("000000FF", ByteUtils.toHex(255));
        // bytes2Hex separates with spaces and turns null into "".
        assertEquals("0A FF 10", ByteUtils.bytes2Hex(data));
        assertEquals("0A FF", ByteUtils.bytes2Hex(data, 0, 2));
        assertEquals("", ByteUtils.bytes2Hex(null));
        assertEquals("1234", ByteUtils.short2Hex((short) 0x1234));
        assertEquals("FFFFFFFE", ByteUtils.int2Hex(-2));
    }

    @Test
    public void coordinatesConvertAndRoundTrip() {
        LatlngUtil util = new LatlngUtil();
        // Arguments and results are longitude then latitude.
        double[] gcj = util.wgs84ToGcj02(116.404, 39.915);
        // Beijing moves a few hundred metres, mostly east.
        assertEquals(0.0062, gcj[0] - 116.404, 0.001);
        assertEquals(0.0014, gcj[1] - 39.915, 0.001);
        // The reverse conversion is checked only to within 1e-4 degrees.
        assertArrayEquals(new double[]{116.404, 39.915}, util.gcj02ToWgs84(gcj[0], gcj[1]), 1e-4);
        double[] bd = util.gcj02ToBd09(gcj[0], gcj[1]);
        assertEquals(0.0065, bd[0] - gcj[0], 0.001);
        // bd09ToGcj02 ends in WGS-84.
        assertArrayEquals(new double[]{116.404, 39.915}, util.bd09ToGcj02(bd[0], bd[1]), 1e-4);
        // These coordinates come back exactly unchanged, compared with zero tolerance.
        assertArrayEquals(new double[]{2.35, 48.85}, util.wgs84ToGcj02(2.35, 48.85), 0);
    }

    @Test
    public void listsJoin() {
        assertTrue(ListUtils.isEmpty(null));
        assertTrue(ListUtils.isEmpty(Collections.emptySet()));
        // The plain join writes null elements as "null", a mapper returning null drops them, a
        // null separator concatenates, and a null list gives "".
        assertEquals("a,null,b", ListUtils.join(Arrays.asList("a", null, "b"), ","));
        assertEquals("a|b", ListUtils.join(Arrays.asList("a", null, "b"), "|", e -> null == e ? null : e.toString()));
        assertEquals("a1", ListUtils.join(Arrays.asList("a", 1), null));
        assertEquals("", ListUtils.join(null, ","));
    }

    @Test
    public void macCheckFormatAndCompare() {
        // Six colon-separated pairs or twelve bare hex digits pass in either case; dashes, wrong
        // lengths and non-hex letters fail.
        assertTrue(MacUtils.check("a1:b2:c3:d4:e5:f6"));
        assertTrue(MacUtils.check("a1b2c3d4e5f6"));
        assertFalse(MacUtils.check("a1-b2-c3-d4-e5-f6"));
        assertFalse(MacUtils.check("a1b2c3"));
        assertFalse(MacUtils.check("00:1A:2B:3C:4D:5G"));
        assertFalse(MacUtils.check("001A2B3C4D5E6F708"));
        // format yields "" for rejected input and upper-case colon form otherwise.
        assertEquals("", MacUtils.format("ZZ:ZZ:ZZ:ZZ:ZZ:ZZ"));
        assertEquals("A1:B2:C3:D4:E5:F6", MacUtils.format("a1b2c3d4e5f6"));
        assertEquals("", MacUtils.format("a1-b2-c3-d4-e5-f6"));
        // Equality ignores case and separators; empty or invalid input never matches.
        assertTrue(MacUtils.isEquals("a1:b2:c3:d4:e5:f6", "A1B2C3D4E5F6"));
        assertFalse(MacUtils.isEquals("", "A1B2C3D4E5F6"));
        assertFalse(MacUtils.isEquals("not a mac", "also junk"));
        // List comparison here ignores element order.
        assertTrue(MacUtils.isEquals(Arrays.asList("ffffffffffff", "a1b2c3d4e5f6"),
                Arrays.asList("A1:B2:C3:D4:E5:F6", "FF:FF:FF:FF:FF:FF")));
        assertTrue(MacUtils.isEquals(Arrays.asList("aa:bb:cc:dd:ee:ff", "BB:00:00:00:00:01"),
                Arrays.asList("AA:BB:CC:DD:EE:FF", "bb:00:00:00:00:01")));
        assertFalse(MacUtils.isEquals(Arrays.asList("a1b2c3d4e5f6"), Arrays.asList("a1b2c3d4e5f7")));
        assertTrue(MacUtils.isUnknown("ffffffffffff"));
    }

    @Test
    public void md5() {
        // The digest comes back as lower-case hex; empty input gives "" instead of a hash.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getMd5("abc"));
        assertEquals("", Md5Util.getMd5(""));
    }

    /**
     * Its private field and method are reached through a Target instance, so lookups must search
     * superclasses.
     */
    public static class Base {
        private String base = "base";

        private String greet() {
            return "hi " + base;
        }
    }

    /**
     * Covers a static field, a private field, two constructors, a static method, an int parameter
     * and a private method taking Integer.
     */
    public static class Target extends Base {
        private static String label = "a";
        private int count;

        public Target() {
        }

        public Target(String text) {
            count = text.length();
        }

        public static String echo(String text) {
            return text + "!";
        }

        public int add(int n) {
            return count + n;
        }

        private String join(String text, Integer n) {
            return text + n;
        }
    }

    @Test
    public void reflection() throws Throwable {
        String cls = Target.class.getName();
        // A class name as first argument addresses static members.
        assertEquals("a", ReflectUtils.get(cls, "label"));
        ReflectUtils.set(cls, "label", "b");
        assertEquals("b", ReflectUtils.get(cls, "label"));
        assertEquals("x!", ReflectUtils.call(cls, "echo", "x"));

        // The String constructor is chosen from the argument, so count = "abc".length() = 3.
        Object target = ReflectUtils.newInstance(cls, "abc");
        assertEquals(3, (int) ReflectUtils.get(target, "count"));
        assertEquals("base", ReflectUtils.get(target, "base"));
        ReflectUtils.set(target, "count", 5);
        // add(int) needs its parameter types spelled out, while join's Integer parameter matches
        // the boxed 5 directly.
        assertEquals(7, (int) ReflectUtils.call(target, "add", new Class[]{int.class}, 2));
        assertEquals("a5", ReflectUtils.call(target, "join", "a", 5));
        assertEquals("hi base", ReflectUtils.call(target, "greet"));
        // findMethod also finds methods inherited from Object and gives null when nothing matches.
        assertNotNull(ReflectUtils.findMethod(Target.class, "hashCode"));
        assertNull(ReflectUtils.findMethod(Target.class, "none"));
        try {
            ReflectUtils.get("no.such.Cls", "x");
            fail();
        } catch (Throwable t) {
            assertEquals("Class not found", t.getMessage());
        }
        try {
            ReflectUtils.call(target, "add", 2);
            fail("add takes an int, not an Integer");
        } catch (Throwable expected) {
        }
    }

    @Test
    public void smallHelpers() throws Exception {
        // Each match gets a red foreground span, the first starting at index 2, with the text
        // unchanged; a null keyword adds none.
        Spanned text = StringUtils.highlight("a key b key", "key");
        assertEquals("a key b key", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(0, StringUtils.highlight("plain", null).getSpans(0, 5, Object.class).length);

        // close ignores null and swallows an IOException thrown while closing.
        StreamUtils.close(null);
        StreamUtils.close(() -> {
            throw new IOException("ignored");
        });
        // A one-element array lets the anonymous subclass record the call, since captured locals
        // must be effectively final.
        boolean[] closed = new boolean[1];
        Closeable io = new ByteArrayInputStream(new byte[0]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        StreamUtils.close(io);
        assertTrue(closed[0]);
    }
}
