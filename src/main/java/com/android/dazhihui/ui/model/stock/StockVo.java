/*
 * Keeps all the quote state of one stock in one object. Setters store values and arrays as they
 * are handed in, and getters return those same references. A few getters build display texts from
 * the integer prices, the decimals and the fallback texts given at construction. The minute,
 * day-bar, five-day and 3010 sections are filled independently, and cleanMinData resets only the
 * minute section so it can be refilled. The ex-rights mode is static, so it is one value across
 * every instance. A Parcel carries only the identity, the three texts, the decimals, the previous
 * close and the latest price, so every other field is at its default after an object crosses one.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The quote of one stock as the stock screens and charts share it: its name, code, type and
 * decimals, the 2939 static data, the latest dynamic values (2940), the minute chart (2942), the
 * day bars (2944), five-day minutes, ticks, and the further answers (2206, 2994, 3010, 3301 ...)
 * that the chart widgets show. The handlers that read the answers fill it through its setters.
 */
public class StockVo implements Parcelable {

    /** The five-day chart of one day: its date, previous close and minutes (time, price, average, volume). */
    public static class FiveDayData {
        public int dateTime;
        public int closePrice;
        public int minLen;
        public int[][] mMinData;
    }

    /** The valuation fields of a 2955 answer with mask 4416: 委比, 市盈率, 市净率. */
    public static class Api2955_4416 {
        public int wb;
        public int syl;
        public int sjl;
    }

    /** 2206: the total volume and circulating value of the market. */
    public static class Api2206 {
        public int sumValue;
        public long sumCirculationValue;
    }

    /** 2994: the hidden profit, premium and price leverage of a structured fund. */
    public static class Api2994 {
        public String hideProfit = "--";
        public String premiumPrice = "--";
        public String priceLeverage = "--";
    }

    /** 3010: one point of the cost distribution at a minute or day. */
    public static class Api3010Item {
        public int time;
        public int delen;
        public int profit_rate;
        public String averageCost = "0";
        public String bigAverageCost = "0";
        public String nineLowLimite = "0";
        public String nineUpLimite = "0";
        public String senvenLowLimite = "0";
        public String senvenUpLimite = "0";
        public int avPrice;
        public int result;
        public long vol;
        public long amount;
        public ArrayList<Api3010PriceItem> priceList = new ArrayList<>();
    }

    /** 3010: the volume held at one price. */
    public static class Api3010PriceItem {
        public int price;
        public long vol;
        public long bigVol;
    }

    /** The two turning points and the day's high of a two-volume minute chart. */
    public static class ApiDoubleVol {
        public int dayHight;
        public int firstTpPosition;
        public int secondTpPosition;
    }

    /**
     * Static, so setExRights on one stock changes the mode that every StockVo reports through
     * getExRights.
     */
    private static int exRights;

    private String name;
    private String code;
    private int type;
    private int marketType;
    private boolean loanable;
    private String zxText;
    private String zfText;
    private String zdText;

    /**
     * The number of decimals every price text getter passes to PriceFormatter; it stays 2 until
     * setmDecimalLen or the Parcel sets another value.
     */
    private int mDecimalLen = 2;
    /**
     * Defaults to 1. The static getUnit(StockVo) maps any value of 0 or below to 1, while the
     * instance getter returns the raw value.
     */
    private int unit = 1;
    private int cp;
    private int zxj;
    private int mOp;
    private int mUp;
    private int mDp;
    private int mJj;
    private int mJs;
    private int mLb;
    private int mCc;
    private int mZc;
    private int mVol;
    private int mNpVol;
    private int mXsVol;
    private int mTotalAmount;
    private int ztTradeValue;
    private int dtTradeValue;
    private int ccTag;
    private int transferWay;
    private long stockExtendedStatus;
    /**
     * The setters keep the passed arrays themselves, so a caller that later writes into its array
     * changes what this object reports.
     */
    private int[] mData2939;
    private int[] deals2940;
    private String totalMarketValue = "--";
    private String circulationValue = "--";
    private String jtsyl = "--";
    private String ttmsyl = "--";
    private boolean profit;
    private boolean voteDifference;
    /**
     * Callers set this public flag directly; nothing in this class derives it from
     * stockExtendedStatus.
     */
    public boolean isKStock;
    public ApiDoubleVol mApiDoubleVol = new ApiDoubleVol();
    /** The after-hours (KeChuang) price levels: ten rows of price, volume and ratio to the close. */
    public int[][] keChuangPanHouFiveRange;
    private int pushTime;

