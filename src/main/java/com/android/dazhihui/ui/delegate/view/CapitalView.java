/*
 * Shows an account's capital summary (total assets, market value, profit or loss, available and
 * withdrawable funds) read from one row of a TradeResult. setMode picks which dictionary header
 * loadLabels reads to caption the four lower values. setData stores the result and row and fills
 * the values through updateValues. The show checkbox switches between real values and a "****"
 * mask, and taps on the detail text and the yzzz image reach the OnCapitalViewClickListener as
 * view ids.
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

public class CapitalView extends RelativeLayout implements View.OnClickListener {
    private LinearLayout layCapital;
    private Context context;
    private OnCapitalViewClickListener clickListener;
    private TradeResult data;
    private TextView detailView;
    private TextView labelView2;
    private TextView labelView3;
    private TextView labelView4;
    private TextView labelView5;
    private TextView cashAvailableView;
    private TextView totalAssetView;
    private TextView marketValueView;
    private TextView profitLossView;
    /**
     * Selects the dictionary header in loadLabels: modes 1 and 2 have their own headers, while 0
     * and any other value share one.
     */
    private int mode;
    private int position;
    private CheckBox showCheckBox;
    /**
     * Parallel to names: codes[i] is the field code captioned by names[i], and loadLabels matches
     * labels by these codes.
     */
    private String[] codes;
    /**
     * A one-element array here marks a failed dictionary load and makes loadLabels try again on
     * its next call.
     */
    private String[] names;
    private LinearLayout layTip;
    private TextView withdrawableView;
    private ImageView yzzzImage;
    private TextView[] valueViews;
    private TextView[] labelViews;

    public CapitalView(Context context) {
        // Both shorter constructors chain into the three-argument one, which inflates the layout
        // and binds every view.
        this(context, null);
    }

    public CapitalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mode = 0;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.capital_view, this);
        this.layTip = (LinearLayout) findViewById(R.id.layTip);
        this.layCapital = (LinearLayout) findViewById(R.id.layCapital);
        this.yzzzImage = (ImageView) findViewById(R.id.imgYzzz);
        this.showCheckBox = (CheckBox) findViewById(R.id.cbShow);
        this.labelView2 = (TextView) findViewById(R.id.tv2);
        this.labelView3 = (TextView) findViewById(R.id.tv3);
        this.labelView4 = (TextView) findViewById(R.id.tv4);
        this.labelView5 = (TextView) findViewById(R.id.tv5);
        this.totalAssetView = (TextView) findViewById(R.id.tvZc);
        this.marketValueView = (TextView) findViewById(R.id.tvSz);
        this.profitLossView = (TextView) findViewById(R.id.tvYk);
        this.cashAvailableView = (TextView) findViewById(R.id.tvKy);
        this.withdrawableView = (TextView) findViewById(R.id.tvKq);
        this.detailView = (TextView) findViewById(R.id.tvDetail);
        this.valueViews = new TextView[]{this.marketValueView, this.profitLossView, this.cashAvailableView, this.withdrawableView};
        this.labelViews = new TextView[]{this.labelView2, this.labelView3, this.labelView4, this.labelView5};
        this.detailView.setOnClickListener(this);
        this.yzzzImage.setOnClickListener(this);
        // Toggling the checkbox either re-renders from the stored data or masks it; updateValues
        // returns at once if setData has not supplied data yet.
        this.showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    CapitalView.this.updateValues();
                } else {
                    CapitalView.this.maskValues();
                }
            }
        });
    }

    public void setCapitalViewClickListener(OnCapitalViewClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Clearing names on a mode change is what forces loadLabels to read the new header; setting
     * the same mode again keeps the cached captions.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.names = null;
        }
        this.mode = mode;
        loadLabels();
    }

    public final void clearValues() {
        this.totalAssetView.setText("--");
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
     * The profit/loss colour is reset as well, so the colour does not reveal the sign while the
     * values are masked.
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
     * A null result keeps the previous data and row. The checkbox test comes last, so values just
     * written by updateValues are covered again at once when display is off.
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
        // Reloads when nothing is cached or only the one-element placeholder from a failed load is
        // present.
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
            // Index 0 of the result holds display names and index 1 holds field codes.
            temp = DictionaryLoader.loadDictionary(header);
            names = temp[0];
            this.codes = temp[1];
            if (this.names != null && this.codes != null) {
                if (this.names.length > 0) {
                    this.showCheckBox.setText("总资产(元)");
                }
                // Captions are matched by field code, not position, so the dictionary's order does
                // not matter and codes without a matching label are ignored.
                for (int i = 0; i < this.codes.length; i++) {
                    if (this.codes[i].equals("1065")) {
                        this.labelView2.setText(this.names[i]);
                    } else if (this.codes[i].equals("1064")) {
                        this.labelView3.setText(this.names[i]);
                    } else if (this.codes[i].equals("1078")) {
                        this.labelView4.setText(this.names[i]);
                    } else if (this.codes[i].equals("1079")) {
                        this.labelView5.setText(this.names[i]);
                    }
                }
                return;
            }
            // A one-element placeholder keeps names non-null but still triggers a reload on the
            // next call.
            this.names = new String[]{""};
            this.codes = new String[]{""};
        }
    }

    /**
     * Each value is read from the stored row by its field code, normalised by
     * TradeSession.formatValue, then shortened by formatAmount.
     */
    private void updateValues() {
        if (this.data == null) {
            return;
        }

        String s = formatAmount(TradeSession.formatValue("1087", this.data.getValue(position, "1087")));
        this.totalAssetView.setText(s);

        s = formatAmount(TradeSession.formatValue("1065", this.data.getValue(position, "1065")));
        this.marketValueView.setText(s);

        // The colour is chosen from the unshortened number, before formatAmount adds a unit suffix
        // that Double.parseDouble could not read; an empty value gets white.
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

    // Shortens large amounts to units of 亿 (from 10^9) or 万 (from 10^6)
    private static String formatAmount(String amount) {
        // Empty input yields an empty string, and non-numeric text is returned unchanged.
        if (TextUtils.isEmpty(amount)) {
            return "";
        } else {
            BigDecimal object;
            try {
                object = new BigDecimal(amount);
            } catch (NumberFormatException e) {
                return amount;
            }

            // Each threshold is ten times its divisor, so a shortened value keeps at least two or
            // three integer digits: 123456789 gives "12345.67万" and 1500000000 gives "15亿".
            // ROUND_DOWN truncates extra digits, the patterns drop trailing zeros, and anything
            // below 10^6 is returned as given.
            int flag1 = object.abs().compareTo(new BigDecimal("1000000000"));
            int flag2 = object.abs().compareTo(new BigDecimal("1000000"));
            if (flag1 >= 0) {
                DecimalFormat format = new DecimalFormat();
                format.applyPattern("#.####");
                return format.format(object.divide(new BigDecimal("100000000"), 4, BigDecimal.ROUND_DOWN).doubleValue()) + "亿";
            }

            if (flag2 >= 0) {
                DecimalFormat format = new DecimalFormat();
                format.applyPattern("#.##");
                return format.format(object.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN).doubleValue()) + "万";
            }

            return amount;
        }
    }

    /**
     * Only the yzzz image background changes here; the layCapital check guards against a layout
     * without that container.
     */
    public void setLookFace(LookFace lookFace) {
        if (layCapital == null) {
            return;
        }
        if (lookFace == LookFace.BLACK) {
            yzzzImage.setBackgroundResource(R.drawable.yzzz_bg_black);
        } else {
            yzzzImage.setBackgroundResource(R.drawable.yzzz_bg);
        }
    }

    /**
     * Passing true hides the tip with INVISIBLE, which keeps its space in the layout; false shows
     * it.
     */
    public final void setTipVisible(boolean value) {
        if (value) {
            layTip.setVisibility(View.INVISIBLE);
        } else {
            layTip.setVisibility(View.VISIBLE);
        }
    }

    public interface OnCapitalViewClickListener {
        void onCapitalViewClick(int viewId);
    }
}
