/*
 * Activity that shows the "str" extra as large text on a white background. The header title comes
 * from the "title" extra. The header is configured through configureHeader, and its button tagged
 * 0 closes the screen. Unlike TradeText, it tolerates a missing extras bundle, and it takes its
 * text color from a color resource.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

public class TradeTextNew extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    private String text = null;

	private String title;

	private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
    	Bundle bundle = getIntent().getExtras();
    	// With no extras at all, both title and text stay null; with extras but no "title", the
    	// title becomes an empty string.
    	if (bundle != null) {
    		title = bundle.getString("title", "");
        	text = bundle.getString("str");
    	}
        
        // The layout is inflated by hand so its background can be set to white before it becomes
        // the content view.
        View view = LayoutInflater.from(this).inflate(R.layout.trade_text, null);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        setContentView(view);
        header = (DzhHeader) view.findViewById(R.id.addTitle);
        header.setup(this, this);
        
        TextView showView = (TextView) view.findViewById(R.id.show);
        // A null text leaves the layout's own text in the view.
        if (text != null) {
        	showView.setText(text);
        }
        showView.setTextSize(20);
        showView.setTextColor(getResources().getColor(R.color.list_time));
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
    	// After the search key starts stock search, the event still goes to the superclass.
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public final boolean onHeaderClick(View view) {
		// Only the button tagged 0 acts, and it finishes the screen; false is returned for every
		// tag.
		int id = ((Integer) view.getTag()).intValue();
		switch (id) {
		case 0:
			finish();
		    break;
		}
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		// The header title is the title read from the extras in init, which may be empty or null.
		config.title = title;
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// Relies on the header field, which init or setHeader sets; setHeader may replace the one
		// found in the layout.
		header.changeLookFace();
	}
}
