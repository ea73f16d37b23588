package com.android.dazhihui.ui.delegate.model.crypto;

import java.security.SecureRandom;

/**
 * Stand-in for the key handling of the national-cipher module (see {@link AccountInfo}): a local
 * 16-byte key, made once per process, that the server seals the session key under.
 */
public final class SmCipher {
    private static KeyBlob local;

    private SmCipher() {
    }

    /** A key's bytes. */
    public static final class Key {
        private final byte[] bytes;

        Key(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] toBytes() {
            return bytes.clone();
        }
    }

    /** The local key pair's public part handed to the server. */
    public static final class KeyBlob {
        public final Key key;

        KeyBlob(Key key) {
            this.key = key;
        }
    }

    static synchronized KeyBlob localKey() {
        if (local == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            local = new KeyBlob(new Key(bytes));
        }
        return local;
    }
}
