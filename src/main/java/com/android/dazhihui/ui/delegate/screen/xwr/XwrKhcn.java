/*
 * Displays the customer commitment text that XwrJyxys passes under the "str1867" extra, beneath a
 * header whose tag-0 button closes the screen. When the extra is absent, init returns early and
 * the text view keeps whatever the layout gives it.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class XwrKhcn extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private TextView tvKhcn;
	private String khcnValue;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.xwr_khcn);
		head = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		// setup registers this activity as both the header's config and click listener, so
		// configureHeader supplies the title and onHeaderClick receives the back tap.
		head.setup(this, this);
		
		tvKhcn = (TextView) this.findViewById(R.id.tv_khcn);
		Bundle bundle = getIntent().getExtras();
		khcnValue = bundle.getString("str1867");
		if(khcnValue == null){
			return;
		}else{
			tvKhcn.setText(khcnValue);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onHeaderClick(View v) {
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.title = "客户承诺";
		config.clickListener = this;
	}

	private DzhHeader head = null;

	@Override
	public final void setHeader(DzhHeader head) {
		this.head = head;
	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		// The base class applies the new theme first, then the header is redrawn. This needs head,
		// which init assigns.
		super.changeLookFace(lookface);
		head.refreshLookFace();
	}

}
