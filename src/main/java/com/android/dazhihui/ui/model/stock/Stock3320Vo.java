/*
 * Keeps the minute series of the opening auction for one stock. parse decodes a 3320 response into
 * six-slot rows (time, price, matched volume, unmatched volume, offset from the start point, price
 * precision) and merges them into the history list. addPushData appends live rows that fall after
 * the newest history offset. getTotalData joins history and then pushes, in that order, for
 * drawing. Price and volume extremes are rebuilt after each parse that carries rows and are
 * widened on each accepted push. The phase checks use the stock's push time first, then the last
 * pushed row's time, and fall back to the sign byte from the last response.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 盘中涨跌分时(3320)
 */

public class Stock3320Vo {
    private static final String TAG = "Stock3320Vo";
    private StockVo stockVo;
    private List<long[]> historyData;//历史数据
    private List<long[]> pushData;//缓存推送
    /**
     * Paging cursor that getWrapRequest sends back. It is replaced only after a response with at
     * least one row parses without an exception.
     */
    private int position;
    private long minPrice;
    private long maxPrice;
    private long maxMatchVol;//最大成交量
    private long maxUnmatchVol;//最大未匹配量
    /**
     * Derived value, never read from the packet. For example, peaks of 1000 matched and 500
     * unmatched give (1500 * 1.1f) = 1650.
     */
    private long maxVolume;//最大成交量与最大未匹配量之和的1.1倍
    /**
     * Status byte from the last 3320 response. It stays -1 until a response arrives, and the phase
     * checks fall back to it when getLastItemPushTime returns -1.
     */
    private int sign = -1;

    //实时分时需要去除历史与推送的重复数据数据，记录获取的历史数据时间最新到哪个时刻
    private long lastHistoryIndex = -1;

    Stock3320Vo(StockVo stockVo) {
        this.stockVo = stockVo;
    }

    //获取所有数据
    public List<long[]> getTotalData() {
        // Each call builds a new list, so adding to or removing from it leaves the stored lists
        // unchanged. The row arrays inside are the stored ones.
        List<long[]> totalData = new ArrayList<>();
        if (historyData != null) {
            totalData.addAll(historyData);
        }
        if (pushData != null) {
            totalData.addAll(pushData);
        }
        return totalData;
    }

    public int getHistorySize() {
        return historyData != null ? historyData.size() : 0;
    }

    public int getTotalSize() {
        return (historyData != null ? historyData.size() : 0) + (pushData != null ? pushData.size() : 0);
    }

    public long getMaxPrice() {
        return maxPrice;
    }

    public long getMinPrice() {
        return minPrice;
    }

    //最大成交量
    public long getMaxVolume() {
        return maxVolume;
    }

    public int getTotal() {
        return 601;
    }

    //请求数据
    public PacketWriter getWrapRequest() {
        // The body is the stock code followed by the cursor from the previous response, so the
        // first request sends 0.
        PacketWriter packetWriter = new PacketWriter(3320);
        packetWriter.writeString(stockVo.getCode());
        packetWriter.writeShort(this.position);
        return packetWriter;
    }

    /**
     * 集合竞价时间段：09:15--09:25（不含09:25）
     */
    public boolean isDuringAggregateAuction() {
        // The time is compared as an hhmmss number, so 91500 is 09:15:00.
        long time = getLastItemPushTime();
        if (time == -1) {
            //无推送时间时按符号判断
            return sign == 1;
        } else {
            return time >= 91500 && time < 92500;
        }
    }

    /**
     * 是否已过集合竞价时间段（09:25之后）
     */
    public boolean isAfterAggregateAuction() {
        long time = getLastItemPushTime();
        if (time == -1) {
            //无推送时间时按符号判断
            return sign == 2 || sign == 3;
        } else {
            return time >= 92500;//不早于9点25
        }
    }

    /**
     * 集合竞价结束：09:25到09:30之间，无推送时间时符号为2
     */
    public boolean isAggregateAuctionEnd() {
        long time = getLastItemPushTime();
        if (time == -1) {
            return sign == 2;//早盘结束
        } else {
            return time >= 92500 && time < 93000;
        }
    }

    /**
     * 盘中，集合竞价区间或收到-1的初始数据之前需要请求
     */
    public boolean needRequest() {
        long time = getLastItemPushTime();
        if (time == -1) {
            //无推送时间时按符号判断
            return sign == -1 || sign == 0 || sign == 1 || sign == 2;
        } else {
            // The upper bound is inclusive here, so a time of exactly 93000 still asks for data.
            // With no time, any sign from -1 to 2 asks for data.
            return time >= 91500 && time <= 93000;
        }
    }

