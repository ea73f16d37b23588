/*
 * Builds and drives a five-day intraday chart panel. A vertical stack holds a header detail strip,
 * the price chart (weight 2), a volume title row that starts hidden, the volume chart (weight 1)
 * and five date labels, with a cursor overlay laid on top. Each update method re-reads the stock
 * from the holder and writes text into the child views. A long press on the price view shows the
 * overlay, and the header then describes the minute at screenPage and screenIndex; otherwise it
 * falls back to the last minute of the fifth day entry. setHolder must be called before a long
 * press, getDataModel or setMoveViewVisibility, since those use holder without a null check.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter2;
import com.android.dazhihui.util.ValueFormatter;
import android.view.Gravity;

public class FiveDayChartContainer extends FrameLayout implements View.OnLongClickListener {
    /**
     * Overlay for the cursor lines and time label. It starts INVISIBLE and sits below the header
     * strip, because its top margin equals headerHeight.
     */
    FiveDayMoveLineView moveLineView;
    public FiveDayTreadPriceView treadPriceView;
    public FiveDayVolumnView tradeVolumnView;
    /**
     * These three public fields are never assigned in this class; only the getters below read
     * them.
     */
    public int fiveDayChartMaxShowPrice;
    public int fiveDayChartMinShowPrice;
    public int fiveDayMaxVol;
    public StockVo stockVo;
    private Context context;
    private LinearLayout chartLayout;
    private FrameLayout rootLayout;
    private LinearLayout dateRowLayout;
    private MinChartLandDetailView landDetailView;
    private int headerHeight;
    private StockChartContainer holder;
    private RelativeLayout titleRow;
    private TextView volumeLabel;
    private TextView handLabel;
    private int labelSpacing;
    private TextView[] dateLabels = new TextView[5];
    /**
     * Set to CURSOR only while setMoveViewVisibility has made the overlay VISIBLE.
     */
    private DisplayMode displayModel = DisplayMode.NORMAL;
    /**
     * Index of the minute row under the cursor within day screenPage. It is not assigned here, and
     * -1 is outside the range updateLandDetail accepts, so the header then falls back to the
     * last-minute summary.
     */
    int screenIndex = -1;
    /**
     * Index into getFiveDayDatas(), where 0 to 4 are the five day columns. The overlay uses it
     * without a bounds check, so it must stay in range.
     */
    int screenPage = 4;
    /**
     * These starting values equal the BLACK palette in applyTheme, which initView calls to
     * overwrite them anyway.
     */
    private int dateTextColor = -5395027;
    private int firstLineColor = -8616044;
    private int accentColor = -813056;

    public enum DisplayMode {
        NORMAL, CURSOR
    }

    public FiveDayChartContainer(Context context) {
        super(context);
        initView(context);
    }

    public FiveDayChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Order matters because LinearLayout stacks children in the order they are added. It also
     * matters because applyTheme at the end touches every label and child chart, so it must run
     * last.
     */
    private void initView(Context context) {
        this.context = context;
        setClickable(true);
        Resources res = getResources();
        this.labelSpacing = res.getDimensionPixelSize(R.dimen.dip5);
        this.headerHeight = res.getDimensionPixelOffset(R.dimen.dip25);
        this.chartLayout = new LinearLayout(this.context);
        this.chartLayout.setOrientation(LinearLayout.VERTICAL);
        this.landDetailView = new MinChartLandDetailView(this.context);
        LinearLayout.LayoutParams treadPriceViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.headerHeight);
        this.chartLayout.addView(this.landDetailView, treadPriceViewParams);
        this.treadPriceView = new FiveDayTreadPriceView(this.context);
        // The height is 0 with weight 2 against the volume chart's weight 1, so the leftover
        // height splits 2:1. For example, 300 px left gives 200 px for price and 100 px for
        // volume.
        LinearLayout.LayoutParams treadPriceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f);
        this.chartLayout.addView(this.treadPriceView, treadPriceParams);
        this.treadPriceView.setHolder(this);
        this.treadPriceView.setOnLongClickListener(this);
        this.titleRow = new RelativeLayout(this.context);
        this.titleRow.setGravity(Gravity.CENTER_VERTICAL);
        this.volumeLabel = new TextView(this.context);
        // Gives the label an id so that handLabel's RIGHT_OF rule can anchor to it.
        this.volumeLabel.setId(this.volumeLabel.hashCode());
        this.volumeLabel.setText("\u91cf");
        this.volumeLabel.setGravity(Gravity.CENTER);
        this.volumeLabel.setTextColor(this.accentColor);
        RelativeLayout.LayoutParams volRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        volRlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        volRlp.addRule(RelativeLayout.CENTER_VERTICAL);
        this.titleRow.addView(this.volumeLabel, volRlp);
        this.handLabel = new TextView(this.context);
        this.handLabel.setText("\u73b0\u624b");
        this.handLabel.setTextColor(this.accentColor);
        this.handLabel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams handLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        handLp.addRule(RelativeLayout.RIGHT_OF, this.volumeLabel.getId());
        handLp.addRule(RelativeLayout.CENTER_VERTICAL);
        handLp.leftMargin = this.labelSpacing * 2;
        this.titleRow.addView(this.handLabel, handLp);
        LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dip25));
        this.chartLayout.addView(this.titleRow, titleRowParams);
        // Hidden until updateTitleVisibility finds a matching market.
        this.titleRow.setVisibility(View.GONE);
        this.tradeVolumnView = new FiveDayVolumnView(this.context);
        LinearLayout.LayoutParams minTradeVolumnViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        this.chartLayout.addView(this.tradeVolumnView, minTradeVolumnViewParams);
        this.tradeVolumnView.setHolder(this);
        this.dateRowLayout = new LinearLayout(this.context);
        this.dateRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // One label per day column. A width of 0 with weight 1 makes the five labels share the row
        // equally, which matches the overlay's five-way split of the chart width.
        for (int ti = 0; ti < this.dateLabels.length; ti++) {
            this.dateLabels[ti] = new TextView(this.context);
            this.dateLabels[ti].setGravity(Gravity.CENTER);
            this.dateLabels[ti].setTextSize(10.0f);
            this.dateLabels[ti].setText("");
            LinearLayout.LayoutParams textPlayParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            this.dateRowLayout.addView(this.dateLabels[ti], textPlayParams);
        }
        LinearLayout.LayoutParams dateRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.chartLayout.addView(this.dateRowLayout, dateRowLayoutParams);
        FrameLayout.LayoutParams rpFlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout = new FrameLayout(this.context);
        this.rootLayout.addView(this.chartLayout, rpFlp);
        this.moveLineView = new FiveDayMoveLineView(this.context);
        this.moveLineView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams moveLineViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Keeps the overlay off the header strip, so its y = 0 lines up with the top of the price
        // view.
        moveLineViewParams.topMargin = this.headerHeight;
        this.rootLayout.addView(this.moveLineView, moveLineViewParams);
        this.moveLineView.setHolder(this);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(this.rootLayout, rootLp);
        AppConfig2 backupVar = AppConfig2.getInstance();
        applyTheme(backupVar.lookFace);
    }

    /**
     * Leaves the labels unchanged when there is no holder or no stock. A null day entry clears its
     * label, and indexes 0 to 4 assume the array has at least five entries.
     */
    public final void updateDateLabels() {
        if (this.holder != null) {
            this.stockVo = this.holder.getStockVo();
            if (this.stockVo != null) {
                StockVo.FiveDayData[] daysDatas = this.stockVo.getFiveDayDatas();
                for (int i = 0; i < 5; i++) {
                    if (daysDatas[i] != null) {
                        this.dateLabels[i].setText(PriceFormatter.formatDate(daysDatas[i].dateTime));
                    } else {
                        this.dateLabels[i].setText("");
                    }
                }
            }
        }
    }

    /**
     * Produces one of three header contents: five cursor fields, a two-field summary of the last
     * minute, or placeholders.
     */
    public final void updateLandDetail() {
        if (this.holder == null) {
            return;
        }
        // Reads getDataModel here, while the other update methods read getStockVo.
        this.stockVo = this.holder.getDataModel();
        String[] labels = null;
        int[] labelColors = null;
        if (this.stockVo != null && this.screenPage >= 0 && this.screenPage < this.stockVo.getFiveDayDatas().length && this.stockVo.getFiveDayDatas()[this.screenPage] != null) {
            int[][] minDate = this.stockVo.getFiveDayDatas()[this.screenPage].mMinData;
            int prevSettlePrice = this.stockVo.getFiveCp();
            boolean isVisible = this.moveLineView.getVisibility() == View.VISIBLE;
            // Cursor details are shown only while the overlay is VISIBLE and screenIndex is below
            // the day's minLen. For example, with index 10 and minLen 5, the code takes the
            // fallback branch.
            if (isVisible && this.screenIndex >= 0 && this.screenIndex < this.stockVo.getFiveDayDatas()[this.screenPage].minLen) {
                labels = new String[5];
                labelColors = new int[5];
                // In each minute row, column 0 is formatted as a time, columns 1 and 2 as prices,
                // and column 3 as a count.
                labels[0] = PriceFormatter.formatDate(this.stockVo.getFiveDayDatas()[this.screenPage].dateTime) + " " + PriceFormatter.formatTime(minDate[this.screenIndex][0]);
                labelColors[0] = this.firstLineColor;
                labels[1] = "\u5747 " + PriceFormatter.formatPrice(minDate[this.screenIndex][2], this.stockVo.getmDecimalLen());
                labelColors[1] = this.accentColor;
                labels[2] = "\u73b0 " + PriceFormatter.formatPrice(minDate[this.screenIndex][1], this.stockVo.getmDecimalLen());
                // The price and the rate take their colour from comparing column 1 with
                // getFiveCp().
                labelColors[2] = PriceFormatter.getPriceColor(minDate[this.screenIndex][1], prevSettlePrice);
                labels[3] = "\u5e45 " + PriceFormatter.formatRate((long) minDate[this.screenIndex][1], (long) prevSettlePrice);
                labelColors[3] = PriceFormatter.getPriceColor(minDate[this.screenIndex][1], prevSettlePrice);
                String text5 = String.valueOf(minDate[this.screenIndex][3]);
                // The first matching classification decides how column 3 is formatted; otherwise
                // the raw number is shown.
                if (Functions.isKeChuangStock(this.stockVo)) {
                    text5 = PriceFormatter2.formatString(text5, true);
                } else if (Functions.isAltVolumeStock(this.stockVo)) {
                    text5 = ValueFormatter.formatTextAlt(text5);
                }
                labels[4] = "\u91cf" + text5;
                labelColors[4] = this.accentColor;
            } else {
                // The fallback always reads day index 4 and its row minLen - 1, whatever
                // screenPage is.
                StockVo.FiveDayData dayData = this.stockVo.getFiveDayDatas()[4];
                if (dayData != null && dayData.minLen > 0) {
                    labels = new String[2];
                    labelColors = new int[2];
                    labels[0] = PriceFormatter.formatDate(dayData.dateTime) + " " + PriceFormatter.formatTime(dayData.mMinData[dayData.minLen - 1][0]);
                    labels[1] = "\u5747\u4ef7 " + PriceFormatter.formatPrice(dayData.mMinData[dayData.minLen - 1][2], this.stockVo.getmDecimalLen());
                    labelColors[0] = this.firstLineColor;
                    labelColors[1] = this.accentColor;
                }
            }
        }
        // Reached when there is no stock, when screenPage is invalid or points to a null day, or
        // when the fallback day is null or empty.
        if (labels == null) {
            labels = new String[2];
            labelColors = new int[2];
            labels[0] = "--";
            labels[1] = "\u5747\u4ef7 --";
            labelColors[0] = this.firstLineColor;
            labelColors[1] = this.accentColor;
        }
        this.landDetailView.setLabelsAndColors(labels, labelColors);
    }

    /**
     * The volume label shows column 3 of the last minute of day index 4. If that day is null or
     * empty, the label is left unchanged. The hand label is always rewritten whenever a stock is
     * present.
     */
    public final void updateVolumeLabels() {
        if (this.holder != null) {
            this.stockVo = this.holder.getStockVo();
            if (this.stockVo != null) {
                StockVo.FiveDayData dayData = this.stockVo.getFiveDayDatas()[4];
                if (dayData != null && dayData.minLen > 0) {
                    String prefix = Functions.formatVolumeLabel("\u91cf:", this.stockVo);
                    if (Functions.isAltVolumeStock(this.stockVo)) {
                        this.volumeLabel.setText(prefix + ValueFormatter.formatTextAlt(String.valueOf(dayData.mMinData[dayData.minLen - 1][3])));
                    } else if (dayData == null || dayData.minLen <= 0) {
                        this.volumeLabel.setText("\u91cf:--");
                    } else {
                        this.volumeLabel.setText(prefix + PriceFormatter2.formatString(String.valueOf(dayData.mMinData[dayData.minLen - 1][3]), true));
                    }
                }
                // The branches are tried in this order: alternative volume format, then KeChuang
                // status, then the plain getmXsVol value with no formatting.
                if (Functions.isAltVolumeStock(this.stockVo)) {
                    this.handLabel.setText(Functions.formatVolumeLabel("\u73b0\u624b:", this.stockVo) + ValueFormatter.formatTextAlt(String.valueOf(this.stockVo.getKeChuangXsVol())));
                    return;
                } else if (Functions.isKeChuangStatus(this.stockVo.getStockExtendedStatus())) {
                    this.handLabel.setText(Functions.formatVolumeLabel("\u73b0\u624b:", this.stockVo) + PriceFormatter2.formatString(String.valueOf(this.stockVo.getKeChuangXsVol()), true));
                    return;
                } else {
                    this.handLabel.setText("\u73b0\u624b:" + this.stockVo.getmXsVol());
                    return;
                }
            }
        }
    }

    /**
     * Without a holder it falls back to the cached stockVo. If that is null too, the row's
     * visibility is left as it was.
     */
    public final void updateTitleVisibility() {
        if (this.holder != null) {
            this.stockVo = this.holder.getStockVo();
        }
        if (this.stockVo != null) {
            if (Functions.isVolumeRowMarket(this.stockVo.getType(), this.stockVo.getMarketType())) {
                this.titleRow.setVisibility(View.VISIBLE);
                updateVolumeLabels();
                return;
            }
            this.titleRow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only when a dimension changed to a positive value. For example, 0 to 800 triggers
        // it, while shrinking to 0 does not.
        if ((h > 0 && h != oldh) || (w > 0 && w != oldw)) {
            updateTitleVisibility();
        }
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    public StockChartContainer getHolder() {
        return this.holder;
    }

    public FiveDayTreadPriceView getTreadPriceView() {
        return this.treadPriceView;
    }

    public FiveDayVolumnView getTradeVolumnView() {
        return this.tradeVolumnView;
    }

    /**
     * Resets the volume and hand labels after the other updates, so the title row shows
     * placeholders until updateVolumeLabels runs again.
     */
    public final void refresh() {
        this.treadPriceView.invalidate();
        this.tradeVolumnView.invalidate();
        updateLandDetail();
        updateDateLabels();
        this.volumeLabel.setText("\u91cf:--");
        this.handLabel.setText("\u73b0\u624b:--");
    }

    public int getMinChartTreadPriceMaxValue() {
        return this.treadPriceView.getMaxPrice();
    }

    public int getMinChartTreadPriceMinValue() {
        return this.treadPriceView.getMinPrice();
    }

    /**
     * Throws NullPointerException if setHolder has not been called.
     */
    public StockVo getDataModel() {
        return this.holder.getDataModel();
    }

    /**
     * VISIBLE enters cursor mode. Any other value hides the overlay with GONE and
     * returns to normal mode. Requires a holder whose own holder is set.
     */
    public void setMoveViewVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            this.moveLineView.setVisibility(View.VISIBLE);
            this.displayModel = DisplayMode.CURSOR;
        } else {
            this.moveLineView.setVisibility(View.GONE);
            this.displayModel = DisplayMode.NORMAL;
        }
        // Runs after the visibility change, because updateLandDetail chooses its branch from the
        // overlay's current visibility.
        updateLandDetail();
        this.holder.getHolder().onCursorModeChanged();
    }

    public int getScreenIndex() {
        return this.screenIndex;
    }

    public int getScreenPage() {
        return this.screenPage;
    }

    /**
     * Returns the cached stock when no holder is set.
     */
    public StockVo getStockVo() {
        if (this.holder != null) {
            this.stockVo = this.holder.getStockVo();
        }
        return this.stockVo;
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the price view registers this listener in initView. The check requires the current
        // stock to report five-day data.
        if ((view == this.treadPriceView || view == this.tradeVolumnView) && this.holder.getCurrentStockVo() != null && this.holder.getCurrentStockVo().getHasFiveDayData()) {
            // Passing 0, which is View.VISIBLE, enters cursor mode.
            setMoveViewVisibility(0);
            if (view == this.treadPriceView) {
                // Moves the selection to the last touch x, so the cursor appears where the press
                // happened.
                this.treadPriceView.updateSelection(this.treadPriceView.touchX);
            }
        }
        // Always consumes the long press, even when cursor mode was not entered.
        return true;
    }

    public DisplayMode getDisplayModel() {
        return this.displayModel;
    }

    public int getFiveDayChartMaxShowPrice() {
        return this.fiveDayChartMaxShowPrice;
    }

    public int getFiveDayChartMinShowPrice() {
        return this.fiveDayChartMinShowPrice;
    }

    public int getFiveDayMaxVol() {
        return this.fiveDayMaxVol;
    }

    /**
     * Every theme other than BLACK gets the light palette. The new colours are pushed to the
     * labels, the overlay and both chart views.
     */
    public final void applyTheme(LookFace theme) {
        if (theme == LookFace.BLACK) {
            this.dateTextColor = -5395027;
            setBackgroundColor(-15789289);
            this.firstLineColor = -8616044;
            this.accentColor = -813056;
        } else {
            this.dateTextColor = -14540254;
            setBackgroundColor(getResources().getColor(R.color.white));
            this.firstLineColor = -14540254;
            this.accentColor = -30720;
        }
        for (TextView label : this.dateLabels) {
            label.setTextColor(this.dateTextColor);
        }
        this.volumeLabel.setTextColor(this.accentColor);
        this.handLabel.setTextColor(this.accentColor);
        this.moveLineView.applyTheme(theme);
        this.treadPriceView.setTheme(theme);
        this.tradeVolumnView.setTheme(theme);
    }
}
