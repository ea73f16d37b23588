/*
 * Keeps the trade connection's session state in static fields and turns payloads into checksummed
 * wire frames and back again. pack wraps each type 12 or 172 payload in a padded body that carries
 * an MD5 digest, HMAC or RSA signature, and encrypts it. It then appends a header of flag, type,
 * channel, sequence and lengths behind a 4-byte checksum. decodePackets reverses this, holds a
 * trailing partial frame in pendingBytes across calls, and adopts each received channel id for
 * later sends. setSessionKey, setSessionId and initRsa supply the keys and tokens that pack reads,
 * and reset drops them.
 */
package com.android.dazhihui.ui.delegate.model;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.crypto.AccountInfo;
import com.android.dazhihui.ui.delegate.model.crypto.RsaCipher;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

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

public final class Packet2 {
    /**
     * AES key for type 12 bodies outside secure mode; while it is null, pack returns null for such
     * packets.
     */
    public static byte[] sessionKey;
    public static String localSalt;
    public static String localToken;
    public static byte[] encryptedToken;
    /**
     * Counter written into non-secure type 12 bodies; pack raises it once per call before
     * building, so a count of 5 from setSessionKey puts 6 into the next call's bodies.
     */
    private static int requestCount;
    /**
     * Channel id stamped on every outgoing frame; setSessionId, setRecvSeq and each frame accepted
     * by decodePackets update it.
     */
    private static int currentChannelId;
    private static String keyAccount;
    // Bytes of an incomplete packet, kept until the rest arrives
    private static byte[] pendingBytes;
    private static String sessionToken;
    /**
     * MD5 of localSalt + localToken + sessionToken, built lazily by pack in secure mode and kept
     * until reset.
     */
    private static byte[] macKey;
    /**
     * Sequence for secure type 12 and type 172 bodies: pack copies it into the packet and then
     * increments it, and types 14, 0, 174 and 160 set it back to 1.
     */
    private static int sequence;
    private static final Random RANDOM = new SecureRandom();
    public int sequenceNo;
    private int channelId;
    private int originalLength;
    /**
     * Set only by decodePackets from a received header, so frames built through the constructors
     * go out with 0.
     */
    private int compressFlag;
    public int type;
    public byte[] payload;

    /**
     * Drops keys, tokens, counters and the cipher state held by Md5Digest, AesCipher and
     * AccountInfo; keyAccount and pendingBytes are left as they are.
     */
    public static void reset() {
        sessionKey = null;
        requestCount = 0;
        currentChannelId = 0;
        localSalt = null;
        localToken = null;
        encryptedToken = null;
        sessionToken = null;
        sequence = 0;
        macKey = null;
        Md5Digest.clearPrimaryMac();
        AesCipher.encryptCipher = null;
        AesCipher.decryptCipher = null;
        AccountInfo.clear();
    }

    /**
     * True only when the account recorded by the last setSessionKey call is the one now logged in.
     */
    public static boolean isKeyOwnerCurrent() {
        return keyAccount != null && keyAccount.equals(AppConfig2.getInstance().loginAccount);
    }

    public static boolean hasSessionKey() {
        return sessionKey != null;
    }

    public static byte[] getDerivedKey() {
        return macKey;
    }

    public static String getSessionId() {
        return sessionToken;
    }

    public static void setSessionId(int channel, String token) {
        currentChannelId = channel;
        sessionToken = token;
    }

    public static void setRecvSeq(int channel) {
        currentChannelId = channel;
    }

    private Packet2() {
    }

    public Packet2(int type, byte[] data) {
        this.type = type;
        this.payload = data;
    }

    public static void setSessionKey(byte[] key, int count) {
        // Also records the logged-in account as the key's owner for isKeyOwnerCurrent.
        sessionKey = key;
        requestCount = count;
        keyAccount = AppConfig2.getInstance().loginAccount;
    }

    public static void clearPending() {
        pendingBytes = null;
    }

    /**
     * Outgoing payloads default to type 12, or to type 172 when the trade flag is set, which sends
     * them down the RSA-signed branch of pack.
     */
    public Packet2(byte[] data) {
        this(12, data);
        if (AppConfig.getTradeFlag()) {
            type = 172;
        }
    }

