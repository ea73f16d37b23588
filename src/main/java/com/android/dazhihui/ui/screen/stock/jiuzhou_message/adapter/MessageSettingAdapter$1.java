package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.model.MethodInfo;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen;
import com.android.dazhihui.util.PreferenceStore;

import java.lang.reflect.InvocationTargetException;

/**
 * Toggle handler. It flips the setting, saves it per account, applies it through the setter, then
 * syncs the matching switch.
 */
final class MessageSettingAdapter$1 implements View.OnClickListener {
    final MessageSettingAdapter adapter;
    final MessageSettingAdapter.MessageSettingViewHolder viewHolder;
    final int position;
    final MethodInfo item;

    MessageSettingAdapter$1(MessageSettingAdapter messageSettingAdapter, MessageSettingAdapter.MessageSettingViewHolder messageSettingViewHolder, int i, MethodInfo methodInfo) {
        this.adapter = messageSettingAdapter;
        this.viewHolder = messageSettingViewHolder;
        this.position = i;
        this.item = methodInfo;
    }

    @Override
    public final void onClick(View v) {
        // No listener means every click is accepted.
        if (this.adapter.listener == null || this.adapter.listener.accepts(this.position)) {
            this.item.enabled = !this.item.enabled;
            MessageSettingAdapter.setToggleState(this.viewHolder, this.item.enabled);
            // The name decides the preference key. The key is the prefix plus the first account,
            // so the accounts array must not be empty. Unmatched names save nothing.
            if (this.item.name.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_System))) {
                PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.systemMessagePrefix + AccountCache.phones[0], this.item.enabled);
            } else if (this.item.name.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_InvestMent))) {
                PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.investmentMessagePrefix + AccountCache.phones[0], this.item.enabled);
            } else if (this.item.name.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_TradeAssist))) {
                PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.tradingAssistantMessagePrefix + AccountCache.phones[0], this.item.enabled);
            } else if (this.item.name.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_NewTips))) {
                PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.newTipsMessagePrefix + AccountCache.phones[0], this.item.enabled);
            } else if (this.item.name.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_StockWarn))) {
                PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.stockWarnMessagePrefix + AccountCache.phones[0], this.item.enabled);
            } else if (this.item.name.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_SelfStock))) {
                PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.selfStockMessagePrefix + AccountCache.phones[0], this.item.enabled);
            } else if (this.item.name.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_NewStock))) {
                PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.newStockMessagePrefix + AccountCache.phones[0], this.item.enabled);
            }
            try {
                // Reflection sets the matching AppConfig2 field. A failure still goes on to the
                // sync below.
                this.item.setter.invoke(AppConfig2.getInstance(), this.item.enabled);
            } catch (IllegalAccessException | InvocationTargetException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            int i = this.item.settingId;
            // Only settings with these ids notify the push or notice services, using the values
            // just set.
            if (i == 330) {
                AppConfig2.getInstance().updatePushSwitch(AppConfig2.getInstance().pushEnabled ? 1 : 0);
            } else if (i == 520) {
                AppConfig2.getInstance().updatePushSettings();
            } else if (i == 600) {
                AppConfig2.getInstance().updateNoticeSwitch(AppConfig2.getInstance().noticeEnabled ? 1 : 0);
            }
        }
    }
}
