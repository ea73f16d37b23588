/*
 * Test screen for the update check. Clicking the test button opens TestBulletScreen with screenId
 * 2, a title and a "nexturl" download URL taken from the text field, or from the default when the
 * field is empty. onDestroy clears UpdateManager's cache, pauses and drops any active downloader,
 * then sets UpdateManager.instance to null.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.UpdateManager;

public class ScrectScreen3 extends BaseActivity
{
	/**
	 * Default download URL; once a typed URL is used it replaces this value for later clicks on
	 * the same screen.
	 */
	String nextUrl = "https://t.alipayobjects.com/L1/71/100/and/alipay_wap_main.apk";
	
	@Override
	protected void init(final Bundle savedInstanceState) 
	{
		setContentView(R.layout.secret4);
		final EditText urlEt = (EditText)this.findViewById(R.id.url_et);
		View test_btn = this.findViewById(R.id.test_btn);
		test_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v){
				Bundle b=new Bundle();
				b.putInt("screenId",2);
				b.putString("title", "测试检查新版本功能");
				
				if(!TextUtils.isEmpty(urlEt.getText().toString())) {
				    nextUrl = urlEt.getText().toString();
				}
				b.putString("nexturl",nextUrl);
				startActivity(TestBulletScreen.class, b);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpdateManager.getInstance().clearCache();
        // Cleanup goes through getInstance before instance is nulled, so the cache and downloader
        // that get cleared belong to the instance being discarded.
        if (UpdateManager.getInstance().downloader != null) {
        	UpdateManager.getInstance().downloader.pause();
        	UpdateManager.getInstance().downloader = null;
        }
        UpdateManager.instance = null;
	}
}
