/*
 * Shows the same capital summary as CapitalView in a larger layout, with the same masking
 * checkbox, mode-driven dictionary loading and amount shortening. Here the loaded dictionary only
 * decides how many lower captions are filled, and the captions themselves are fixed strings.
 * setData stores a TradeResult row and renders it through updateValues, and maskValues covers it
 * whenever the show checkbox is off. setLookFace also swaps the capital container's background,
 * and taps on the detail text and yzzz image report their view ids.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.LookFace;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CapitalViewLarge extends RelativeLayout implements View.OnClickListener {
    private LinearLayout layCapital;
    private Context context;
    private OnCapitalViewLargeClickListener clickListener;
    private TradeResult data;
    private TextView detailView;
    private TextView labelView2;
    private TextView labelView3;
    private TextView labelView4;
    private TextView labelView5;
    private TextView cashAvailableView;
    private TextView marketValueView;
    private TextView profitLossView;
    /**
     * Selects the dictionary header in loadLabels; modes other than 1 and 2 fall back to the same
     * header as mode 0.
     */
    private int mode;
    private int position;
    private CheckBox showCheckBox;
    private String[] codes;
    /**
     * Holds the loaded dictionary names only so that their count can gate the captions; the
     * one-element placeholder left by a failed load makes loadLabels retry.
     */
    private String[] names;
    private LinearLayout layTip;
    private TextView withdrawableView;
    private TextView totalAssetView;
    private ImageView yzzzImage;
    private TextView[] valueViews;

    public CapitalViewLarge(Context context) {
        // Both shorter constructors chain into the three-argument one, which inflates
        // capital_view_large and binds its views.
        this(context, null);
    }

    public CapitalViewLarge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalViewLarge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mode = 0;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.capital_view_large, this);
        this.layTip = (LinearLayout) findViewById(R.id.layTip);
        this.layCapital = (LinearLayout) findViewById(R.id.layCapital);
        this.yzzzImage = (ImageView) findViewById(R.id.imgYzzz);
        // In this layout the detail link has the tv_Zjxq id, and that is the id a listener
        // receives when it is tapped.
        this.detailView = (TextView) findViewById(R.id.tv_Zjxq);
        this.showCheckBox = (CheckBox) findViewById(R.id.cbShow);
        this.totalAssetView = (TextView) findViewById(R.id.tvZc);
        this.labelView2 = (TextView) findViewById(R.id.tv2);
        this.labelView3 = (TextView) findViewById(R.id.tv3);
        this.labelView4 = (TextView) findViewById(R.id.tv4);
        this.labelView5 = (TextView) findViewById(R.id.tv5);
        this.marketValueView = (TextView) findViewById(R.id.tvSz);
        this.profitLossView = (TextView) findViewById(R.id.tvYk);
        this.cashAvailableView = (TextView) findViewById(R.id.tvKy);
        this.withdrawableView = (TextView) findViewById(R.id.tvKq);
        this.valueViews = new TextView[]{this.totalAssetView ,this.marketValueView, this.profitLossView, this.cashAvailableView, this.withdrawableView};
        this.yzzzImage.setOnClickListener(this);
        this.detailView.setOnClickListener(this);
        // Toggling re-renders from the stored row or masks it; before the first setData,
        // updateValues does nothing.
        this.showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    CapitalViewLarge.this.updateValues();
                } else {
                    CapitalViewLarge.this.maskValues();
                }
            }
        });
    }

    public void setCapitalViewClickListener(OnCapitalViewLargeClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A changed mode clears the cached names so that loadLabels reads the new header; the same
     * mode keeps what is cached.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.names = null;
        }
        this.mode = mode;
        loadLabels();
    }


    /**
     * Resets the profit/loss colour too, so its red or green cannot hint at the hidden sign.
     */
    private void maskValues() {
        this.totalAssetView.setText("****");
        this.marketValueView.setText("****");
        this.profitLossView.setText("****");
        this.cashAvailableView.setText("****");
        this.withdrawableView.setText("****");
        this.profitLossView.setTextColor(Color.WHITE);
    }

    /**
     * A null result leaves the previous data and row in place. Masking runs after the update, so
     * hidden values never stay on screen when the checkbox is off.
     */
    public final void setData(TradeResult data, final int position) {
        this.loadLabels();
        if (data != null) {
            this.data = data;
            this.position = position;
            this.updateValues();
        }

        if (!this.showCheckBox.isChecked()) {
            this.maskValues();
        }
    }

    private void loadLabels() {
        // Reloads when nothing is cached or only the failed-load placeholder is present.
        if (this.names == null || this.names.length <= 1) {
            String[][] temp;
            String header;
            if (this.mode == 0) {
                header = "11105";
            } else if (this.mode == 1) {
                header = "12133";
            } else if (this.mode == 2) {
                header = "12579";
            } else {
                header = "11105";
            }

            temp = DictionaryLoader.loadDictionary(header);
            this.names = temp[0];
            this.codes = temp[1];
            if (this.names != null && this.codes != null) {
                if (this.names.length > 0) {
                    this.showCheckBox.setText("总资产(元)");
                }

                // Captions are fixed strings gated by the count of loaded names, e.g. three names
                // fill only the market value and profit/loss labels; the loaded names and codes
                // are never displayed.
                if (this.names.length > 1) {
                    this.labelView2.setText("市值");
                }
                if (this.names.length > 2) {
                    this.labelView3.setText("盈亏");
                }
                if (this.names.length > 3) {
                    this.labelView4.setText("可用");
                }
                if (this.names.length > 4) {
                    this.labelView5.setText("可取");
                }

            } else {
                // A one-element placeholder keeps the arrays non-null but leaves the reload
                // condition true for the next call.
                this.names = new String[]{""};
                this.codes = new String[]{""};
            }
        }
    }

    private void updateValues() {
        if (this.data == null) {
            return;
        }

        String s = formatAmount(TradeSession.formatValue("1087", this.data.getValue(position, "1087")));
        this.totalAssetView.setText(s);

        s = formatAmount(TradeSession.formatValue("1065", this.data.getValue(position, "1065")));
        this.marketValueView.setText(s);

        // The colour comes from the raw number before formatAmount adds a unit suffix; an empty
        // value is shown in white.
        s = TradeSession.formatValue("1064", this.data.getValue(position, "1064"));
        if (!s.equals("") && Double.parseDouble(s) > 0.0D) {
            this.profitLossView.setTextColor(this.getResources().getColor(R.color.capital_red));
        } else if (!s.equals("") && Double.parseDouble(s) < 0.0D) {
            this.profitLossView.setTextColor(this.getResources().getColor(R.color.capital_green));
        } else {
            this.profitLossView.setTextColor(Color.WHITE);
        }
        s = formatAmount(s);

        this.profitLossView.setText(s);
        s = formatAmount(TradeSession.formatValue("1078", this.data.getValue(this.position, "1078")));

        this.cashAvailableView.setText(s);
        s = TradeSession.formatValue("1079", this.data.getValue(this.position, "1079"));
        s = formatAmount(s);
        this.withdrawableView.setText(s);
    }

    /**
     * Sets every value to "--" but, unlike maskValues, leaves the profit/loss colour as it was.
     */
    public final void clearValues() {
        totalAssetView .setText("--");
        this.marketValueView.setText("--");
        this.profitLossView.setText("--");
        this.cashAvailableView.setText("--");
        this.withdrawableView.setText("--");
    }

    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            this.clickListener.onCapitalViewClick(v.getId());
        }
    }

    /**
     * true hides the tip while keeping its layout space; false shows it again.
     */
    public final void setTipVisible(boolean value) {
        if (value) {
            layTip.setVisibility(View.INVISIBLE);
        } else {
            layTip.setVisibility(View.VISIBLE);
        }
    }

    // Shortens large amounts to units of 亿 (from 10^9) or 万 (from 10^6)
    private static String formatAmount(String amount) {
        // Empty input gives "", and text that BigDecimal cannot parse is returned unchanged.
        if (TextUtils.isEmpty(amount)) {
            return "";
        } else {
            BigDecimal object;
            try {
                object = new BigDecimal(amount);
            } catch (NumberFormatException e) {
                return amount;
            }

            int flag1 = object.abs().compareTo(new BigDecimal("1000000000"));
            int flag2 = object.abs().compareTo(new BigDecimal("1000000"));
            // At 10^9 or more the value is divided by 10^8 and kept to four decimals, truncated:
            // 1500000000 becomes "15亿", because "#.####" drops trailing zeros.
            if (flag1 >= 0) {
                DecimalFormat format = new DecimalFormat();
                format.applyPattern("#.####");
                return format.format(object.divide(new BigDecimal("100000000"), 4, BigDecimal.ROUND_DOWN).doubleValue()) + "亿";
            }

            // From 10^6 up to that limit the value is divided by 10^4 with two truncated decimals,
            // so 123456789 becomes "12345.67万"; smaller values are returned as given.
            if (flag2 >= 0) {
                DecimalFormat format = new DecimalFormat();
                format.applyPattern("#.##");
                return format.format(object.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN).doubleValue()) + "万";
            }

            return amount;
        }
    }
    /**
     * Unlike CapitalView, this also switches layCapital between capital_bg2 for BLACK and
     * capital_bg for any other look.
     */
    public void setLookFace(LookFace lookFace) {
        if (layCapital == null) {
            return;
        }
        if (lookFace == LookFace.BLACK) {
            yzzzImage.setBackgroundResource(R.drawable.yzzz_bg_black);
            layCapital.setBackgroundResource(R.drawable.capital_bg2);
        } else {
            yzzzImage.setBackgroundResource(R.drawable.yzzz_bg);
            layCapital.setBackgroundResource(R.drawable.capital_bg);
        }
    }

    public interface OnCapitalViewLargeClickListener {
        void onCapitalViewClick(int viewId);
    }
}
