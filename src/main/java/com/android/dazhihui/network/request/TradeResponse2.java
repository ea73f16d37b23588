/*
 * Turns raw trade response bytes into response objects. Packet2.decodePackets splits the data, and
 * each packet becomes a TradeResponse2 tagged with its sequence number. For packets whose type is
 * not 13, the payload is also decoded to text and parsed as a TradeResult. When trade checking is
 * enabled, that text can start a VersionRequestTask. parse and clearCache are static synchronized,
 * so they hold the same class lock and clearing Packet2's pending state cannot overlap a parse.
 */
package com.android.dazhihui.network.request;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.delegate.timing.VersionRequestTask;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.util.AppConfig;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;

public final class TradeResponse2 extends ResponsePacket {
    public Packet2 packet;
    public int tag;

    private TradeResponse2(Packet2 pack, int tag) {
        this.packet = pack;
        this.tag = tag;
    }

    public static synchronized List<ResponsePacket> parse(byte[] data) {
        List<ResponsePacket> list;
        list = new ArrayList<>();
        Packet2[] packs = null;
        try {
            // If decoding throws, packs stays null and parse returns an empty list.
            packs = Packet2.decodePackets(data);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (packs != null) {
            for (Packet2 p : packs) {
                // The response is added before its payload is inspected, so a payload that fails
                // to parse still appears in the list.
                list.add(new TradeResponse2(p, p.sequenceNo));
                StringBuilder sb = new StringBuilder("response tradepack tag: ");
                sb.append(p.sequenceNo);
                sb.append("   ");
                if (p.type != 13) {
                    try {
                        String result = DataBuffer.decodeBytes(p.payload);
                        if (AppConfig.isTradeCheckEnabled()) {
                            TradeTimingManager manager = TradeTimingManager.getInstance();
                            if (result.contains("")) {
                                // The task runs on its own thread, so the parse loop goes on
                                // without waiting for it.
                                new Thread(new VersionRequestTask(manager)).start();
                            }
                        }
                        TradeResult r = TradeResult.parse(result);
                        StringBuilder protocolLog = new StringBuilder("response tradepack protocol: ");
                        protocolLog.append(r.protocol);
                        protocolLog.append("   ");
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        return list;
    }

    public static synchronized void clearCache() {
        Packet2.clearPending();
    }
}
