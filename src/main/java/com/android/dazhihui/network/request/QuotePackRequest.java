/*
 * Bundles several Frames into one byte array to send. For each frame it writes a cipher byte, then
 * the frame type, a zero short, the data length and the data. Both pending and total start at the
 * frame count, and the send mode is FULL.
 */
package com.android.dazhihui.network.request;

import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Frame;

import java.util.ArrayList;
import java.util.List;

public final class QuotePackRequest extends PacketRequest {
    private List<Frame> requests;

    public QuotePackRequest(Frame[] newReqs) {
        this.requests = new ArrayList<>();
        for (int i = 0; i < newReqs.length; i++) {
            this.requests.add(newReqs[i]);
        }
        this.total = (this.pending = this.requests.size());
        this.mode = SendMode.FULL;
    }

    @Override
    public final byte[] encode() {
        DataBuffer packet = new DataBuffer();
        packet.writeByte(this.cipher);
        // The cipher byte is written once up front and again after every frame except the last, so
        // each frame ends up with exactly one cipher byte before it.
        for (int i = 0; i < this.requests.size(); i++) {
            Frame r = this.requests.get(i);
            packet.writeShort(r.type);
            packet.writeShort(0);
            packet.writeShort(r.data.length);
            packet.writeBytes(r.data);
            if (i < this.requests.size() - 1) {
                packet.writeByte(this.cipher);
            }
            new StringBuilder().append(r.type).append(" QuotePack");
        }
        return packet.toByteArray();
    }
}
