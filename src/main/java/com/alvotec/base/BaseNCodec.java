package com.alvotec.base;

/**
 * Base class for block-based codecs that encode 3-byte units into 4-byte units,
 * buffering the output internally.
 */
public abstract class BaseNCodec {

/**
 * Pad byte.
 */
protected final byte pad = '='; // default pad in the end
/**
 * Size of a byte unit for this codec
 */
private final int unitBytes = 3;
/**
 * Size of the Unit for this Codec
 */
private final int unitEncodedSize = 4;
/**
 * Buffer for streaming.
 */
protected byte[] buffer;
/**
 * Position where reading will take place to the streamer
 */
private int readPos;
/**
 * Position where writing will take place to the streamer
 */
protected int writePos;
/**
 * Boolean indicating we're done with encode / decode.
 */
protected boolean eof;
/**
 * Characters written to the current line.
 */
protected int currentLinePos;
/**
 * Block position state, cleared on reset.
 */
protected int modulus;

/**
 * Line length used for chunking; 0 disables chunking.
 */
protected final int lineLength = 0;
/**
 * Length of chunk separator to add to the {@link #lineLength};
 */
private final int lineSeparatorLength;

    /**
     * The separator length only affects getEncodedLength, and only when lineLength is positive,
     * which it never is here.
     */
    protected BaseNCodec(int lineSeparatorLength) {
        this.lineSeparatorLength = lineSeparatorLength;
    }


    /**
     * Checks whether the octet belongs to this codec's alphabet.
     *
     * @param octet
     *            byte to check
     * @return true if the octet is in the alphabet
     */
    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Decodes bytes into the internal buffer. A negative inAvail signals the end of input.
     *
     * @param in input
     * @param inPos a position to start decoding from
     * @param inAvail number of bytes available
     */
    abstract void decodeBlock(byte[] in, int inPos, int inAvail);

    /**
     * Encodes bytes into the internal buffer. A negative inAvail signals the end of input.
     *
     * @param in
     * 			input byte array
     * @param inPos
     * 			position to start encoding from
     * @param inAvail
     * 			number of bytes available
     */
    abstract void encodeBlock(byte[] in, int inPos, int inAvail);

    /**
     * Makes sure that the buffer has room for the given number of bytes,
     * allocating or doubling it when needed.
     *
     * @param size the number of bytes to be written
     */
    protected final void ensureBufferSize(final int size)
    {
        // check our buffer size
        if ((buffer == null) || (buffer.length < (writePos + size))) {
            // The first write allocates 8192 bytes and restarts both positions, so reads and
            // writes always share the same buffer start.
            if (buffer == null) {
                buffer = new byte[8192];
                writePos = 0;
                readPos = 0;
            } else {
                // Doubling happens once per call, so a single request larger than the current
                // capacity is not guaranteed to fit after one growth step.
                byte[] newbs = new byte[buffer.length * 2]; // double the capacity
                System.arraycopy(buffer, 0, newbs, 0, buffer.length);
                buffer = newbs;
            }
        }
    }

    /**
     * Extracts buffered data into the provided byte[] array, at most
     * "size" bytes. Returns the number of bytes which could be transferred.
     *
     * @param b byte[] array to extract the buffered data into.
     * @param size maximum number of bytes to extract
     * @return number of bytes extracted, or -1 at end of stream
     */
    private int readBuffer(final byte[] b, final int size) {
        // A null buffer means either nothing was written yet or everything was already drained.
        if (buffer != null) {
		// Copies at most what has been written but not yet read; for example writePos 8 and
		// readPos 3 with size 10 copies 5 bytes.
		int increasedSize = Math.min(buffer != null ? writePos - readPos : 0, size);
            System.arraycopy(buffer, readPos, b, 0, increasedSize);
            readPos += increasedSize;
            // Dropping the buffer once fully drained makes the next ensureBufferSize allocate
            // fresh and reset both positions.
            if (readPos >= writePos) {
                buffer = null;
            }
            return increasedSize;
        }

            // With no buffer, -1 means the stream ended and 0 means no data is available yet.
            return (eof ? -1 : 0);
    }

    /**
     * Resets this object to the initial newly constructed state.
     */
    private void reset() {
        // Every field touched by the block methods is cleared so one instance can be reused across
        // encode and decode calls.
        buffer = null;
        writePos = 0;
        readPos = 0;
        currentLinePos = 0;
        modulus = 0;
        eof = false;
    }

    /**
	 * Encodes a byte array.
	 *
	 * @param input
	 *            bytes to encode
	 * @return the encoded bytes, or the input itself if it is null or empty
	 */
    public final byte[] encode(final byte[] input) {
        // Reset must come before the empty check so stale state from an earlier call never leaks
        // into the next one.
        reset();
        if (input == null || input.length == 0) {
            return input;
        }

        // The first call consumes the whole input; the negative-length call that follows lets the
        // subclass flush a partial block and padding.
        encodeBlock(input, 0, input.length);

        /* signal end of input */
        encodeBlock(input, 0, -1);

        // readPos is 0 after reset, so writePos equals the number of bytes produced.
        final byte[] buf = new byte[writePos];
        readBuffer(buf, buf.length);
        return buf;
    }

    /**
	 * Decodes a byte array.
	 *
	 * @param input
	 *            bytes to decode
	 * @return the decoded bytes, or the input itself if it is null or empty
	 */
    public final byte[] decode(final byte[] input) {
        reset();
        if (input == null || input.length == 0) {
            return input;
        }

        decodeBlock(input, 0, input.length);


        /* signal end of input */
        decodeBlock(input, 0, -1);

        // Sized as the unread span, matching what readBuffer will copy.
        final byte[] buffer = new byte[writePos - readPos];
        readBuffer(buffer, buffer.length);
        return buffer;
    }

    /**
     * Returns true as soon as one byte is either the pad or in the alphabet; a null or empty array
     * gives false.
     */
    protected final boolean containsAlphabetOrPad(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            if (pad == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Calculates the length of a byte array in base N, including separators and
     * padding.
     *
     * @param data
     *            byte array to check for length
     * @return amount of bytes required to encode the byte array with
     *         separator on each {@link #lineLength} segment length
     */
    public final long getEncodedLength(final byte[] data) {
        // Calculate non-chunked size - rounded up to allow for padding
        long len = (long) ((data.length + unitBytes - 1) / unitBytes) * unitEncodedSize;
        // Adds one separator per started line; for example 10 input bytes give 16 encoded bytes,
        // and with lineLength 8 that adds two separators.
        if (lineLength > 0) { // We are using chunking
            len += ((len + lineLength - 1) / lineLength) * lineSeparatorLength;
        }
        return len;
    }
}
