/*
 * A vertical side menu built from an inflated layout that holds a radio group of items inside a
 * scroll view, plus a close button. Checking an item unchecks the others, scrolls it toward view
 * and reports its position to an optional listener. The close button logs a user action and calls
 * its own listener. Colors and drawables follow the theme read from app settings at construction.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;

import java.util.List;

public class MySideBarView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View contentView;
    public Context context;
    private ImageView closeButton;
    private CloseBtnListener closeBtnListener;
    private CheckedChangeListener checkedListener;
    private ScrollView scrollView;
    public List<String> menuItems;
    public int selectedIndex;
    /**
     * Read once in init, so a later theme change in the settings is not seen unless this field is
     * reassigned before updateTheme.
     */
    public LookFace theme;
    public RadioGroup radioGroup;

    public interface CheckedChangeListener {
        void onItemChecked(int index, boolean checked);
    }

    public interface CloseBtnListener {
        void onCloseClick();
    }

    public MySideBarView(Context context) {
        this(context, null);
    }

    public MySideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedIndex = 1;
        init();
    }

    public MySideBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selectedIndex = 1;
        init();
    }

    private void init() {
        this.theme = AppSettings.getInstance().lookFace;
        setOrientation(LinearLayout.VERTICAL);
        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.my_side_bar_layout, this, false);
        this.radioGroup = (RadioGroup) this.contentView.findViewById(R.id.radioGroup);
        this.scrollView = (ScrollView) this.contentView.findViewById(R.id.scrollview);
        this.closeButton = (ImageView) this.contentView.findViewById(R.id.close_btn);
        this.closeButton.setOnClickListener(this);
        // Adds the content with a fixed dip70 width and a height of -1, which is MATCH_PARENT.
        addView(this.contentView, getResources().getDimensionPixelSize(R.dimen.dip70), -1);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled. When no close listener is set, nothing happens, and
        // the user action is not logged either.
        if (v.getId() == R.id.close_btn && this.closeBtnListener != null) {
            Functions.recordUserAction("", 20354);
            this.closeBtnListener.onCloseClick();
        }
    }

    public void setOnCheckedCloseBtnListener(CloseBtnListener listener) {
        this.closeBtnListener = listener;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public final void checkItem(int index) {
        // An index outside the group is ignored. The child at that index must be a RadioButton, or
        // the cast fails.
        if (this.radioGroup.getChildAt(index) != null) {
            this.radioGroup.getChildAt(index).getId();
            ((RadioButton) this.radioGroup.getChildAt(index)).setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i;
        int currentSelection = 0;
        int currentIndex = -1;
        // Only a newly checked button clears the others. Children are compared by id, so any other
        // child that shares its id stays checked.
        if (isChecked) {
            i = 0;
            while (i < this.radioGroup.getChildCount()) {
                if (buttonView.getId() != this.radioGroup.getChildAt(i).getId()) {
                    ((CompoundButton) this.radioGroup.getChildAt(i)).setChecked(false);
                }
                i++;
            }
            // Scrolls so the button's top sits a third of the screen height below the visible top.
            // For example, top 900 with screen height 1800 targets 300; ScrollView clamps the
            // target into its scroll range.
            this.scrollView.smoothScrollTo(0, buttonView.getTop() - (AppSettings.getInstance().screenHeight / 3));
        }
        if (this.checkedListener != null) {
            // Finds the button by identity, and the listener gets index -1 if the button is not a
            // child of the group. Unchecks are reported as well as checks.
            while (currentSelection < this.radioGroup.getChildCount()) {
                if (this.radioGroup.getChildAt(currentSelection) == buttonView) {
                    currentIndex = currentSelection;
                    break;
                }
                currentSelection++;
            }
            this.checkedListener.onItemChecked(currentIndex, isChecked);
        }
        // Repainting after every change keeps each item's text color in step with the new
        // selection.
        updateTheme();
    }

    /**
     * Every group child must be a MyRadioButton, because the loops cast to it. Only LookFace.BLACK
     * gets the dark palette; every other theme value uses the light one.
     */
    public final void updateTheme() {
        int i;
        if (this.theme == LookFace.BLACK) {
            this.contentView.setBackgroundColor(-14538447);
            this.radioGroup.setBackgroundResource(R.drawable.my_side_bar_view_bg_black);
            for (i = 0; i < this.radioGroup.getChildCount(); i++) {
                this.radioGroup.getChildAt(i).setBackgroundResource(R.drawable.my_side_bar_menu_item_black);
                if (((CompoundButton) this.radioGroup.getChildAt(i)).isChecked()) {
                    ((MyRadioButton) this.radioGroup.getChildAt(i)).setTextColor(-14699522);
                } else {
                    ((MyRadioButton) this.radioGroup.getChildAt(i)).setTextColor(-4934476);
                }
            }
            this.closeButton.setImageResource(R.drawable.hs_close_black);
            // Returns early so the light settings below do not overwrite the dark ones.
            return;
        }
        this.contentView.setBackgroundColor(-986896);
        this.radioGroup.setBackgroundResource(R.drawable.my_side_bar_view_bg_white);
        for (i = 0; i < this.radioGroup.getChildCount(); i++) {
            this.radioGroup.getChildAt(i).setBackgroundResource(R.drawable.my_side_bar_menu_item_white);
            if (((CompoundButton) this.radioGroup.getChildAt(i)).isChecked()) {
                ((MyRadioButton) this.radioGroup.getChildAt(i)).setTextColor(-13539360);
            } else {
                ((MyRadioButton) this.radioGroup.getChildAt(i)).setTextColor(-13882324);
            }
        }
        this.closeButton.setImageResource(R.drawable.hs_close_white);
    }
}