    private int[][] minData;
    private int minLength;
    private int minTotalPoint;
    private int minIndex;
    private int minOffset;
    private int[] minTime;
    private long[] minTradeVolum;
    private int[] currentData;
    private int[] tradeVolum;
    private int[] mAveragePrice;
    private int mMaxVol;
    private int[][] minFiveRange;
    private int minFirstOpen;
    private int latestColse;
    private int stockDrawMax;
    private int stockDrawMin;
    private int keChuangPoint;
    private int keChuangXsVol;
    private int[] hsZdNum;
    /**
     * Starts as an empty list, so cleanMinData and getMinDealData have a list to work on before
     * any minute deals arrive.
     */
    private List<int[]> minDealData = new ArrayList<>();
    /**
     * Only a getter exists, so callers add to and read this same list; cleanMinData leaves it
     * untouched.
     */
    private List<int[]> optionMinDealData = new ArrayList<>();

    private int[][] kData;
    private long[] kVolData;
    private long[] kAmountData;
    private int kLineOffset;
    private int[] bsTag;
    private int[] exRightsId;
    private int kChartMaxShowPrice;
    private int kChartMinShowPrice;
    private int minChartMaxShowPrice;
    private int minChartMinShowPrice;

    /** One slot a day of the five-day chart, the oldest first (the five-day views read all five). */
    private FiveDayData[] fiveDayDatas = new FiveDayData[5];
    private int fiveCp;

    /**
     * These three holders start with their defaults ("--" for the 2994 texts, zeros elsewhere).
     * Callers fill them in place through their getters, and nothing in this class reassigns them.
     */
    private Api2955_4416 api2955_4416 = new Api2955_4416();
    private Api2206 api2206 = new Api2206();
    private Api2994 api2994 = new Api2994();
    /**
     * Both 3010 lists are final and are filled in place through their getters. find3010 expects
     * each list in ascending time order.
     */
    private final ArrayList<Api3010Item> minChart3010 = new ArrayList<>();
    private final ArrayList<Api3010Item> kChart3010 = new ArrayList<>();
    private ArrayList<Stock3214Vo> stock3214List = new ArrayList<>();
    /**
     * Each answer holder is created once with the stock, and its getter returns that same instance
     * every time. The 3313 and 3314 holders reuse the Stock3303Vo and Stock3304Vo types.
     */
    private final Stock3301Vo stock3301Vo = new Stock3301Vo(this);
    private final Stock3302Vo stock3302Vo = new Stock3302Vo(this);
    private final Stock3303Vo stock3303Vo = new Stock3303Vo(this);
    private final Stock3304Vo stock3304Vo = new Stock3304Vo();
    private final Stock3312Vo stock3312Vo = new Stock3312Vo(this);
    private final Stock3303Vo stock3313Vo = new Stock3303Vo(this);
    private final Stock3304Vo stock3314Vo = new Stock3304Vo();