    /**
     * Writes one frame per packet, in order, and replaces each packet's payload with its encrypted
     * body. Returns null, discarding frames already built, if a needed key is missing or
     * encryption or signing throws; by then requestCount is raised and sequence may have advanced.
     */
    public static byte[] pack(Packet2[] packets, TradeRequest2 request) {
        DataBuffer dataBuffer = new DataBuffer();
        requestCount++;
        for (int i = 0; i < packets.length; i++) {
            Packet2 packet = packets[i];
            if (packet.type == 12) {
                if (TradeSession.secureMode) {
                    byte[] bytes = packet.payload;
                    DataBuffer body = new DataBuffer();
                    // Reserves 20 bytes at the front for the HMAC, which is written once the rest
                    // of the body is complete.
                    body.skipBytes(20);
                    body.writeInt(sequence);
                    body.writeByte(0);
                    body.writeInt(bytes.length);
                    body.writeInt(bytes.length);
                    body.writeBytes(bytes);
                    // The body is the 20-byte slot plus 13 bytes of fields plus the payload,
                    // rounded up to a multiple of 16 for the cipher: a 100-byte payload gives 133,
                    // so 11 bytes are skipped to reach 144.
                    int length = bytes.length + 33;
                    if (length % 16 != 0) {
                        body.skipBytes((length / 16 + 1) * 16 - length);
                    }
                    if (macKey == null) {
                        byte[] seed = (localSalt + localToken + sessionToken).getBytes();
                        macKey = Md5Digest.digest(seed);
                    }
                    // The HMAC covers everything after the 20-byte slot, padding included.
                    body.writeBytesAtStart(Md5Digest.hmacWithPrimaryKey(body.getBytesFrom(20)));
                    packet.sequenceNo = sequence;
                    packet.payload = AesCipher.encryptWithSequence(body.toByteArray(), packet.sequenceNo);
                    sequence++;
                } else {
                    byte[] bytes = packet.payload;
                    DataBuffer body = new DataBuffer();
                    // Reserves a 16-byte slot for the MD5 digest; because the slot is itself a
                    // multiple of 16, padding from the payload length plus 13 rounds the whole
                    // body.
                    body.skipBytes(16);
                    body.writeInt(requestCount);
                    body.writeByte(0);
                    body.writeInt(bytes.length);
                    body.writeInt(bytes.length);
                    body.writeBytes(bytes);
                    int length = bytes.length + 13;
                    if (length % 16 != 0) {
                        body.skipBytes((length / 16 + 1) * 16 - length);
                    }
                    body.writeBytesAtStart(Md5Digest.digest(body.getBytesFrom(16)));
                    if (sessionKey == null) {
                        return null;
                    }
                    try {
                        packet.payload = AesCipher.encryptWithKey(body.toByteArray(), sessionKey);
                    } catch (Exception e) {
                        Functions.logException();
                        return null;
                    }
                }
            } else if (packet.type == 172) {
                byte[] bytes = packet.payload;
                DataBuffer body = new DataBuffer();
                // Reserves a 32-byte slot for the RSA signature over the rest of the body, which
                // is padded from the payload length plus 45 up to a multiple of 16.
                body.skipBytes(32);
                body.writeInt(sequence);
                body.writeByte(0);
                body.writeInt(bytes.length);
                body.writeInt(bytes.length);
                body.writeBytes(bytes);
                int length = bytes.length + 45;
                if (length % 16 != 0) {
                    body.skipBytes((((length / 16) + 1) * 16) - length);
                }
                if (AccountInfo.getKey() == null) {
                    return null;
                }
                try {
                    body.writeBytesAtStart(RsaCipher.sign(body.getBytesFrom(32), AccountInfo.getKey()));
                    packet.sequenceNo = sequence;
                    packet.payload = AccountInfo.encrypt(body.toByteArray(), packet.sequenceNo);
                    sequence++;
                } catch (Exception e) {
                    Functions.logException();
                    return null;
                }
            } else if (packet.type == 14 || packet.type == 0 || packet.type == 174 || packet.type == 160) {
                // These types are framed with their payload as given and restart the shared
                // sequence at 1 for the next secure or type 172 packet.
                sequence = 1;
            }
            // Overwritten on each pass, so the request keeps the sequence number of the last
            // packet.
            request.packetSequence = packet.sequenceNo;
            packet.channelId = currentChannelId;
            packet.originalLength = packet.payload.length;
            int packetStart = dataBuffer.position;
            // Leaves 4 bytes for the checksum, filled in after the rest of the frame is written.
            dataBuffer.skipBytes(4);
            dataBuffer.writeByte(packet.compressFlag);
            dataBuffer.writeByte(packet.type);
            dataBuffer.writeInt(packet.channelId);
            dataBuffer.writeInt(packet.sequenceNo);
            dataBuffer.writeInt(packet.originalLength);
            dataBuffer.writeInt(packet.payload.length);
            dataBuffer.writeBytes(packet.payload);
            Checksum.compute(dataBuffer.getBytesFrom(4));
            int packetEnd = dataBuffer.position;
            // Steps back to write the checksum over the 18 header bytes and the payload, then
            // returns to the frame end so the next frame follows it.
            dataBuffer.position = packetStart;
            dataBuffer.writeInt(Checksum.compute(dataBuffer.getBytesFrom(packetStart + 4)));
            dataBuffer.position = packetEnd;
        }
        return dataBuffer.toByteArray();
    }

