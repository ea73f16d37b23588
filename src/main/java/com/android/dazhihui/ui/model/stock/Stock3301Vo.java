/*
 * Holds a series of after-hours trade points keyed by time, decoded from a 3301 packet, and
 * derives per-point volume plus the price and volume extremes used for drawing. decode(byte[])
 * reads a position and the points into a SparseArray, which keeps them ordered by time key. It
 * then points index at the last item and runs calc, which turns cumulative volumes into per-point
 * deltas. Points stay across decodes until clear is called, so a later packet adds points or
 * replaces them by time. In test mode with generate set, random points are appended and everything
 * is recalculated.
 */
package com.android.dazhihui.ui.model.stock;

import android.util.SparseArray;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.Random;

public class Stock3301Vo {
  private static final String KECHUANG_TAG = "KeChuang";
  /**
   * When this equals KECHUANG_TAG, calc multiplies each volume delta by stockVo.getUnit(); any
   * other value leaves deltas in raw units.
   */
  protected String tag = KECHUANG_TAG;
  private int position;
  private int index;

  /**
   * Static, so one switch affects every instance; it works only together with the app's test mode.
   */
  public static boolean generate = false;
  private StockVo stockVo;

  private SparseArray<Item> items;
  private int maxVol;

  private int minPrice;
  private int maxPrice;

  Stock3301Vo(StockVo stockVo) {
    this.stockVo = stockVo;
    clear();
    generateTestData();
  }

  public class Item {
    int time;
    long price;
    long volum;// 现量,成交量 ,需要处理KECHUANG_TAG标志
    long delta;// 当前时分量,成交量

    public int getPrice() {
      return (int) price;
    }

    public int getTime() {
      return time;
    }

    public int getMinTime() {
      // Drops the last two decimal digits of the time, e.g. 1502 gives 15.
      return time / 100;
    }

    public int getVolumn() {
      return (int) volum;
    }

    public int getDeltaVol() {
      return (int) delta;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("3301 ");
      sb.append("{time:").append(time);
      sb.append(",price:").append(price);
      sb.append(",volum:").append(volum).append("}");
      return sb.toString();
    }
  }

  public int getMaxVol() {
    return maxVol;
  }

  public int getPosition() {
    return position;
  }

  public int getIndex() {
    return index;
  }

  public int getCount() {
    if (items != null) return items.size();
    return 0;
  }

  public int getMaxPrice() {
    return maxPrice;
  }

  public int getMinPrice() {
    return minPrice;
  }

  private void decode(PacketReader reader) {
    position = reader.readUnsignedShort();
    int count = reader.readUnsignedShort();
    new StringBuilder("3301 position:").append(position).append(",count:").append(count);
    Functions.logDebug();
    if (count > 0) {
      if (items == null) items = new SparseArray<Item>();
      for (int i = 0; i < count; i++) {
        Item item = new Item();
        item.time = reader.readUnsignedShort();
        item.price = PriceFormatter.toPrice(reader.readIntLE());
        item.volum = reader.readCompactLong();
        // Keyed by time, so a point resent with the same time replaces the stored one instead of
        // adding a duplicate.
        items.put(item.time, item);
        item.toString();
        Functions.logDebug();
      }
    }
    // This runs before calc in decode(byte[]); when it adds points it already calls calc itself,
    // and decode then runs calc again.
    generateTestData();
  }

  public boolean decode(byte[] buffer) {
    boolean ret = true;
    PacketReader reader = new PacketReader(buffer);
    try {
      decode(reader);
      // If no point was ever stored, index keeps its previous value, which is 0 after clear.
      if (items != null && items.size() > 0) index = items.size() - 1;
      calc();
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      ret = false;
    }
    reader.close();
    return ret;
  }

  void clear() {
    // Sentinel extremes let the first price in calc replace them; with no items they stay at these
    // values for callers.
    maxPrice = Integer.MIN_VALUE;
    minPrice = Integer.MAX_VALUE;
    position = -1;
    index = 0;
    maxVol = 0;
    if (items != null) items.clear();
  }

  /**
   * Example with the KeChuang tag and unit 100: cumulative volumes 100 then 250 give deltas 10000
   * and 15000, and maxVol becomes 15000.
   */
  private void calc() {
    maxPrice = Integer.MIN_VALUE;
    minPrice = Integer.MAX_VALUE;
    long prev = 0;
    maxVol = 0;
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        Item item = items.valueAt(i);
        if (maxPrice < item.price) maxPrice = (int) item.price;
        if (minPrice > item.price) minPrice = (int) item.price;

        // A zero volume gets delta 0 and does not update prev, so the next non-zero point is
        // measured against the last non-zero one.
        if (item.volum == 0) {
          item.delta = 0;
          continue;
        }
        // The first point has no predecessor, so its whole volume counts as its delta.
        if (i == 0) {
          if (KECHUANG_TAG.equals(tag)) item.delta = item.volum * stockVo.getUnit();
          else item.delta = item.volum;
        } else {
          if (KECHUANG_TAG.equals(tag)) item.delta = (item.volum - prev) * stockVo.getUnit();
          else item.delta = (item.volum - prev);
        }

        if (maxVol < item.delta) maxVol = (int) item.delta;
        prev = item.volum;
      }
    }
  }

  public Item getItem(int i) {
    if (i >= 0 && items != null && i < items.size()) return items.valueAt(i);
    return null;
  }

  public Item getItemByScreenIndex(int screenIndex) {
    if (screenIndex >= stockVo.getMinTotalPoint()
        && screenIndex < stockVo.getMinTotalPoint() + getCount()) {
      return getItem(screenIndex - stockVo.getMinTotalPoint());
    }
    return null;
  }

  public int getPrice(int i) {
    Item item = getItem(i);
    if (item != null) return item.getPrice();
    return 0;
  }

  private void generateTestData() {
    if (!generate || !AppConfig2.getSettings().testMode) return;
    Random r = new Random();
    // Random count in the range 0 to the 3302 total plus 9.
    int count = r.nextInt(stockVo.getStock3302Vo().getTotal() + 10);
    if (items == null) items = new SparseArray<Item>();
    for (int i = 0; i < count; i++) {
      Item item = new Item();
      // Time keys start from 1500 plus the current number of stored points.
      item.time = 1500 + items.size();
      item.price = stockVo.getZxj();
      item.volum = r.nextInt(10000);
      items.put(item.time, item);
    }
    calc();
  }
}
