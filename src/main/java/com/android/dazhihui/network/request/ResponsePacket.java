package com.android.dazhihui.network.request;

import java.util.ArrayList;
import java.util.List;

/**
 * One packet of a quote server reply: the function id and the body bytes, which the
 * listener reads with a {@link PacketReader}. index is the position of the result within its
 * request, set by PacketRequest.send.
 */
public class ResponsePacket implements Response {

    public static final class ResponseBody {
        public int funcId;
        public int flag;
        public byte[] data;

        public ResponseBody(int funcId, int flag, byte[] data) {
            this.funcId = funcId;
            this.flag = flag;
            this.data = data;
        }
    }

    public ResponseBody body;
    public int index;
    /** The body is zlib-compressed (flag bit 2). */
    public boolean compressed;

    protected ResponsePacket() {
    }

    public ResponsePacket(ResponseBody body) {
        this.body = body;
    }

    /**
     * Splits received bytes into packets laid out as PacketRequest writes them: a marker byte,
     * the 2-byte function id, a flag byte, a reserved byte, the 2-byte body length (little-endian)
     * and the body. A truncated tail is dropped.
     */
    public static List<ResponsePacket> parse(byte[] datas) {
        List<ResponsePacket> packets = new ArrayList<>();
        int pos = 0;
        while (datas != null && pos + 7 <= datas.length) {
            int funcId = (datas[pos + 1] & 0xFF) | (datas[pos + 2] & 0xFF) << 8;
            int flag = datas[pos + 3] & 0xFF;
            int length = (datas[pos + 5] & 0xFF) | (datas[pos + 6] & 0xFF) << 8;
            pos += 7;
            if (pos + length > datas.length) {
                break;
            }
            byte[] body = new byte[length];
            System.arraycopy(datas, pos, body, 0, length);
            pos += length;
            ResponsePacket packet = new ResponsePacket(new ResponseBody(funcId, flag, body));
            packet.compressed = (flag & 2) != 0;
            packets.add(packet);
        }
        return packets;
    }
}
