/*
 * Computes an MD5 digest with its own block code. digest seeds a fresh instance with the standard
 * start words and passes the input through update, which fills a 64-byte buffer and runs transform
 * on each full block. It then pads with 0x80 and zeros up to 56 bytes mod 64, appends the 8-byte
 * little-endian bit count and writes the four state words as 16 bytes. Two HMAC-MD5 helpers each
 * cache a Mac across calls, and the matching clear method makes the next call rebuild it with the
 * key current at that time.
 */
package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.ui.delegate.newtrade.protocol.SecurePacket;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Md5Digest {
	/**
	 * A 0x80 byte followed by zeros, so a single update call takes at most 64 bytes of it.
	 */
	private static final byte[] padding = new byte[] { (byte)0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * state holds the four chaining words in longs. count holds the message length in bits, low
	 * word first.
	 */
	private long[] state, count;
	private byte[] buffer, digest;

	public static byte[] digest(byte[] in) {
		Md5Digest md5Digest = new Md5Digest();
		md5Digest.count[0] = 0L;
		md5Digest.count[1] = 0L;
		md5Digest.state[0] = 0x67452301L;
		md5Digest.state[1] = 0xefcdab89L;
		md5Digest.state[2] = 0x98badcfeL;
		md5Digest.state[3] = 0x10325476L;
		md5Digest.update(in, in.length);
		byte[] bits = new byte[8];
		// The bit count is captured before padding, because the padding update also advances
		// count.
		encodeLongs(bits, md5Digest.count, 8);
		// numBytes is the fill of the partial block. For a 3-byte input it is 3, so 53 padding
		// bytes bring it to 56 and the 8 length bytes finish one block. At 60 bytes, 60 padding
		// bytes reach 120 and the length makes 128.
		int numBytes = (int)(md5Digest.count[0] >>> 3) & 0x3f;
		md5Digest.update(padding, numBytes >= 56 ? 120 - numBytes : 56 - numBytes);
		md5Digest.update(bits, 8);
		// Only the low 32 bits of each state word reach the 16-byte result.
		encodeLongs(md5Digest.digest, md5Digest.state, 16);
		return md5Digest.digest;
	}

	private Md5Digest() {
		state = new long[4];
		count = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
	}

	/**
	 * Adds the first length bytes of in to the digest: the bit count is
	 * advanced, every complete 64-byte block is transformed and the remainder
	 * is kept in the buffer.
	 */
	private void update(byte[] in, int length) {
		byte[] newBlock = new byte[64];
		// idx is where the next byte goes in the buffer: the byte count mod 64.
		int idx = (int)(count[0] >>> 3) & 0x3f;
		// count[0] gains the added bits. count[1] takes a carry and the bits of length above 29.
		count[0] += (length << 3);
		if (count[0] < (length << 3)) count[1]++;
		count[1] += (length >>> 29);

		int left = 64 - idx;
		int start;
		// When the input fills the rest of the buffer, that block is transformed and further whole
		// blocks are read straight from the input. For example, with idx 10 and length 150, the
		// first 54 bytes close the buffer, bytes 54 to 117 form one block, and the last 32 bytes
		// go to the buffer at 0.
		if (length >= left) {
			copyBytes(buffer, in, idx, 0, left);
			transform(buffer);
			for (start = left; start + 63 < length; start += 64) {
				copyBytes(newBlock, in, 0, start, 64);
				transform(newBlock);
			}
			idx = 0;
		} else
			start = 0;
		copyBytes(buffer, in, idx, start, length - start);
	}

	private static void copyBytes(byte[] dst, byte[] src, int dst_off, int src_off, int len) {
		for (int i = 0; i < len; ++i)
			dst[dst_off + i] = src[src_off + i];
	}

	// Processes one 64-byte block with the four MD5 rounds.
	private void transform(byte[] block) {
		long a = state[0], b = state[1], c = state[2], d = state[3];
		long[] x = new long[16];
		// Reads the block as 16 little-endian 32-bit words.
		for (int i = 0, j = 0; j < 64; i++, j += 4)
			x[i] = toUnsigned(block[j]) | toUnsigned(block[j + 1]) << 8 | toUnsigned(block[j + 2]) << 16
				| toUnsigned(block[j + 3]) << 24;

		// Four rounds of 16 steps follow. Each round has its own mixing function, shift amounts
		// and order of message words.
		a = roundF(a, b, c, d, x[0], 7, 0xd76aa478L);
		d = roundF(d, a, b, c, x[1], 12, 0xe8c7b756L);
		c = roundF(c, d, a, b, x[2], 17, 0x242070dbL);
		b = roundF(b, c, d, a, x[3], 22, 0xc1bdceeeL);
		a = roundF(a, b, c, d, x[4], 7, 0xf57c0fafL);
		d = roundF(d, a, b, c, x[5], 12, 0x4787c62aL);
		c = roundF(c, d, a, b, x[6], 17, 0xa8304613L);
		b = roundF(b, c, d, a, x[7], 22, 0xfd469501L);
		a = roundF(a, b, c, d, x[8], 7, 0x698098d8L);
		d = roundF(d, a, b, c, x[9], 12, 0x8b44f7afL);
		c = roundF(c, d, a, b, x[10], 17, 0xffff5bb1L);
		b = roundF(b, c, d, a, x[11], 22, 0x895cd7beL);
		a = roundF(a, b, c, d, x[12], 7, 0x6b901122L);
		d = roundF(d, a, b, c, x[13], 12, 0xfd987193L);
		c = roundF(c, d, a, b, x[14], 17, 0xa679438eL);
		b = roundF(b, c, d, a, x[15], 22, 0x49b40821L);

		a = roundG(a, b, c, d, x[1], 5, 0xf61e2562L);
		d = roundG(d, a, b, c, x[6], 9, 0xc040b340L);
		c = roundG(c, d, a, b, x[11], 14, 0x265e5a51L);
		b = roundG(b, c, d, a, x[0], 20, 0xe9b6c7aaL);
		a = roundG(a, b, c, d, x[5], 5, 0xd62f105dL);
		d = roundG(d, a, b, c, x[10], 9, 0x2441453L);
		c = roundG(c, d, a, b, x[15], 14, 0xd8a1e681L);
		b = roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8L);
		a = roundG(a, b, c, d, x[9], 5, 0x21e1cde6L);
		d = roundG(d, a, b, c, x[14], 9, 0xc33707d6L);
		c = roundG(c, d, a, b, x[3], 14, 0xf4d50d87L);
		b = roundG(b, c, d, a, x[8], 20, 0x455a14edL);
		a = roundG(a, b, c, d, x[13], 5, 0xa9e3e905L);
		d = roundG(d, a, b, c, x[2], 9, 0xfcefa3f8L);
		c = roundG(c, d, a, b, x[7], 14, 0x676f02d9L);
		b = roundG(b, c, d, a, x[12], 20, 0x8d2a4c8aL);

		a = roundH(a, b, c, d, x[5], 4, 0xfffa3942L);
		d = roundH(d, a, b, c, x[8], 11, 0x8771f681L);
		c = roundH(c, d, a, b, x[11], 16, 0x6d9d6122L);
		b = roundH(b, c, d, a, x[14], 23, 0xfde5380cL);
		a = roundH(a, b, c, d, x[1], 4, 0xa4beea44L);
		d = roundH(d, a, b, c, x[4], 11, 0x4bdecfa9L);
		c = roundH(c, d, a, b, x[7], 16, 0xf6bb4b60L);
		b = roundH(b, c, d, a, x[10], 23, 0xbebfbc70L);
		a = roundH(a, b, c, d, x[13], 4, 0x289b7ec6L);
		d = roundH(d, a, b, c, x[0], 11, 0xeaa127faL);
		c = roundH(c, d, a, b, x[3], 16, 0xd4ef3085L);
		b = roundH(b, c, d, a, x[6], 23, 0x4881d05L);
		a = roundH(a, b, c, d, x[9], 4, 0xd9d4d039L);
		d = roundH(d, a, b, c, x[12], 11, 0xe6db99e5L);
		c = roundH(c, d, a, b, x[15], 16, 0x1fa27cf8L);
		b = roundH(b, c, d, a, x[2], 23, 0xc4ac5665L);

		a = roundI(a, b, c, d, x[0], 6, 0xf4292244L);
		d = roundI(d, a, b, c, x[7], 10, 0x432aff97L);
		c = roundI(c, d, a, b, x[14], 15, 0xab9423a7L);
		b = roundI(b, c, d, a, x[5], 21, 0xfc93a039L);
		a = roundI(a, b, c, d, x[12], 6, 0x655b59c3L);
		d = roundI(d, a, b, c, x[3], 10, 0x8f0ccc92L);
		c = roundI(c, d, a, b, x[10], 15, 0xffeff47dL);
		b = roundI(b, c, d, a, x[1], 21, 0x85845dd1L);
		a = roundI(a, b, c, d, x[8], 6, 0x6fa87e4fL);
		d = roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0L);
		c = roundI(c, d, a, b, x[6], 15, 0xa3014314L);
		b = roundI(b, c, d, a, x[13], 21, 0x4e0811a1L);
		a = roundI(a, b, c, d, x[4], 6, 0xf7537e82L);
		d = roundI(d, a, b, c, x[11], 10, 0xbd3af235L);
		c = roundI(c, d, a, b, x[2], 15, 0x2ad7d2bbL);
		b = roundI(b, c, d, a, x[9], 21, 0xeb86d391L);

		// These sums may grow past 32 bits in a long. The round functions cut them to int and
		// encodeLongs writes only the low 32 bits, so the extra bits have no effect.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	// Writes the low 32 bits of each long as four little-endian bytes.
	private static void encodeLongs(byte[] output, long[] input, int len) {
		// Writes len bytes from len / 4 longs. The 8-byte bit count takes two longs and the digest
		// takes four.
		for (int i = 0, j = 0; j < len; i++, j += 4) {
			output[j] = (byte)(input[i] & 255);
			output[j + 1] = (byte)(input[i] >>> 8 & 255);
			output[j + 2] = (byte)(input[i] >>> 16 & 255);
			output[j + 3] = (byte)(input[i] >>> 24 & 255);
		}
	}

	/**
	 * Cached across calls, because doFinal resets a Mac for reuse under the same key.
	 */
	private static Mac hmacPrimaryMac = null;

	/*
	 * Drops the cached MAC so that the next call creates it again with the
	 * current primary key.
	 */
	public static void clearPrimaryMac() {
		hmacPrimaryMac = null;
	}

	public static byte[] hmacWithPrimaryKey(byte[] data) {
		// The key is rebuilt on every call but applied only when the cached Mac is created. A new
		// primary key therefore takes effect only after clearPrimaryMac.
		SecretKeySpec key = new SecretKeySpec(Packet2.getDerivedKey(), "HmacMD5");

		if (hmacPrimaryMac == null) {
			try {
				hmacPrimaryMac = Mac.getInstance("HmacMD5");
			} catch (final NoSuchAlgorithmException e) {
				Functions.logException();
			}
			try {
				hmacPrimaryMac.init(key);
			} catch (final InvalidKeyException e) {
				Functions.logException();
			}
		}

		hmacPrimaryMac.update(data);
		return hmacPrimaryMac.doFinal();
	}

	private static Mac hmacSecondaryMac = null;

	/*
	 * Drops the cached MAC so that the next call creates it again with the
	 * current secondary key.
	 */
	public static void clearSecondaryMac() {
		hmacSecondaryMac = null;
	}

	public static byte[] hmacWithSecondaryKey(byte[] data) {
		// The same caching as the primary MAC applies, keyed from SecurePacket's cached key, and
		// clearSecondaryMac forces a rebuild.
		final SecretKeySpec key = new SecretKeySpec(SecurePacket.getCachedKey(), "HmacMD5");

		if (hmacSecondaryMac == null) {
			try {
				hmacSecondaryMac = Mac.getInstance("HmacMD5");
			} catch (final NoSuchAlgorithmException e) {
				ThrowableExtension.printStackTrace(e);
			}
			try {
				hmacSecondaryMac.init(key);
			} catch (final InvalidKeyException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		hmacSecondaryMac.update(data);
		return hmacSecondaryMac.doFinal();
	}

	private static long toUnsigned(byte b) {
		// Maps a signed byte to 0..255, so -1 becomes 255.
		if (b >= 0) return b;
		return 256 + (int)b;
	}

	private static long roundF(long a, long b, long c, long d, long x, long s, long ac) {
		// Computes (b AND c) OR (NOT b AND d), adds a, the word x and the constant, truncates to
		// int, rotates left by s and adds b. With s of 7, the rotation is sum >>> 25 | sum << 7.
		int sum = (int)(a + ((b & c | ~b & d) + x + ac));
		return (sum >>> (int)(32L - s) | sum << (int)s) + b;
	}

	private static long roundG(long a, long b, long c, long d, long x, long s, long ac) {
		// The same pattern with the mixing function (b AND d) OR (c AND NOT d).
		int sum = (int)(a + ((b & d | c & ~d) + x + ac));
		return (sum >>> (int)(32L - s) | sum << (int)s) + b;
	}

	private static long roundH(long a, long b, long c, long d, long x, long s, long ac) {
		// The same pattern with b XOR c XOR d.
		int sum = (int)(a + ((b ^ c ^ d) + x + ac));
		return (sum >>> (int)(32L - s) | sum << (int)s) + b;
	}

	private static long roundI(long a, long b, long c, long d, long x, long s, long ac) {
		// The same pattern with c XOR (b OR NOT d).
		int sum = (int)(a + ((c ^ (b | ~d)) + x + ac));
		return (sum >>> (int)(32L - s) | sum << (int)s) + b;
	}
}
