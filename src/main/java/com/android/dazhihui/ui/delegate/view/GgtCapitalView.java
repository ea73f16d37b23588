/*
 * Shows a trading card with market value, profit and available funds read from a TradeResult for
 * one account, and lets the user hide or reveal those figures. Callers set the public model and
 * accountIndex fields and choose a mode, which decides both the result fields that are read and
 * the card background. Then they refresh or clear the texts. The checkbox calls refreshValues when
 * checked and clearValues when unchecked. A tap on the image is forwarded to the
 * CapitalClickListener with the view's id.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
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
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class GgtCapitalView extends RelativeLayout implements View.OnClickListener{

    private CapitalClickListener clickListener;
    public CheckBox showCheckBox;
    public TextView marketValueText, profitText, availableText;
    private TextView label2, label3;
    private ImageView yzzzImage;

    private Context context;
    private LinearLayout container;
    /**
     * Both fields are set directly by the caller. refreshValues reads row accountIndex of this
     * result and does nothing while model is null.
     */
    public TradeResult model;
    public int accountIndex;
    // 0: ggt, 1: sgt
    private int mode = 0;

    public GgtCapitalView(Context context) {
        this(context, null);
    }

    public GgtCapitalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GgtCapitalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ggt_capital_view, this);

        container = (LinearLayout)findViewById(R.id.layCapital);
        yzzzImage = (ImageView) findViewById(R.id.imgYzzz);
        showCheckBox = (CheckBox) findViewById(R.id.cbShow);
        // When AppConfig.getFlag() returns 8657, the checkbox caption is replaced by "参考市值";
        // otherwise the layout's text stays.
        if(AppConfig.getFlag() == 8657){
            showCheckBox.setText("参考市值");
        }
        label2 = (TextView) findViewById(R.id.tv2);
        label3 = (TextView) findViewById(R.id.tv3);

        marketValueText = (TextView) findViewById(R.id.tvZxsz);
        profitText = (TextView) findViewById(R.id.tvYk);
        availableText = (TextView) findViewById(R.id.tvKy);

        yzzzImage.setOnClickListener(this);
        // Checking the box reveals the figures from the current model, and unchecking masks them
        // with "****".
        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    refreshValues();
                }else{
                    clearValues();
                }
            }
        });
    }

    public void setCapitalViewClickListener(CapitalClickListener listener){
        clickListener = listener;
    }

    /**
     * Mode 0 selects the ggt card and fields, and any other value is treated like 1. Only the
     * background changes here, so refreshValues must be called again for the texts to match the
     * new mode.
     */
    public void setMode(int mode){
        this.mode = mode;
        if(mode == 0){
            container.setBackgroundResource(R.drawable.ggt_card);
        }else{
            container.setBackgroundResource(R.drawable.sgt_card);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the image registers this view as its click listener, so the id passed on is
        // R.id.imgYzzz.
        if(clickListener != null){
            clickListener.onCapitalClick(v.getId());
        }
    }

    public final void clearValues(){
        marketValueText.setText("****");
        profitText.setText("****");
        availableText.setText("****");
        // The masked profit is reset to white, which drops any red or green that refreshValues
        // set.
        profitText.setTextColor(0xffffffff);
    }

    public final void refreshValues(){

        if(model == null) return;

        // Mode 0 reads fields 6030 and 6031 for market value and profit, and other modes read 6194
        // and 6195. Available funds come from 6029 in both modes, and only the market value passes
        // through formatAmount.
        if(mode == 0){
            marketValueText.setText(formatAmount(model.getString(accountIndex, "6030")));
            String yk = model.getString(accountIndex, "6031");
            profitText.setText(yk);
            setTextColor(yk);
            availableText.setText(model.getString(accountIndex, "6029"));
        }else{
            marketValueText.setText(formatAmount(model.getString(accountIndex, "6194")));
            String yk = model.getString(accountIndex, "6195");
            profitText.setText(yk);
            setTextColor(yk);
            availableText.setText(model.getString(accountIndex, "6029"));
        }

    }

    /**
     * Positive profit is shown in red, negative in green, and zero or unparsable text in white, so
     * the colour follows the sign that Functions.parseDouble returns.
     */
    private void setTextColor(String s){
        if(Functions.parseDouble(s) > 0){
            profitText.setTextColor(getResources().getColor(R.color.capital_red));
        }else if(Functions.parseDouble(s) < 0){
            profitText.setTextColor(getResources().getColor(R.color.capital_green));
        }else{
            profitText.setTextColor(0xffffffff);
        }
    }

    /**
     * Magnitudes of at least 1,000,000,000 are divided by 100,000,000, truncated to four decimals
     * and given the suffix 亿, so "1234567890" gives "12.3456亿". Magnitudes from 1,000,000 are
     * divided by 10,000, truncated to two decimals and given 万, so "2345678" gives "234.56万" and
     * "500000000" gives "50000万". Smaller or unparsable text is returned as given, and null or
     * empty gives "". The # patterns drop trailing zeros, so "1500000" gives "150万".
     */
    private static String formatAmount(String s){
        if(TextUtils.isEmpty(s)){
            return "";
        }

        BigDecimal result;
        try{
            BigDecimal bd = new BigDecimal(s);
            result = bd;
        }catch (NumberFormatException e){
            return s;
        }

        BigDecimal yiThreshold = new BigDecimal("1000000000");
        BigDecimal wanThreshold = new BigDecimal("1000000");
        // abs() lets negative amounts be scaled as well, and ROUND_DOWN truncates toward zero, so
        // "-1234567" gives "-123.45万".
        if(result.abs().compareTo(yiThreshold) >= 0){
            result = result.divide(new BigDecimal("100000000"), 4, BigDecimal.ROUND_DOWN);
            DecimalFormat df = new DecimalFormat();
            String style = "#.####";
            df.applyPattern(style);
            return df.format(result.doubleValue()) + "亿";
        }else if(result.abs().compareTo(wanThreshold) >= 0){
            result = result.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN);
            DecimalFormat df = new DecimalFormat();
            String style = "#." + "##";
            df.applyPattern(style);
            return df.format(result.doubleValue()) + "万";
        }else{
            return s;
        }
    }

    /**
     * Only the image background follows the theme; the card and the texts keep their look.
     */
    public void setLookFace(LookFace lookFace) {
        if(container == null) return;
        if(lookFace == LookFace.BLACK){
            yzzzImage.setBackgroundResource(R.drawable.yzzz_bg_black);
        }else{
            yzzzImage.setBackgroundResource(R.drawable.yzzz_bg);
        }
    }

    public interface CapitalClickListener{
        void onCapitalClick(int id);
    }
}
