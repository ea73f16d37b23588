/*
 * Activity that shows the string passed in the extra "str" in a large white text view, under a
 * header with a fixed details title. The search key opens stock search.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

public class TradeText extends BaseActivity  {

    private String text = null;

    private TextView showView;

    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        text = bundle.getString("str");
        setContentView(R.layout.trade_text);
        header = (DzhHeader) this.findViewById(R.id.addTitle);

        header.setTitle("详细信息");
        showView = (TextView) findViewById(R.id.show);
        // If "str" is missing, the layout's own text for the view is left as it is.
        if (text != null) {
            showView.setText(text);
        }
        showView.setTextSize(20);
        showView.setTextColor(Color.WHITE);
    }

    /**
     * 按搜索键时打开股票搜索。
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_SEARCH:
    		startActivity(SearchStockScreen.class);
    		break;
    	}
    	
    	// The search key is also passed on to the superclass, so that key handling still runs
    	// after the search screen starts.
    	return super.onKeyDown(keyCode, event);
    }
}
