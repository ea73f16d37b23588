/*
 * Builds the push-notification settings list and keeps it in step with the stored switches and the
 * trade login state. On each onResume, the shared items list is emptied and refilled with one
 * MethodInfo per push kind that AppConfig reports as supported. Each entry carries an icon, a
 * title, its current on/off state read from AppConfig2, and the matching AppConfig2 setter looked
 * up by reflection; the adapter is then told to redraw. In init, the RecyclerView is wired to that
 * same list and the adapter gets a PositionPredicate that shows a login dialog and answers false
 * while no trade session is logged in. The header takes its title from the intent extras through
 * configureHeader, and a header tap with tag 0 closes the screen.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.MessageSettingAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.callback.PositionPredicate;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.model.MethodInfo;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.ListDividerDecoration;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息设置界面
 */
public class MessageSettingScreen extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
    /**
     * 顶部标题栏
     */
    private DzhHeader header;

    /**
     * 警告文字提示
     */
    private TextView warnTipTv;

    /**
     * 头部的标题
     */
    private String title;

    /**
     * 显示项目列表的控件
     */
    private RecyclerView recyclerView;
    /**
     * RecyclerView的适配器
     */
    private MessageSettingAdapter adapter;
    /**
     * recyclerView中的项目列表
     */
    List<MethodInfo> items = new ArrayList<MethodInfo>();

	/**
     * 存在本地的系统消息
     */
    public static String systemMessagePrefix = "message_system_";
    /**
     * 存在本地的投资秘书
     */
    public static String investmentMessagePrefix = "message_investment_";
    /**
     * 存在本地的交易助手
     */
    public static String tradingAssistantMessagePrefix = "message_tradingassistant_";
    /**
     * 存在本地的新手指南
     */
    public static String newTipsMessagePrefix = "message_newtips_";
    /**
     * 存在本地的股价预警
     */
    public static String stockWarnMessagePrefix = "message_stockwarn_";
    /**
     * 存在本地的自选股推送
     */
    public static String selfStockMessagePrefix = "message_selfstock_";
    /**
     * 存在本地的新股
     */
    public static String newStockMessagePrefix = "message_newstock_";


    /**
     * 初始化相关系信息
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, since each lookup searches
        // this content view.
        setContentView(R.layout.system_news_layout);
        header = (DzhHeader) findViewById(R.id.dzhHeader);
        warnTipTv = (TextView) findViewById(R.id.warn_tip_tv);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //将背景修改为白色
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        //线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        //适配器
        adapter = new MessageSettingAdapter(this, items);
        // The adapter is built on the items field itself; onResume changes that list in place and
        // then calls notifyDataSetChanged, instead of assigning a new list.
        recyclerView.setAdapter(adapter);
        // The predicate answers per tapped position: true when a trade session is logged in, false
        // once the login dialog has been shown. The check is the same for every row, not only the
        // self-stock one.
        adapter.listener = new PositionPredicate() {
            @Override
            public boolean accepts(int postion) {
                if (items != null) {
                    items.get(postion);
                    // The row's value from items.get is not used; only the login state decides the
                    // answer.
                    if (!TradeSession.isLoggedIn()) {
                        // A new dialog is built on every rejected tap, so its two buttons are
                        // bound to this dialog instance only.
                        final Dialog dialog = new Dialog(MessageSettingScreen.this,R.style.dialog_zixuan_warn);// 创建自定义样式dialog
                        dialog.setContentView(R.layout.warn_zixuan_dialog);
                        Button cancelTv = (Button) dialog.findViewById(R.id.btn_exit_cancel);
                        Button loginTv = (Button) dialog.findViewById(R.id.btn_exit_login);
                        //设置提示框文字内容
                        TextView contentTv = (TextView) dialog.findViewById(R.id.message);
                        contentTv.setText("消息推送需要登录手机号后才能收到通知哦！");
                        //取消按钮单击事件
                        cancelTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the dialog; the predicate has already
                                // returned false for the tap.
                                dialog.dismiss();
                            }
                        });
                        //登录按钮单击事件
                        loginTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The ordinary trade login (its "type" 0, which it reads), request code 3. On return,
                                // onResume rebuilds the list, so the switches pick up the new
                                // login state.
                                MessageSettingScreen.this.startActivityForResult(new android.content.Intent(MessageSettingScreen.this, TradeLogin.class).putExtra("type", 0), 3);
                                // The dialog is dismissed after the login screen is started, so it
                                // is gone when this screen resumes.
                                dialog.dismiss();
                            }
                        });
                        //显示提示框
                        dialog.show();
                        // Returning false here is the only rejection path; a logged-in session
                        // falls through to true.
                        return false;
                    }
                }
                return true;
            }
        };

        //设置RecyclerView分割线效果
        recyclerView.addItemDecoration(new ListDividerDecoration(this, getResources().getDimensionPixelOffset(R.dimen.dip1),
                getResources().getColor(R.color.color_E0E1E3)));

        // With no extras at all, title stays null and the header gets a null title. With extras
        // but no "name" key, the push_setting string is used.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("name", getResources().getString(R.string.push_setting));
        }

        // The header is set up after title has been read, so configureHeader copies the value from
        // the extras.
        header.setup(this, this);

        //显示警告文字提示
        warnTipTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from TradeLogin, so each row's state reflects
        // the current config and login.
        try {
            //清空项目列表中数据
            items.clear();

            // Every row below reads its on/off state from this one config instance.
            AppConfig2 config = AppConfig2.getInstance();
            // Each block below follows the same pattern. A kind whose AppConfig support check is
            // false adds no row, so the list follows this fixed block order and can end up empty.
            if (AppConfig.isSupportSystemNewsPush()) {
                MethodInfo item = new MethodInfo();
                item.kind = MessageUtils.getIconResId(14);
                item.title = getResources().getString(R.string.PushSettingMenu_System);
                if (config.systemNewsPush) {
                    item.enabled = true;
                } else {
                    item.enabled = false;
                }
                // getDeclaredMethod throws NoSuchMethodException if the setter name doesn't match
                // a method declared on AppConfig2. The catch below then stops the rebuild part
                // way.
                item.setter = AppConfig2.class.getDeclaredMethod("setmSystemNewsPush", boolean.class);
                // The priority values are stored as given; this screen never reads them back.
                item.priority = 520;
                items.add(item);
            }

            if (AppConfig.isSupportInvestmentSecretaryPush()) {
                MethodInfo item = new MethodInfo();
                item.kind = MessageUtils.getIconResId(11);
                item.title = getResources().getString(R.string.PushSettingMenu_InvestMent);
                if (config.investmentSecretaryPush) {
                    item.enabled = true;
                } else {
                    item.enabled = false;
                }
                item.setter = AppConfig2.class.getDeclaredMethod("setmInvestmentSecretaryPush", boolean.class);
                item.priority = 520;
                items.add(item);
            }

            if (AppConfig.isSupportTradingAssistantPush()) {
                MethodInfo item = new MethodInfo();
                item.kind = MessageUtils.getIconResId(12);
                item.title = getResources().getString(R.string.PushSettingMenu_TradeAssist);
                if (config.tradingAssistantPush) {
                    item.enabled = true;
                } else {
                    item.enabled = false;
                }
                item.setter = AppConfig2.class.getDeclaredMethod("setmTradingAssistantPush", boolean.class);
                item.priority = 520;
                items.add(item);
            }

            if (AppConfig.isSupportNewTipsPush()) {
                MethodInfo item = new MethodInfo();
                item.kind = MessageUtils.getIconResId(13);
                item.title = getResources().getString(R.string.PushSettingMenu_NewTips);
                if (config.newTipsPush) {
                    item.enabled = true;
                } else {
                    item.enabled = false;
                }
                item.setter = AppConfig2.class.getDeclaredMethod("setmNewTipsPush", boolean.class);
                item.priority = 520;
                items.add(item);
            }

            if (AppConfig.isSupportStockWarnPush()) {
                MethodInfo item = new MethodInfo();
                item.kind = MessageUtils.getIconResId(0);
                item.title = getResources().getString(R.string.PushSettingMenu_StockWarn);
                if (config.pushPriceAlert) {
                    item.enabled = true;
                } else {
                    item.enabled = false;
                }
                item.setter = AppConfig2.class.getDeclaredMethod("setPushPriceAlert", boolean.class);
                item.priority = 520;
                items.add(item);
            }

            if (AppConfig.isSupportSelfTransactionPush()) {
                MethodInfo item = new MethodInfo();
                item.kind = MessageUtils.getIconResId(1);
                item.title = getResources().getString(R.string.PushSettingMenu_SelfStock);
                //已登录且开启自选股预警推送时才显示为开启
                if (config.pushSelfStock && TradeSession.isLoggedIn()) {
                    item.enabled = true;
                } else {
                    item.enabled = false;
                }
                // Only this row mixes in the login state: with pushSelfStock true but no trade
                // session, the row shows as off, while the setter is still the stored
                // setPushSelfStock.
                item.setter = AppConfig2.class.getDeclaredMethod("setPushSelfStock", boolean.class);
                item.priority = 330;
                items.add(item);
            }

            if (AppConfig.isSupportNewStockFirstOpenPush()) {
                MethodInfo item = new MethodInfo();
                item.kind = MessageUtils.getIconResId(10);
                item.title = getResources().getString(R.string.PushSettingMenu_NewStock);
                if (config.newStockPush) {
                    item.enabled = true;
                } else {
                    item.enabled = false;
                }
                item.setter = AppConfig2.class.getDeclaredMethod("setmNewStockPush", boolean.class);
                // This row alone uses priority 600, and the self-stock row alone uses 330; the
                // other five use 520.
                item.priority = 600;
                items.add(item);
            }
            //通知列表数据已改变
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // On any failure, the rows added so far stay in items but notifyDataSetChanged is
            // skipped, so the adapter is not told about them.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        // Copies the field, which is null when the activity was started without extras.
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header reference found in init with the one the header passes back.
        this.header = header;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The tag is cast without a check, so a clicked view whose tag is not an Integer throws.
        // Only tag 0 finishes the activity; every path returns false.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        // header is assigned in init, so this relies on changeLookFace being called only after
        // init has run.
        header.changeLookFace(lookface);
    }

}
