/*
 * Stand-alone activity that shows MessageWarnListFragment under a simple title bar with a back
 * button. It keeps one fragment instance, passes refreshList calls through to it, and colors the
 * title bar to match the black or white theme.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class MessageWarnScreenActivity extends BaseActivity implements View.OnClickListener {
    FrameLayout frameLayout;

    MessageWarnListFragment listFragment;
    private View titleLayout;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.message_warn_activity);
        this.titleLayout = findViewById(R.id.title_layout);
        View back = findViewById(R.id.title_back);
        ((TextView) findViewById(R.id.title_str)).setText(getString(R.string.gjyj));
        back.setOnClickListener(this);
        this.frameLayout = (FrameLayout) findViewById(R.id.frame);
        this.listFragment = (MessageWarnListFragment) getSupportFragmentManager().findFragmentByTag("mMessageWarnListFragment");
        // The fragment is added once under a fixed tag and reused when restored, and the field keeps the instance
        // that refreshList forwards to.
        if (this.listFragment == null) {
            this.listFragment = new MessageWarnListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frame, this.listFragment, "mMessageWarnListFragment").commit();
        }
        changeLookFace(this.lookFace);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the back view uses this listener, and clicking it closes the activity.
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    /**
     * Forwards to the fragment, which rebinds its rows from AppState; nothing happens while the
     * field is null.
     */
    public final void refreshList() {
        if (this.listFragment != null) {
            this.listFragment.refreshList();
        }
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace == null) {
            return;
        }
        // The title bar takes the head background color of the matching theme, and other values
        // leave it unchanged. A call made before init has found titleLayout does nothing.
        switch (lookFace) {
            case BLACK:
                if (this.titleLayout != null) {
                    this.titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
                    return;
                }
                return;
            case WHITE:
                if (this.titleLayout != null) {
                    this.titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                    return;
                }
                return;
            default:
                return;
        }
    }
}
