/*
 * Builds a binary packet in a growable buffer, writing numbers low byte first so PacketReader can
 * read them back. Arrays, strings and vectors get a 16-bit count or length first. Each
 * writeSubPacket variant frames another writer's finished bytes with funcId and length fields and
 * appends them to this one; afterwards it closes that sub-writer. A sub-writer must therefore be
 * filled completely before it is embedded, and embedded only once. Write failures in the basic
 * writers surface as RuntimeException, but the sub-packet methods swallow them and return.
 */
package com.android.dazhihui.network.request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketWriter {
    /**
     * The bytes written so far; output wraps it.
     */
    public ByteArrayOutputStream buffer;
    public boolean chained = false;
    public String label = "";
    /**
     * The 16-bit function id written at the front of this writer's frame when it is embedded in
     * another writer.
     */
    public int funcId;
    public DataOutputStream output;
    /**
     * Set by the writeSubPacket methods to the sub-writer that was last embedded.
     */
    public PacketWriter parent = null;
    public RequestHeader header;

    public PacketWriter() {
        this.buffer = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.buffer);
    }

    public PacketWriter(int funcId) {
        this.buffer = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.buffer);
        this.funcId = funcId;
    }

    public final void writeByte(int value) {
        try {
            this.output.writeByte(value);
        }
        catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * Only the low 16 bits are kept, low byte first. For example, 70000 (0x11170) is written as 70
     * 11 and reads back as 4464.
     */
    public final void writeShort(int value) {
        try {
            this.output.write(value >>> 0 & 255);
            this.output.write(value >>> 8 & 255);
        }
        catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * Each element is written as a 16-bit short, not an int, which matches
     * PacketReader.readUnsignedShortArray.
     */
    public final void writeIntArray(int[] values) {
        this.writeShort(values.length);
        for (int i = 0; i < values.length; ++i) {
            this.writeShort(values[i]);
        }
    }

    /**
     * Low byte first, the layout readIntLE expects.
     */
    public final void writeInt(int value) {
        try {
            this.output.write(value >>> 0 & 255);
            this.output.write(value >>> 8 & 255);
            this.output.write(value >>> 16 & 255);
            this.output.write(value >>> 24 & 255);
        }
        catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /** The first row asked for (a paged request such as 2941): written as an int. */
    public final void setOffset(int offset) {
        this.writeInt(offset);
    }

    /** How many rows are asked for, after setOffset: written as a short. */
    public final void setCount(int count) {
        this.writeShort(count);
    }

    public final void writeLong(long value) {
        try {
            this.output.write((byte)(value >>> 0 & 255));
            this.output.write((byte)(value >>> 8 & 255));
            this.output.write((byte)(value >>> 16 & 255));
            this.output.write((byte)(value >>> 24 & 255));
            this.output.write((byte)(value >>> 32 & 255));
            this.output.write((byte)(value >>> 40 & 255));
            this.output.write((byte)(value >>> 48 & 255));
            this.output.write((byte)(value >>> 56 & 255));
        }
        catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * The length prefix counts UTF-8 bytes, not characters, so "é" gets a prefix of 2. A null
     * string is written as a zero length with no bytes.
     */
    public final void writeString(String value) {
        try {
            byte[] temp;
            if (value == null) {
                value = "";
            }
            writeShort((temp = value.getBytes("UTF-8")).length);
            this.output.write(temp);
        }
        catch (Exception e) {
        }
    }

    public final void writeStringArray(String[] values) {
        this.writeShort(values.length);
        for (int i = 0; i < values.length; ++i) {
            this.writeString(values[i]);
        }
    }

    /**
     * Same bytes as writeRawBytes, but preceded by the 16-bit count.
     */
    public final void writeByteArray(byte[] values) {
        this.writeShort(values.length);
        for (int i = 0; i < values.length; ++i) {
            this.writeByte(values[i]);
        }
    }

    public final void writeRawBytes(byte[] values) {
        for (int i = 0; i < values.length; ++i) {
            this.writeByte(values[i]);
        }
    }

    /**
     * A null vector writes nothing, not even a zero count.
     */
    public final void writeStringVector(Vector<String> vector) {
        if (vector == null) {
            return;
        }
        int count = vector.size();
        this.writeShort(count);
        for (int i = 0; i < count; ++i) {
            this.writeString(vector.elementAt(i));
        }
    }

    /**
     * The count is written first, then elements from last to first.
     */
    public final void writeStringVectorReversed(Vector<String> vector) {
        int count = vector.size();
        this.writeShort(count);
        for (int i = count - 1; i >= 0; --i) {
            this.writeString(vector.elementAt(i));
        }
    }

    /**
     * The count is clamped to the elements available. With 10 elements, start 8 and count 5, the
     * count becomes 2 and elements 8 and 9 are written.
     */
    public final void writeStringVectorRange(Vector<String> vector, int startIndex, int count) {
        int total = vector.size();
        if (count + startIndex > total) {
            count = total - startIndex;
        }
        this.writeShort(count);
        for (int i = startIndex; i < startIndex + count; ++i) {
            this.writeString(vector.elementAt(i));
        }
    }

    /**
     * Six header bytes go before the body: funcId low then high, two zero bytes, then the body
     * length low then high. With funcId 2941 (0x0B7D) and a 10-byte body, this gives 7D 0B 00 00
     * 0A 00. The sub-writer is closed in finally, even after a failure.
     */
    public final void writeSubPacket(PacketWriter sub) {
        this.parent = sub;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            int len = sub.buffer.toByteArray().length;
            buf.write(sub.funcId & 255);
            buf.write(sub.funcId >>> 8 & 255);
            buf.write(0);
            buf.write(0);
            buf.write(len & 255);
            buf.write(len >>> 8 & 255);
            buf.write(sub.buffer.toByteArray());
            this.writeRawBytes(buf.toByteArray());
        }
        catch (Exception e) {
            return;
        }
        finally {
            try {
                buf.close();
            }
            catch (IOException e) {
            }
            sub.close();
        }
    }

    /**
     * Same frame as writeSubPacket, except that the third header byte is 16.
     */
    public final void writeSubPacketType16(PacketWriter sub) {
        this.parent = sub;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            int len = sub.buffer.toByteArray().length;
            buf.write(sub.funcId & 255);
            buf.write(sub.funcId >>> 8 & 255);
            buf.write(16);
            buf.write(0);
            buf.write(len & 255);
            buf.write(len >>> 8 & 255);
            buf.write(sub.buffer.toByteArray());
            this.writeRawBytes(buf.toByteArray());
        }
        catch (Exception e) {
            return;
        }
        finally {
            try {
                buf.close();
            }
            catch (IOException e) {
            }
            sub.close();
        }
    }

    /**
     * The 4-byte pid goes after the length and before the body. The length field counts only the
     * body, not the pid.
     */
    public final void writeSubPacketWithId(PacketWriter sub, int pid) {
        this.parent = sub;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            int len = sub.buffer.toByteArray().length;
            buf.write(sub.funcId & 255);
            buf.write(sub.funcId >>> 8 & 255);
            buf.write(0);
            buf.write(0);
            buf.write(len & 255);
            buf.write(len >>> 8 & 255);
            buf.write(pid >>> 0 & 255);
            buf.write(pid >>> 8 & 255);
            buf.write(pid >>> 16 & 255);
            buf.write(pid >>> 24 & 255);
            buf.write(sub.buffer.toByteArray());
            this.writeRawBytes(buf.toByteArray());
        }
        catch (Exception e) {
            return;
        }
        finally {
            try {
                buf.close();
            }
            catch (IOException e) {
            }
            sub.close();
        }
    }

    /**
     * id1 fills the two bytes that writeSubPacket leaves zero, and id2 goes as four bytes between
     * the length and the body.
     */
    public final void writeSubPacketWithIds(PacketWriter sub, int id1, int id2) {
        this.parent = sub;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            int len = sub.buffer.toByteArray().length;
            buf.write(sub.funcId & 255);
            buf.write(sub.funcId >>> 8 & 255);
            buf.write(id1 & 255);
            buf.write(id1 >>> 8 & 255);
            buf.write(len & 255);
            buf.write(len >>> 8 & 255);
            buf.write(id2 >>> 0 & 255);
            buf.write(id2 >>> 8 & 255);
            buf.write(id2 >>> 16 & 255);
            buf.write(id2 >>> 24 & 255);
            buf.write(sub.buffer.toByteArray());
            this.writeRawBytes(buf.toByteArray());
        }
        catch (Exception e) {
            return;
        }
        finally {
            try {
                buf.close();
            }
            catch (IOException e) {
            }
            sub.close();
        }
    }

    public final void close() {
        try {
            if (this.output != null) {
                this.output.close();
            }
            if (this.buffer != null) {
                this.buffer.close();
            }
            this.output = null;
            this.buffer = null;
        }
        catch (IOException e) {}
    }
}
