/*
 * Reads a byte array as a stream of bits, taking the most significant bit of each byte first, with
 * a bit cursor that only moves forward.
 */
package cn.renveto.lib.utils;

public class BitInputStream {
    private byte[] data;
    /**
     * len and pos count bits, not bytes; a null array gives len 0, so every read finds nothing
     * left.
     */
    private int len;
    private int pos;

    public BitInputStream(byte[] data) {
        this.data = data;
        this.pos = 0;
        this.len = null != data ? data.length * 8 : 0;
    }

    public final int remaining() {
        return len - pos;
    }

    public final boolean hasRemaining() {
        return len > pos;
    }

    public boolean getBit() {
        if (!hasRemaining()) {
            return false;
        }
        byte c = data[pos / 8];
        // % binds before <<, so the byte is shifted left by the bit's offset within it and then
        // pos advances, which puts the wanted bit in bit 7.
        byte tmp = (byte)(c << (pos++) % 8);
        return (tmp & 0x80) == 0x80;
    }

    public byte[] getBits(int len) {
        int len_remaining = remaining();
        len = len > len_remaining ? len_remaining : len;
        if (len == 0) {
            return null;
        }
        // Packs bits MSB-first into ceil(len/8) bytes and leaves the low bits of the last byte as
        // zero padding; 10 bits give 2 bytes with 6 padding bits. Requests beyond the remaining
        // bits are clamped, and an empty result is null.
        byte[] buf = len % 8 == 0 ? new byte[len / 8] : new byte[len / 8 + 1];
        int i = 0;
        int j;
        while (i < len) {
            for (j = 0; j < 8 && i < len; j++, i++) {
                if (getBit()) {
                    buf[i/8] |= (0x80 >>> j);
                }
            }
        }
        return buf;
    }
}