    /**
     * Parses as many complete frames as the held and new bytes contain. Returns null on a checksum
     * or integrity mismatch, on a missing session key, or when no frame is complete; packets
     * already parsed in the same call are then lost.
     */
    public static Packet2[] decodePackets(byte[] input) {
        DataBuffer dataBuffer = new DataBuffer();
        if (pendingBytes == null || pendingBytes.length == 0) {
            dataBuffer.writeBytes(input);
        } else {
            dataBuffer.writeBytes(pendingBytes);
            dataBuffer.writeBytes(input);
        }
        dataBuffer.position = 0;
        Vector vector = new Vector(1);
        do {
            int start = dataBuffer.position;
            Packet2 packet = new Packet2();
            int checksum = dataBuffer.readInt();
            int headerStart = dataBuffer.position;
            packet.compressFlag = dataBuffer.readByte();
            packet.type = dataBuffer.readByte();
            packet.channelId = dataBuffer.readInt();
            packet.sequenceNo = dataBuffer.readInt();
            packet.originalLength = dataBuffer.readInt();
            int length = dataBuffer.readInt();
            // A frame whose payload has not fully arrived is saved from its checksum onward in
            // pendingBytes and joined with the next input.
            if (dataBuffer.canRead(length)) {
                pendingBytes = null;
                packet.payload = dataBuffer.readBytes(length);
                // The checksum is taken over the 18 header bytes after it plus the payload, the
                // same span pack covers.
                if (Checksum.compute(dataBuffer.copyBytes(headerStart, dataBuffer.position - headerStart)) != checksum) {
                    pendingBytes = null;
                    return null;
                }
                // Later frames sent by pack reuse the channel id of the most recent frame
                // received.
                currentChannelId = packet.channelId;
                if (packet.compressFlag != 0) {
                    packet.payload = Decompressor.decompress(packet.payload, packet.originalLength);
                }
                // Masking with 255 matches 172 whether readByte returns it as -84 or as 172.
                if (packet.type == 12 || (packet.type & 255) == 172) {
                    byte[] bytes;
                    if (TradeSession.secureMode) {
                        packet.payload = AesCipher.decryptWithSequence(packet.payload, packet.sequenceNo);
                    } else {
                        if (AppConfig.getTradeFlag()) {
                            packet.payload = AccountInfo.decrypt(packet.payload, packet.sequenceNo);
                        } else if (sessionKey == null) {
                            return null;
                        } else {
                            packet.payload = AesCipher.decryptWithKey(packet.payload, sessionKey);
                        }
                    }
                    DataBuffer body = new DataBuffer(packet.payload);
                    // The first 16 bytes hold the MD5 digest, or in secure mode the part of the
                    // 20-byte HMAC slot that gets compared.
                    bytes = body.readBytes(16);
                    if (TradeSession.secureMode) {
                        // Skips the rest of the 20-byte slot so the HMAC is taken over the same
                        // bytes pack covered.
                        body.readInt();
                        if (!equalBytes(bytes, Md5Digest.hmacWithPrimaryKey(body.getBytesFrom(20)))) {
                            return null;
                        }
                    } else if (AppConfig.getTradeFlag()) {
                        // Re-reads the signature as 32 bytes from the start and moves to offset
                        // 32, the size of the slot pack reserves for type 172.
                        int savedPosition = body.position;
                        body.position = 0;
                        bytes = body.readBytes(32);
                        body.position = savedPosition;
                        body.position = 32;
                        if (!equalBytes(bytes, RsaCipher.sign(body.getBytesFrom(32), AccountInfo.getKey()))) {
                            return null;
                        }
                    } else {
                        if (!equalBytes(bytes, Md5Digest.digest(body.getBytesFrom(16)))) {
                            return null;
                        }
                    }
                    // Skips the sequence or request counter; the next byte is the inner compress
                    // flag, and the first length is the raw size handed to the decompressor.
                    body.readInt();
                    int compressed = body.readByte();
                    int rawLength = body.readInt();
                    packet.payload = body.readBytes(body.readInt());
                    if (compressed != 0) {
                        packet.payload = Decompressor.decompress(packet.payload, rawLength);
                    }
                }
                vector.addElement(packet);
            } else {
                pendingBytes = dataBuffer.getBytesFrom(start);
                if (vector.isEmpty()) {
                    return null;
                }
                break;
            }
        } while (dataBuffer.hasRemaining());
        Packet2[] packets = new Packet2[vector.size()];
        for (int i = 0; i < packets.length; i++) {
            packets[i] = (Packet2) vector.elementAt(i);
        }
        return packets;
    }

