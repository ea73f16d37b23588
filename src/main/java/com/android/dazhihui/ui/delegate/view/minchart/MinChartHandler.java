/*
 * Keeps a StockVo's intraday minute chart and quote fields current by polling a server every 5
 * seconds while started. start stores the stock and sends a request at once. A Handler message
 * 3001 then sends the request again and re-posts itself every 5 s until stop removes it. Each
 * request carries packets 2940 (quote, order levels and deals) and 2942 (minute rows from the
 * stock's current minute index), and handleResponse writes both replies back into the same
 * StockVo. After a 2942 reply the rows are merged and gaps filled, per-minute volumes and the
 * vertical draw range are recomputed, and the listener gets the stock.
 */
package com.android.dazhihui.ui.delegate.view.minchart;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Array;

/**
 * Implements ResponseListener so that one instance receives both reply packets of the requests it
 * sends.
 */
public final class MinChartHandler implements ResponseListener {
    /**
     * The most recent request; each poll replaces it, and start sets its listener to null before
     * the new stock is requested.
     */
    PacketRequest request;
    /**
     * Starts true, so replies are dropped until start; stop sets it again, and handleResponse
     * checks it before parsing anything.
     */
    boolean stopped = true;
    /**
     * Reset by start and cleared after the first 2942 reply reaches the listener; the listener
     * call is the same in both cases.
     */
    boolean firstResult = true;
    /**
     * The stock being polled; requestMinData reads its code and minute index, so start must run
     * before any refresh, and both replies write into it.
     */
    StockVo stock;
    MinChartListener listener = null;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object, and polling runs there. Message 3001 re-posts itself after each
     * request, giving a loop that only removeMessages in start or stop interrupts.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 3001) {
                MinChartHandler.this.requestMinData();
                MinChartHandler.this.refreshHandler.sendEmptyMessageDelayed(3001, 5000);
            }
        }
    };

    /**
     * The listener may be null; handleResponse then parses replies without notifying anyone.
     */
    public MinChartHandler(MinChartListener l) {
        this.listener = l;
    }

    /** Starts polling the minute and quote data of stockVo (the first request goes at once). */
    public final void start(StockVo stockVo) {
        this.stopped = false;
        this.stock = stockVo;
        if (this.request != null) {
            this.request.setListener((ResponseListener) null);
        }
        requestMinData();
        this.firstResult = true;
        // The refresh is scheduled 5 s later through message 3001, the same message that stop
        // cancels.
        this.refreshHandler.removeMessages(3001);
        this.refreshHandler.sendEmptyMessageDelayed(3001, 5000L);
    }

    /** Stops polling and cancels the pending refresh message. */
    public final void stop() {
        this.stopped = true;
        this.refreshHandler.removeMessages(3001);
    }

    /**
     * Builds one PacketRequest holding two packets for the current stock, 2940 with the code only
     * and 2942 with the code plus the stored minute index, and hands it to the NetworkManager
     * singleton. This object is the listener for both replies.
     */
    final void requestMinData() {
        PacketWriter[] writers = new PacketWriter[]{new PacketWriter(2940), new PacketWriter(2942)};
        writers[0].writeString(this.stock.getCode());
        writers[1].writeString(this.stock.getCode());
        // The minute index sent here is the one the last parsed 2942 reply stored, or the restored
        // one after a failed parse.
        writers[1].writeShort(this.stock.getMinIndex());
        this.request = new PacketRequest(writers);
        this.request.setListener(this);
        NetworkManager.getInstance().sendRequest(this.request);
    }

    @Override
    public final void handleResponse(RequestHandle handle, Response response) {
        // A reply is processed only while polling is not stopped.
        if (response != null && !this.stopped) {
            // Other Response types are dropped.
            if (response instanceof ResponsePacket) {
                ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
                if (body == null) {
                    return;
                }
                if (body.data == null || body.data.length <= 0) {
                    return;
                }
                if (body.funcId == 2942) {
                    // Bit 8 of the flag marks a reply that carries a trading-session list before
                    // the rows; without it the stored point count is kept.
                    boolean isTwoBV = (body.flag & 8) != 0;
                    PacketReader reader;
                    int index;
                    int totalPoint;
                    int[][] minData;
                    int offset;
                    long[] volumes;
                    int[] times;
                    int cp;
                    int i;
                    int minIndex;
                    int item;
                    int newDlen;
                    // Kept so that a parse failure can roll the minute index back.
                    int prevMinIndex = this.stock.getMinIndex();
                    try {
                        reader = new PacketReader(body.data);
                        // A type of 1 gives each row a fifth column; the two bytes after the type
                        // are read and discarded.
                        int type = reader.readByte();
                        reader.readByte();
                        reader.readByte();
                        index = reader.readShort();
                        // An index of 0 or 1 below the stored index clears the stored minute data
                        // instead of merging; this reply's rows are not read, but the listener is
                        // still called.
                        if ((index == 0 || index == 1) && this.stock.getMinIndex() > index) {
                            this.stock.cleanMinData();
                            reader.close();
                        } else {
                            this.stock.setMinIndex(index);
                            int i2;
                            // l is the number of rows in this reply.
                            int l = reader.readShort();
                            totalPoint = this.stock.getMinTotalPoint();
                            minData = this.stock.getMinData();
                            offset = this.stock.getMinLength();
                            volumes = this.stock.getMinTradeVolum();
                            times = this.stock.getMinTime();
                            cp = this.stock.getCp();
                            // i starts as the stored minute offset and becomes the merge offset
                            // when rows are merged at a later position.
                            i = this.stock.getMinOffset();
                            if (isTwoBV) {
                                // The total point count is derived from the trading session segments (hhmm pairs).
                                int minutes = 0;
                                int unit = reader.readByte();
                                int count = reader.readShort();
                                int firstPoint = 0;
                                int lastPoint = 0;
                                // Each segment is a start and end time in hhmm form, and its
                                // length in minutes is divided by unit with integer division, so a
                                // unit of 0 throws and the outer catch rolls back. Example with
                                // unit 1: 0930 to 1130 gives 2*60 = 120 and 1300 to 1500 gives
                                // 120, so totalPoint is 241. A segment whose start hour is after
                                // its end hour crosses midnight: 2100 to 0230 gives (23-21)*60 +
                                // (60-0) + 2*60 + 30 = 330.
                                for (int k = 0; k < count; k++) {
                                    int fs = reader.readShort();
                                    int ft = reader.readShort();
                                    int fs_hour = fs / 100;
                                    int ft_hour = ft / 100;
                                    int fs_min = fs % 100;
                                    int ft_min = ft % 100;
                                    if (fs_hour <= ft_hour) {
                                        minutes += ((ft_min - fs_min) + ((ft_hour - fs_hour) * 60)) / unit;
                                    } else {
                                        minutes += (((((23 - fs_hour) * 60) + (60 - fs_min)) + (ft_hour * 60)) + ft_min) / unit;
                                    }
                                    if (k == 0) {
                                        firstPoint = fs;
                                    }
                                    if (k == count - 1) {
                                        lastPoint = ft;
                                    }
                                }
                                this.stock.setMinFirstOpen(firstPoint);
                                this.stock.setLatestColse(lastPoint);
                                // A missing or zero-length session list falls back to 240 minutes,
                                // and the extra point is the closing minute; l is then capped so
                                // the rows fit.
                                totalPoint = (minutes <= 0 ? 240 : minutes) + 1;
                                if (l > totalPoint) {
                                    l = totalPoint;
                                }
                                // When the session layout changes the point count, the day arrays
                                // are reallocated, and rows already held are carried over.
                                if (minData == null || minData.length != totalPoint) {
                                    int[][] oldData = minData;
                                    long[] oldVolumes = volumes;
                                    minData = new int[totalPoint][];
                                    volumes = new long[totalPoint];
                                    times = new int[totalPoint];
                                    // Only rows that still fit are copied; the times array starts
                                    // empty because the gap fill below rebuilds the inner rows
                                    // from column 0.
                                    offset = oldData == null ? 0 : Math.min(offset, totalPoint);
                                    if (offset > 0) {
                                        System.arraycopy(oldData, 0, minData, 0, offset);
                                        System.arraycopy(oldVolumes, 0, volumes, 0, offset);
                                    }
                                }
                            } else if (minData == null) {
                                // Without a session list the day has the stored point count, else
                                // the default 240 minutes plus the closing one.
                                totalPoint = totalPoint > 0 ? totalPoint : 241;
                                minData = new int[totalPoint][];
                                volumes = new long[totalPoint];
                                times = new int[totalPoint];
                            }
                            long[] newVolumes = new long[l];
                            // Column 0 feeds times, column 1 currentData, column 2 mAveragePrice
                            // and column 3 the volume; column 4 exists only for type 1.
                            int[][] data = type == 1 ? (int[][]) Array.newInstance(Integer.TYPE, new int[]{l, 5}) : (int[][]) Array.newInstance(Integer.TYPE, new int[]{l, 4});
                            for (int j = 0; j < data.length; j++) {
                                // The wire order puts column 3 before column 2; newVolumes holds
                                // the unpacked column 3 values, which the passes below treat as
                                // running totals.
                                data[j][0] = reader.readInt();
                                data[j][1] = reader.readInt();
                                data[j][3] = reader.readInt();
                                data[j][2] = reader.readInt();
                                newVolumes[j] = PriceFormatter.unpackVolume(data[j][3]);
                                if (type == 1) {
                                    data[j][4] = reader.readInt();
                                }
                            }
                            newDlen = data.length;
                            if (newDlen > 0) {
                                if (offset == 0) {
                                    System.arraycopy(data, 0, minData, 0, newDlen);
                                    System.arraycopy(newVolumes, 0, volumes, 0, newDlen);
                                } else {
                                    // To merge, the search runs backward from offset-1 for the
                                    // last stored row whose time equals the first new row's time,
                                    // and the new rows overwrite from there; with no match they
                                    // are appended at offset. Example: 100 stored rows, row 99
                                    // matching and 3 new rows give rows 99 to 101 and a length of
                                    // 102. Rows past totalPoint make arraycopy throw, and the
                                    // outer catch rolls back.
                                    int t = data[0][0];
                                    int row = offset - 1;
                                    while (row >= 0) {
                                        if (minData[row][0] == t) {
                                            offset = row;
                                            break;
                                        }
                                        row--;
                                    }
                                    System.arraycopy(data, 0, minData, offset, newDlen);
                                    System.arraycopy(newVolumes, 0, volumes, offset, newDlen);
                                    // newDlen becomes the stored length and i the new minute
                                    // offset.
                                    newDlen += offset;
                                    i = offset;
                                }
                                // Failures while filling gaps are ignored; whatever was filled is kept.
                                try {
                                    // Forward pass: a zero price or average in row 0 takes cp.
                                    // Each inner row takes zero values from the row before, copies
                                    // its time into times, and has its running volume raised to at
                                    // least the previous one, so the differences taken later are
                                    // never negative. The last row is not visited.
                                    if (minData[0][1] == 0) {
                                        minData[0][1] = cp;
                                    }
                                    if (minData[0][2] == 0) {
                                        minData[0][2] = cp;
                                    }
                                    for (i2 = 1; i2 < minData.length - 1; i2++) {
                                        if (minData[i2] != null) {
                                            times[i2] = minData[i2][0];
                                            if (minData[i2][1] == 0) {
                                                minData[i2][1] = minData[i2 - 1][1];
                                            }
                                            if (minData[i2][2] == 0) {
                                                minData[i2][2] = minData[i2 - 1][2];
                                            }
                                            if (volumes[i2] == 0) {
                                                volumes[i2] = volumes[i2 - 1];
                                            }
                                            if (volumes[i2] < volumes[i2 - 1]) {
                                                volumes[i2] = volumes[i2 - 1];
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    // Backward pass: zeros left at the start of the day take the
                                    // value of the following row.
                                    i2 = minData.length - 1;
                                    while (i2 >= 0) {
                                        if (minData[i2] != null) {
                                            if (minData[i2][1] == 0) {
                                                minData[i2][1] = minData[i2 + 1][1];
                                            }
                                            if (minData[i2][2] == 0) {
                                                minData[i2][2] = minData[i2 + 1][2];
                                            }
                                        }
                                        i2--;
                                    }
                                } catch (Exception e) {
                                }
                                i2 = minData.length - 1;
                                // Last pass, down to row 1: remaining zeros become cp, and column
                                // 3 is replaced by the difference of running volumes, turning it
                                // into that minute's volume; row 0 keeps its own column 3.
                                while (i2 > 0) {
                                    // Rows that are still empty are skipped.
                                    try {
                                        if (minData[i2][1] == 0) {
                                            minData[i2][1] = cp;
                                        }
                                        if (minData[i2][2] == 0) {
                                            minData[i2][2] = cp;
                                        }
                                        minData[i2][3] = (int) (volumes[i2] - volumes[i2 - 1]);
                                    } catch (Exception e) {
                                    }
                                    i2--;
                                }
                                minData[0][3] = minData[0][3];
                            } else {
                                // A reply with no rows keeps the stored length.
                                newDlen = offset;
                            }
                            // Writes the merged state back before the derived arrays are computed
                            // from it.
                            this.stock.setMinTotalPoint(totalPoint);
                            this.stock.setMinData(minData);
                            this.stock.setMinLength(newDlen);
                            this.stock.setMinTradeVolum(volumes);
                            this.stock.setMinTime(times);
                            this.stock.setMinOffset(i);
                            minData = this.stock.getMinData();
                            int[] s = this.stock.getmAveragePrice();
                            int[] m = this.stock.getCurrentData();
                            int[] h = this.stock.getTradeVolum();
                            i2 = this.stock.getmMaxVol();
                            if (minData != null) {
                                // The derived arrays are reallocated when their length no longer
                                // matches the row array; each one is checked on its own, so one
                                // null or stale array does not carry over.
                                if (s == null || s.length != minData.length) {
                                    s = new int[minData.length];
                                    m = new int[minData.length];
                                    h = new int[minData.length];
                                }
                                if (m == null || m.length != minData.length) {
                                    m = new int[minData.length];
                                }
                                if (h == null || h.length != minData.length) {
                                    h = new int[minData.length];
                                }
                                long[] volume = this.stock.getMinTradeVolum();
                                // Only the filled rows up to minLength are copied. h gets each
                                // minute's volume from the running totals, scaled by the stock's
                                // unit when it is above 1; the long difference is cast to int.
                                for (minIndex = 0; minIndex < this.stock.getMinLength(); minIndex++) {
                                    m[minIndex] = minData[minIndex][1];
                                    s[minIndex] = minData[minIndex][2];
                                    if (minIndex == 0) {
                                        h[minIndex] = (int) volume[minIndex];
                                    } else {
                                        h[minIndex] = (int) (volume[minIndex] - volume[minIndex - 1]);
                                    }
                                    if (StockVo.getUnit(this.stock) > 1) {
                                        h[minIndex] = h[minIndex] * this.stock.getUnit();
                                    }
                                    // The maximum starts from the stored mMaxVol, so it never
                                    // drops across replies for this stock.
                                    if (h[minIndex] > i2) {
                                        i2 = h[minIndex];
                                    }
                                }
                                i = i2;
                                this.stock.setCurrentData(m);
                                this.stock.setmAveragePrice(s);
                                this.stock.setTradeVolum(h);
                                this.stock.setmMaxVol(i);
                                minData = this.stock.getMinData();
                                if (minData != null) {
                                    int stockDrawMax;
                                    int stockDrawMin;
                                    int dp = this.stock.getmDp();
                                    int up = this.stock.getmUp();
                                    index = this.stock.getMinIndex();
                                    item = Integer.MAX_VALUE;
                                    i2 = Integer.MIN_VALUE;
                                    i = 0;
                                    // Scans the rows below the minute index for the highest and
                                    // lowest of columns 1 and 2; dayHight gets the row where
                                    // column 1 sets a new running high. The result is then widened
                                    // by mUp and mDp.
                                    while (i < index) {
                                        if (minData[i][1] > i2) {
                                            i2 = minData[i][1];
                                            this.stock.mApiDoubleVol.dayHight = i;
                                        }
                                        if (minData[i][1] < item) {
                                            item = minData[i][1];
                                        }
                                        if (minData[i][2] > i2) {
                                            i2 = minData[i][2];
                                        }
                                        if (minData[i][2] < item) {
                                            item = minData[i][2];
                                        }
                                        i++;
                                    }
                                    i2 = Math.max(up, i2);
                                    int min = Math.min(dp, item);
                                    item = this.stock.getCp();
                                    // For type 0, the larger distance from cp is rounded up to the
                                    // next step of cp/200 and laid evenly around cp. Example: cp
                                    // 1000, high 1050 and low 980 give 50; (50*200/1000 + 1)*1000
                                    // = 11000, and 11000/200 = 55, so the range is 945 to 1055. A
                                    // distance equal to cp becomes 28, and cp 0 gives the fixed
                                    // range 0 to 2.
                                    if (this.stock.getType() == 0) {
                                        index = Math.max(Math.abs(i2 - item), Math.abs(min - item));
                                        i = index == item ? 28 : index;
                                        if (item == 0) {
                                            stockDrawMax = 2;
                                            stockDrawMin = 0;
                                        } else {
                                            index = ((((i * 100) * 2) / item) + 1) * item;
                                            stockDrawMax = (index / 200) + item;
                                            stockDrawMin = item - (index / 200);
                                        }
                                    } else {
                                        // Other types use the distance itself, at least 2 (or 28
                                        // when it equals cp), as cp plus or minus that distance.
                                        index = Math.max(Math.abs(i2 - item), Math.abs(min - item));
                                        if (index < 2) {
                                            index = 2;
                                        } else if (index == item) {
                                            index = 28;
                                        }
                                        stockDrawMax = item + index;
                                        stockDrawMin = item - index;
                                    }
                                    this.stock.setStockDrawMaxMin(stockDrawMax, stockDrawMin);
                                }
                            }
                            reader.close();
                        }
                    } catch (Exception e) {
                        // Any failure, such as a zero unit, a merge past the arrays or a short
                        // packet, skips the listener; values written to the StockVo before the
                        // failure stay.
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        // The minute index is restored so the next request asks for these rows again.
                        this.stock.setMinIndex(prevMinIndex);
                        return;
                    }
                    // The listener runs after every 2942 reply that parses, including when data
                    // is cleared.
                    if (this.listener != null) {
                        if (this.firstResult) {
                            this.listener.onStockUpdated(this.stock);
                            this.firstResult = false;
                        } else {
                            this.listener.onStockUpdated(this.stock);
                        }
                    }
                } else if (body.funcId == 2940) {
                    // The 2940 reply fills the stock's quote fields; no listener call follows it,
                    // so these values reach the listener only with the next 2942 reply.
                    if (body.data != null) {
                        if (body.data.length != 0) {
                            try {
                                PacketReader reader = new PacketReader(body.data);
                                // A grade of 1 adds three more ints after the settlement value.
                                int grade = reader.readByte();
                                this.stock.setCCTag(grade);
                                int newest = reader.readInt();
                                this.stock.setZxj(newest);
                                int died = reader.readInt();
                                this.stock.setmOp(died);
                                int high = reader.readInt();
                                this.stock.setmUp(high);
                                int low = reader.readInt();
                                this.stock.setmDp(low);
                                int nowVot = reader.readInt();
                                // Volume fields are unpacked with PriceFormatter and then narrowed
                                // to int.
                                this.stock.setmVol((int) PriceFormatter.unpackVolume(nowVot));
                                int totalAmount = reader.readInt();
                                this.stock.setmTotalAmount(totalAmount);
                                int outsideVot = reader.readInt();
                                this.stock.setmNpVol((int) PriceFormatter.unpackVolume(outsideVot));
                                int rate = reader.readInt();
                                this.stock.setmXsVol(rate);
                                int settlement = reader.readInt();
                                this.stock.setmJj(settlement);
                                if (grade == 1) {
                                    this.stock.setmJs(reader.readInt());
                                    this.stock.setmCc(reader.readInt());
                                    this.stock.setmZc(reader.readInt());
                                }
                                this.stock.setmLb(reader.readShort());
                                int count = reader.readShort();
                                // Each entry takes two 4-byte ints, so a count above one eighth of
                                // the data length cannot fit. Such a reply, or one with a negative
                                // count, is dropped after the fields above were already stored.
                                if (count < 0 || count > body.data.length / 8) {
                                    reader.close();
                                    return;
                                }
                                // deals_data keeps the pairs flat, while MinFiveRange keeps each
                                // pair with a color from comparing its first value with cp.
                                int[] deals_data = new int[(count * 2)];
                                int[][] MinFiveRange = (int[][]) Array.newInstance(Integer.TYPE, new int[]{count, 3});
                                for (int index = 0; index < count; index++) {
                                    int item = index * 2;
                                    deals_data[item] = reader.readInt();
                                    deals_data[item + 1] = reader.readInt();
                                    MinFiveRange[index][0] = deals_data[item];
                                    MinFiveRange[index][1] = deals_data[item + 1];
                                    MinFiveRange[index][2] = PriceFormatter.getPriceColor(MinFiveRange[index][0], this.stock.getCp());
                                }
                                this.stock.set2940DealsData(deals_data);
                                this.stock.setMinFiveRange(MinFiveRange);
                                this.stock.getMarketType();
                                this.stock.getType();
                                reader.close();
                            } catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Timeouts and network errors are ignored; the handler loop keeps polling, so the next refresh
     * sends a new request.
     */
    @Override
    public final void handleTimeout(RequestHandle handle) {
    }

    @Override
    public final void netException(RequestHandle handle, Exception e) {
    }

    /**
     * Receives the StockVo after each 2942 reply that parses without an exception.
     */
    public interface MinChartListener {
        void onStockUpdated(StockVo stock);
    }
}
