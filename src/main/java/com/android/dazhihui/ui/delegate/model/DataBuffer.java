/*
 * A byte buffer that writes primitives, byte runs and length-prefixed strings, arrays and matrices
 * for transmission, and reads them back with the same layout. One cursor, position, serves both
 * reads and writes, while limit marks the end of valid data. Writes move limit forward and grow
 * the backing array through ensureCapacity, and reads check against limit before the cursor moves.
 * The per-instance bigEndian flag sets the byte order of shorts and ints, so writer and reader
 * must agree on it. Strings go out as a signed 16-bit byte count and then modified UTF-8,
 * sometimes wrapped in Base64Codec text. Arrays go out as a 16-bit count and then their elements,
 * and a count of -1 marks a null matrix.
 */
package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LogFile;
import com.alvotec.base.Base64Codec;

import java.io.UnsupportedEncodingException;

/**
 * Growable byte buffer for ordered serialization of transmitted data.
 */
public final class DataBuffer {
	/**
	 * Backing array. Its length is the capacity, which can exceed limit, and a write that runs
	 * past its end replaces it with a larger copy.
	 */
	private byte[] buffer;
	/**
	 * Sets the byte order for shorts and ints, and false means low byte first. It must match the
	 * peer's order before any multi-byte read or write.
	 */
	public boolean bigEndian;

	/**
	 * Shared read and write cursor. Callers may set it directly, for example to 0 before reading
	 * back data they wrote.
	 */
	public int position;
	/**
	 * End of valid data. Reads stop here, and writes past it move it forward.
	 */
	private int limit;

	/**
	 * Copies only the bytes up to limit, so spare capacity is not returned.
	 */
	public final byte[] toByteArray() {
        return this.copyBytes(0, this.limit);
    }

    public final byte[] getBytesFrom(final int start) {
        return this.copyBytes(start, this.limit - start);
    }

	public final byte[] copyBytes(final int start, final int len) {
        final byte[] array = new byte[len];
        System.arraycopy(this.buffer, start, array, 0, len);
        return array;
    }

    public final boolean hasRemaining() {
        return this.position < this.limit;
    }

	public final boolean canRead(final int readCount) {
        return this.position + readCount <= this.limit;
    }

    /**
     * Keeps the given array itself, so reads see its contents from index 0 to its end. A write
     * past its end switches to a new larger array, and after that, changes no longer reach the
     * caller's array.
     */
    public DataBuffer(final byte[] buffer) {
        this.bigEndian = DataBuffer.defaultBigEndian;
        this.buffer = buffer;
        this.limit = buffer.length;
        this.position = 0;
    }

    public DataBuffer() {
        this((byte) 0);
    }

    /**
     * Example: with capacity 256 and position 255, writing an int needs 259 bytes, so the array
     * becomes 256 + 4 + 256 = 516 bytes. The extra 256 leaves room for following writes without
     * another copy.
     */
    private void ensureCapacity(final int newBytesOfBuffer) {
        // Moving limit here is what makes written bytes visible to toByteArray and to later reads.
        if (this.position + newBytesOfBuffer > this.limit) {
            this.limit = this.position + newBytesOfBuffer;
        }
        if (this.position + newBytesOfBuffer > this.buffer.length) {
            final byte[] buffer = new byte[this.buffer.length + newBytesOfBuffer + 256];
            System.arraycopy(this.buffer, 0, buffer, 0, this.buffer.length);
            this.buffer = buffer;
        }
    }

    // Logs and rejects a read that would run past the end of the data
    private void checkAvailable(final int readByteLen) {
        if (readByteLen < 0 || readByteLen > this.limit - this.position) {
            LogFile.writeLog("Out of DataBuffer's Length---DataBuffer--check");
            throw new IndexOutOfBoundsException("Out of DataBuffer's Length");
        }
    }

    // Each element takes at least the two bytes of its own length field
    private void checkCount(final int count) {
        if (count < 0 || count > (this.limit - this.position) / 2) {
            LogFile.writeLog("Out of DataBuffer's Length---DataBuffer--count");
            throw new IndexOutOfBoundsException("Out of DataBuffer's Length");
        }
    }

    /**
     * Grows the data the same way a write does, so skipping past limit extends it with whatever
     * the array holds there, which is zeros in newly grown space.
     */
    public final void skipBytes(final int bi) {
        this.ensureCapacity(bi);
        this.position += bi;
    }

	public final void writeByte(final int b) {
        this.ensureCapacity(1);
        this.buffer[this.position++] = (byte)(b & 0xFF);
    }