    // Compares the first expected.length bytes of both arrays
    public static boolean equalBytes(byte[] expected, byte[] actual) {
        // actual must hold at least expected.length bytes or an index exception is thrown; an
        // empty expected array always matches.
        int i = 0;
        while (i < expected.length) {
            if (expected[i] != actual[i]) {
                return false;
            }
            i++;
        }
        return true;
    }

    public static int randomId() {
        // A non-negative draw is cut below 10000000 and then raised by 10000000, giving eight
        // digits: 123456789 becomes 3456789 and then 13456789.
        int value = Math.abs(RANDOM.nextInt());
        if (value >= 10000000) {
            value %= 10000000;
        }
        return value <= 10000000 ? value + 10000000 : value;
    }

    public static byte[] randomBytes() {
        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Math.abs and % 256 give a value from 0 to 255, which the cast maps onto the signed
            // byte range.
            result[i] = (byte) (Math.abs(RANDOM.nextInt()) % 256);
        }
        return result;
    }

    public static byte[] keyFromString(String text) {
        // The result is always 20 bytes: shorter encodings are zero-padded and longer ones cut, so
        // "abc" gives 3 bytes followed by 17 zeros.
        byte[] result = new byte[20];
        byte[] encoded = DataBuffer.encodeModifiedUtf8(text);
        System.arraycopy(encoded, 0, result, 0, encoded.length < 20 ? encoded.length : 20);
        return result;
    }

    public static boolean checkConnected(Packet2 packet, Context context) {
        // A null packet means nothing came back; the method shows a short centered toast and
        // returns false.
        if (packet != null) {
            return true;
        }
        Toast makeText = Toast.makeText(context, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
        makeText.setGravity(Gravity.CENTER, 0, 0);
        makeText.show();
        return false;
    }

    /**
     * Encrypts localToken with the given RSA public key into encryptedToken, where mode 1 is
     * Cipher.ENCRYPT_MODE. Salt and token are created only while unset, so repeated calls reuse
     * them until reset, and they later seed macKey in pack.
     */
    public static void initRsa(PublicKey key) {
        Cipher instance;
        try {
            instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            instance = null;
        }
        try {
            instance.init(1, key);
        } catch (InvalidKeyException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        if (localSalt == null) {
            localSalt = randomString();
        }
        if (localToken == null) {
            localToken = randomString();
        }
        try {
            encryptedToken = instance.doFinal(localToken.getBytes());
        } catch (IllegalBlockSizeException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (BadPaddingException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    // 16 characters, each a random letter of either case or a digit
    private static String randomString() {
        String text = "";
        Random random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            String kind;
            // Each character is a letter or a digit with equal chance; a letter is 65 or 97 (ASCII
            // 'A' or 'a') plus 0 to 25.
            if (random.nextInt(2) % 2 == 0) {
                kind = "char";
            } else {
                kind = "num";
            }
            if ("char".equalsIgnoreCase(kind)) {
                text = text + ((char) ((random.nextInt(2) % 2 == 0 ? 65 : 97) + random.nextInt(26)));
            } else if ("num".equalsIgnoreCase(kind)) {
                text = text + String.valueOf(random.nextInt(10));
            }
        }
        return text;
    }
}
