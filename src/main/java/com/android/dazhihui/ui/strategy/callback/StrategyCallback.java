package com.android.dazhihui.ui.strategy.callback;

/** Takes the body of a strategy server's HTTP answer ("" when the request failed). */
public interface StrategyCallback {
    void onResult(String data);
}