	/**
	 * Returns the byte sign-extended, so 0xFF reads as -1, not 255.
	 */
	public final int readByte() {
		checkAvailable(1);
		return this.buffer[this.position++];
	}

	/**
	 * Keeps only the low 16 bits, so writing 40000 reads back as -25536.
	 */
	public final void writeShort(final int s) {
        this.ensureCapacity(2);
        if (this.bigEndian) {
            this.buffer[this.position++] = (byte)(s >>> 8 & 0xFF);
            this.buffer[this.position++] = (byte)(s >>> 0 & 0xFF);
        }
        else {
            this.buffer[this.position++] = (byte)(s >>> 0 & 0xFF);
            this.buffer[this.position++] = (byte)(s >>> 8 & 0xFF);
        }
    }

    /**
     * The cast to short sign-extends, so a written -1 reads back as -1 instead of 65535. The null
     * markers checked by the matrix readers rely on this.
     */
    public final int readShort() {
        checkAvailable(2);
        if (this.bigEndian) {
        	return (short) ((this.buffer[this.position++] & 0xff) << 8 | (this.buffer[this.position++] & 0xff) << 0);
        }
        return (short) ((this.buffer[this.position++] & 0xff) << 0 | (this.buffer[this.position++] & 0xff) << 8);
    }

    public final void writeInt(final int n) {
        this.ensureCapacity(4);
        if (this.bigEndian) {
            // -16777216 is 0xFF000000, which masks the top byte.
            this.buffer[this.position++] = (byte)((n & -16777216) >>> 24 & 0xFF);
            this.buffer[this.position++] = (byte)((n & 0xFF0000) >>> 16 & 0xFF);
            this.buffer[this.position++] = (byte)((n & 0xFF00) >>> 8 & 0xFF);
            this.buffer[this.position++] = (byte)((n & 0xFF) >>> 0 & 0xFF);
        }
        else {
            this.buffer[this.position++] = (byte)((n & 0xFF) >>> 0 & 0xFF);
            this.buffer[this.position++] = (byte)((n & 0xFF00) >>> 8 & 0xFF);
            this.buffer[this.position++] = (byte)((n & 0xFF0000) >>> 16 & 0xFF);
            this.buffer[this.position++] = (byte)((n & -16777216) >>> 24 & 0xFF);
        }
    }

    public final int readInt() {
        checkAvailable(4);
        if (this.bigEndian) {
        	return (this.buffer[this.position++] & 0xff) << 24 | (this.buffer[this.position++] & 0xff) << 16 | (this.buffer[this.position++] & 0xff) << 8 | (this.buffer[this.position++] & 0xff) << 0;
        }
        return (this.buffer[this.position++] & 0xff) << 0 | (this.buffer[this.position++] & 0xff) << 8 | (this.buffer[this.position++] & 0xff) << 16 | (this.buffer[this.position++] & 0xff) << 24;
    }

    public final boolean readBoolean() {
        return this.readByte() != 0;
    }

    public final void writeBytes(final byte[] src) {
        this.ensureCapacity(src.length);
        System.arraycopy(src, 0, this.buffer, this.position, src.length);
        this.position += src.length;
    }

    /**
     * A negative or oversize length throws before any allocation.
     */
    public final byte[] readBytes(final int len) {
        checkAvailable(len);
        final byte[] dest = new byte[len];
        System.arraycopy(this.buffer, this.position, dest, 0, len);
        this.position += len;
        return dest;
    }

    /**
     * encodeModifiedUtf8 caps its output at 32767 bytes, so the length always fits a positive
     * short. A longer string is written as length 0 and its text is lost.
     */
    public final void writeString(final String s) {
        final byte[] bytes = encodeModifiedUtf8(s);
        this.writeShort(bytes.length);
        this.writeBytes(bytes);
    }

    /**
     * A negative length throws from readBytes, but malformed bytes give null rather than an
     * exception.
     */
    public final String readString() {
        final int readShort = this.readShort();
        return decodeModifiedUtf8(this.readBytes(readShort));
    }

    /**
     * Overwrites bytes 0 to 3, then restores position so later writes continue after the existing
     * data. If fewer than four bytes were written, limit grows to 4 while position returns below
     * it.
     */
    public final void writeIntAtStart(final int n) {
        final int position = this.position;
        this.position = 0;
        this.writeInt(n);
        this.position = position;
    }

    /**
     * Works like writeIntAtStart but for a whole array. An array longer than the current data
     * moves limit past position.
     */
    public final void writeBytesAtStart(final byte[] array) {
        final int position = this.position;
        this.position = 0;
        this.writeBytes(array);
        this.position = position;
    }

