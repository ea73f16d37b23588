/*
 * Shows one protocol page from the launching intent's extras in an embedded BrowserFragment, with
 * the "names" extra as the header title. Tapping the read button hands the same intent back with
 * RESULT_OK, so extras such as "page_key" return to the caller. The Back key first steps back
 * through the page's web history, and the header's refresh action reloads the fragment.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OfferRepurchaseAgreementActivity extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private Button readButton;
    private BrowserFragment fragment;
    private String names;
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.offerrepurchase_agreement_layout);
        Bundle extras = getIntent().getExtras();
        names = extras.getString("names");
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        fragment = BrowserFragment.newInstance(extras);
        fragment.showProgress = false;
        getSupportFragmentManager().beginTransaction().add(R.id.flContent, fragment, "browserFragment").commit();
        readButton = (Button) findViewById(R.id.btnRead);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The original intent is returned unchanged, so the caller gets back exactly the
                // extras it sent and can tell which page was read.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // webView can still be null before the fragment has built its view, so a Back press that
        // early falls through to the default handling.
        if (fragment != null && fragment.webView != null) {
            WebView webView = fragment.webView;
            // Back walks the web history first; only when there is no earlier page does the
            // default handling close the activity.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // The cast assumes every clickable header view carries an Integer tag.
        int id = (Integer) view.getTag();
        // tag 0: back button, tag 3: refresh button
        if (id == 0) {
            finish();
        } else if (id == 3) {
            fragment.refresh();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig mHeader) {
        mHeader.title = names;
        mHeader.flags = 8232;
        mHeader.clickListener = this;
        mHeader.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public final void setHeader(DzhHeader mHeader) {
        header = mHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        // This refreshes the header most recently handed in through setHeader, which may replace
        // the one found in init.
        header.refreshLookFace();
    }
}