    public boolean needShow() {
        long time = getLastItemPushTime();
        if (time == -1) {
            //无推送时间时按符号判断
            return sign == 1 || sign == 2;
        } else {
            // This is the same window as needRequest. Without a time, only signs 1 and 2 show, so
            // the initial -1 shows nothing.
            return time >= 91500 && time <= 93000;
        }
    }

    //初始化分时
    public boolean parse(byte[] data, boolean isSplitVolumue2unsigned) {
        PacketReader reader = new PacketReader(data);
        try {
            // The header is a sign byte, the new position as a short and the row count as a short,
            // followed by the rows.
            sign = reader.readByte();
            int newPosition = reader.readShort();
            int count = reader.readShort();
            int cp = stockVo.getCp();
            // The header takes 1 + 2 + 2 = 5 bytes, so a body is needed beyond it. With no rows,
            // control falls through to return true, leaving history, position and extremes
            // untouched.
            if (count > 0 && data.length > 5) {
                List<long[]> minutelyData = new ArrayList<>(count);
                long noonPoint = 0;
                for (int i = 0; i < count; i++) {
                    long[] element = new long[6];
                    long time = reader.readTime();
                    long price = reader.readPrice();
                    // The flag switches both volume fields to unsigned reads.
                    long matchVol = isSplitVolumue2unsigned ? reader.readUnsignedVolume() : reader.readVolume();
                    long unMatchVol = isSplitVolumue2unsigned ? reader.readUnsignedVolume() : reader.readVolume();
                    // All four fields are read before this check, so a row with time -1 is
                    // consumed and ends the loop. Rows read before it are kept.
                    if (time == -1) {
                        break;//无效时间，结束读取
                    }
                    if (i == 0) {//找到数据起点，对应09：15分
                        // Only the first row sets the base, and every later offset is measured
                        // from it. For example, a row at base + 60 gets offset 60.
                        noonPoint = getStartTime(time);
                    }
                    long index = time - noonPoint;//用于确定整个集合位置的合并点
                    element[0] = time;
                    element[1] = price;
                    element[2] = matchVol;
                    element[3] = unMatchVol;
                    element[4] = index;//补上时间序列
                    // Precision comes from the absolute price and the stock's cp, so a negative
                    // price gets the same precision as its positive value.
                    element[5] = PriceFormatter.getPrecision((int) Math.abs(price), cp);//补上动态精度
                    minutelyData.add(element);
                    String.format(Locale.CHINESE, "time:%d,price:%d,vol:%d,%d,index:%d", time, price, matchVol, unMatchVol, element[4]);
                    Functions.debugLog();
                    // Only rows with a nonzero price and a non-negative offset can raise the
                    // marker. It keeps the largest such offset across all parses and never goes
                    // down.
                    if (price != 0 && index >= 0 && index > this.lastHistoryIndex) {
                        this.lastHistoryIndex = index;
                    }
                }
                //与已有历史数据按时间合并
                if (historyData == null) {
                    historyData = minutelyData;
                } else if (!minutelyData.isEmpty()) {
                    // The history is cut at the first row whose time equals the new batch's first
                    // time, and the batch is appended, replacing the overlap. With no match, the
                    // batch goes after all of the history.
                    long time = minutelyData.get(0)[0];
                    int index = historyData.size();
                    for (int i = 0, size = index; i < size; i++) {
                        if (time == historyData.get(i)[0]) {
                            index = i;
                            break;
                        }
                    }
                    List<long[]> move = new ArrayList<>();
                    if (index != historyData.size()) {
                        move.addAll(historyData.subList(0, index));
                    } else {
                        move.addAll(historyData);
                    }
                    move.addAll(minutelyData);
                    historyData = move;
                }
                // Order matters: stale pushes are trimmed against the updated lastHistoryIndex
                // before max/min are rebuilt from history and the retained pushes, and pushes
                // added later extend them through compare.
                removeSameData();
                // The pushes are emptied only when this response is a reload from position 0 and
                // sign is 1.
                resetPushData();
                resetMaxAndMin();
                this.position = newPosition;
                return true;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // An exception while reading rows leaves history, position and extremes as they were,
            // though sign may already hold the new byte.
            return false;
        } finally {
            reader.close();
        }
        return true;
    }

    private void resetPushData() {
        if (position == 0 && sign == 1) {//补全集中竞价点 从头请求的情况下 并且处在早盘 才进行移除临时数据
            if (pushData == null) {
                pushData = new ArrayList<>();
            } else {
                pushData.clear();
            }
        }
    }

    //去重，找到推送数据中时间序列比历史数据的最后点大的数据
    private void removeSameData() {
        // Pushes up to the last one whose offset is at or below the marker are dropped. For
        // example, offsets [10, 20, 15, 40] with a marker of 20 give flag 2, and only [40] is
        // kept.
        if (pushData != null && lastHistoryIndex >= 0) {
            int flag = -1;
            for (int i = 0, size = pushData.size(); i < size; i++) {
                long index = pushData.get(i)[4];
                if (index <= lastHistoryIndex) {
                    flag = i;
                }
            }
            if (flag != -1) {
                if (flag == pushData.size() - 1) {
                    pushData.clear();
                } else {
                    pushData = pushData.subList(++flag, pushData.size());
                }
            }
        }
    }

    /**
     * A push is accepted when no history has arrived yet, or when its offset is strictly past the
     * marker. A push whose offset equals the marker is dropped.
     */
    void addPushData(long[] push) {
        //判断是否需要添加
        if (lastHistoryIndex == -1 || //还未收到历史数据包，直接加就行
                lastHistoryIndex >= 0 && push[4] > lastHistoryIndex//已收到历史则加比最后一点大的数据
                ) {
            if (pushData == null) {
                pushData = new ArrayList<>();
            }
            pushData.add(push);
            long price = push[1];//price[1], matching vol[2], unmatched vol[3], time[0], index[4], precision[5]
            long mtcVol = push[2];
            long unMatchedVol = push[3];
            compare(Math.abs(price), mtcVol, unMatchedVol);
            maxVolume = (long) ((maxMatchVol + maxUnmatchVol) * 1.1f);
        }
    }

    /**
     * The caller passes the absolute price. A zero price never becomes the minimum, and a minPrice
     * of 0 counts as unset, so the first nonzero price takes it.
     */
    private void compare(long price, long matchVol, long unmatchedVol) {
        if (maxPrice < price) {
            maxPrice = price;
        }
        if ((minPrice > price || minPrice == 0) && price != 0) {
            minPrice = price;
        }
        if (maxMatchVol < matchVol) {
            maxMatchVol = matchVol;
        }
        if (maxUnmatchVol < unmatchedVol) {
            maxUnmatchVol = unmatchedVol;
        }
    }

    /**
     * The first history row seeds all four extremes as they are, including a zero price. Later
     * rows and then the kept pushes go through compare. With historyData null, the three fields
     * stay 0 and the pushes are not scanned.
     */
    private void resetMaxAndMin() {
        maxPrice = 0;//记录最大的价格
        minPrice = 0;// 记录最小的价格
        maxVolume = 0;//记录最大成交量
        if (historyData != null) {
            int size = historyData.size();
            for (int i = 0; i < size; i++) {
                long[] data = historyData.get(i);
                long price = Math.abs(data[1]);
                long matchVol = data[2];
                long unmatchedVol = data[3];
                if (i == 0) {
                    maxPrice = price;
                    minPrice = price;
                    maxMatchVol = matchVol;
                    maxUnmatchVol = unmatchedVol;
                } else {
                    compare(price, matchVol, unmatchedVol);
                }
            }
            if (pushData != null) {
                for (long[] push : pushData) {
                    compare(Math.abs(push[1]), push[2], push[3]);
                }
            }
            maxVolume = (long) ((maxMatchVol + maxUnmatchVol) * 1.1f);
        }

    }

    /**
     * Returns -1 for inputs below 1. Otherwise the value is read as epoch seconds in GMT+8, the
     * hour field is set to 9, minute to 15 and second to 0, and the result is returned in seconds.
     */
    private long getStartTime(long historyStartTime) {
        if (historyStartTime < 1) return -1;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(historyStartTime * 1000);
        calendar.set(Calendar.HOUR, 9);
        calendar.set(Calendar.MINUTE, 15);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    public boolean canRequestMoreData() {
        // More data is allowed only while sign is still -1 and Functions.isAuctionChartSupported
        // accepts the stock's type and market.
        return Functions.isAuctionChartSupported(stockVo.getType(), stockVo.getMarketType()) && sign == -1;
    }

    public long[] getLatestPushItem() {
        if (pushData != null && pushData.size() > 0) {
            return pushData.get(pushData.size() - 1);
        } else {
            return null;
        }
    }

    private long getLastItemPushTime() {
        int pushTime = stockVo.getPushTime();
        // The stock's push time is used only above 91500. Otherwise the last pushed row's time is
        // used, and -1 when there are no pushes.
        if (pushTime > 91500) {//收到过推送
            return pushTime;
        } else if (pushData != null && pushData.size() > 0) {
            return pushData.get(pushData.size() - 1)[0];
        } else {
            return -1;
        }
    }
}
