/*
 * Shows a compact quote panel: current price, change and change ratio, plus one sell level and one
 * buy level. init inflates the layout into this view, looks up the text views and clears them, and
 * bindQuote then fills them. The static helpers priceDiff, changeRatio and changeColor do the
 * BigDecimal arithmetic and sign-based coloring that bindQuote relies on, while formatAmount
 * formats money totals. onClick forwards to whatever listener setClickListener stored.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.SelfAdaptTextView;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 市价独立控件
 */
public class MarketPriceListWidget extends LinearLayout implements View.OnClickListener{

    private Context context;
    private int grayColor,downColor,upColor;
    private View.OnClickListener clickListener;
    public TextView buyPriceTv,sellPriceTv,changeTv,amplitudeTv,currentPriceTv;
    private SelfAdaptTextView zxjcTv;
    public SelfAdaptTextView buyCountTv,sellCountTv,rateTv,mbgsTv,edyeTv;
    
    public MarketPriceListWidget(Context context, boolean supportScroll) {
		super(context);
		init(context);
	}
    
    public MarketPriceListWidget(Context context) {
		super(context);
		init(context);
	}

	public MarketPriceListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarketPriceListWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * 初始化页面
     * @param context
     */
    private void init(Context context){
        this.context = context;
        // Inflating with this as the root attaches the layout's children here, which is what lets
        // the findViewById calls below succeed.
        LayoutInflater.from(this.context).inflate(R.layout.market_price_list_layout, this);
        grayColor = Color.GRAY;
        downColor = context.getResources().getColor(R.color.market_down_color);
        upColor = Color.RED;
        buyPriceTv = (TextView) findViewById(R.id.tv_buy_price);
        buyCountTv = (SelfAdaptTextView) findViewById(R.id.tv_buy_count);
        sellPriceTv = (TextView) findViewById(R.id.tv_sell_price);
        sellCountTv = (SelfAdaptTextView) findViewById(R.id.tv_sell_count);
        rateTv = (SelfAdaptTextView) findViewById(R.id.tv_ll); 
        zxjcTv = (SelfAdaptTextView) findViewById(R.id.tv_zxcj); 
        mbgsTv =(SelfAdaptTextView) findViewById(R.id.tv_mbgs); 
        edyeTv = (SelfAdaptTextView) findViewById(R.id.tv_edye); 
        currentPriceTv = (TextView) findViewById(R.id.tv_current_price);
        changeTv = (TextView) findViewById(R.id.tv_zd);
        amplitudeTv = (TextView) findViewById(R.id.tv_zf);
        // Must run after every lookup above, because it writes to all of those views.
        clearValues();
    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Type 0 gets the red frame, and any other value gets the blue one.
     */
    public void setBuySellType(int type){
        if(type == 0){
            this.setBackgroundResource(R.drawable.wt_frame_red);
        }else{
            this.setBackgroundResource(R.drawable.wt_frame_blue);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only when a listener has been set.
        if(clickListener != null){
            clickListener.onClick(v);
        }
    }
    
    /**
     * 绑定行情数据
     * @param currentPrice
     * @param lastClose
     * @param depth
     * @param price
     * @param size
     * @param color
     */
    public final void bindQuote(String currentPrice, String lastClose, int depth, String[] price, String[] size, int[] color) {
        //现价
        if(currentPrice != null && !currentPrice.equals("")){
        	// An empty or null current price is shown as "--".
        	currentPriceTv.setText(currentPrice);
        }else{
        	currentPriceTv.setText("--");
        }
        //涨跌额，涨幅
        if(currentPrice != null && !currentPrice.equals("") && Functions.parseFloat(currentPrice) != 0){
        	// change is current minus last close, for example 10.50 − 10.00 = 0.50. When the last
        	// close is empty, priceDiff substitutes "1.00", but the text shown is "--".
        	BigDecimal change = priceDiff(currentPrice, lastClose);
        	changeTv.setText(TextUtils.isEmpty(lastClose) ? "--" : change.toString());
        	// A zero last close would make the ratio divide by zero, so "--%" is shown instead; an
        	// empty last close shows a dash for the change.
        	if(Functions.parseFloat(lastClose) == 0){
        		amplitudeTv.setText("--%");
    		}else{
    			// The ratio is rounded to four places and formatted as a percentage; for example,
    			// 0.50 / 10.00 = 0.0500 shows as "5%", and 0.0123 shows as "1.23%".
    			BigDecimal changeRatio = changeRatio(change.toString() , lastClose);
                DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();  
                df.applyPattern("##.##%");
                amplitudeTv.setText(df.format(changeRatio));
    		}
        }else{
        	changeTv.setText("--");
        	amplitudeTv.setText("--");
        	// A missing or zero current price becomes "0" so the color comparison below has a
        	// number.
        	currentPrice = "0";
        }
        // The last close is normalized to "0". With a missing last close, any positive current
        // price then colors red.
        if(lastClose == null || lastClose.equals("") || Functions.parseFloat(lastClose) == 0){
        	lastClose = "0";
        }
        //现价、涨跌额、涨幅的颜色
        currentPriceTv.setTextColor(changeColor(currentPrice, lastClose));
        changeTv.setTextColor(changeColor(currentPrice, lastClose));
        amplitudeTv.setTextColor(changeColor(currentPrice, lastClose));
        // Only the first pass does any work: it shows the sell level at index depth/2−1 and the
        // buy level at depth/2. For depth 10 those are indexes 4 and 5; a depth below 2 shows
        // neither.
        for(int i = 0; i <depth/2;i++){
            if (i == 0) {
                sellPriceTv.setText(price[depth/2-1-i]);
                sellCountTv.setText(size[depth/2-1-i]);
                sellPriceTv.setTextColor(color[depth/2-1-i]);
                buyPriceTv.setText(price[depth/2 + i]);
                buyCountTv.setText(size[depth/2 + i]);
                buyPriceTv.setTextColor(color[depth/2+i]);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public SelfAdaptTextView getmMbgsTv() {
        return mbgsTv;
    }
	public SelfAdaptTextView getRateTv() {
		return rateTv;
	}
	public void setmZxjc(CharSequence text){
		zxjcTv.setText(text);
	}
    /**
     * Empties all eleven text fields, including those bindQuote never fills.
     */
    public final void clearValues() {
    	rateTv.setText("");
    	zxjcTv.setText("");
        mbgsTv.setText("");
        edyeTv.setText("");
        currentPriceTv.setText("");
        changeTv.setText("");
        amplitudeTv.setText("");
        buyPriceTv.setText("");
        buyCountTv.setText("");
        sellPriceTv.setText("");
        sellCountTv.setText("");
    }
    
    public TextView getmBuyPriceTv() {
		return buyPriceTv;
	}
	public TextView getmSellPriceTv() {
		return sellPriceTv;
	}
	/**
	 * Both accessors return the fixed text "--" whatever is displayed.
	 */
	public String getBuyPriceOne() {
    	return "--";
    }
	
	public String getSellPriceOne() {
		return "--";
	}
	
    /**
     * 格式化成交金额
     * @param val
     * @return
     */
    public static String formatAmount(double val){
        String result = "";
        // Totals above 100000000 are shown in 亿 units with 4 decimals, for example 123456789 gives
        // "¥1.2346亿". Totals above 10000 are shown in 万 units with 2 decimals, so 25000 gives
        // "¥2.5" plus 万, because doubleValue drops trailing zeros. Exactly 100000000 falls into
        // the 万 branch and shows as "¥10000.0" plus 万.
        if(val > 100000000){
            result = "¥"+new BigDecimal(val/100000000).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()+"亿";
        }else if(val > 10000){
            result = "¥"+new BigDecimal(val/10000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"万";
        }else{
            result = "¥"+val;
        }
        return result;
    }
    
	/**
	 * 价格差
	 * 
	 * @param out
	 * @param in
	 * @return
	 */
	public static BigDecimal priceDiff(String out, String in) {
		// Empty inputs are replaced with "1.00", so two empty strings give 0.00. Non-numeric text
		// makes the BigDecimal constructor throw NumberFormatException.
		if(TextUtils.isEmpty(out)){
			out = "1.00";
		}
		if(TextUtils.isEmpty(in)){
			in = "1.00";
		}
		BigDecimal outPrice = new BigDecimal(out);
		BigDecimal inPrice = new BigDecimal(in);
		BigDecimal diff = outPrice.subtract(inPrice);
		return diff;
	}
	
	/**
	 * 涨幅
	 * 
	 * @param priceDiff
	 * @param lastClosePrice
	 * @return
	 */
	public static BigDecimal changeRatio(String priceDiff,
			String lastClosePrice) {
		BigDecimal diff  = new BigDecimal(priceDiff);
		BigDecimal inPrice = new BigDecimal(lastClosePrice);
		// Rounds half-up to four places. A zero last close makes divide throw ArithmeticException,
		// which bindQuote avoids by checking for zero before calling.
		BigDecimal out = diff.divide(inPrice,4,BigDecimal.ROUND_HALF_UP);
		return out;
	}
	
	/**
	 * Red for a rise, green for a fall, gray for no change. Two empty strings both become 1.00 and
	 * give gray.
	 */
	public static int changeColor(String newPrice, String oldPrice) {
		float change = priceDiff(newPrice, oldPrice).floatValue();
		if (change > 0) {
			return Color.RED;
		} else if (change < 0) {
			return Color.GREEN;
		} else {
			return Color.GRAY;
		}
	}
	
	public void setEnable(boolean enable){
		
	}
}
