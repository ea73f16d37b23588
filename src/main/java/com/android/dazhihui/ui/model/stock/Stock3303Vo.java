/*
 * Maps after-hours volume and amount per K-line bar, decoded from a 3303 packet and keyed by time,
 * onto the stock's K data. decode(byte[]) replaces the keyed items when the packet has any. update
 * then builds an array parallel to stockVo.getKData(), looking up each bar's time from column 0.
 * getItem reads that array by bar index and returns a shared empty item for bars without data. The
 * array reflects the K data as of the last update call.
 */
package com.android.dazhihui.ui.model.stock;

import android.util.SparseArray;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.Random;

public class Stock3303Vo {
  protected String tag = "KeChuang";
  private StockVo stockVo;
  private int time;

  private int count;
  private SparseArray<Item> items;
  private Item[] array;
  /**
   * Shared zero-valued item returned for missing bars, so callers get 0 volume and amount instead
   * of null.
   */
  private Item EMPTY = new Item();

  public static boolean generate = false;

  public class Item {
    int time;
    long volume;
    long amount;

    public long getVolume() {
      return volume;
    }

    public long getAmount() {
      return amount;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("3303 ");
      sb.append("{time:").append(time);
      sb.append(",volume:").append(volume);
      sb.append(",amount:").append(amount).append("}");
      return sb.toString();
    }
  }

  Stock3303Vo(StockVo stockVo) {
    this.stockVo = stockVo;
    generateTestData();
  }

  public int getTime() {
    return time;
  }

  public int getCount() {
    return count;
  }

  public SparseArray<Item> getItems() {
    return items;
  }

  private void decode(PacketReader reader) {
    count = reader.readUnsignedShort();
    new StringBuilder("3303 count:").append(count);
    Functions.logDebug();
    // A count of 0 leaves the previously decoded items in place.
    if (count > 0) {
      if (items == null) items = new SparseArray<Item>();
      else items.clear();
      for (int i = 0; i < count; i++) {
        Item item = new Item();
        // Time here is a 4-byte little-endian int, so it can match the bar times in column 0 of
        // the K data.
        item.time = reader.readIntLE();
        item.volume = reader.readCompactLong();
        item.amount = reader.readCompactLong();
        items.put(item.time, item);
        item.toString();
        Functions.logDebug();
      }
    }
    generateTestData();
  }

  public boolean decode(byte[] buffer) {
    boolean ret = true;
    PacketReader reader = new PacketReader(buffer);
    try {
      decode(reader);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      ret = false;
    }
    reader.close();
    // Runs even when decoding failed, so the array mirrors whatever items currently hold.
    update();
    return ret;
  }

  void clear() {
    count = 0;
    time = 0;
    if (items != null) items.clear();
    // With the array gone, getItem returns EMPTY until the next update.
    array = null;
  }

  void update() {
    int[][] data = stockVo.getKData();
    if (data == null || items == null) {
      return;
    }
    // The array is reallocated only when the bar count changes; otherwise every slot is
    // overwritten, and times with no item give null.
    if (array == null || array.length != data.length) array = new Item[data.length];
    for (int i = 0; i < data.length; i++) {
      array[i] = items.get(data[i][0]);
    }
  }

  public Item getItem(int i) {
    // Null slots and indexes past the end give EMPTY.
    if (array != null && i < array.length && array[i] != null) return array[i];
    return EMPTY;
  }

  /**
   * Creates items when missing before the loop puts into it.
   */
  private void generateTestData() {
    // Test items are made only when the packet carried none and the K, amount and volume arrays
    // all exist.
    if (!generate || !AppConfig2.getSettings().testMode || count != 0) return;
    int data[][] = stockVo.getKData();
    long amountData[] = stockVo.getKAmountData();
    long volData[] = stockVo.getKVolData();
    if (data == null || amountData == null || volData == null) {
      return;
    }
    int len = data.length;
    if (items == null) items = new SparseArray<Item>();
    Random r = new Random(System.currentTimeMillis());
    // the upper bound is drawn anew on every pass
    for (int i = r.nextInt(len); i < r.nextInt(len); i++) {
      Item item = new Item();
      item.time = data[i][0];
      item.amount = (long) (amountData[i] * r.nextFloat());
      item.volume = (long) (volData[i] * r.nextFloat());
      items.put(item.time, item);
    }
  }
}
