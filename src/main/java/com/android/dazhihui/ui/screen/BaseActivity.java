package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.dazhihui.ui.widget.LoadingDialog;

/**
 * Base of the screens: onCreate hands on to init, the look is applied through changeLookFace.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected LookFace lookFace = LookFace.WHITE;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
        changeLookFace(lookFace);
    }

    /**
     * Builds the screen; subclasses set their content here.
     */
    protected void init(Bundle savedInstanceState) {
    }

    protected void changeLookFace(LookFace lookFace) {
        this.lookFace = lookFace;
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.ProgressStyle.STYLE_COMM_ALT);
        }
        return loadingDialog;
    }
}
