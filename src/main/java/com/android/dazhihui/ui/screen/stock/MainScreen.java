package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MenuManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.MainTabs;

/**
 * The main screen: its tabs, selected by the "TAB_ID" extra of the intent that opens it. It asks for
 * the news channel's titles as it opens, so the news tab finds them (MenuManager).
 */
public class MainScreen extends BaseActivity {
    private MainContainer mainContainer;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.main_screen);
        mainContainer = (MainContainer) findViewById(R.id.main_container);
        mainContainer.tabBar.attach(getSupportFragmentManager(), R.id.main_content);
        MenuManager.getInstance().loadNewsMenuConfig(this);
        showTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(intent);
    }

    private void showTab(Intent intent) {
        Bundle extras = intent.getExtras();
        int tabId = extras == null ? MainTabs.defaultTab : extras.getInt("TAB_ID", MainTabs.defaultTab);
        mainContainer.tabBar.selectTabId(tabId, extras);
    }

    public final void selectTab(int index) {
        mainContainer.tabBar.selectTab(index, null);
    }

    public final MainTabs getTabs() {
        return mainContainer.tabBar;
    }

    public final MainContainer getMainContainer() {
        return mainContainer;
    }
}
