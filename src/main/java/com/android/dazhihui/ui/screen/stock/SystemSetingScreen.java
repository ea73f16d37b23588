package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 系统设置: the look (black or white, saved under "dzh_look_face": 1 white, 0 black, as the menu's
 * switch keeps it) chosen for all screens.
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

    private DzhHeader header;
    private TextView lookView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.system_seting_screen);
        header = (DzhHeader) findViewById(R.id.dzhHeader);
        header.setup(this, this);
        lookView = (TextView) findViewById(R.id.setting_look);
        lookView.setOnClickListener(this);
        showLook();
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = getString(R.string.item_systemset);
    }

    @Override
    public void onClick(View v) {
        LookFace face = AppConfig2.getInstance().lookFace == LookFace.WHITE ? LookFace.BLACK : LookFace.WHITE;
        AppConfig2.getInstance().lookFace = face;
        AppDatabase.getInstance().saveInt("dzh_look_face", face == LookFace.WHITE ? 1 : 0);
        changeLookFace(face);
        showLook();
    }

    private void showLook() {
        lookView.setText(AppConfig2.getInstance().lookFace == LookFace.WHITE ? "皮肤: 白色 (点击切换)" : "皮肤: 黑色 (点击切换)");
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        if (header != null) {
            header.changeLookFace(face);
        }
    }
}
