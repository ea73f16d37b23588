/*
 * Turns a StockVo quote into display strings for a table of labelled fields, keyed by Chinese
 * label text. fillValues runs each label through getValueByLabel and produces text only.
 * fillValuesAndColors runs its own larger switch that also picks an ARGB color for each cell,
 * using a FillContext that holds the theme read once per call. Both switches share the private
 * helpers below for previous close, volumes, amounts, market caps, PE, daily change and turnover.
 * A slot shows "--" when its label is null or unknown or its data is missing, and each such blank
 * is passed to Functions.debugLog.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.widget.stockchart.ChartFormatter;

import java.util.List;

/**
 * Has only static methods and no fields, so calls share no state here beyond the StockVo and the
 * app-wide config they read.
 */
public final class StockFieldFormatter {
    /**
     * Fills values[i] for each label in order. values must be at least as long as lables, or the
     * loop throws ArrayIndexOutOfBoundsException; any extra slots are left untouched. A null label
     * yields "--".
     */
    public static void fillValues(StockVo stockVo, String[] lables, String[] values) {
        int len = lables.length;
        for (int i = 0; i < len; i++) {
            values[i] = getValueByLabel(stockVo, lables[i]);
        }
    }

    /**
     * Text-only lookup: alias labels share one case and resolve to the same helper. Unknown labels
     * fall to default and keep "--". stock must be non-null even when the label is null, because
     * logging a blank value reads stock.getCode().
     */
    public static String getValueByLabel(StockVo stock, String label) {
        String result = "--";

        // The guard is required because a switch on a null String throws NullPointerException.
        if (label != null) {
            // Removes every colon, not just a trailing one, so "昨收:" matches the "昨收" case.
            // fillValuesAndColors does not strip colons, so a label with a colon only matches
            // here.
            if (label.contains(":")) {
                label = label.replace(":", "");
            }
            switch (label) {
                // Both labels go through getPrevClose, which swaps in another source for
                // settlement types.
                case "昨收":
                case "昨结":
                    result = getPrevClose(stock);
                    break;

                case "今开":
                case "开盘":
                    // The opening price uses the quote's own decimal length, while 量比 below always
                    // uses two decimals.
                    result = PriceFormatter.formatPrice(stock.getmOp(), stock.getmDecimalLen());
                    break;

                case "量比":
                    result = ChartFormatter.formatPrice(stock.getmLb(), 2);
                    break;

                case "最高":
                    // 最高 and 最低 format getmUp() and getmDp() with the quote's decimal length, like
                    // the opening price.
                    result = ChartFormatter.formatPrice(stock.getmUp(), stock.getmDecimalLen());
                    break;

                case "最低":
                    result = ChartFormatter.formatPrice(stock.getmDp(), stock.getmDecimalLen());
                    break;

                case "换手":
                    // getTurnoverRate needs getmData2939(); without that array the text is "--".
                    result = getTurnoverRate(stock);
                    Functions.debugLog();
                    break;

                case "总手":
                    // For star or GEM stocks 总手 gives the same text as 总量; other stocks format the
                    // raw volume.
                    result = getTotalVolume(stock);
                    break;

                case "总量(股)":
                case "总量(份)":
                    // Only star and GEM stocks produce text here; any other stock gets "--" from
                    // getVolumeInShares.
                    result = getVolumeInShares(stock);
                    break;

                case "金额":
                    result = getTotalAmountText(stock);
                    break;

                case "日增":
                    result = getDailyChange(stock);
                    break;

                case "市值":
                case "总市值":
                    // Both market-cap helpers read getApi2206Data() before their hasCapitalData
                    // check, so that object must be present for these labels.
                    result = getTotalMarketCapText(stock);
                    break;

                case "流通值":
                    result = getCirculationMarketCapText(stock);
                    break;

                case "市盈":
                case "市盈率":
                    // 市盈, 市盈率 and 市盈率(动) all resolve to the same getDynamicPe text.
                    result = getDynamicPe(stock);
                    break;

                case "市盈率(动)":
                    result = getDynamicPe(stock);
                    break;

                case "市盈率(静)":
                    // Static and TTM PE are returned straight from the StockVo strings without
                    // formatting.
                    result = stock.getJtsyl();
                    break;

                case "市盈率(TTM)":
                    result = stock.getTtmsyl();
                    break;

                case "市净率":
                    // getApi2955_4416Data() may be null here, as in getDynamicPe.
                    StockVo.Api2955_4416 pbData = stock.getApi2955_4416Data();
                    result = pbData != null ? PriceFormatter.formatPrice(pbData.sjl, 2) : "--";
                    break;

                case "总股本":
                case "总份额":
                    result = "--";
                    // Total capital is decodeLong(data2939[7]) times data2939[2]. decodeLong
                    // yields a long, so the product is computed in long and does not wrap at the
                    // int limit.
                    int[] data2939 = stock.getmData2939();
                    if (data2939 != null) {
                        result = ChartFormatter.formatVolume(
                                ChartFormatter.decodeLong(data2939[7]) * data2939[2]);
                        // Texts of five or more characters go through Functions.formatWithUnit;
                        // shorter ones are shown as formatted.
                        if (result.length() >= 5) {
                            result = Functions.formatWithUnit(result);
                        }
                    }
                    break;

                case "流通股":
                case "流通股本":
                case "流通份额":
                    result = "--";
                    // data2939 was declared in the previous case; all cases of a Java switch share
                    // one scope, so here it is assigned, not redeclared.
                    data2939 = stock.getmData2939();
                    if (data2939 != null) {
                        // Float capital uses data2939[6] instead of [7], and
                        // PriceFormatter.formatLong instead of ChartFormatter.formatVolume; the
                        // rest matches the total-capital case.
                        result = PriceFormatter.formatLong(
                                ChartFormatter.decodeLong(data2939[6]) * data2939[2]);
                        if (result.length() >= 5) {
                            result = Functions.formatWithUnit(result);
                        }
                    }
                    break;

                default:
                    // Labels that only fillValuesAndColors handles, such as 最新 or 涨跌, land here
                    // and keep "--".
                    Functions.debugLog();
                    break;
            }
        }

        // Any blank result, whether from an unknown label, a null label or missing data, is logged
        // before returning.
        if ("--".equals(result)) {
            new StringBuilder("empty value: code:").append(stock.getCode()).append(",lable:").append(label);
            Functions.debugLog();
        }

        return result;
    }

