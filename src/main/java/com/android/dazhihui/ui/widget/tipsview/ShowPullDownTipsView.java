package com.android.dazhihui.ui.widget.tipsview;

import android.content.Context;

/** The entrust screen's guide: pulling the form down shows the minute chart above it. */
public class ShowPullDownTipsView extends BaseTipsView {

    public ShowPullDownTipsView(Context context) {
        super(context);
    }

    @Override
    protected String getTipsKey() {
        return "trade_entrust_pull_down";
    }

    @Override
    protected String getTipsText() {
        return "下拉委托界面可查看分时行情";
    }
}
