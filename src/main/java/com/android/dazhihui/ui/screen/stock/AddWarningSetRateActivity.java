/*
 * Lets the user choose how often an alert repeats and stores the choice as an integer preference,
 * where 1 means the first time on each trading day and any other value means only the first time.
 * Tapping either row writes the choice immediately and then calls updateNoticeText, which
 * refreshes the check icons and the notice sentence. Because of this, the save and back buttons
 * only close the screen. The title bar colour follows the current look face.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class AddWarningSetRateActivity extends BaseActivity implements View.OnClickListener {

    private View titleLayout;

    private View oneTimeLayout;
    private View everyDayLayout;

    private View oneTimeIcon;
    private View everyDayIcon;

    private Button saveButton;

    private TextView noticeText;

    @Override
    public void init(Bundle savedInstanceState) {
        this.setContentView(R.layout.message_warn_set_rate_activity);
        this.titleLayout = this.findViewById(R.id.title_layout);
        View backButton = this.findViewById(R.id.title_back);
        TextView tv_func = (TextView) this.findViewById(R.id.title_str);
        tv_func.setText("提醒频率");
        backButton.setOnClickListener(this);

        oneTimeLayout = this.findViewById(R.id.one_time_rl);
        everyDayLayout = this.findViewById(R.id.every_day_time_rl);

        oneTimeIcon = this.findViewById(R.id.one_time_iv);
        everyDayIcon = this.findViewById(R.id.every_day_time_iv);

        saveButton = (Button) this.findViewById(R.id.save);
        noticeText = (TextView) this.findViewById(R.id.warning_set_rate_notice);

        oneTimeLayout.setOnClickListener(this);
        everyDayLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The stored choice is shown as soon as the screen opens. When nothing is stored yet, the
        // default 0 selects the one-time option.
        updateNoticeText();

        this.changeLookFace(lookFace);
    }

    private void updateNoticeText () {
        String text;
        AppPreferences.init();
        int index = AppPreferences.getInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", 0);//0:一次性 1：每日
        // Only the value 1 selects the daily option; 0 or any unexpected value falls through to
        // the one-time branch.
        if(index == 1){
            oneTimeIcon.setVisibility(View.INVISIBLE);
            everyDayIcon.setVisibility(View.VISIBLE);
            text = "每个交易日第一次";
        }else {
            oneTimeIcon.setVisibility(View.VISIBLE);
            everyDayIcon.setVisibility(View.INVISIBLE);
            text = "第一次";
        }

        // The chosen phrase is wrapped in a red font tag, and Html.fromHtml turns the string into
        // styled text. For example, with index 1 the full sentence is shown with only 每个交易日第一次 in
        // red.
        String addText = "<font color='#e20a09'>"+ text +"</font>";
        String noticeHtml = "当股票多次达到提醒目标价时，仅" + addText + "到价时提醒。";
        noticeText.setText(Html.fromHtml(noticeHtml));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_back:
            // Save has no work of its own, because each row tap has already stored the choice.
            case R.id.save:
                finish();
                break;
            case R.id.one_time_rl:
                // Each write is preceded by AppPreferences.init(), like the read in
                // updateNoticeText. The notice is rebuilt right afterwards so that the icons match
                // the stored value.
                AppPreferences.init();
                AppPreferences.putInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", 0);//0:一次性 1：每日
                updateNoticeText();
                break;
            case R.id.every_day_time_rl:
                AppPreferences.init();
                AppPreferences.putInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", 1);//0:一次性 1：每日
                updateNoticeText();
                break;
        }
    }

    @Override
    protected void changeLookFace(LookFace mChangeLookFace) {
        super.changeLookFace(mChangeLookFace);
        // A null look face, or one other than BLACK or WHITE, leaves the title bar colour
        // unchanged.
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
