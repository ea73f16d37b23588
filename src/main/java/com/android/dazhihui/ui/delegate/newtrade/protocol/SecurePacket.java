/*
 * Frames byte bodies into checksummed packets and parses an incoming byte stream back into
 * packets. Outgoing type-12 bodies are first wrapped in an inner block with a counter, lengths and
 * a MAC, padded to 16 bytes and passed to AesCipher.encrypt with that counter as the key index;
 * incoming type-12 bodies are decrypted and their MAC is checked. Session state lives in static
 * fields shared by every instance. getKey creates the key parts, setSession supplies the sequence
 * and token, encodePackets stamps the sequence and counter, decodePackets records the last
 * received sequence and keeps a partial trailing packet, and reset clears it all.
 */
package com.android.dazhihui.ui.delegate.newtrade.protocol;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.network.request.TradeRequest;
import com.android.dazhihui.ui.delegate.model.AesCipher;
import com.android.dazhihui.ui.delegate.model.Checksum;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Decompressor;
import com.android.dazhihui.ui.delegate.model.Md5Digest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class SecurePacket {

    /**
     * Nonzero means the outer body is compressed and decodePackets inflates it; packets built by
     * the constructors send 0.
     */
    private int compressFlag;

    /**
     * Plain payload before encodePackets or after decodePackets; for type 12 encoding replaces it
     * with the encrypted inner block.
     */
    public byte[] body;

    /**
     * Random 16-character part made by getKey; with keyPartB and the session token it feeds the
     * cachedKey digest.
     */
    public static String keyPartA;

    /**
     * Second random part; getKey encrypts only this one with the public key into encryptedKey.
     */
    public static String keyPartB;

    /**
     * Stamped on every outgoing packet; set by setSession and overwritten by the seq of each
     * packet decoded.
     */
    private static int sequence;

    private static final Random random = new Random();
    private static String sessionToken;
    private int seq;
    public int keyIndex;
    /**
     * Key index for each encrypted packet; it rises by one per type-12 packet encoded and returns
     * to 0 on reset.
     */
    private static int packetCounter;
    /**
     * Bytes of a packet cut off mid-body, prepended to the next input in decodePackets.
     */
    private static byte[] pendingBytes;
    public static byte[] encryptedKey;
    /**
     * Md5Digest of keyPartA + keyPartB + sessionToken, computed on the first type-12 encode and
     * kept until reset.
     */
    private static byte[] cachedKey;
    /**
     * Written to the outer header; decodePackets passes it to Decompressor.inflate when
     * compressFlag is nonzero.
     */
    private int encodedLength;

    /**
     * 12 marks a body carried inside the encrypted, MAC-checked inner block; other types travel as
     * given.
     */
    public int type;

    /**
     * Used only by decodePackets, which fills every field from the stream.
     */
    private SecurePacket() {
        compressFlag = 0;
    }

    public SecurePacket(byte[] bOutBytes) {
        // Defaults to type 12, so encodePackets will encrypt the body.
        this(12, bOutBytes);
    }

    public SecurePacket(int type, byte[] bOutBytes) {
        compressFlag = 0;
        this.type = type;
        body = bOutBytes;
    }

    public static void clearPendingBytes() {
        pendingBytes = null;
    }

    /**
     * Encodes the packets in order and concatenates their frames. Each frame is a 4-byte checksum,
     * then compressFlag, type, seq, keyIndex, encodedLength, body length and body. It changes each
     * packet's body (type 12), keyIndex, seq and encodedLength, and leaves request.count at the
     * last packet's keyIndex.
     */
    public static byte[] encodePackets(SecurePacket packets[], TradeRequest request) {
        DataBuffer dataout = new DataBuffer();
        for (int i = 0; i < packets.length; i++) {
            SecurePacket packet = packets[i];
            byte bOutBytes[];
            if (packet.type == 12) {
                bOutBytes = packet.body;
                DataBuffer dataout1 = new DataBuffer();
                // Reserves 20 bytes at the start for the MAC, which is filled in once the rest has
                // been written.
                dataout1.skipBytes(20);
                dataout1.writeInt(packetCounter);
                // The inner compressed flag is 0 and the length appears twice, matching the raw
                // and body lengths that decodePackets reads.
                dataout1.writeByte(0);
                dataout1.writeInt(bOutBytes.length);
                dataout1.writeInt(bOutBytes.length);
                dataout1.writeBytes(bOutBytes);
                // 33 header bytes plus the body, padded to a multiple of 16
                int j = bOutBytes.length + 33;
                // For a 10-byte body, j is 43, so (2 + 1) * 16 - 43 = 5 padding bytes are skipped,
                // giving 48.
                if (j % 16 != 0) {
                    dataout1.skipBytes((j / 16 + 1) * 16 - j);
                }
                if (cachedKey == null) {
                    cachedKey = Md5Digest.digest((keyPartA + keyPartB + sessionToken)
                            .getBytes());
                }
                // The MAC covers everything after the reserved 20 bytes, padding included;
                // decodePackets compares its first 16 bytes.
                dataout1.writeBytesAtStart(Md5Digest.hmacWithSecondaryKey(dataout1
                        .getBytesFrom(20)));
                packet.keyIndex = packetCounter;
                // The same counter is sent in the header as keyIndex, so the receiver decrypts
                // with the matching index.
                packet.body = AesCipher.encrypt(dataout1.toByteArray(), packet.keyIndex);
                packetCounter++;
            }
            // Packets that are not type 12 keep the keyIndex they already have, which is 0 for
            // ones made by the constructors.
            request.count = packet.keyIndex;
            packet.seq = sequence;
            packet.encodedLength = packet.body.length;
            DataBuffer packetOut = new DataBuffer();
            packetOut.skipBytes(4);
            packetOut.writeByte(packet.compressFlag);
            packetOut.writeByte(packet.type);
            packetOut.writeInt(packet.seq);
            packetOut.writeInt(packet.keyIndex);
            packetOut.writeInt(packet.encodedLength);
            packetOut.writeInt(packet.body.length);
            packetOut.writeBytes(packet.body);
            // The checksum spans every byte after its own 4-byte slot, the same span that
            // decodePackets checks.
            packetOut.writeIntAtStart(Checksum.compute(packetOut.getBytesFrom(4)));
            dataout.writeBytes(packetOut.toByteArray());
        }

        return dataout.toByteArray();
    }


    /**
     * Parses as many complete packets as the combined bytes hold. It returns null when the first
     * packet is incomplete, on a checksum mismatch or on a MAC mismatch, and in the last two cases
     * it also drops packets already parsed in this call.
     */
    public static SecurePacket[] decodePackets(byte[] bInBytes) {
        SecurePacket[] pkg;
        DataBuffer dataInput = new DataBuffer();
        if (pendingBytes != null && pendingBytes.length != 0) {
            dataInput.writeBytes(pendingBytes);
            dataInput.writeBytes(bInBytes);
        } else {
            dataInput.writeBytes(bInBytes);
        }
        // Rewinds so reading starts at the front of the combined buffer.
        dataInput.position = 0;
        Vector<SecurePacket> vector = new Vector<SecurePacket>(1);
        int i;
        do {
            int position = dataInput.position;
            SecurePacket secure = new SecurePacket();
            int checksum = dataInput.readInt();
            // The checksum span starts here, just after the 4-byte checksum.
            int midPosition = dataInput.position;

            secure.compressFlag = dataInput.readByte();
            secure.type = dataInput.readByte();
            secure.seq = dataInput.readInt();
            secure.keyIndex = dataInput.readInt();
            secure.encodedLength = dataInput.readInt();
            int length = dataInput.readInt();

            byte[] temp;
            // incomplete packet: keep the bytes until more data arrives
            if (!dataInput.canRead(length)) {
                // Saves from the start of this packet, checksum included, so the whole packet is
                // parsed again once the rest arrives.
                pendingBytes = dataInput.getBytesFrom(position);
                if (vector.isEmpty()) {
                    return null;
                }
                break;
            }
            // A complete body means the earlier remainder has been used, so it must not be
            // prepended again.
            pendingBytes = null;
            secure.body = dataInput.readBytes(length);
            // Covers the 18 header bytes after the checksum plus the body.
            temp = dataInput.copyBytes(midPosition, dataInput.position - midPosition);
            if (Checksum.compute(temp) != checksum) {
                // A corrupt frame also drops any remainder, so the next call starts from fresh
                // input.
                pendingBytes = null;
                return null;
            }
            // Later outgoing packets echo the last sequence received.
            sequence = secure.seq;
            if (secure.compressFlag != 0) {
                secure.body = Decompressor.inflate(secure.body, secure.encodedLength);
            }
            if (secure.type == 12) {
                secure.body = AesCipher
                        .decrypt(secure.body, secure.keyIndex);
                DataBuffer datain1 = new DataBuffer(secure.body);
                // The inner block mirrors encodePackets: a 16-byte MAC and 4 more bytes, then the
                // counter, compressed flag, raw length, body length and body.
                byte mac[] = datain1.readBytes(16);
                datain1.readInt();
                if (!arraysMatch(
                        mac,
                        Md5Digest.hmacWithSecondaryKey(datain1.getBytesFrom(20)))) {
                    return null;
                }
                // Skips the sender's counter, which is not used here.
                datain1.readInt();
                int compressed = datain1.readByte();
                int rawLength = datain1.readInt();
                int bodyLength = datain1.readInt();
                secure.body = datain1.readBytes(bodyLength);
                if (compressed != 0) {
                    secure.body = Decompressor.inflate(
                            secure.body, rawLength);
                }
            }
            vector.addElement(secure);
        } while (dataInput.hasRemaining());
        pkg = new SecurePacket[vector.size()];
        for (i = 0; i < pkg.length; i++) {
            pkg[i] = vector.elementAt(i);
        }
        return pkg;
    }

    /**
     * Returns true when each byte of expected equals the byte at the same index of actual. Bytes
     * of actual past expected's length are ignored, so a 16-byte MAC is checked against the start
     * of the recomputed one.
     */
    private static boolean arraysMatch(byte expected[], byte actual[]) {
        int i = 0;
        do {
            if (i >= expected.length) {
                return true;
            }
            if (expected[i] != actual[i]) {
                return false;
            }
            i++;
        } while (true);
    }

    /**
     * A null response counts as a failed connection: it shows a short centered toast and returns
     * false.
     */
    public static boolean checkConnected(SecurePacket response, Context context) {
        if (response == null) {
            // 连接失败 返回null
            Toast toast = Toast.makeText(
                    context,
                    "　　连接失败，请重试。",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }

    public static byte[] getCachedKey() {
        return cachedKey;
    }

    /**
     * Creates keyPartA and keyPartB if absent, then encrypts keyPartB with the given RSA public
     * key into encryptedKey. Existing parts are reused, so a second call encrypts the same
     * keyPartB again.
     */
    public static void getKey(PublicKey publickey) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, publickey);
        } catch (InvalidKeyException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (keyPartA == null) {
            keyPartA = generateRandomString();
        }
        if (keyPartB == null) {
            keyPartB = generateRandomString();
        }
        try {
            encryptedKey = cipher.doFinal(keyPartB.getBytes());
        } catch (IllegalBlockSizeException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (BadPaddingException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds a 16-character string of random letters and digits.
     */
    private static String generateRandomString() {
        String result = new String();
        char base;
        SecureRandom random = new SecureRandom();
        int i = 16;
        int j;
        String kind;
        for (j = 0; j < i; j++) {
            // Each position is a letter or a digit with equal chance, and a letter is then upper
            // or lower case with equal chance.
            int k = random.nextInt(2) % 2;
            if (k == 0) {
                kind = "char";
            } else {
                kind = "num";
            }
            if ("char".equalsIgnoreCase(kind)) {
                k = random.nextInt(2) % 2;
                if (k == 0) {
                    base = 'A';
                } else {
                    base = 'a';
                }
                // Adds 0 to 25 to the base; for example, base 'a' plus 3 gives 'd'.
                result = result + (char) (base + random.nextInt(26));
                continue;
            }
            if (!"num".equalsIgnoreCase(kind)) {
                continue;
            }
            // Appends one decimal digit from 0 to 9.
            result = result + String.valueOf(random.nextInt(10));
        }

        return result;
    }

    /**
     * Clears all static session state so the next session starts at sequence 0 and counter 0 and
     * getKey makes new key parts; it also clears the keys held by AesCipher and the secondary MAC
     * in Md5Digest.
     */
    public static void reset() {
        sequence = 0;
        cachedKey = null;
        keyPartA = null;
        keyPartB = null;
        encryptedKey = null;
        sessionToken = null;
        packetCounter = 0;
        Md5Digest.clearSecondaryMac();
        AesCipher.encryptKey = null;
        AesCipher.decryptKey = null;
    }

    /**
     * The token only reaches cachedKey if this runs before the first type-12 encode, because the
     * digest is computed once until reset.
     */
    public static void setSession(int seq, String token) {
        sequence = seq;
        sessionToken = token;
    }

    public static String getSessionToken() {
        return sessionToken;
    }
}
