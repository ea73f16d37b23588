/*
 * Decodes one issuance record from a PacketReader and serves its fields as display strings.
 * parseHeader must run first: it reads the price and rate decimals, a little-endian bit mask, and,
 * for protocol 3330 only, total and count. parseContent then reads only the fields whose mask bits
 * 0 to 9 are set, in bit order. getData maps a Chinese label to its field, formats prices by the
 * header's decimals and yyyyMMdd dates as yyyy/MM/dd, and returns "--" when a value is missing.
 * Subclasses supply the protocol and may override getColor and getFullName.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class SanBanFaXing {
	/**
	 * 最后能解析的bit.
	 */
	private static final int MAX_VALID_BIT = 9;
	/**
	 * 标签.
	 */
	protected static final String TAG = "SanBanFaXing";

	/**
	 * 记录数(仅3330协议)
	 */
	private int count;

	/**
	 * 总数(仅3330协议)
	 */
	private int total;

	/**
	 * 协议类型
	 */
	private int protocol;

	/**
	 * bit标记
	 */
	private long sign;
	/**
	 * 价格小数位
	 */
	private int priceDecimal;
	/**
	 * 比率小数位
	 */
	private int rateDecimal;

	/**
	 * bit[0]
	 */
	private String faXingCode;
	/**
	 * bit[1]
	 */
	private String faxingName;
	/**
	 * bit[2]
	 */
	private String biaoDiCode;
	/**
	 * bit[3]
	 */
	protected int faXingState;
	/**
	 * bit[4]
	 */
	private long faXingVolume;
	/**
	 * bit[5]
	 */
	private long priceMin, priceMax;
	/**
	 * bit[6]
	 */
	private long dateStart, dateEnd;
	/**
	 * bit[7]
	 */
	private long volumeMin, volumeMax;
	/**
	 * bit[8]
	 */
	private long faXingDate;
	/**
	 * bit[9]
	 */
	private long faXingJia;

	/**
	 * 三版
	 * 
	 * @param protocol
	 *            协议类型
	 */
	SanBanFaXing(int protocol) {
		// Only protocol 3330 changes parsing, by adding total and count to the header.
		this.protocol = protocol;
	}

	/**
	 * 是否为发行券.
	 */
	public static boolean isSanBanFaXing(StockVo vo) {
		// True only when Functions.isSanBanMarket accepts the market type and the first mData2939
		// entry is 40; a null or empty array gives false.
		int[] zb39 = vo.getmData2939();
		return Functions.isSanBanMarket(vo.getMarketType()) && zb39 != null && zb39.length > 0 && zb39[0] == 40;
	}

	public int getCount() {
		return count;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Resets every content field but not the header's mask and decimals, so the next record read
	 * under the same header starts from empty values.
	 */
	protected void clear() {
		faXingCode = null;
		faxingName = null;
		biaoDiCode = null;
		faXingState = 0;
		faXingVolume = 0;
		priceMin = priceMax = 0;
		dateStart = dateEnd = 0;
		volumeMin = volumeMax = 0;
		faXingDate = 0;
		faXingJia = 0;
	}

	/**
	 * Read order is fixed: both decimals, then the mask, then total before count for 3330; any
	 * reader exception returns false.
	 */
	public boolean parseHeader(PacketReader i) {
		try {
			priceDecimal = i.readByte();
			rateDecimal = i.readByte();
			sign = i.readLongLE();
			if (protocol == 3330) {
				total = i.readUnsignedShort();
				count = i.readUnsignedShort();
			}
			return true;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		}
	}

	public boolean parseContent(PacketReader i) {
		int bit = 0;
		try {
			// Fields follow one another in the stream with no length prefix, so they must be read
			// in ascending bit order; e.g. sign 5 (bits 0 and 2) reads the issue code, then the
			// underlying code. Mask bits above 9 are never read.
			for (bit = 0; bit <= MAX_VALID_BIT; bit++) {
				if ((sign & (1 << bit)) != 0) {
					parseData(i, bit);
				}
			}
			return true;
		} catch (Exception e) {
			// Fields read before the failure keep their new values.
			ThrowableExtension.printStackTrace(e);
			return false;
		}
	}

	/**
	 * Bits 5 to 7 each read a min/max pair, so each of those bits takes two compact values; bit 4
	 * reads a fixed little-endian long.
	 */
	private void parseData(PacketReader i, int bit) {
		switch (bit) {
		case 0:
			faXingCode = i.readString();
			break;
		case 1:
			faxingName = i.readString();
			break;
		case 2:
			biaoDiCode = i.readString();
			break;
		case 3:
			faXingState = i.readByte();
			break;
		case 4:
			faXingVolume = i.readLongLE();
			break;
		case 5:
			priceMin = i.readCompactLong();
			priceMax = i.readCompactLong();
			break;
		case 6:
			dateStart = i.readCompactLong();
			dateEnd = i.readCompactLong();
			break;
		case 7:
			volumeMin = i.readCompactLong();
			volumeMax = i.readCompactLong();
			break;
		case 8:// 发行日期
			faXingDate = i.readCompactLong();
			break;
		case 9:// 发行价格
			faXingJia = i.readCompactLong();
			break;
		default:
			new StringBuilder("data for bit ").append(bit).append(" did not parse");
			Functions.debugLog();
			break;
		}
	}

	/**
	 * 
	 * @param itemName
	 *            为类似"发行代码"的字符串
	 * @return
	 */
	public String getData(String itemName) {
		// "--" is returned for a null or unknown label, a null field, a state other than 'I' or
		// 'F', and zero volumes.
		String value = "--";
		if (itemName != null) {
			switch (itemName) {
			case "发行代码":
				value = faXingCode;
				break;
			case "发行简称":
				value = faxingName;
				break;
			case "标的代码":
			case "标的券代码":
				value = biaoDiCode;
				break;
			case "发行状态":
				// faXingState holds a character code read as a byte.
				if (faXingState == 'I') {
					value = "询价";
				} else if (faXingState == 'F') {
					value = "申购";
				}
				break;
			case "发行数量":
				if (faXingVolume > 0) {
					value = Functions.formatVolume(String.valueOf(faXingVolume));
				}
				break;
			case "询价价格区间":
				value = PriceFormatter.formatPrice(priceMin, priceDecimal) + " / "
						+ PriceFormatter.formatPrice(priceMax, priceDecimal);
				break;
			case "申购价格下限":
			case "询价最小价格":
			case "询价价格下限":
				value = PriceFormatter.formatPrice(priceMin, priceDecimal);
				break;
			case "申购价格上限":
			case "询价最大价格":
			case "询价价格上限":
				value = PriceFormatter.formatPrice(priceMax, priceDecimal);
				break;
			case "询价开始日期":
				value = getDate(dateStart);
				break;
			case "询价结束日期":
				value = getDate(dateEnd);
				break;
			case "申购数量上限":
			case "询价数量上限":
				if (volumeMax > 0) {
					value = Functions.formatVolume(String.valueOf(volumeMax));
				}
				break;
			case "申购数量下限":
			case "询价数量下限":
				if (volumeMin > 0) {
					value = Functions.formatVolume(String.valueOf(volumeMin));
				}
				break;
			case "募资总额":
				// Multiplies the raw volume by the raw issue price and formats the product with
				// the price decimals.
				if (faXingVolume > 0 && faXingJia > 0)
					value = PriceFormatter
							.formatPrice(faXingVolume * faXingJia, priceDecimal);
				break;
			// Scales by the price decimals before formatAmount, e.g. volume 1000, priceMin 1250,
			// priceDecimal 2 gives 1000*1250/10^2 = 12500.
			case "募资总额下限":
				if (faXingVolume > 0 && priceMin > 0)
					value = PriceFormatter
							.formatAmount((long) (faXingVolume * priceMin / Math
									.pow(10, priceDecimal)));
				break;
			case "募资总额上限":
				if (faXingVolume > 0 && priceMax > 0)
					value = PriceFormatter
							.formatAmount((long) (faXingVolume * priceMax / Math
									.pow(10, priceDecimal)));
				break;
			case "发行日期":
				value = getDate(faXingDate);
				break;
			case "发行价格":
				value = PriceFormatter.formatPrice(faXingJia, priceDecimal);
				break;
			default:
				Functions.debugLog();
				break;
			}
		}

		// A string field whose bit was not in the mask stays null and so shows as "--".
		return value == null ? "--" : value;
	}

	public String getDate(long dateStart) {
		if (dateStart == 0) { // 日期为0时,显示为"--"
			return "--";
		} else {
			// Parses the value's decimal digits as yyyyMMdd and reuses the same formatter to print
			// yyyy/MM/dd; when parsing fails, the raw number is returned as text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
					Locale.CHINA);
			Date date;
			String s = null;
			try {
				date = sdf.parse(String.valueOf(dateStart));
				sdf.applyLocalizedPattern("yyyy/MM/dd");
				s = sdf.format(date);
			} catch (ParseException e) {
				ThrowableExtension.printStackTrace(e);
				s = String.valueOf(dateStart);
			}
			return s;
		}
	}

	/** 获取发行代码 */
	public String getCode() {
		return getData("发行代码");
	}

	/**
	 * Returns -1 for every name; subclasses may override it.
	 */
	protected int getColor(String name) {
		return -1;
	}

	/**
	 * Returns the name unchanged by default.
	 */
	protected String getFullName(String name) {
		return name;
	}

}