    /**
     * Like fillValues, but also writes colors[i]; values and colors must each be at least as long
     * as lables. One FillContext is reused for every label, so each pass resets its label, text
     * and color before the switch, and a case that finds no data leaves those defaults. Colons are
     * not stripped here, and this switch knows more labels than getValueByLabel.
     */
    public static void fillValuesAndColors(StockVo stockVo, String[] lables, String[] values,
            int[] colors) {
        int len = lables.length;
        // Building the context reads the current theme once; a theme change during the loop is not
        // seen until the next call.
        FillContext ctx = new FillContext(stockVo);

        for (int i = 0; i < len; i++) {
            ctx.label = lables[i];
            ctx.text = "--";
            // The default color depends only on the theme: one value for LookFace.WHITE and
            // another for every other theme. Many cases below set the same pair again explicitly.
            ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
            if (ctx.label != null) {
                StockVo stock = ctx.stock;
                switch (ctx.label) {
                    case "最新":
                        ctx.text = PriceFormatter.formatPrice(stock.getZxj(), stock.getmDecimalLen());
                        // Price cells are colored by comparing the value with getCp(), the
                        // previous close used for comparisons throughout this switch.
                        ctx.color = PriceFormatter.getColor(stock.getZxj(), stock.getCp());
                        break;

                    case "昨结":
                        ctx.text = getPrevClose(stock);
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "今开":
                    case "开盘":
                        ctx.text = PriceFormatter.formatPrice(stock.getmOp(), stock.getmDecimalLen());
                        ctx.color = PriceFormatter.getColor(stock.getmOp(), stock.getCp());
                        break;

                    case "涨跌":
                        // When the latest price is 0 the text stays "--", yet the color is still
                        // computed from 0 against the previous close.
                        if (stock.getZxj() != 0) {
                            ctx.text = PriceFormatter.formatPrice(stock.getZxj() - stock.getCp(),
                                    stock.getmDecimalLen());
                        }
                        ctx.color = PriceFormatter.getColor(stock.getZxj(), stock.getCp());
                        break;

                    case "涨幅":
                        // formatRise receives the raw latest price and previous close and works
                        // out the percentage itself.
                        ctx.text = PriceFormatter.formatRise(stock.getZxj(), stock.getCp());
                        ctx.color = PriceFormatter.getColor(stock.getZxj(), stock.getCp());
                        break;

                    case "总手":
                        ctx.text = getTotalVolume(stock);
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "总量(份)":
                    case "总量(股)":
                        ctx.text = getVolumeInShares(stock);
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "量比":
                        ctx.text = ChartFormatter.formatPrice(stock.getmLb(), 2);
                        // Highlight types get a fixed accent color in both themes; other types get
                        // the theme default.
                        if (Functions.isHighlightType(stock.getType(), stock.getMarketType())) {
                            ctx.color = 0xffD6CE23;
                        } else {
                            ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        }
                        break;

                    case "振幅":
                        // Amplitude passes the high-minus-low range and the previous close to
                        // formatPercent. For example, high 1050 and low 980 with previous close
                        // 1000 pass 70 and 1000.
                        ctx.text = ChartFormatter.formatPercent(
                                stock.getmUp() - stock.getmDp(), stock.getCp());
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "均价":
                        ctx.text = ChartFormatter.formatPrice(stock.getmJj(), stock.getmDecimalLen());
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "最高":
                        ctx.text = ChartFormatter.formatPrice(stock.getmUp(), stock.getmDecimalLen());
                        ctx.color = PriceFormatter.getColor(stock.getmUp(), stock.getCp());
                        break;

                    case "最低":
                        ctx.text = ChartFormatter.formatPrice(stock.getmDp(), stock.getmDecimalLen());
                        ctx.color = PriceFormatter.getColor(stock.getmDp(), stock.getCp());
                        break;

                    case "成交额":
                    case "金额":
                        ctx.text = getTotalAmountText(stock);
                        // On the white theme the amount is neutral. On other themes it uses the
                        // accent color, except for futures and settlement types, which keep the
                        // default.
                        if (ctx.theme == LookFace.WHITE) {
                            ctx.color = 0xff222222;
                        } else if (!Functions.isFutures(stock.getType())
                                && !Functions.isSettlementType(stock.getType())) {
                            ctx.color = 0xffD6CE23;
                        } else {
                            ctx.color = 0xffD7E3EC;
                        }
                        break;

                    case "委比":
                        StockVo.Api2955_4416 data = stock.getApi2955_4416Data();
                        // When the 2955_4416 data is absent, both text and color keep their reset
                        // defaults.
                        if (data != null) {
                            ctx.text = PriceFormatter.formatPrice(data.wb, 2);
                            ctx.color = PriceFormatter.getSignColor(data.wb);
                        }
                        break;

                    case "日增":
                    case "日增仓":
                        ctx.text = getDailyChange(stock);
                        ctx.color = ChartFormatter.getColor(stock.getmJs(), stock.getCp());
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "涨停":
                        int[] data2939 = stock.getmData2939();
                        if (data2939 != null) {
                            // 涨停 formats data2939[4] with the decimal length and colors it against
                            // the previous close.
                            ctx.text = ChartFormatter.formatPrice(data2939[4], stock.getmDecimalLen());
                            ctx.color = ChartFormatter.getColor(data2939[4], stock.getCp());
                            // For market type 0 the two listed texts are replaced by "--" after
                            // formatting, while the color already computed is kept.
                            if (("99999.99".equals(ctx.text) || "9999.999".equals(ctx.text))
                                    && stock.getMarketType() == 0) {
                                ctx.text = "--";
                            }
                        }
                        break;

                    case "跌停":
                        // 跌停 mirrors 涨停, using data2939[5] and its own two placeholder texts for
                        // market type 0.
                        data2939 = stock.getmData2939();
                        if (data2939 != null) {
                            ctx.text = ChartFormatter.formatPrice(data2939[5], stock.getmDecimalLen());
                            ctx.color = ChartFormatter.getColor(data2939[5], stock.getCp());
                            if (("0.01".equals(ctx.text) || "0.001".equals(ctx.text))
                                    && stock.getMarketType() == 0) {
                                ctx.text = "--";
                            }
                        }
                        break;

                    case "外盘":
                        // Starts from (mVol - mNpVol) times getUnit(); the branches below replace
                        // or reformat it. GEM stocks use the unscaled difference through
                        // ValueFormatter. Star stocks use the unscaled value only when
                        // AppConfig.getFlag() is 8671, then always pass through
                        // PriceFormatter2.formatString(..., true). Futures, market type 8 and
                        // star-status stocks get formatWithUnit when the text is five or more
                        // characters long.
                        ctx.text = ChartFormatter
                                .formatVolume((stock.getmVol() - stock.getmNpVol()) * stock.getUnit());
                        if (Functions.isGemStock(stock)) {
                            ctx.text = ValueFormatter.formatText(
                                    ChartFormatter.formatVolume(stock.getmVol() - stock.getmNpVol()));
                        } else if (Functions.isStarStock(stock)) {
                            ctx.text = AppConfig.getFlag() == 8671
                                    ? ChartFormatter.formatVolume(stock.getmVol() - stock.getmNpVol())
                                    : ctx.text;
                            ctx.text = PriceFormatter2.formatString(ctx.text, true);
                        } else if (Functions.isFutures(stock.getType()) || stock.getMarketType() == 8
                                || Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            if (ctx.text.length() >= 5) {
                                ctx.text = Functions.formatWithUnit(ctx.text);
                            }
                        }
                        // 外盘 and 内盘 use fixed colors in every theme, set after the text so that no
                        // branch changes them.
                        ctx.color = 0xffff0000;
                        break;

                    case "内盘":
                        // Mirrors 外盘 using mNpVol alone. The futures and market-type-8 branch
                        // calls formatWithUnit at any length and leaves out the star-status test.
                        ctx.text = PriceFormatter.formatLong(stock.getmNpVol() * stock.getUnit());
                        if (Functions.isGemStock(stock)) {
                            ctx.text = ValueFormatter.formatText(PriceFormatter.formatLong(stock.getmNpVol()));
                        } else if (Functions.isStarStock(stock)) {
                            ctx.text = AppConfig.getFlag() == 8671 ? PriceFormatter
                                    .formatLong(stock.getmNpVol()) : ctx.text;
                            ctx.text = PriceFormatter2.formatString(ctx.text, true);
                        } else if (Functions.isFutures(stock.getType()) || stock.getMarketType() == 8) {
                            ctx.text = Functions.formatWithUnit(ctx.text);
                        }
                        ctx.color = 0xff4CA92A;
                        break;

                    case "结算":
                        ctx.text = ChartFormatter.formatPrice(stock.getmJs(), stock.getmDecimalLen());
                        ctx.color = ChartFormatter.getColor(stock.getmJs(), stock.getCp());
                        break;

                    case "持仓量":
                        // Reads element 7 of the last row of getMinDealData(); a null or empty
                        // list leaves "--". getDailyChange reads the same element for futures.
                        List<int[]> minDealList = stock.getMinDealData();
                        if (minDealList != null && minDealList.size() > 0) {
                            int[] value = minDealList.get(minDealList.size() - 1);
                            ctx.text = Functions.formatNumber((long) value[7]);
                            ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        }
                        break;

                    case "换手":
                        ctx.text = getTurnoverRate(stock);
                        // On the white theme only non-highlight types get the neutral color; on
                        // every other theme the accent color is always used.
                        ctx.color = ctx.theme == LookFace.WHITE
                                && !Functions.isHighlightType(stock.getType(), stock.getMarketType())
                                ? 0xff222222 : 0xffD6CE23;
                        break;

                    case "总市值":
                    case "CDR市值":
                        ctx.text = getTotalMarketCapText(stock);
                        // Market-cap and capital cells use the accent color on non-white themes
                        // instead of the usual default.
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD6CE23;
                        break;

                    case "流通值":
                    case "流通市值":
                    case "CDR流通值":
                        ctx.text = getCirculationMarketCapText(stock);
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD6CE23;
                        break;

                    case "市盈率(动)":
                    case "市盈率":
                        ctx.text = getDynamicPe(stock);
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "市盈率(静)":
                        ctx.text = stock.getJtsyl();
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "市盈率(TTM)":
                        ctx.text = stock.getTtmsyl();
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "市净率":
                        StockVo.Api2955_4416 pbData = stock.getApi2955_4416Data();
                        if (pbData != null) {
                            ctx.text = PriceFormatter.formatPrice(pbData.sjl, 2);
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "总股本":
                    case "总份额":
                        data2939 = stock.getmData2939();
                        if (data2939 != null) {
                            // Same derivation as the total-capital case in getValueByLabel, but
                            // here the color is set whether or not data2939 exists.
                            String capital = ChartFormatter.formatVolume(
                                    ChartFormatter.decodeLong(data2939[7]) * data2939[2]);
                            if (capital.length() >= 5) {
                                capital = Functions.formatWithUnit(capital);
                            }
                            ctx.text = capital;
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD6CE23;
                        break;

                    case "流通股":
                    case "流通股本":
                    case "流通份额":
                        data2939 = stock.getmData2939();
                        if (data2939 != null) {
                            // Float capital again uses data2939[6] with PriceFormatter.formatLong,
                            // matching getValueByLabel.
                            String capital = PriceFormatter.formatLong(
                                    ChartFormatter.decodeLong(data2939[6]) * data2939[2]);
                            if (capital.length() >= 5) {
                                capital = Functions.formatWithUnit(capital);
                            }
                            ctx.text = capital;
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD6CE23;
                        break;

                    case "交易状态":
                        // Star-status stocks read getStock3302Vo() and GEM stocks read
                        // getStock3312Vo(). The chosen object is dereferenced without a null
                        // check, so it must be present whenever its test passes.
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3302Vo().getState();
                        } else if (Functions.isGemStock(stock)) {
                            ctx.text = stock.getStock3312Vo().getState();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "证券类别":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            // Only star-status stocks get a text here; others keep "--" with the
                            // default color.
                            ctx.text = "科创板";
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "注册资本":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            // Registered and issued capital follow the same two-way pattern, using
                            // getStock3304Vo() for star status and getStock3314Vo() for GEM.
                            ctx.text = stock.getStock3304Vo().getZhuCeZiBenStr();
                        } else if (Functions.isGemStock(stock)) {
                            ctx.text = stock.getStock3314Vo().getZhuCeZiBenStr();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "发行股本":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3304Vo().getFaXingZiBenStr();
                        } else if (Functions.isGemStock(stock)) {
                            ctx.text = stock.getStock3314Vo().getFaXingZiBenStr();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "发行方式":
                        // The GEM-only yes/no cases set both text and color inside the test; for
                        // other stocks the reset defaults remain.
                        if (Functions.isGemStock(stock)) {
                            if (Functions.isRegistrationStock(stock)) {
                                ctx.text = "注册制";
                            } else {
                                ctx.text = "核准制";
                            }
                            ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        }
                        break;

                    case "是否VIE架构":
                        if (Functions.isGemStock(stock)) {
                            if (Functions.isVieStatus(stock.getStockExtendedStatus())) {
                                ctx.text = "具有";
                            } else {
                                ctx.text = "不具有";
                            }
                            ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        }
                        break;

                    case "上市初期":
                        if (Functions.isGemStock(stock)) {
                            if (Functions.isEarlyListing(stock)) {
                                ctx.text = "是";
                            } else {
                                ctx.text = "否";
                            }
                            ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        }
                        break;

                    case "股东人数":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3304Vo().getGuDongRenShuStr();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "市值触及天数":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3304Vo().getShiZhiTianShuStr();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "是否盈利":
                        // With AppConfig.getFlag() equal to 8646 and
                        // StockChartFragment.hasStockFlags(stock) true, the StockVo flag decides.
                        // Otherwise bit 2 of the extended status decides, and a set bit means
                        // 上市未盈利. For example, status 4 gives (4 >>> 2) & 1 = 1.
                        if (AppConfig.getFlag() == 8646 && StockChartFragment.hasStockFlags(stock)) {
                            ctx.text = stock.isProfit() ? "上市已盈利"  : "上市未盈利";
                        } else {
                            ctx.text = (stock.getStockExtendedStatus() >>> 2 & 1) == 1 ? "上市未盈利"
                                    : "上市已盈利";
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "有效申报范围":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3304Vo().getShenBaoFanWeiStr();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "成交笔数":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3302Vo().getChengJiao();
                        } else if (Functions.isGemStock(stock)) {
                            ctx.text = stock.getStock3312Vo().getChengJiao();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "买撤单总量":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3302Vo().getBuyCancelAmount();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "买撤单笔数":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3302Vo().getBuyCancelVolume();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "卖撤单笔数":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3302Vo().getSellCancelVolume();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "卖撤单总量":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3302Vo().getSellCancelAmount();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "盘后量":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            // After-hours volume shows "--" for 0. Star stocks format through
                            // PriceFormatter2 and GEM stocks through ValueFormatter.
                            long amount = stock.getStock3302Vo().getVolume();
                            ctx.text = amount == 0 ? "--"
                                    : PriceFormatter2.formatString(String.valueOf(amount), true);
                        } else if (Functions.isGemStock(stock)) {
                            long amount = stock.getStock3312Vo().getVolume();
                            ctx.text = amount == 0 ? "--" : ValueFormatter.formatText(String.valueOf(amount));
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "盘后额":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            // After-hours amount shows "--" for 0; any other value goes through
                            // formatWithUnit for both boards.
                            long amount = stock.getStock3302Vo().getAmount();
                            ctx.text = amount == 0 ? "--"
                                    : com.android.dazhihui.util.Functions.formatWithUnit(String.valueOf(amount));
                        } else if (Functions.isGemStock(stock)) {
                            long amount = stock.getStock3312Vo().getAmount();
                            ctx.text = amount == 0 ? "--"
                                    : com.android.dazhihui.util.Functions.formatWithUnit(String.valueOf(amount));
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "+30%临停价":
                        // The four 临停价 cases choose their source with isStarStock, not the
                        // isStarStatus test used by the fields above. Star stocks read
                        // getStock3304Vo() and GEM stocks read getStock3314Vo(), and each price is
                        // colored against the previous close. Stocks in neither group keep both
                        // defaults.
                        if (Functions.isStarStock(stock)) {
                            int up30 = stock.getStock3304Vo().getUp30Price();
                            int decimal = stock.getmDecimalLen();
                            int preClose = stock.getCp();
                            ctx.text = PriceFormatter.formatPrice(up30, decimal);
                            ctx.color = PriceFormatter.getColor(up30, preClose);
                        } else if (Functions.isGemStock(stock)) {
                            int up30 = stock.getStock3314Vo().getUp30Price();
                            int decimal = stock.getmDecimalLen();
                            int preClose = stock.getCp();
                            ctx.text = PriceFormatter.formatPrice(up30, decimal);
                            ctx.color = PriceFormatter.getColor(up30, preClose);
                        }
                        break;

                    case "+60%临停价":
                        if (Functions.isStarStock(stock)) {
                            int up60 = stock.getStock3304Vo().getUp60Price();
                            int decimal = stock.getmDecimalLen();
                            int preClose = stock.getCp();
                            ctx.text = PriceFormatter.formatPrice(up60, decimal);
                            ctx.color = PriceFormatter.getColor(up60, preClose);
                        } else if (Functions.isGemStock(stock)) {
                            int up60 = stock.getStock3314Vo().getUp60Price();
                            int decimal = stock.getmDecimalLen();
                            int preClose = stock.getCp();
                            ctx.text = PriceFormatter.formatPrice(up60, decimal);
                            ctx.color = PriceFormatter.getColor(up60, preClose);
                        }
                        break;

                    case "-30%临停价":
                        if (Functions.isStarStock(stock)) {
                            int down30 = stock.getStock3304Vo().getDown30Price();
                            int decimal = stock.getmDecimalLen();
                            int preClose = stock.getCp();
                            ctx.text = PriceFormatter.formatPrice(down30, decimal);
                            ctx.color = PriceFormatter.getColor(down30, preClose);
                        } else if (Functions.isGemStock(stock)) {
                            int down30 = stock.getStock3314Vo().getDown30Price();
                            int decimal = stock.getmDecimalLen();
                            int preClose = stock.getCp();
                            ctx.text = PriceFormatter.formatPrice(down30, decimal);
                            ctx.color = PriceFormatter.getColor(down30, preClose);
                        }
                        break;

                    case "-60%临停价":
                        if (Functions.isStarStock(stock)) {
                            int down60 = stock.getStock3304Vo().getDown60Price();
                            int decimal = stock.getmDecimalLen();
                            int preClose = stock.getCp();
                            ctx.text = PriceFormatter.formatPrice(down60, decimal);
                            ctx.color = PriceFormatter.getColor(down60, preClose);
                        } else if (Functions.isGemStock(stock)) {
                            int down60 = stock.getStock3314Vo().getDown60Price();
                            int decimal = stock.getmDecimalLen();
                            int preClose = stock.getCp();
                            ctx.text = PriceFormatter.formatPrice(down60, decimal);
                            ctx.color = PriceFormatter.getColor(down60, preClose);
                        }
                        break;

                    case "120日交易量":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3304Vo().getJiaoYiLiangStr();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "投票权差异":
                    case "投票权":
                        // Same two-way choice as 是否盈利, using isVoteDifference() or bit 3 of the
                        // extended status. For example, status 8 gives (8 >>> 3) & 1 = 1 and so
                        // 有差异.
                        if (AppConfig.getFlag() == 8646 && StockChartFragment.hasStockFlags(stock)) {
                            ctx.text = stock.isVoteDifference() ? "有差异"  : "无差异";
                        } else {
                            ctx.text = (stock.getStockExtendedStatus() >>> 3 & 1) == 1 ? "有差异"
                                    : "无差异";
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;

                    case "价格触及天数":
                        if (Functions.isStarStatus(stock.getStockExtendedStatus())) {
                            ctx.text = stock.getStock3304Vo().getJiaGeTianShuStr();
                        }
                        ctx.color = ctx.theme == LookFace.WHITE ? 0xff222222 : 0xffD7E3EC;
                        break;
                    // Unhandled labels keep the reset text and color and are logged.
                    default:
                        new StringBuilder("unimplement case in fill label=").append(ctx.label);
                        Functions.debugLog();
                        break;
                }
            }

            // Blank cells are logged with the stock code and label before they are written out.
            if ("--".equals(ctx.text)) {
                new StringBuilder("empty value: code:").append(ctx.stock.getCode()).append(",lable:")
                        .append(ctx.label);
                Functions.debugLog();
            }

            // Both outputs are written on every pass, so every slot below lables.length is
            // overwritten.
            values[i] = ctx.text;
            colors[i] = ctx.color;
        }
    }

    /**
     * Settlement-type stocks other than types 10 and 42 show getApi2994Data().hideProfit, or "--"
     * when that data is null. Every other stock shows getCp() formatted with its decimal length.
     */
    private static String getPrevClose(StockVo stock) {
        if (Functions.isSettlementType(stock.getType()) && stock.getType() != 10 && stock.getType() != 42) {
            if (stock.getApi2994Data() != null) {
                return stock.getApi2994Data().hideProfit;
            }
            return "--";
        }

        return PriceFormatter.formatPrice(stock.getCp(), stock.getmDecimalLen());
    }

    /**
     * Formats syl from the 2955_4416 data at two decimals; null data gives "--".
     */
    private static String getDynamicPe(StockVo stock) {
        StockVo.Api2955_4416 data = stock.getApi2955_4416Data();
        return data != null ? PriceFormatter.formatPrice(data.syl, 2) : "--";
    }

    /**
     * Subtracts data2939[6] from a count: getmCc() normally, or element 7 of the last minute-deal
     * row for futures when that list has rows. The length check makes sure there are at least
     * seven elements before index 6 is read. For example, a count of 1500 and data2939[6] of 1200
     * pass 300 to formatNumber.
     */
    private static String getDailyChange(StockVo stock) {
        String result = "--";
        int[] data2939 = stock.getmData2939();
        int cc = stock.getmCc();
        if (data2939 != null && data2939.length > 6) {
            if (Functions.isFutures(stock.getType())) {
                List<int[]> minDealList = stock.getMinDealData();
                if (minDealList != null && minDealList.size() > 0) {
                    int[] array = minDealList.get(minDealList.size() - 1);
                    cc = array[7];
                }
            }
            result = com.android.dazhihui.util.Functions.formatNumber((long) (cc - data2939[6]));
        }

        return result;
    }

    /**
     * Star and GEM stocks reuse getVolumeInShares. Other stocks format getmVol() and shorten texts
     * of five or more characters with formatWithUnit.
     */
    private static String getTotalVolume(StockVo stock) {
        if (Functions.isStarStock(stock) || Functions.isGemStock(stock)) {
            return getVolumeInShares(stock);
        }

        String result = ChartFormatter.formatVolume(stock.getmVol());
        if (result.length() >= 5) {
            result = Functions.formatWithUnit(result);
        }

        return result;
    }

    /**
     * Only GEM and star stocks produce text; any other stock gets "--". Star stocks multiply by
     * StockVo.getUnit(stock) unless AppConfig.getFlag() is 8671, then pass the text through
     * PriceFormatter2.formatString(..., false).
     */
    private static String getVolumeInShares(StockVo stock) {
        String result = "--";
        if (Functions.isGemStock(stock)) {
            result = ValueFormatter.formatText(ChartFormatter.formatVolume(stock.getmVol()));
        } else if (Functions.isStarStock(stock)) {
            result = AppConfig.getFlag() == 8671 ? ChartFormatter.formatVolume(stock.getmVol())
                    : ChartFormatter.formatVolume(stock.getmVol() * StockVo.getUnit(stock));
            result = PriceFormatter2.formatString(result, false);
        }
        return result;
    }

    /**
     * Texts of five or more digits lose their last four digits, keep two of them as decimals and
     * get 亿; shorter ones get 万, since 10000 万 make one 亿. For example, "123456" becomes "12.34亿",
     * or "12.35亿" for star status, which adds 50 first. "9876" becomes "9876万".
     */
    private static String getTotalAmountText(StockVo stock) {
        String result = ChartFormatter.formatAmount(stock.getmTotalAmount());
        if (result.length() >= 5) {
            result = formatTenThousand(result, Functions.isStarStatus(stock.getStockExtendedStatus())) + "亿";
        } else {
            result += "万";
        }

        return result;
    }

    /**
     * When hasCapitalData is true, the sumValue text is sized by its length. Nine or more
     * characters go through formatInYi with 万亿. Five to eight go through
     * Functions.formatCapitalValue with 亿, or with 万亿 for type 0. Shorter texts get 万, and "0" is
     * shown as "--". Otherwise the StockVo's own total market value text is returned unchanged.
     */
    private static String getTotalMarketCapText(StockVo currentstock) {
        // getApi2206Data() is read before the hasCapitalData check, so it must be non-null even
        // when the fallback text is used.
        String totalCapital = PriceFormatter.formatCapital(currentstock.getApi2206Data().sumValue);
        String totalMarketValueText = currentstock.getTotalMarketValue();
        if (Functions.hasCapitalData(currentstock.getType(), currentstock.getMarketType())) {
            if (totalCapital.length() >= 9) {
                totalCapital = formatInYi(totalCapital) + "万亿";
            } else if (totalCapital.length() >= 5) {
                if (currentstock.getType() != 0) {
                    totalCapital = Functions.formatCapitalValue(totalCapital) + "亿";
                } else {
                    totalCapital = Functions.formatCapitalValue(totalCapital) + "万亿";
                }
            } else {
                if (totalCapital.equals("0")) {
                    totalCapital = "--";
                } else {
                    totalCapital += "万";
                }
            }
        } else {
            totalCapital = totalMarketValueText;
        }

        return totalCapital;
    }

    /**
     * Same sizing rules as getTotalMarketCapText, applied to sumCirculationValue, with
     * getCirculationValue() as the fallback.
     */
    private static String getCirculationMarketCapText(StockVo currentstock) {
        // As in the total case, getApi2206Data() is read before any check and must be non-null.
        String circulationCapital = PriceFormatter.formatCapital(
                currentstock.getApi2206Data().sumCirculationValue);
        String circulationMarketValueText = currentstock.getCirculationValue();
        if (Functions.hasCapitalData(currentstock.getType(), currentstock.getMarketType())) {
            if (circulationCapital.length() >= 9) {
                circulationCapital = formatInYi(circulationCapital) + "万亿";
            } else if (circulationCapital.length() >= 5) {
                if (currentstock.getType() != 0) {
                    circulationCapital = Functions.formatCapitalValue(circulationCapital) + "亿";
                } else {
                    circulationCapital = Functions.formatCapitalValue(circulationCapital) + "万亿";
                }
            } else {
                if (circulationCapital.equals("0")) {
                    circulationCapital = "--";
                } else {
                    circulationCapital += "万";
                }
            }
        } else {
            circulationCapital = circulationMarketValueText;
        }

        return circulationCapital;
    }

    /**
     * Adds 500000 to round, then keeps all but the last eight digits of the original length,
     * followed by two decimals. For example, "123456789012" + 500000 = "123457289012"; cutting
     * 8 digits at original length 12 leaves "1234", and the result is "1234.57".
     */
    private static String formatInYi(String s) {
        int len = s.length();
        // Long.valueOf throws NumberFormatException for non-digit text, and nothing here catches
        // it.
        String source = String.valueOf(Long.valueOf(s) + 500000L);
        StringBuilder sb = new StringBuilder(source);
        sb.delete(len - 8, len);
        len = sb.length();
        sb.append(".");
        // The two decimals are the digits just after the kept prefix, taken from the rounded
        // string.
        sb.append(source.substring(len, len + 2));

        return sb.toString();
    }

    /**
     * Drops the last four digits of s and appends two decimals taken from the digits just after
     * the kept part. With shouldMilli, 50 is added first so that the second decimal is rounded.
     * Text shorter than four characters gives "--". If parsing fails, the stack trace is printed
     * and the unrounded text is used.
     */
    private static String formatTenThousand(String s, boolean shouldMilli) {
        int len = s.length();
        if (shouldMilli) {
            try {
                s = String.valueOf(Long.parseLong(s) + 50);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        StringBuilder sb = new StringBuilder(s);
        // cut positions are based on the length before rounding
        int start = len - 4;
        if (start < 0) {
            return "--";
        }
        sb.delete(start, len);
        int kept = sb.length();
        sb.append(".");
        sb.append(s.substring(kept, kept + 2));

        return sb.toString();
    }

    /**
     * Passes the sum of getmVol() and decodeLong(data2939[6]), and the decoded value alone, to
     * ChartFormatter.formatRate. Without data2939 the rate is "--".
     */
    private static String getTurnoverRate(StockVo currentstock) {
        int[] data2939 = currentstock.getmData2939();
        if (data2939 != null) {
            long 流通股本 = ChartFormatter.decodeLong(data2939[6]);
            long 成交量 = currentstock.getmVol();
            return ChartFormatter.formatRate(成交量 + 流通股本, 流通股本);
        } else {
            return "--";
        }
    }

    /**
     * Mutable scratch state for one fillValuesAndColors call. The stock and theme stay fixed,
     * while label, text and color are rewritten for each label before being copied to the output
     * arrays.
     */
    private static final class FillContext {
        StockVo stock;

        String label;

        LookFace theme;

        int color;

        String text;

        /**
         * Reads the app-wide lookFace from AppConfig2.getInstance() once, at construction.
         */
        public FillContext(StockVo stock) {
            this.stock = stock;
            this.theme = AppConfig2.getInstance().lookFace;
        }
    }
}
