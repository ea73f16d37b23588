/*
 * Shows two checkboxes that mirror the global look and font settings in AppConfig2. On start, each
 * box is checked from the current value. A click writes the new value back to AppConfig2 and
 * stores it under its database key. Only a look change calls changeLookFace, which recolors the
 * base screen and then the header.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 系统设置: the look (checked: black; saved under "dzh_look_face": 1 white, 0 black) and the font
 * size (checked: large; saved under "dzh_type_face": 1 large, 0 normal) of all screens, kept as the
 * settings menu's switches keep them.
 */
public class SystemSetingScreen extends BaseActivity implements DzhHeader.HeaderConfigListener, View.OnClickListener {

    /** Hears that the look of the screens changed. */
    public interface ThemeChangeListener {
        void onThemeChanged();
    }

    /** Hears that the font size of the screens changed. */
    public interface FontChangeListener {
        void onFontChanged();
    }

    /**
     * Kept so that changeLookFace can recolor the header. It stays null until init has run.
     */
    private DzhHeader header;
    private CheckBox lookBox;
    private CheckBox fontBox;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.system_seting_screen);
        header = (DzhHeader) findViewById(R.id.dzhHeader);
        header.setup(this, this);
        lookBox = (CheckBox) findViewById(R.id.setting_look);
        // The box is checked exactly when the current look is BLACK, so any other face shows it
        // unchecked.
        lookBox.setChecked(AppConfig2.getInstance().lookFace == LookFace.BLACK);
        lookBox.setOnClickListener(this);
        fontBox = (CheckBox) findViewById(R.id.setting_font);
        // The box is checked only for LARGE, so every other mode shows it unchecked.
        fontBox.setChecked(AppConfig2.getInstance().screenMode == ScreenMode.LARGE);
        fontBox.setOnClickListener(this);
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = getString(R.string.item_systemset);
    }

    @Override
    public void onClick(View v) {
        // Only the two boxes have this listener, so any click that is not on the font box is
        // handled as the look box.
        if (v == fontBox) {
            // A CheckBox toggles itself before its click listener runs, so isChecked already gives
            // the new state. The font change is stored but does not redraw this screen.
            ScreenMode mode = fontBox.isChecked() ? ScreenMode.LARGE : ScreenMode.NORMAL;
            AppConfig2.getInstance().screenMode = mode;
            AppDatabase.getInstance().saveInt("dzh_type_face", mode == ScreenMode.LARGE ? 1 : 0);
            return;
        }
        // Checked stores BLACK as 0 and unchecked stores WHITE as 1.
        LookFace face = lookBox.isChecked() ? LookFace.BLACK : LookFace.WHITE;
        AppConfig2.getInstance().lookFace = face;
        AppDatabase.getInstance().saveInt("dzh_look_face", face == LookFace.WHITE ? 1 : 0);
        changeLookFace(face);
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // Guards calls that may arrive before init has found the header.
        if (header != null) {
            header.changeLookFace(face);
        }
    }
}
