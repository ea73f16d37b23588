package com.android.dazhihui.network.request;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.compress.TradeAccount;
import com.android.dazhihui.ui.delegate.newtrade.protocol.SecurePacket;
import com.android.dazhihui.ui.delegate.AccountLoginManager;

/**
 * 交易请求类, 采用{@link PacketRequest}方式进行链接
 */
public final class TradeRequest extends PacketRequest implements UntrackedPacketRequest
{

	private SecurePacket[] tradePacks = null;

	public int count;

	public TradeRequest(SecurePacket[] packs)
	{
		this.tradePacks = packs;
		this.pending = this.tradePacks.length;
		this.mode = PacketRequest.SendMode.FULL;
		this.state = RequestBase.RequestState.FINISHED;
		this.timeout = 7000; // 超时时间设置
	}

	@Override
	protected boolean onResult(int what, Object obj)
	{
		boolean flag = false;
		switch (what)
		{
		case 0: // 超时事件
			if (NetworkManager.getInstance().tradeConnected && TradeSession.isLoggedIn()
					&& TradeAccount.certificate != null)
			{
				AccountLoginManager.loginReady = false;
			}
			break;
		case 1:
			break;
		case 2: // 成功收到应答的事件
		{
			TradeResponse res = (TradeResponse) obj;
			SecurePacket pack = res.pack;
			if (this.tradePacks[0].type == 12)
			{
				if (pack != null)
				{
					String content = DataBuffer.decodeGbk(pack.body);
					String status = "";
					int startIdx = content.indexOf("21008");
					int endIdx = content.indexOf("\u0001", startIdx);
					if ((startIdx > 0) && (endIdx > 0))
					{
						status = content.substring(startIdx + "21008=".length(), endIdx);
					}

					if ((status != null)
							&& ((content.trim().indexOf("21008=10000") >= 0)
							|| (content.trim().indexOf("21008=20000") >= 0) || (content.trim().indexOf("21008=20001") >= 0)))
					{
						AccountLoginManager.loginReady = false;
						flag = true;
					}
				}
			}
			break;
		}
		}
		return flag;
	}

	@Override
	public java.util.List<ResponsePacket> parseResponse(byte[] data)
	{
		return TradeResponse.parseResponses(data);
	}

	@Override
	public byte[] encode()
	{
		return SecurePacket.encodePackets(this.tradePacks, this);
	}
}
