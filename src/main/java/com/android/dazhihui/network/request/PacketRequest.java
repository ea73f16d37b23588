/*
 * Holds an ordered list of PacketWriter packets and turns it into one byte stream for sending. The
 * methods that replace or extend the list reset total and pending to its size. send lowers pending
 * once per answer and uses the two counts to number each ResponsePacket in order. encode picks,
 * from the send mode and whether NetworkManager has a session id, which extra packets go around
 * the caller's. serialize then writes each packet with a small header and, unless keepPackets is
 * set, closes and clears the list.
 */
package com.android.dazhihui.network.request;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.NetworkManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 针对二进制数据包的请求类. <br>
 * 提供了针对{@linkplain PacketWriter}对象的操作方法.
 */
public class PacketRequest extends RequestBase
{

	/**
	 * Modes for encode: UNSET and FULL send the caller's packets unchanged, while PLAIN and
	 * SESSION may add session and version packets around them.
	 */
	public final static class SendMode
	{
		public static final int UNSET = 1;
		public static final int PLAIN = 2;
		public static final int SESSION = 3;
		public static final int FULL = 4;
		private static final int[] modeValues = new int[] { UNSET, PLAIN, SESSION, FULL };

		protected SendMode()
		{
		}
	}

	protected byte cipher = 123;
	protected int mode = SendMode.SESSION;

	public PacketRequest()
	{

	}

	public CopyOnWriteArrayList<PacketWriter> packets = new CopyOnWriteArrayList<PacketWriter>();

	/**
	 * pending counts answers still expected and total the packets at the last reset; send derives
	 * each answer's index from both.
	 */
	protected int pending = 0;
	protected int total = 0;

	public PacketRequest(PacketWriter packet)
	{
		this.packets.add(packet);
		this.total = (this.pending = this.packets.size());
	}

	public PacketRequest(PacketWriter packet, int mode)
	{
		this.packets.add(packet);
		this.mode = mode;
		this.total = (this.pending = this.packets.size());
	}

	public PacketRequest(PacketWriter[] packets)
	{
		appendPackets(packets);
	}

	/**
	 * 添加二进制数据包
	 */
	public final void addPacket(PacketWriter packet)
	{
		this.packets.add(packet);
		this.total = (this.pending = this.packets.size());
	}

	public final void setPackets(PacketWriter[] packets)
	{
		clearPackets();
		appendPackets(packets);
	}

	public final void replacePacket(PacketWriter packet)
	{
		clearPackets();

		this.packets.add(packet);
		this.total = (this.pending = this.packets.size());
	}

	public final void setPacketList(List<PacketWriter> packetList)
	{
		clearPackets();
		if (packetList != null)
		{
			Iterator<PacketWriter> packetIterator = packetList.iterator();
			while (packetIterator.hasNext())
			{
				PacketWriter packet = packetIterator.next();
				this.packets.add(packet);
			}
		}

		// A null list leaves the request empty, with both counts zero.
		this.total = (this.pending = this.packets.size());
	}

	private void appendPackets(PacketWriter[] packets)
	{
		if (packets != null)
		{
			int count = packets.length;
			for (int i = 0; i < count; i++)
			{
				this.packets.add(packets[i]);
			}
		}

		this.total = (this.pending = this.packets.size());
	}

	/**
	 * 将总数与待发数量重置为当前包的数量
	 */
	public final void resetTotal()
	{
		this.total = (this.pending = this.packets.size());
	}

	/**
	 * 设置发送模式
	 */
	public final void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * 指定加密方式, 未设置监听器时不加密
	 */
	public final void setCipher(byte cipher)
	{
		// Only whether the weak reference was ever set is checked, not whether its listener is
		// still alive; with none set the cipher becomes zero.
		if (this.listener != null)
		{
			this.cipher = cipher;
		}
		else
		{
			this.cipher = '\0';
		}
	}

	public final byte getCipher()
	{
		return this.cipher;
	}

