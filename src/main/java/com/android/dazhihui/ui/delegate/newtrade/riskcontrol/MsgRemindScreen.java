/*
 * Shows a reminder-settings screen with three input fields, each paired with a checkable image
 * that reflects whether the field is in use. init inflates the layout, binds the fields and
 * images, installs one focus listener per field and then sets up the header with this activity as
 * both click handler and config source. An image is checked as soon as its field gains focus and
 * is unchecked on focus loss only if the field is left empty, so a field holding text keeps its
 * image checked. A header click on a view tagged 0 closes the screen, and theme changes are passed
 * on to the header.
 */
package com.android.dazhihui.ui.delegate.newtrade.riskcontrol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomImgview;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MsgRemindScreen extends NewTradeBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{

    EditText lossEditText;
    private EditText posEditText;
    private EditText profitEditText;

    CustomImgview lossImage;
    CustomImgview posImage;
    CustomImgview profitImage;

    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The layout must be set before any findViewById call, since every field and image below
        // comes from it.
        setContentView(R.layout.msgremind_screen);

        header = (DzhHeader) findViewById(R.id.main_header);
        lossEditText = (EditText) findViewById(R.id.et_loss);
        profitEditText = (EditText) findViewById(R.id.et_profit);
        posEditText = (EditText) findViewById(R.id.et_pos);

        lossImage = (CustomImgview) findViewById(R.id.img_Loss);
        profitImage = (CustomImgview) findViewById(R.id.img_profit);
        posImage = (CustomImgview) findViewById(R.id.img_Pos);
        // Listener for the profit field; the two listeners below apply the same rule to their own
        // field and image.
        profitEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    profitImage.setChecked(true);
                } else {

                    // Losing focus with text present leaves the image checked, so the image tracks
                    // whether a value was entered.
                    if (TextUtils.isEmpty(profitEditText.getText().toString())) {
                        profitImage.setChecked(false);
                    }
                }

            }
        });

        posEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    posImage.setChecked(true);
                } else {
                    if (TextUtils.isEmpty(posEditText.getText().toString())) {
                        posImage.setChecked(false);
                    }
                }
            }
        });

        lossEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lossImage.setChecked(true);
                } else {
                    if (TextUtils.isEmpty(lossEditText.getText().toString())) {
                        lossImage.setChecked(false);
                    }
                }
            }
        });
        // Runs last, after the views are bound, and passes this activity as both header listeners.
        header.setup(this, this);
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Only a view tagged 0 finishes the activity, yet every click is reported as handled by
        // returning true, whatever the tag.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 16424;
        headerConfig.rightText = "完成";
        headerConfig.title = "提醒设置";
        // This screen gets header clicks through onHeaderClick.
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {

    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // A null theme still goes to the superclass first and is then ignored here.
        if (look == null) {
            return;
        }
        switch (look) {
            case WHITE:
                // header stays null until init assigns it, hence the check; both themes are passed
                // to the header in the same way.
                if (header != null) {
                    header.changeLookFace(look);
                }
                break;
            case BLACK:
                if (header != null) {
                    header.changeLookFace(look);
                }
                break;
        }
    }
}
