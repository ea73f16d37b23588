/*
 * Reads values one by one from a byte array through a DataInputStream, in the little-endian layout
 * that PacketWriter produces. Multi-byte readers assemble the value low byte first from single
 * read() calls. Length-prefixed readers take an unsigned 16-bit count and then read that many
 * items in order. Failures mostly turn into a fixed fallback value (0, -1 or null) rather than an
 * exception, so callers must read fields in the exact order they were written. close() drops both
 * streams, so it must come after the last read.
 */
package com.android.dazhihui.network.request;

import com.android.dazhihui.util.Functions;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class PacketReader {
    private ByteArrayInputStream byteStream;
    private DataInputStream input;

    public PacketReader(byte[] bytes) {
        this.byteStream = null;
        this.input = null;
        this.byteStream = new ByteArrayInputStream(bytes);
        this.input = new DataInputStream(this.byteStream);
        try {
            this.input.available();
        } catch (IOException e) {
            Functions.logException();
        }
    }

    /**
     * Unlike the other readers, DataInputStream.readChar takes the high byte first, and any
     * failure surfaces as an unchecked RuntimeException.
     */
    public final int readChar() {
        try {
            return this.input.readChar();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * Returns the byte sign-extended (0xFF gives -1) and gives 0 once the data runs out.
     */
    public final int readByte() {
        try {
            return this.input.readByte();
        } catch (Exception e) {
            return 0;
        }
    }

    public final int available() {
        try {
            return this.input.available();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * A single read() call, so at the end of the data the tail of the returned array can stay
     * zero.
     */
    public final byte[] readBytes(int length) throws IOException {
        byte[] result = new byte[length];
        this.input.read(result);
        return result;
    }

    /**
     * Sign-extends the 16-bit value: bytes FE FF give 65534; ~65534+1 masked to 16 bits is 2, so
     * the result is -2. At end of data readUnsignedShort gives -1, and this branch also returns
     * -1.
     */
    public final int readShort() {
        int value = readUnsignedShort();
        if ((value >> 15) == 0) {
            return value;
        }
        return ((~value) + 1 & 65535) * -1;
    }

    /**
     * Low byte first: bytes 34 12 give 0x1234. A missing byte makes the OR negative, and the
     * EOFException is caught here, so the result is -1.
     */
    public final int readUnsignedShort() {
        int b1;
        try {
            b1 = this.input.read();
            int b2 = this.input.read();
            if ((b1 | b2) < 0) {
                throw new EOFException();
            }
            return (b2 << 8) + (b1 << 0);
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The negative branch works out to the same number: for 0xFFFFFFFE, ~value+1 is 2 and
     * multiplying by -1 gives -2, so the result matches readIntLE.
     */
    public final int readInt() {
        int value = readIntLE();
        if ((value >> 31) == 0) {
            return value;
        }
        return ((-1) & (-1)) * ((~value) + 1 & (-1));
    }

    /**
     * Three bytes, low first, with bit 23 as the sign: FF FF FF gives 0xFFFFFF, whose complement
     * plus one masked to 24 bits is 1, so -1. Gives 0 at end of data.
     */
    public final int readInt24() {
        int b1;
        try {
            b1 = this.input.read();
            int b2 = this.input.read();
            int b3 = this.input.read();
            if ((b3 | b2 | b1) < 0) {
                throw new EOFException();
            }
            int b4 = (b3 << 16) + (b2 << 8) + (b1 << 0);
            if ((b4 >> 23) == 0) {
                return b4;
            }
            return ((~b4) + 1 & 16777215) * -1;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The 16-bit count comes first, then that many unsigned shorts, matching
     * PacketWriter.writeIntArray.
     */
    public final int[] readUnsignedShortArray() {
        int length = readUnsignedShort();
        int[] result = new int[length];
        for (int i = 0; i < result.length; i++) {
            result[i] = readUnsignedShort();
        }
        return result;
    }

    public final float readFloat() {
        try {
            return Float.intBitsToFloat(readIntLE());
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Bytes 01 00 00 80 give 0x80000001. When fewer than four bytes remain, the result is -1.
     */
    public final int readIntLE() {
        int b1;
        try {
            b1 = this.input.read();
            int b2 = this.input.read();
            int b3 = this.input.read();
            int b4 = this.input.read();
            if ((b4 | b3 | b2 | b1) < 0) {
                throw new EOFException();
            }
            return (b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0);
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The top two bits of the last byte choose a left shift of the remaining 30 bits: 00 none, 01
     * four, 10 eight, 11 twelve. Bytes 01 00 00 40 give 1 << 4 = 16. With 00 the top byte is below
     * 64, so the plain int is never negative.
     */
    public final long readCompactLong() {
        long result;
        int b1;
        try {
            b1 = this.input.read();
            int b2 = this.input.read();
            int b3 = this.input.read();
            int b4 = this.input.read();
            if ((b4 | b3 | b2 | b1) < 0) {
                throw new EOFException();
            }
            int type = b4 & 192;
            if (type == 64) {
                result = ((long) (((b4 & 63) << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0))) << 4;
            } else if (type == 128) {
                result = ((long) (((b4 & 63) << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0))) << 8;
            } else if (type == 192) {
                result = ((long) (((b4 & 63) << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0))) << 12;
            } else {
                result = (b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0);
            }
            return result;
        } catch (IOException e) {
            return 0L;
        }
    }

    public final int[] readIntLEArray() {
        int length = readUnsignedShort();
        int[] result = new int[length];
        for (int i = 0; i < result.length; i++) {
            result[i] = readIntLE();
        }
        return result;
    }

    /**
     * Bit 31 is a sign flag and the low 31 bits hold the magnitude: 05 00 00 80 gives -5, and 05
     * 00 00 00 gives 5.
     */
    public final int readSignMagnitudeInt() {
        int b1;
        try {
            b1 = this.input.read();
            int b2 = this.input.read();
            int b3 = this.input.read();
            int b4 = this.input.read();
            if ((b4 | b3 | b2 | b1) < 0) {
                throw new EOFException();
            }
            int result = ((b4 & Byte.MAX_VALUE) << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0);
            return (b4 & 128) != 0 ? -result : result;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Eight bytes, low first, widened to long before shifting so the high bytes are kept. Gives 0
     * at end of data.
     */
    public final long readLongLE() {
        long b1;
        try {
            b1 = this.input.read();
            long b2 = this.input.read();
            long b3 = this.input.read();
            long b4 = this.input.read();
            long b5 = this.input.read();
            long b6 = this.input.read();
            long b7 = this.input.read();
            long b8 = this.input.read();
            if ((b8 | b7 | b6 | b5 | b4 | b3 | b2 | b1) < 0) {
                throw new EOFException();
            }
            return (b8 << 56) + (b7 << 48) + (b6 << 40) + (b5 << 32) + (b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0);
        } catch (IOException e) {
            return 0L;
        }
    }

    /**
     * The 16-bit byte length comes first, then the UTF-8 bytes. At end of data the length is -1;
     * the array allocation then throws NegativeArraySizeException, and that case yields null.
     */
    public final String readString() {
        try {
            byte[] strBuf = new byte[readUnsignedShort()];
            this.input.read(strBuf);
            return new String(strBuf, "UTF-8");
        } catch (IOException e) {
            return null;
        } catch (NegativeArraySizeException e) {
            return null;
        }
    }

    public final String[] readStringArray() {
        int length = readUnsignedShort();
        String[] result = new String[length];
        for (int i = 0; i < result.length; i++) {
            result[i] = readString();
        }
        return result;
    }

    /**
     * Loops because read() may fill only part of the array. If the data ends early, the partly
     * filled array is returned with zeros in the rest.
     */
    public final byte[] readByteArray() {
        byte[] result = new byte[readUnsignedShort()];
        if (result.length == 0) {
            return result;
        }
        try {
            int index = 0;
            while (index < result.length) {
                int read = this.input.read(result, index, result.length - index);
                if (read == -1) {
                    throw new IOException();
                }
                index += read;
            }
            return result;
        } catch (IOException e) {
            return result;
        }
    }

    /**
     * On a ByteArrayInputStream, available() is exactly the count of unread bytes, so this drains
     * the rest of the packet.
     */
    public final byte[] readRemaining() {
        byte[] temp;
        try {
            int remaining = this.input.available();
            temp = new byte[remaining];
            for (int i = 0; i < remaining; i++) {
                temp[i] = this.input.readByte();
            }
            return temp;
        } catch (IOException e) {
            return null;
        }
    }

    public final Vector<String> readStringVector() {
        int count = readUnsignedShort();
        Vector<String> result = new Vector<>(count);
        for (int i = 0; i < count; i++) {
            result.addElement(readString());
        }
        return result;
    }

    /**
     * After this the stream fields are null, so the reader cannot be used again.
     */
    public final void close() {
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.byteStream != null) {
                this.byteStream.close();
            }
            this.input = null;
            this.byteStream = null;
        } catch (IOException e) {
        }
    }

    // Leaves 13 zero bytes in front of the remaining data.
    public final byte[] readRemainingPadded() {
        byte[] temp;
        try {
            int remaining = this.input.available();
            // Remaining is the exact unread count, so the array is 13 bytes longer than the data
            // copied after the leading zeros.
            temp = new byte[remaining + 13];
            for (int i = 0; i < remaining; i++) {
                temp[13 + i] = this.input.readByte();
            }
            return temp;
        } catch (IOException e) {
            return null;
        }
    }
}