	public byte[] encode()
	{
		for (PacketWriter packet : this.packets)
		{
			if (AppConfig2.getInstance().debug)
			{
				new StringBuilder().append(packet.funcId).append(" ").append(packet.label);
				continue;
			}
			new StringBuilder().append(packet.funcId);
		}

		PacketWriter[] ps = null;
		// Any mode other than UNSET and FULL takes this branch; a value that is not SESSION is
		// handled as PLAIN.
		if ((this.mode != SendMode.UNSET) && (this.mode != SendMode.FULL))
		{
			// Without a session id, SESSION appends a 2946 packet holding versionCode and an empty
			// 2963 packet, while PLAIN sends the packets unchanged.
			if (NetworkManager.getInstance().sessionId == 0L)
			{
				if (this.mode == SendMode.SESSION)
				{
					ps = new PacketWriter[this.packets.size() + 2];
					for (int i = 0, j = 0; i < this.packets.size(); i++, j++)
					{
						ps[j] = this.packets.get(i);
					}
					ps[(ps.length - 2)] = new PacketWriter(2946);
					ps[(ps.length - 2)].writeInt(AppConfig2.getInstance().versionCode);

					ps[(ps.length - 1)] = new PacketWriter(2963);
				}
				else
				{
					ps = new PacketWriter[this.packets.size()];
					for (int i = 0; i < this.packets.size(); i++)
					{
						ps[i] = this.packets.get(i);
					}
				}
			}
			else if (this.mode == SendMode.SESSION)
			{
				// count is the number of added packets: 2925 with the session id first, 2946 and
				// 2963 after the caller's, plus one per attach flag. With two caller packets and
				// both flags, count is 5 and ps has 7 slots: 2925 at 0, caller packets at 1 and 2,
				// 2946 at 3, 2963 at 4, 2602 at 5 and 2948 at 6.
				int count = 3;
				int offset = 0;
				if (AppConfig2.getInstance().attachStockQuery)
				{
					count++;
				}
				if (AppConfig2.getInstance().attachMarketType)
				{
					count++;
				}
				ps = new PacketWriter[this.packets.size() + count];
				ps[0] = new PacketWriter(2925);
				ps[0].writeLong(NetworkManager.getInstance().sessionId);

				for (int i = 0, j = 1; i < this.packets.size(); i++, j++)
				{
					ps[j] = this.packets.get(i);
				}
				ps[(ps.length - count + 1)] = new PacketWriter(2946);
				ps[(ps.length - count + 1)].writeInt(AppConfig2.getInstance().versionCode);

				ps[(ps.length - count + 2)] = new PacketWriter(2963);

				// offset starts after 2946 and 2963 and advances only when the stock query packet
				// was added, so the market type packet always takes the next free slot.
				offset = 3;
				if (AppConfig2.getInstance().attachStockQuery)
				{
					ps[(ps.length - count + offset)] = new PacketWriter(2602);
					ps[(ps.length - count + offset)].writeString("SH600859");

					ps[(ps.length - count + offset)].writeShort(0);
					ps[(ps.length - count + offset)].writeShort(AppConfig2.getInstance().stockQueryStart);
					ps[(ps.length - count + offset)].writeShort(AppConfig2.getInstance().stockQueryCount);
					offset++;
				}
				if (AppConfig2.getInstance().attachMarketType)
				{
					ps[(ps.length - count + offset)] = new PacketWriter(2948);
					ps[(ps.length - count + offset)].writeByte(2);
					ps[(ps.length - count + offset)].writeByte(AppConfig2.getInstance().marketType);
				}
			}
			else
			{
				// PLAIN with a session puts the session packet first and 2963 last, with no
				// version packet.
				ps = new PacketWriter[this.packets.size() + 2];
				ps[0] = new PacketWriter(2925);
				ps[0].writeLong(NetworkManager.getInstance().sessionId);
				for (int i = 0, j = 1; i < this.packets.size(); i++, j++)
				{
					ps[j] = this.packets.get(i);
				}
				ps[(ps.length - 1)] = new PacketWriter(2963);
			}
		}
		else
		{
			ps = new PacketWriter[this.packets.size()];
			for (int i = 0; i < this.packets.size(); i++)
			{
				ps[i] = this.packets.get(i);
			}
		}

		return serialize(ps);
	}