    /**
     * Each element is written as a single byte, so only its low 8 bits survive, and 300 becomes
     * 44. Rows must be non-null.
     */
    public final void writeIntMatrix(final int[][] array) {
        this.writeShort((array == null) ? -1 : array.length);
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                final int[] row = array[i];
                this.writeShort(row.length);
                for (int j = 0; j < row.length; ++j) {
                    this.writeByte(row[j]);
                }
            }
        }
    }

    /**
     * Elements are written as 16-bit values and truncate as writeShort does. A null array throws.
     */
    public final void writeIntArray(final int[] array) {
        this.writeShort(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.writeShort(array[i]);
        }
    }

    public final void writeStringArray(final String[] array) {
        this.writeShort(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.writeString(array[i]);
        }
    }

    public final void writeEncodedStringMatrix(final String[][] array) {
        this.writeShort((array == null) ? -1 : array.length);
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                this.writeEncodedStringArray(array[i]);
            }
        }
    }
    
    public final void writeEncodedStringArray(final String[] array) {
        this.writeShort(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.writeEncodedString(array[i]);
        }
    }

	/**
	 * s.getBytes() here and the matching new String in readEncodedString both use the platform
	 * default charset, so both ends must share it.
	 */
	public final void writeEncodedString(final String s) {
		byte[] bytes = encodeModifiedUtf8(Base64Codec.encode(s.getBytes()));
		this.writeShort(bytes.length);
		this.writeBytes(bytes);
	}

	/**
	 * A count of -1 means the writer passed null. Other negative counts, and counts larger than
	 * half the remaining bytes, throw in checkCount.
	 */
	public final String[][] readEncodedStringMatrix() {
		int length;
		if ((length = this.readShort()) == -1) {
			return null;
		}
		this.checkCount(length);
		final String[][] array = new String[length][];
		
		for (int i = 0; i < array.length; ++i) {
			array[i] = this.readEncodedStringArray();
		}
		return array;
	}
        
    /**
     * Has no null marker: a -1 count throws, which matches writeEncodedStringArray, since it
     * cannot write one.
     */
    public final String[] readEncodedStringArray() {
        final int length = this.readShort();
        this.checkCount(length);
        final String[] array = new String[length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = this.readEncodedString();
        }
        return array;
    }
    
	/**
	 * If the body is malformed modified UTF-8, the decoder yields null and that null goes to
	 * Base64Codec.decode.
	 */
	public final String readEncodedString() {
		int n = this.readShort();
		String base64Text = decodeModifiedUtf8(this.readBytes(n));
		return new String(Base64Codec.decode(base64Text));
	}

    /**
     * Plain counterpart of readEncodedStringArray. An element comes back null when its bytes are
     * malformed.
     */
    public final String[] readPlainStringArray() {
        final int length = this.readShort();
        this.checkCount(length);
        final String[] array = new String[length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = this.readString();
        }
        return array;
    }

    
    public final String[][] readPlainStringMatrix() {
        int length;
        if ((length = this.readShort()) == -1) {
            return null;
        }
        this.checkCount(length);
        final String[][] array = new String[length][];
        for (int i = 0; i < array.length; ++i) {
            array[i] = this.readPlainStringArray();
        }
        return array;
    }
    
    
    /**
     * Produces Java's modified UTF-8: '\0' becomes the two bytes 0xC0 0x80, and each surrogate of
     * a pair gets its own three bytes. Example: 'é' (0xE9) gives 0xC3 0xA9.
     */
    public static byte[] encodeModifiedUtf8(final String s) {
        final int length = s.length();
        final char[] chars = new char[length];
        s.getChars(0, length, chars, 0);
        int byteCount = 0;
        // The first pass sizes the output exactly, so the second pass can fill the array without
        // resizing.
        for (int i = 0; i < length; ++i) {
            final char c = chars[i];
            if (c > '\0' && c <= '\u007f') {
                ++byteCount;
            }
            else if (c > '\u07ff') {
                byteCount += 3;
            }
            else {
                byteCount += 2;
            }
        }
        // Oversize input logs and returns an empty array instead of throwing.
        if (byteCount > Short.MAX_VALUE) {
            LogFile.writeLog("Out of DataBuffer's Length---DataBuffer--encodeString");
            return new byte[0];
        }
        final byte[] bytes = new byte[byteCount];
        int pos = 0;
        for (int j = 0; j < length; ++j) {
            final char c = chars[j];
            if (c > '\0' && c <= '\u007f') {
                bytes[pos++] = (byte)c;
            }
            else if (c > '\u07ff') {
                bytes[pos++] = (byte)(0xE0 | (c >> 12 & 0xF));
                bytes[pos++] = (byte)(0x80 | (c >> 6 & 0x3F));
                bytes[pos++] = (byte)(0x80 | (c >> 0 & 0x3F));
            }
            else {
                bytes[pos++] = (byte)(0xC0 | (c >> 6 & 0x1F));
                bytes[pos++] = (byte)(0x80 | (c >> 0 & 0x3F));
            }
        }
        return bytes;
    }

    /**
     * After logging, returns null for any byte sequence that is not valid modified UTF-8.
     */
    private static String decodeModifiedUtf8(final byte[] bytes) {
        final int length = bytes.length;
        int charCount = 0;
        int n2;
        // The first pass counts characters from lead bytes alone. A high nibble of 0 to 7 means
        // one byte, 12 or 13 means two, and 14 means three. A continuation byte (8 to 11) or a 15
        // in lead position rejects the input. This pass can step past the end on a truncated
        // sequence, and the second pass catches that.
        for (int i = 0; i < length; i += n2 + 1, ++charCount) {
            n2 = ((bytes[i] & 0xFF) >> 4);
            if (n2 >= 0 && n2 <= 7) {
                n2 = 0;
            }
            else if (n2 >= 12 && n2 <= 13) {
                n2 = 1;
            }
            else {
                if (n2 != 14) {
                    LogFile.writeLog("Out of DataBuffer's Length---DataBuffer--decodeString");
                    return null;
                }
                n2 = 2;
            }
        }
        final char[] chars = new char[charCount];
        int pos = 0;
        int charPos = 0;
        while (pos < length) {
            int lead = bytes[pos] & 0xFF;
            n2 = lead >> 4;
            if (n2 >= 0 && n2 <= 7) {
                chars[charPos++] = (char)lead;
                ++pos;
            }
            else if (n2 >= 12 && n2 <= 13) {
                if (pos + 2 > length) {
                    LogFile.writeLog("DecodeString is error---DataBuffer--decodeString");
                    return null;
                }
                pos += 2;
                final byte second = bytes[pos - 1];
                if ((second & 0xC0) != 0x80) {
                    LogFile.writeLog("DecodeString is error---DataBuffer--decodeString");
                    return null;
                }
                // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, which is 'é'.
                chars[charPos++] = (char)((lead & 0x1F) << 6 | (second & 0x3F));
            }
            else {
                if (n2 != 14) {
                    continue;
                }
                if (pos + 3 > length) {
                    LogFile.writeLog("DecodeString is error2---DataBuffer--decodeString");
                    return null;
                }
                pos += 3;
                final byte second = bytes[pos - 2];
                final byte third = bytes[pos - 1];
                if ((second & 0xC0) != 0x80 || (third & 0xC0) != 0x80) {
                    LogFile.writeLog("DecodeString is error2---DataBuffer--decodeString");
                    return null;
                }
                // Combines 4 + 6 + 6 bits, enough for any char up to 0xFFFF.
                chars[charPos++] = (char)((lead & 0xF) << 12 | (second & 0x3F) << 6 | (third & 0x3F) << 0);
            }
        }
        return new String(chars);
    }

	// GBK when either trade flag is set, modified UTF-8 otherwise
	public static String decodeBytes(final byte[] inBytes) {
		if (!AppConfig.isNewTradeFlag() && !AppConfig.getTradeFlag()) {
			return decodeModifiedUtf8(inBytes);
		}
		try {
			return new String(inBytes, "GBK");
		} catch (UnsupportedEncodingException e) {
			Functions.logException();
			// A missing GBK charset yields an empty string, while the modified UTF-8 branch can
			// yield null.
			return "";
		}
	}

	/**
	 * Starts empty, with 256 bytes of capacity for writing.
	 */
	private DataBuffer(byte b) {
        this.bigEndian = DataBuffer.defaultBigEndian;
        this.buffer = new byte[256];
        this.position = 0;
        this.limit = 0;
    }
	
	/**
	 * Copied into each new buffer's bigEndian. As a static boolean it starts false, so buffers
	 * default to low byte first.
	 */
	private static boolean defaultBigEndian;

	/**
	 * Unlike decodeBytes, always decodes as GBK whatever the trade flags are, and returns "" on
	 * failure.
	 */
	public static String decodeGbk(byte[] bytes) {
		try {
			return new String(bytes, "GBK");
		} catch (UnsupportedEncodingException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			return "";
		}
	}
	
	
}
