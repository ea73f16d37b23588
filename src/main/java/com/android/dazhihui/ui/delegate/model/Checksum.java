package com.android.dazhihui.ui.delegate.model;

import java.util.zip.CRC32;

/**
 * Checksum of a trade packet's header and body (CRC-32), written in front of each packet.
 */
public final class Checksum {
    private Checksum() {
    }

    public static int compute(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        return (int) crc.getValue();
    }
}