    /**
     * Every other field keeps its declared default: decimals 2, unit 1, texts and arrays null, the
     * valuation texts "--".
     */
    public StockVo(String name, String code, int type, boolean loanable) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.loanable = loanable;
    }

    /** A stock as a list shows it, with the latest price, change percent and change as texts. */
    public StockVo(String name, String code, int type, boolean loanable, String zx, String zf, String zd) {
        this(name, code, type, loanable);
        this.zxText = zx;
        this.zfText = zf;
        this.zdText = zd;
    }

    /**
     * Reads exactly the ten values that writeToParcel writes, in the same order. A new field must
     * be added to both methods together, or the reads shift.
     */
    protected StockVo(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.type = in.readInt();
        this.loanable = in.readInt() != 0;
        this.zxText = in.readString();
        this.zfText = in.readString();
        this.zdText = in.readString();
        this.mDecimalLen = in.readInt();
        this.cp = in.readInt();
        this.zxj = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the read order of the Parcel constructor. loanable goes out as an int, 1
        // or 0, because it is read back as non-zero.
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(type);
        dest.writeInt(loanable ? 1 : 0);
        dest.writeString(zxText);
        dest.writeString(zfText);
        dest.writeString(zdText);
        dest.writeInt(mDecimalLen);
        dest.writeInt(cp);
        dest.writeInt(zxj);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild StockVo objects and arrays from a
     * Parcel.
     */
    public static final Creator<StockVo> CREATOR = new Creator<StockVo>() {
        @Override
        public StockVo createFromParcel(Parcel in) {
            return new StockVo(in);
        }

        @Override
        public StockVo[] newArray(int size) {
            return new StockVo[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Returns the same value as getName; both read the one name field, which setStockName
     * replaces.
     */
    public String getStockName() {
        return name;
    }

    public void setStockName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getStockCode() {
        return code;
    }

    public void setStockCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The market: the first two letters of the code (SH 1, SZ 2, HK 3, others 0). */
    public int getMarketType() {
        // A non-zero market set through setMarketType wins. Otherwise the market is worked out
        // from the code's first two letters on each call and never stored. Example: code
        // "SZ000001" with marketType 0 gives 2, and "HK00700" gives 3. A null or one-letter code
        // returns the field, 0.
        if (marketType != 0 || code == null || code.length() < 2) {
            return marketType;
        }
        String m = code.substring(0, 2);
        return "SH".equals(m) ? 1 : "SZ".equals(m) ? 2 : "HK".equals(m) ? 3 : 0;
    }

    public void setMarketType(int marketType) {
        this.marketType = marketType;
    }

    public boolean isLoanable() {
        return loanable;
    }

    public boolean getLoanable() {
        return loanable;
    }

    public void setLoanable(boolean loanable) {
        this.loanable = loanable;
    }

    /** A Shanghai or Shenzhen stock. */
    public boolean isHS() {
        // Goes through getMarketType, so a stock whose market was never set still counts by its
        // code prefix.
        int m = getMarketType();
        return m == 1 || m == 2;
    }

    public int getmDecimalLen() {
        return mDecimalLen;
    }

    public void setmDecimalLen(int decimalLen) {
        this.mDecimalLen = decimalLen;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /** The volume unit of a stock, 1 without one. */
    public static int getUnit(StockVo stock) {
        // A null stock or a unit of 0 or less gives 1, so the result is never zero; a unit of 100
        // stays 100.
        return stock == null || stock.unit <= 0 ? 1 : stock.unit;
    }

    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public int getZxj() {
        return zxj;
    }

    public void setZxj(int zxj) {
        this.zxj = zxj;
    }

    /** The latest price as text: the one given, else from the latest price and decimals. */
    public String getCurrentValue() {
        // Three cases. A latest price of 0 with a text from the list constructor returns that
        // text. A price of 0 without a text returns "--". Any other price is formatted with the
        // current decimals, so a received price always takes precedence over the text.
        if (zxj == 0 && zxText != null) {
            return zxText;
        }
        return zxj == 0 ? "--" : PriceFormatter.formatPrice(zxj, mDecimalLen);
    }

    /** The change in percent against the previous close, as text. */
    public String getZf() {
        // The given text is used only while the latest price or the previous close is still 0;
        // once both are set, the percent is computed from them. Without a text, the two integers
        // go to formatPercent even when they are zero.
        if ((zxj == 0 || cp == 0) && zfText != null) {
            return zfText;
        }
        return PriceFormatter.formatPercent(zxj, cp);
    }

    /** The change of the latest price against the previous close, as text. */
    public String getZfValue() {
        // Follows the same fallback rule as getZf, but the computed change also needs the decimals
        // to render.
        if ((zxj == 0 || cp == 0) && zdText != null) {
            return zdText;
        }
        return PriceFormatter.formatChange(zxj, cp, mDecimalLen);
    }

    public int getmOp() {
        return mOp;
    }

    public void setmOp(int op) {
        this.mOp = op;
    }

    public int getmUp() {
        return mUp;
    }

    public void setmUp(int up) {
        this.mUp = up;
    }

    public int getmDp() {
        return mDp;
    }

    public void setmDp(int dp) {
        this.mDp = dp;
    }

    public int getmJj() {
        return mJj;
    }

    public void setmJj(int jj) {
        this.mJj = jj;
    }

    public int getmJs() {
        return mJs;
    }

    public void setmJs(int js) {
        this.mJs = js;
    }

    public int getmLb() {
        return mLb;
    }

    public void setmLb(int lb) {
        this.mLb = lb;
    }

    public int getmCc() {
        return mCc;
    }

    public void setmCc(int cc) {
        this.mCc = cc;
    }

    public int getmZc() {
        return mZc;
    }

    public void setmZc(int zc) {
        this.mZc = zc;
    }

    public int getmVol() {
        return mVol;
    }

    public void setmVol(int vol) {
        this.mVol = vol;
    }

    public int getmNpVol() {
        return mNpVol;
    }

    public void setmNpVol(int npVol) {
        this.mNpVol = npVol;
    }

    public int getmXsVol() {
        return mXsVol;
    }

    public void setmXsVol(int xsVol) {
        this.mXsVol = xsVol;
    }

    public int getmTotalAmount() {
        return mTotalAmount;
    }

    public void setmTotalAmount(int totalAmount) {
        this.mTotalAmount = totalAmount;
    }

    public int getZtTradeValue() {
        return ztTradeValue;
    }

    public void setZtTradeValue(int value) {
        this.ztTradeValue = value;
    }

    public int getDtTradeValue() {
        return dtTradeValue;
    }

    public void setDtTradeValue(int value) {
        this.dtTradeValue = value;
    }

    /** The limit-up price as text ("--" without one). */
    public String getRiseLimit() {
        // A limit of 0 means no limit was received.
        return ztTradeValue == 0 ? "--" : PriceFormatter.formatPrice(ztTradeValue, mDecimalLen);
    }

    /** The limit-down price as text ("--" without one). */
    public String getDownLimit() {
        return dtTradeValue == 0 ? "--" : PriceFormatter.formatPrice(dtTradeValue, mDecimalLen);
    }

    public int getCCTag() {
        return ccTag;
    }

    public void setCCTag(int ccTag) {
        this.ccTag = ccTag;
    }

    public int getTransferWay() {
        return transferWay;
    }

    public void setTransferWay(int transferWay) {
        this.transferWay = transferWay;
    }

    public long getStockExtendedStatus() {
        return stockExtendedStatus;
    }

    public void setStockExtendedStatus(long status) {
        this.stockExtendedStatus = status;
    }

    public int[] getmData2939() {
        return mData2939;
    }

    public void setmData2939(int[] data) {
        this.mData2939 = data;
    }

    public int[] get2940DealsData() {
        return deals2940;
    }

    public void set2940DealsData(int[] data) {
        this.deals2940 = data;
    }

    public String getTotalMarketValue() {
        return totalMarketValue;
    }

    public void setTotalMarketValue(String value) {
        this.totalMarketValue = value;
    }

    public String getCirculationValue() {
        return circulationValue;
    }

    public void setCirculationValue(String value) {
        this.circulationValue = value;
    }

    public String getJtsyl() {
        return jtsyl;
    }

    public void setJtsyl(String jtsyl) {
        this.jtsyl = jtsyl;
    }

    public String getTtmsyl() {
        return ttmsyl;
    }

    public void setTtmsyl(String ttmsyl) {
        this.ttmsyl = ttmsyl;
    }

    public boolean isProfit() {
        return profit;
    }

    public void setProfit(boolean profit) {
        this.profit = profit;
    }

    public boolean isVoteDifference() {
        return voteDifference;
    }

    public void setVoteDifference(boolean voteDifference) {
        this.voteDifference = voteDifference;
    }

    public int[][] getMinData() {
        return minData;
    }

    public void setMinData(int[][] minData) {
        this.minData = minData;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMinTotalPoint() {
        return minTotalPoint;
    }

    public void setMinTotalPoint(int minTotalPoint) {
        this.minTotalPoint = minTotalPoint;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public int getMinOffset() {
        return minOffset;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public int[] getMinTime() {
        return minTime;
    }

    public void setMinTime(int[] minTime) {
        this.minTime = minTime;
    }

    public long[] getMinTradeVolum() {
        return minTradeVolum;
    }

    public void setMinTradeVolum(long[] minTradeVolum) {
        this.minTradeVolum = minTradeVolum;
    }

    public int[] getCurrentData() {
        return currentData;
    }

    public void setCurrentData(int[] currentData) {
        this.currentData = currentData;
    }

    public int[] getTradeVolum() {
        return tradeVolum;
    }

    /** The volume of the last minute drawn, 0 without minute data. */
    public int getLastVol() {
        // Returns the volume at index minLength - 1. It gives 0 for a null array or a minLength
        // outside 1..tradeVolum.length. Example: minLength 3 with tradeVolum {5, 8, 2, 0} gives 2.
        return tradeVolum == null || minLength <= 0 || minLength > tradeVolum.length ? 0 : tradeVolum[minLength - 1];
    }

    /** Reference prices of a suspended three-board stock by minute time; null when it has none. */
    private java.util.Map<Integer, Integer> sanBanReferencesPriceMap;

    public java.util.Map<Integer, Integer> getSanBanReferencesPriceMap() {
        return sanBanReferencesPriceMap;
    }

    public void setTradeVolum(int[] tradeVolum) {
        this.tradeVolum = tradeVolum;
    }

    public int[] getmAveragePrice() {
        return mAveragePrice;
    }

    public void setmAveragePrice(int[] averagePrice) {
        this.mAveragePrice = averagePrice;
    }

    public int getmMaxVol() {
        return mMaxVol;
    }

    public void setmMaxVol(int maxVol) {
        this.mMaxVol = maxVol;
    }

    public int[][] getMinFiveRange() {
        return minFiveRange;
    }

    public void setMinFiveRange(int[][] range) {
        this.minFiveRange = range;
    }

    public int getMinFirstOpen() {
        return minFirstOpen;
    }

    public void setMinFirstOpen(int minFirstOpen) {
        this.minFirstOpen = minFirstOpen;
    }

    public int getMinLatestColse() {
        return latestColse;
    }

    public void setLatestColse(int latestColse) {
        this.latestColse = latestColse;
    }

    /** The highest and lowest prices the minute chart draws. */
    public void setStockDrawMaxMin(int max, int min) {
        // Sets the draw range and the minute chart's shown range to the same pair. In this class
        // it is the only writer of minChartMaxShowPrice and minChartMinShowPrice, so those always
        // equal the draw range.
        this.stockDrawMax = max;
        this.stockDrawMin = min;
        this.minChartMaxShowPrice = max;
        this.minChartMinShowPrice = min;
    }

    public int getStockDrawMax() {
        return stockDrawMax;
    }

    public int getStockDrawMin() {
        return stockDrawMin;
    }

    /** Drops the minute chart, as before loading another day or stock. */
    public void cleanMinData() {
        // Resets only the per-minute arrays and counters; minTotalPoint, the five-level range, the
        // first open, the latest close and the draw range stay as they were. minDealData is
        // cleared in place, so a list handed to setStoreMinDealData is emptied too.
        // optionMinDealData is not touched.
        this.minData = null;
        this.minLength = 0;
        this.minIndex = 0;
        this.minOffset = 0;
        this.minTime = null;
        this.minTradeVolum = null;
        this.currentData = null;
        this.tradeVolum = null;
        this.mAveragePrice = null;
        this.mMaxVol = 0;
        this.minDealData.clear();
    }

    public int getKeChuangPoint() {
        return keChuangPoint;
    }

    public void setKeChuangPoint(int keChuangPoint) {
        this.keChuangPoint = keChuangPoint;
    }

    /** The after-hours points: the count the last 3302 answer gives. */
    public void setKeChuangPoint() {
        // Copies the 3302 total at the moment of the call. Later 3302 answers change keChuangPoint
        // only if this is called again, so call it after the answer has been decoded into
        // stock3302Vo.
        this.keChuangPoint = stock3302Vo.getTotal();
    }

    /** The time (HHMMSS) of the last pushed quote. */
    public int getPushTime() {
        return pushTime;
    }

    public void setPushTime(int pushTime) {
        this.pushTime = pushTime;
    }

    public int getKeChuangXsVol() {
        return keChuangXsVol;
    }

    public void setKeChuangXsVol(int keChuangXsVol) {
        this.keChuangXsVol = keChuangXsVol;
    }

    public int[] getHsZdNum() {
        return hsZdNum;
    }

    public void setHsZdNum(int[] hsZdNum) {
        this.hsZdNum = hsZdNum;
    }

    public List<int[]> getMinDealData() {
        return minDealData;
    }

    public void setStoreMinDealData(List<int[]> data) {
        // Replaces the list object, not its contents; a later cleanMinData clears whichever list
        // was passed here.
        this.minDealData = data;
    }

    public List<int[]> getOptionMinDealData() {
        return optionMinDealData;
    }

    public int[][] getKData() {
        return kData;
    }

    public void setKData(int[][] kData) {
        this.kData = kData;
    }

    public long[] getKVolData() {
        return kVolData;
    }

    public void setKVolData(long[] kVolData) {
        this.kVolData = kVolData;
    }

    public long[] getKAmountData() {
        return kAmountData;
    }

    public void setKAmountData(long[] kAmountData) {
        this.kAmountData = kAmountData;
    }

    public int getKLineOffset() {
        return kLineOffset;
    }

    public void setKLineOffset(int kLineOffset) {
        this.kLineOffset = kLineOffset;
    }

    public int[] getBsTag() {
        return bsTag;
    }

    public void setBsTag(int[] bsTag) {
        this.bsTag = bsTag;
    }

    /** The ex-rights mode of the day bars (0 none, 1 forward, 2 backward), shared by all stocks. */
    public static int getExRights() {
        return exRights;
    }

    /**
     * Affects every stock at once, because exRights is static.
     */
    public static void setExRights(int mode) {
        exRights = mode;
    }

    public int[] getExRightsId() {
        return exRightsId;
    }

    public void setExRightsId(int[] exRightsId) {
        this.exRightsId = exRightsId;
    }

    public int getKChartMaxShowPrice() {
        return kChartMaxShowPrice;
    }

    public int getKChartMinShowPrice() {
        return kChartMinShowPrice;
    }

    /**
     * Sets the day chart's shown range; unlike the minute range, it is not tied to any draw range.
     */
    public void setKChartShowPrice(int max, int min) {
        this.kChartMaxShowPrice = max;
        this.kChartMinShowPrice = min;
    }

    public int getMinChartMaxShowPrice() {
        return minChartMaxShowPrice;
    }

    public int getMinChartMinShowPrice() {
        return minChartMinShowPrice;
    }

    public FiveDayData[] getFiveDayDatas() {
        return fiveDayDatas;
    }

    public void setFiveDayDatas(FiveDayData[] fiveDayDatas) {
        this.fiveDayDatas = fiveDayDatas;
    }

    /** Whether any of the five days holds minutes. */
    public boolean getHasFiveDayData() {
        // Stops at the first day that has a minute array and a positive count. Example: slots
        // {null, minLen 0, minLen 240, null, null} return true at the third slot, while five null
        // slots return false.
        for (FiveDayData day : fiveDayDatas) {
            if (day != null && day.mMinData != null && day.minLen > 0) {
                return true;
            }
        }
        return false;
    }

    public int getFiveCp() {
        return fiveCp;
    }

    public void setFiveCp(int fiveCp) {
        this.fiveCp = fiveCp;
    }

    public Api2955_4416 getApi2955_4416Data() {
        return api2955_4416;
    }

    public Api2206 getApi2206Data() {
        return api2206;
    }

    public Api2994 getApi2994Data() {
        return api2994;
    }

    /** The 3010 point of a minute; the last one before it when none is at that minute. */
    public Api3010Item getMinChart3010Item(int time) {
        return find3010(minChart3010, time);
    }

    /** The 3010 point of a day; the last one before it when none is on that day. */
    public Api3010Item getKChart3010Item(int time) {
        return find3010(kChart3010, time);
    }

    public ArrayList<Api3010Item> getMinChart3010List() {
        return minChart3010;
    }

    public ArrayList<Api3010Item> getKChart3010List() {
        return kChart3010;
    }

    /**
     * Walks the list from the start and keeps the last item whose time is not after the query,
     * stopping at the first later one. Example: with times 930, 931 and 935, a query of 933 gives
     * the 931 item and a query of 935 gives the 935 item. A query of 929, or an empty list, gives
     * null.
     */
    private static Api3010Item find3010(List<Api3010Item> items, int time) {
        Api3010Item found = null;
        for (Api3010Item item : items) {
            // The break assumes ascending times. If the list is out of order, items after the
            // first later time are never looked at.
            if (item.time > time) {
                break;
            }
            found = item;
        }
        return found;
    }

    /**
     * Returns the live list, so callers fill it in place.
     */
    public ArrayList<Stock3214Vo> getStock3214List() {
        return stock3214List;
    }

    public Stock3301Vo getStock3301Vo() {
        return stock3301Vo;
    }

    public Stock3302Vo getStock3302Vo() {
        return stock3302Vo;
    }

    public Stock3303Vo getStock3303Vo() {
        return stock3303Vo;
    }

    public Stock3304Vo getStock3304Vo() {
        return stock3304Vo;
    }

    /** The after-hours (3312) trade of the stock. */
    public Stock3312Vo getStock3312Vo() {
        return stock3312Vo;
    }

    /** The after-hours (3313) day bars of the stock. */
    public Stock3303Vo getStock3313Vo() {
        return stock3313Vo;
    }

    /** The (3314) share data of the stock. */
    public Stock3304Vo getStock3314Vo() {
        return stock3314Vo;
    }
}
