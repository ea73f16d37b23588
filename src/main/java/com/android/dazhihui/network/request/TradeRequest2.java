package com.android.dazhihui.network.request;

import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;

import java.util.List;

/**
 * 交易请求类: 把若干 {@link Packet2} 发往交易服务器, 应答作为 {@link TradeResponse2} 交给监听器.
 * 采用{@link PacketRequest}方式进行链接.
 */
public class TradeRequest2 extends PacketRequest implements UntrackedPacketRequest {
    public Packet2[] packets;
    /** Sequence number of the last packet encoded, set by {@link Packet2#pack}. */
    public int packetSequence;

    // Values the screens attach to a request and read back when its answer comes
    public Object requestTag;
    public Object tag;
    public Object tradeResult;
    public Object requestData;
    public Object tradeData;
    public Object extraData;
    public Object extraParams;
    public Boolean refresh;
    public boolean showProgress;
    public boolean autoRetry = true;
    /** The request asks for history records rather than today's. */
    public boolean isHistory;

    public TradeRequest2(Packet2[] packets) {
        this.packets = packets;
        this.pending = this.packets.length;
        this.total = this.pending;
        this.mode = PacketRequest.SendMode.FULL;
        this.state = RequestBase.RequestState.FINISHED;
        this.timeout = 7000; // 超时时间设置
    }

    public TradeRequest2(Packet2 packet) {
        this(new Packet2[] { packet });
    }

    public final void setResponseListener(ResponseListener l) {
        setListener(l);
    }

    public final Object getExtra() {
        return this.extra;
    }

    /**
     * A session that the server no longer knows (21008 10000, 20000 or 20001) turns the answer
     * into a failure of the request.
     */
    @Override
    protected boolean onResult(int what, Object obj) {
        if (what == 2 && obj instanceof TradeResponse2) {
            Packet2 pack = ((TradeResponse2) obj).packet;
            if (pack != null && pack.type == 12 && pack.payload != null) {
                String code = TradeResult.getField(DataBuffer.decodeBytes(pack.payload), "21008");
                return "10000".equals(code) || "20000".equals(code) || "20001".equals(code);
            }
        }
        return false;
    }

    /** Answers of the trade server come as {@link Packet2} packets. */
    @Override
    public List<ResponsePacket> parseResponse(byte[] data) {
        return TradeResponse2.parse(data);
    }

    @Override
    public byte[] encode() {
        return Packet2.pack(this.packets, this);
    }
}
