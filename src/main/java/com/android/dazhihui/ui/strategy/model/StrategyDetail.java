package com.android.dazhihui.ui.strategy.model;

/**
 * 策略详情实体类。
 */

public final class StrategyDetail {
    /**
     * Plain data holder; all fields start null.
     */
    public String type;// 策略类型
    public String name;// 策略名称
    public String code;// 策略ID
    public String title;
    public String url;// 跳转网址
    public String remark;// 备注
}
