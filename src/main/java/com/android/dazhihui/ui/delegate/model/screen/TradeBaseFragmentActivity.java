package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 交易的单页面容器: 标题栏加一个子页面. The opener's extras ({@link #args}) give the page:
 * "id_Mark" the trade function ({@link #category}), "name_Mark" the title ({@link #title}) and
 * "mark_type" which page ({@link #markType}, handed to {@link #createFragment}).
 * A subclass reads more extras in readArguments, builds a page in createFragment (args is the
 * bundle to hand it; it holds the extras), and may change the header in configureHeader /
 * onHeaderClick (tag 0 is the back button). switchFragment puts another page in its place.
 */
public abstract class TradeBaseFragmentActivity extends DelegateBaseActivity
        implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    protected DzhHeader header;
    /** The extras the screen was opened with (never null); pages get them as arguments. */
    protected Bundle args;
    protected int category;
    protected String title;
    protected int markType;
    protected ViewMode viewMode;
    /** The page shown. */
    protected BaseFragment currentFragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        args = extras != null ? extras : new Bundle();
        category = args.getInt("id_Mark");
        title = args.getString("name_Mark");
        markType = args.getInt("mark_type");
        viewMode = AppConfig2.getInstance().viewMode;
        readArguments(args);
        initViews();
    }

    /** Reads what the subclass needs from the opener's extras (never null). */
    public void readArguments(Bundle extras) {
    }

    protected void initViews() {
        setContentView(R.layout.trade_base_fragment_activity);
        initHeader();
        initTabs();
        switchFragment(markType);
    }

    /** Finds the title bar and has it ask this screen for its config. */
    protected void initHeader() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
    }

    /** Sets up tabs of the title bar, for screens that have them. */
    protected void initTabs() {
    }

    /** Builds the page for type and puts it in the content area in place of the one shown. */
    public void switchFragment(int type) {
        BaseFragment page = createFragment(type);
        if (page == null) {
            return;
        }
        currentFragment = page;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.tradeBase_content, page);
        transaction.commitAllowingStateLoss();
    }

    /** The page for type (markType at the start), or null for none. */
    public abstract BaseFragment createFragment(int type);

    public DzhHeader getTitleBar() {
        return header;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == DzhHeader.TAG_LEFT) {
            finish();
            return true;
        }
        return false;
    }
}
