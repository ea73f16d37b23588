/*
 * Turns received trade bytes into responses: SecurePacket decodes them into packets, and each
 * becomes a TradeResponse holding the packet with its key index as tag. A decode failure is
 * printed and gives an empty list instead of an exception. Both static methods synchronize on the
 * class, so parsing and clearCache never overlap.
 */
package com.android.dazhihui.network.request;

import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.protocol.SecurePacket;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易请求结果表示类
 */
public final class TradeResponse extends ResponsePacket
{

	/**
	 * 解码获得结果列表
	 * 
	 * @return 结果可能返回空列表对象
	 */
	public synchronized static List<ResponsePacket> parseResponses(byte[] data)
	{

		List<ResponsePacket> resList = new ArrayList<ResponsePacket>();
		SecurePacket[] packs = null;
		try
		{
			packs = SecurePacket.decodePackets(data);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}

		if (packs != null)
		{
			int count = packs.length;
			for (int i = 0; i < count; i++)
			{
				SecurePacket pack = packs[i];
				TradeResponse res = new TradeResponse(pack, pack.keyIndex);
				resList.add(res);

				StringBuilder msg = new StringBuilder("response tradepack tag: ").append(pack.keyIndex).append("   ");
				try
				{
					// The response was already added, so a body that fails to parse is only
					// printed and still returned.
					String body = DataBuffer.decodeGbk(pack.body);
					TradeResult tradeRes = TradeResult.parse(body);
					msg.append("response tradepack protocol: ").append(tradeRes.protocolId).append("   ");
				}
				catch (Exception e)
				{
					ThrowableExtension.printStackTrace(e);
				}
			}
		}

		return resList;
	}

	/**
	 * 请求成功时的数据
	 */
	public SecurePacket pack;
	public int tag;

	private TradeResponse(SecurePacket pack, int tag)
	{
		this.pack = pack;
		this.tag = tag;
	}

	public synchronized static void clearCache()
	{
		SecurePacket.clearPendingBytes();
	}
}