	/**
	 * Each packet is written as the cipher byte, funcId low then high byte, a flag byte, a zero
	 * byte, the body length low then high byte, and the body. The cipher before the first packet
	 * is written here and the others at the loop end, so none trails the stream.
	 */
	private byte[] serialize(PacketWriter[] ps)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try
		{
			boolean encrypted = AppConfig2.getInstance().encryptPackets;

			stream.write(this.cipher);
			int i = 0;
			while (i < ps.length)
			{
				stream.write(ps[i].funcId & 0xFF);
				stream.write(ps[i].funcId >>> 8 & 0xFF);

				// For these function ids the flag byte is 66 when encryptPackets is set, else 2;
				// ids not handled below get 64 or 0.
				if ((ps[i].funcId == 2942) || (ps[i].funcId == 2944) || (ps[i].funcId == 2933) || (ps[i].funcId == 2951)
						|| (ps[i].funcId == 2985))
				{
					if (encrypted)
					{
						stream.write(66);
					}
					else
					{
						stream.write(2);
					}
				}
				else if (ps[i].funcId == 3000)
				{
					// For 3000 the flag depends on body bytes 1 and 2 read as an unsigned
					// little-endian short. Bytes 104 and 0 give 104, so the flag is 80 or 16; any
					// other value gives 64 or 0. A body shorter than three bytes throws, and the
					// catch then makes serialize return null.
					byte[] bts = ps[i].buffer.toByteArray();
					short num3 = bts[2];
					short num2 = bts[1];

					// Java bytes are signed, so 256 is added to get 0 to 255; for example -1
					// becomes 255.
					if (num3 < 0)
					{
						num3 = (short) (num3 + 256);
					}

					if (num2 < 0)
					{
						num2 = (short) (num2 + 256);
					}

					if (((num2 << 8 | num3 << 16) >>> 8) == 104)
					{
						if (encrypted)
						{
							stream.write(80);
						}
						else
						{
							stream.write(16);
						}
					}
					else if (encrypted)
					{
						stream.write(64);
					}
					else
					{
						stream.write(0);
					}
				}
				else if (ps[i].funcId == 3011)
				{
					// 3011 gets 16 whether or not encryption is on.
					stream.write(16);
				}
				else if (encrypted)
				{
					stream.write(64);
				}
				else
				{
					stream.write(0);
				}

				stream.write(0);

				// The body length goes out as two bytes, low byte first.
				stream.write(ps[i].buffer.toByteArray().length & 0xFF);
				stream.write(ps[i].buffer.toByteArray().length >>> 8 & 0xFF);

				stream.write(ps[i].buffer.toByteArray());

				if (i < ps.length - 1)
				{
					stream.write(this.cipher);
				}

				i++;
			}
			return stream.toByteArray();
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				// IGNORE
			}
			// This runs on the normal return too, so after encode the list is closed and emptied
			// unless keepPackets is set. total and pending are not reset, and a second encode
			// finds no caller packets.
			if (!this.keepPackets)
			{
				clearPackets();
			}
		}
		// Reached only when writing threw.
		return null;
	}

	/**
	 * Splits the received bytes into the responses of this request; requests to the trade
	 * server read their own packet format.
	 */
	public List<ResponsePacket> parseResponse(byte[] data)
	{
		return ResponsePacket.parse(data);
	}

	public final boolean hasPending()
	{
		return this.pending > 0;
	}

	@Override
	public final void execute()
	{
		// Each call counts one answer as received.
		this.pending -= 1;
	}

	/**
	 * 发送消息
	 */
	@Override
	public final void send(Message msg)
	{
		execute();

		Object obj = msg.obj;
		if (obj != null && ((obj instanceof ResponsePacket)))
		{
			// With three packets, total and pending start at 3. The first answer lowers pending to
			// 2 and gets index 3-2-1 = 0; the third gets index 2.
			int idx = this.total - this.pending - 1;
			((ResponsePacket) obj).index = idx;
		}
		this.handler.sendMessage(msg);
	}

	@Override
	protected final void onCancel()
	{
		// Only requests with autoRelease off are removed from NetworkManager on cancel.
		if (!this.autoRelease)
		{
			NetworkManager.getInstance().removeRequest(this);
		}
	}

	public final synchronized void clearPackets()
	{
		Iterator<PacketWriter> iterator = this.packets.iterator();
		while (iterator.hasNext())
		{
			PacketWriter packet = iterator.next();
			if (packet != null)
			{
				// Null entries are skipped, and each writer is closed before the list is emptied.
				packet.close();
			}
		}
		this.packets.clear();
	}

	public boolean autoRelease = true;
	public boolean keepPackets = false;
	public String label = "";

	public final Handler getHandler()
	{
		return this.handler;
	}
}
