/*
 * Holds the after-hours trading summary for a stock, decoded from a 3302 packet: state, last
 * price, volume, amount, best bid and ask, trade count and cancelled orders. decode(byte[]) clears
 * the value fields and reads the header. It reads the body only when the state is 'T' or 'E'. It
 * then asks stockVo to set its after-hours point and, when the state is 'T', writes a ten-row book
 * into stockVo.keChuangPanHouFiveRange. The tag decides whether book volumes are scaled by the
 * stock's unit. The trade-count and cancel getters return "--" for zero values.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.Random;

public class Stock3302Vo {
  private static final String KECHUANG_TAG = "KeChuang";
  protected String tag = KECHUANG_TAG;
  /**
   * The unsigned value read is cast to short, so counts above 32767 turn negative; getTotal
   * reports those as 0.
   */
  private short total;
  /**
   * 'T' means after-hours trading, 'E' means ended, and any other value is shown as not yet
   * started.
   */
  private char state;
  private long price;// 交易价格
  private long volume;// 交易量
  private long amount;// 交易额
  private long buyPrice;// 买入价格
  private long buyVolume;// 买入量
  private long sellPrice;// 卖出价格
  private long sellVolume;// 卖出量
  private long chengJiao;// 成交笔数

  private long buyCancelVolume;// 盘后委托买入撤单
  protected long buyCancelAmount;
  private long sellCancelVolume;
  protected long sellCancelAmount;;

  public static char testState = 0;
  public static boolean generate = false;

  protected StockVo stockVo;

  Stock3302Vo(StockVo stockVo) {
    this.stockVo = stockVo;
    generateTestData();
  }

  public long getVolume() {
    return volume;
  }

  public long getAmount() {
    return amount;
  }

  public boolean decode(byte[] buffer) {
    // This becomes true once the packet is read; if setKeChuangPoint or setAfterHoursTrading
    // throws afterwards, it stays true.
    boolean ret = false;
    PacketReader reader = new PacketReader(buffer);
    try {
      decode(reader);
      ret = true;
      stockVo.setKeChuangPoint();
      setAfterHoursTrading();
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    reader.close();
    return ret;
  }

  public void decode(PacketReader reader) {
    // Clearing first means a packet whose state is neither 'T' nor 'E' leaves zeros instead of the
    // previous values; total and state are overwritten by the next reads.
    clear();
    total = (short) reader.readUnsignedShort();
    state = (char) reader.readByte();
    new StringBuilder("3302 total:").append(total).append(",state:").append(state);
    Functions.logDebug();
    if (state == 'T' || state == 'E') {
      // The read order must match the packet layout; every readIntLE value goes through
      // PriceFormatter.toPrice, including the book and cancel volumes.
      price = PriceFormatter.toPrice(reader.readIntLE());
      volume = reader.readCompactLong();
      amount = reader.readCompactLong();
      buyPrice = PriceFormatter.toPrice(reader.readIntLE());
      buyVolume = PriceFormatter.toPrice(reader.readIntLE());
      sellPrice = PriceFormatter.toPrice(reader.readIntLE());
      sellVolume = PriceFormatter.toPrice(reader.readIntLE());
      chengJiao = reader.readCompactLong();
      buyCancelVolume = PriceFormatter.toPrice(reader.readIntLE());
      buyCancelAmount = reader.readCompactLong();
      sellCancelVolume = PriceFormatter.toPrice(reader.readIntLE());
      sellCancelAmount = reader.readCompactLong();
    }
    // 用于测试,平时不要打开
    if (testState != 0 && AppConfig2.getSettings().testMode) state = testState;
    // Adds test values only when the packet carried no total.
    generateTestData();
  }

  /**
   * Resets the quote, book, count and cancel fields.
   */
  void clear() {
    price = 0;
    volume = 0;
    amount = 0;
    buyPrice = 0;
    buyVolume = 0;
    sellPrice = 0;
    sellVolume = 0;
    chengJiao = 0;
    buyCancelVolume = 0;
    buyCancelAmount = 0;
    sellCancelVolume = 0;
    sellCancelAmount = 0;
  }

  int getTotal() {
    if (total < 0) return 0;
    return total;
  }

  public boolean isAfterHoursTrading() {
    return state == 'T';
  }

  public boolean needAfterHoursTradingData() {
    return state == 'T' || state == 'E';
  }

  /**
   * Each of the ten rows holds price, volume and ratio to cp. The loop clears the price and volume
   * of rows 0 to 9 by pairing i with 9 - i, then at most one row is filled: row 4 for the sell
   * side or row 5 for the buy side.
   */
  private void setAfterHoursTrading() {
    if (isAfterHoursTrading()) {
      int[][] rang = stockVo.keChuangPanHouFiveRange;
      // When stockVo has no array yet, a new 10x3 array is built here and stored back at the end.
      if (rang == null) rang = new int[10][3];
      int cp = stockVo.getCp();
      for (int i = 0; i < 5; i++) {
        rang[i][0] = 0;
        rang[i][1] = 0;
        rang[9 - i][0] = 0;
        rang[9 - i][1] = 0;
      }
      // If both sides have volume, only the sell row is written.
      if (sellVolume != 0) {
        rang[4][0] = (int) sellPrice;
        // The cast applies to sellVolume before the multiplication, so the product is computed in
        // int.
        if (KECHUANG_TAG.equals(tag)) rang[4][1] = (int) sellVolume * stockVo.getUnit();
        else rang[4][1] = (int) sellVolume;
      } else if (buyVolume != 0) {
        rang[5][0] = (int) buyPrice;
        if (KECHUANG_TAG.equals(tag)) rang[5][1] = (int) buyVolume * stockVo.getUnit();
        else rang[5][1] = (int) buyVolume;
      }
      for (int i = 0; i < 10; i++) {
        // Every row gets a ratio, including rows whose price was reset to 0.
        rang[i][2] = PriceFormatter.calcRatio(rang[i][0], cp);
      }
      stockVo.keChuangPanHouFiveRange = rang;
    }
  }

  public long getBuyVolume() {
    return buyVolume;
  }

  public long getSellVolume() {
    return sellVolume;
  }

  private void generateTestData() {
    if (!generate || !AppConfig2.getSettings().testMode || total != 0) return;
    Random r = new Random(System.currentTimeMillis());
    total = 25;
    state = 'T';
    // Test prices are random fractions of the latest price from stockVo.getZxj().
    price = (long) (r.nextFloat() * stockVo.getZxj());
    volume = r.nextInt(1000000);
    amount = r.nextInt(1000000);
    buyPrice = (long) (r.nextFloat() * stockVo.getZxj());
    buyVolume = r.nextInt(1000000);
    sellPrice = (long) (r.nextFloat() * stockVo.getZxj());
    sellVolume = r.nextInt(1000000);
  }

  public String getState() {
    switch (state) {
      case 'E':
        return "盘后结束";
      case 'T':
        return "盘后交易";
      default:
        return "盘后未开始";
    }
  }

  public String getChengJiao() {
    if (chengJiao == 0) return "--";
    return String.valueOf(chengJiao);
  }

  public String getBuyCancelVolume() {
    if (buyCancelVolume == 0) return "--";
    return String.valueOf(buyCancelVolume);
  }

  public String getBuyCancelAmount() {
    if (buyCancelAmount == 0) return "--";
    // The amount is multiplied by the stock's unit before formatting, whatever the tag is.
    return PriceFormatter2.formatString(
        String.valueOf(buyCancelAmount * StockVo.getUnit(stockVo)), true);
  }

  public String getSellCancelVolume() {
    if (sellCancelVolume == 0) return "--";
    return String.valueOf(sellCancelVolume);
  }

  public String getSellCancelAmount() {
    if (sellCancelAmount == 0) return "--";
    return PriceFormatter2.formatString(
        String.valueOf(sellCancelAmount * StockVo.getUnit(stockVo)), true);
  }

  public int getPrice() {
    return (int) price;
  }
}
