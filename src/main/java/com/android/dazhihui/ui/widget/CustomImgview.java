package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.dazhihui.R;

/**
 * An image that works as a check box: it shows the checked or the unchecked mark and keeps the
 * state in {@link #checked}.
 */
public class CustomImgview extends ImageView {
    public boolean checked;

    public CustomImgview(Context context) {
        this(context, null);
    }

    public CustomImgview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.check_unselect);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? R.drawable.check_select : R.drawable.check_unselect);
    }

    public boolean isChecked() {
        return checked;
    }
}
