/*
 * Hosts the capital analysis fragment under a title bar with a back button, and routes the back
 * key into it. While the fragment shows its holdings page, back switches to the funds page instead
 * of leaving the screen. The fragment is kept under tag "0", so init and the key handling both
 * reach the same instance.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.fragment.CaptialAnalMainFragment;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/** Capital analysis screen (opened once the account analysis agreement is signed): hosts its fragment. */
public class CaptialAnalMainScreen extends NewTradeBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private CaptialAnalMainFragment fragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.captial_anal_main_screen);
        ((DzhHeader) findViewById(R.id.main_header)).setup(this, this);
        // After the activity is recreated, the fragment manager restores the fragment under tag
        // "0". Reusing it here avoids adding a second copy on top of the first.
        fragment = (CaptialAnalMainFragment) getSupportFragmentManager().findFragmentByTag("0");
        if (fragment == null) {
            fragment = new CaptialAnalMainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment, "0").commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the holdings page returns to the funds page.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment.pageIndex == 1) {
            fragment.showPage(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = "资金分析";
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        // Only the TAG_LEFT tag closes the screen, yet any other header click is still reported as
        // handled.
        if (((Integer) view.getTag()).intValue() == DzhHeader.TAG_LEFT) {
            finish();
        }
        return true;
    }
}
