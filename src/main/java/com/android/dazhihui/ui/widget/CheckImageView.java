/*
 * Compound view showing an image with a check badge, a "new" badge and a count badge, all inflated
 * from one layout. The check badge's icon tracks two flags. When checking is disabled it shows the
 * removefunc drawable, desaturated. Otherwise setIsAdded switches between two drawables.
 * selfSelect is only stored and read back here.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;

public class CheckImageView extends RelativeLayout {
    private View rootView;
    public ImageView checkBox;
    private ImageView image;

    private boolean canCheck = true;
    public boolean checked;
    private boolean isAdded = false;
    private boolean selfSelect = false;

    private ImageView newBadge;// 是否有new的提醒
    private ImageView numBadge;// 数字提醒

    public CheckImageView(final Context context) {
        this(context, null);
    }

    public CheckImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated with the application context and a null parent, so the root's own layout params
        // are dropped and addView supplies defaults.
        rootView = LayoutInflater.from(this.getContext().getApplicationContext())
                .inflate(R.layout.ui_check_image, null);
        this.addView(rootView);

        image = (ImageView) rootView.findViewById(R.id.ui_image);
        checkBox = (ImageView) rootView.findViewById(R.id.ui_checkbox);
        // Starts in the same state that setIsAdded(true) produces: the not-selected icon with no
        // filter.
        checkBox.setImageResource(R.drawable.fun_not_select);
        checkBox.setColorFilter(null);
        newBadge = (ImageView) rootView.findViewById(R.id.ui_new);
        numBadge = (ImageView) rootView.findViewById(R.id.ui_num);
    }

    public void setImage(Drawable d) {
        image.setImageDrawable(d);
    }

    public void setImage(Bitmap b) {
        image.setImageBitmap(b);
    }

    public ImageView getImageView() {
        return image;
    }

    public ImageView getCheckBtn() {
        return checkBox;
    }

    public void setCanCheck(boolean isCanCheck) {
        this.canCheck = isCanCheck;
        if (!canCheck) {
            checkBox.setImageResource(R.drawable.removefunc);
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns the icon gray. setCanCheck(true) changes only the flag and leaves
            // whatever icon is already showing.
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            checkBox.setColorFilter(filter);
        }
    }

    /**
     * 获取是否可选中
     */
    public boolean getCanCheck() {
        return canCheck;
    }

    public void setIsAdded(boolean isAdded) {
        // While checking is disabled, isAdded is left unchanged and the disabled icon is applied
        // again.
        if (canCheck) {
            this.isAdded = isAdded;
            // An added item gets fun_not_select and a not-added one gets fun_selected.
            if (this.isAdded) {
                checkBox.setImageResource(R.drawable.fun_not_select);
                checkBox.setColorFilter(null);
            } else {
                checkBox.setImageResource(R.drawable.fun_selected);
                checkBox.setColorFilter(null);
            }
        } else {
            setCanCheck(false);
        }
    }

    public boolean getIsAdded() {
        return this.isAdded;
    }

    /**
     * 设置”new“提示标签是否可见
     */
    public final void setNewVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the badge keeps its layout space.
        if (visible) {
            newBadge.setVisibility(VISIBLE);
        } else {
            newBadge.setVisibility(INVISIBLE);
        }
    }

    public void setCheckImageVisibility(int value) {
        checkBox.setVisibility(value);
    }

    /**
     * 获取是否是自选股
     */
    public boolean getSelfSelect() {
        return selfSelect;
    }

    /**
     * 设置是否是自选股
     */
    public void setSelfSelect(boolean b) {
        selfSelect = b;
    }
}
