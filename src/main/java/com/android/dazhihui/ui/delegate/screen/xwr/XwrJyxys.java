/*
 * Shows an agreement text passed in through intent extras and reports the user's answer through
 * the static XwrEntrustZyrz.resumeAction field before finishing. init reads two extras, fills the
 * agreement view and attaches one shared MyClick listener to the agree button, the disagree button
 * and the underlined commitment link. Agreeing counts only when the checkbox is ticked. The link
 * opens XwrKhcn with the commitment text.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * Agreement screen shown before a pledge financing step; the user's choice is reported back by
 * setting XwrEntrustZyrz.resumeAction and finishing.
 */
public class XwrJyxys extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private Button aBtn, dBtn;
	/**
	 * wbValue is the agreement text from extra "str1208". khcnValue is the commitment text from
	 * "str1867", which is forwarded unchanged to XwrKhcn.
	 */
	private String wbValue, khcnValue;
	private TextView tvTY = null;
	private TextView tvKHCN = null;
	private CheckBox cbAgree;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.xwr_xyqy);
		head = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		head.setup(this, this);
		
		tvTY =  (TextView)this.findViewById(R.id.tv_wb);
		tvKHCN = (TextView)this.findViewById(R.id.tv_khcn);
		cbAgree = (CheckBox)findViewById(R.id.cb);
		
		aBtn = (Button) this.findViewById(R.id.btn_agree);
		dBtn = (Button) this.findViewById(R.id.btn_disagree);
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so this screen expects to be
		// started with a bundle.
		wbValue = bundle.getString("str1208");
		khcnValue = bundle.getString("str1867");

		if (wbValue != null) {
			tvTY.setText(wbValue);
		}
		
		// setFlags replaces every paint flag with the underline flag alone, so the commitment line
		// is drawn underlined like a link.
		tvKHCN.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		MyClick myClick = new MyClick();
		aBtn.setOnClickListener(myClick);
		dBtn.setOnClickListener(myClick);
		tvKHCN.setOnClickListener(myClick);
	}
	
	class MyClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Agree sets resumeAction to 1 and disagree sets it to 2. Both set it before finish(),
			// so the value is in place by the time the previous screen resumes.
			if (id == R.id.btn_agree) {
				if(cbAgree.isChecked()){
					XwrEntrustZyrz.resumeAction = 1;
					finish();
				}else{
					// With the box unticked, the screen stays open and resumeAction is left
					// unchanged.
					promptTrade("\t请仔细阅读并接受相关条款");
				}
			} else if (id == R.id.btn_disagree) {
				XwrEntrustZyrz.resumeAction = 2;
				finish();
			}else if (id == R.id.tv_khcn) {

				Bundle bun = new Bundle();
				// A missing commitment extra becomes an empty string, so XwrKhcn receives a
				// non-null value under the same key.
				if (null == khcnValue) {
					khcnValue = "";
				}
				bun.putString("str1867", khcnValue);
				startActivity(XwrKhcn.class, bun);
			}
		}

	}

	@Override
	public boolean onHeaderClick(View v) {
		// Header buttons carry an Integer tag. Tag 0 closes the screen, and every tag is reported
		// as unhandled by returning false.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.title = "小微融交易协议书";
		config.clickListener = this;
	}

	private DzhHeader head = null;

	@Override
	public final void setHeader(DzhHeader head) {
		this.head = head;
	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		head.refreshLookFace();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
