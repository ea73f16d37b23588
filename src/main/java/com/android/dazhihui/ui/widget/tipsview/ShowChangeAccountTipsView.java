package com.android.dazhihui.ui.widget.tipsview;

import android.content.Context;

/** The trade tab's guide after a login: the header's tabs switch between the accounts of the user. */
public class ShowChangeAccountTipsView extends BaseTipsView {

    public ShowChangeAccountTipsView(Context context) {
        super(context);
    }

    @Override
    protected String getTipsKey() {
        return "trade_change_account";
    }

    @Override
    protected String getTipsText() {
        return "点击顶部标签可切换普通、信用及期权账户";
    }
}
