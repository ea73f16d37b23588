/*
 * Decodes a 3305 packet of after-hours order volumes for one side of the book and turns them into
 * display strings. decode clears the old values, then reads a state byte, a side sign and a count
 * followed by that many volumes. getResult reuses a single Result and regenerates it on each call.
 * It fills buyList or sellList depending on sign, and only while the state is 'T'. fillVol sets
 * the string format and is overridden by Stock3315Vo.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.Arrays;

/**
 * 科创板
 *
 */
public class Stock3305Vo {

  public static final int SIGN_BUY = 0;
  public static final int SIGN_SELL = 1;
  public static final int SIGN_INVALID = -1;

  /**
   * isAfterHoursTradeTime treats 'T' as the after-hours trading state; getCount hides all volumes
   * otherwise.
   */
  private char state;
  private int sign;
  protected int count;
  protected long[] vol;

  public Stock3305Vo() {}

  public boolean decode(byte[] buffer) {
    boolean ret = true;
    clear();
    PacketReader reader = new PacketReader(buffer);
    try {
      state = (char) reader.readByte();// 盘口状态
      // Only 0 (buy) and 1 (sell) produce output; any other value leaves the Result empty.
      sign = reader.readByte(); // sign=0买盘
      // sign=1卖盘
      long packetCount = reader.readCompactLong();
      // every value takes at least one byte of the packet
      if (packetCount > buffer.length) {
        throw new IllegalArgumentException("3305 count:" + packetCount);
      }
      // After the bound check the value fits in an int, since it is at most the buffer length.
      count = (int) packetCount;
      new StringBuilder("3305 state:").append(state).append(",sign:").append(sign).append(",count:").append(count);
      Functions.logDebug();
      if (count > 0) {
        // vol stays null when the count is 0.
        vol = new long[count];
        for (int i = 0; i < count; i++)
          vol[i] = reader.readCompactLong();
        new StringBuilder("3305 ").append(Arrays.toString(vol));
        Functions.logDebug();
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      ret = false;
    }
    reader.close();
    return ret;
  }

  private void clear() {
    state = 0;
    sign = -1;
    count = 0;
    vol = null;
  }

  public int getCount() {
    // Outside state 'T' this returns 0, so the Result stays empty even if volumes were decoded.
    if (this.isAfterHoursTradeTime()) {
      return count;
    }
    return 0;
  }

  public int getSign() {
    return sign;
  }

  public boolean isAfterHoursTradeTime() {
    return state == 'T';
  }

  private Result result;

  public Result getResult() {
    // The same Result object is returned every time, so a caller holding it sees it rewritten on
    // the next call.
    if (result == null) result = new Result();
    result.generate(this);
    return result;
  }

  protected void fillVol(Stock3305Vo data, String vols[]) {
    for (int i = 0; i < data.count; i++)
      vols[i] = PriceFormatter2.formatLong(data.vol[i]);
  }

  public class Result {
    public String buydata[];
    public String selldata[];

    public String buyList[];
    public String sellList[];

    private void clear() {
      selldata = null;
      sellList = null;
      buydata = null;
      buyList = null;
    }

    void generate(Stock3305Vo data) {
      clear();
      int count = data.getCount();
      if (count > 0) {
        if (data.sign == SIGN_BUY) {
          // The matching data array is set to an empty array, not null, while the list receives
          // the formatted volumes.
          buydata = new String[0];
          buyList = new String[Stock3305Vo.this.count];
          fillVol(data, buyList);
        } else if (data.sign == SIGN_SELL) {
          selldata = new String[0];
          sellList = new String[Stock3305Vo.this.count];
          fillVol(data, sellList);
        }
      }
    }
  }

}
