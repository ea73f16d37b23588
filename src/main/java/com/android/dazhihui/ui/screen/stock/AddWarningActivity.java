/*
 * Shows AddWarningFragment under a title bar with a back button that closes the activity. init
 * builds the title bar and places one fragment in the frame container, reusing any fragment
 * already registered under the same tag. Every touch that reaches the activity first asks that
 * fragment to dismiss its popup before normal dispatch. The title bar background follows the
 * current look face.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class AddWarningActivity extends BaseActivity implements View.OnClickListener {
    private View titleLayout;
    FrameLayout frameLayout;
    AddWarningFragment fragment;

    @Override
    public void init(Bundle savedInstanceState) {
        this.setContentView(R.layout.message_warn_activity);
        this.titleLayout = this.findViewById(R.id.title_layout);
        View backButton = this.findViewById(R.id.title_back);
        TextView tv_func = (TextView) this.findViewById(R.id.title_str);
        tv_func.setText(this.getString(R.string.gjyj));
        backButton.setOnClickListener(this);
        this.frameLayout = (FrameLayout) this.findViewById(R.id.frame);

        this.fragment = (AddWarningFragment) getSupportFragmentManager().findFragmentByTag("mAddWarningFragment");
        // The fragment is added once under the tag "mAddWarningFragment" into the frame container
        // and reused when restored.
        if (this.fragment == null) {
            this.fragment = new AddWarningFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment, "mAddWarningFragment").commit();
        }
        // The look face is applied only after titleLayout has been found, so the title bar is
        // coloured as soon as the screen is created.
        this.changeLookFace(lookFace);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            this.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This runs for every touch event, moves included, before any view receives it. The
        // fragment is null only before init has assigned it.
        if (fragment != null) {
            fragment.dismissPopup();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void changeLookFace(LookFace mChangeLookFace) {
        super.changeLookFace(mChangeLookFace);
        // A null look face skips recolouring, and a value other than BLACK or WHITE leaves the
        // background unchanged. The titleLayout checks cover any call that arrives before init has
        // found the view.
        if (mChangeLookFace != null)
            switch (mChangeLookFace) {
                case BLACK:
                    if (this.titleLayout != null)
                        this.titleLayout.setBackgroundColor(this.getResources().getColor(R.color.theme_black_head_bg_color));
                    break;
                case WHITE:
                    if (this.titleLayout != null)
                        this.titleLayout.setBackgroundColor(this.getResources().getColor(R.color.theme_white_head_bg_color));
                    break;
            }
    }
}
