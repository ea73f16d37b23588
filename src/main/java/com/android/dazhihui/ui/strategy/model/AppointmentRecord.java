package com.android.dazhihui.ui.strategy.model;

/**
 * 约定申购执行纪录: one record of the appointment (约定申购) answer, as the server names its fields.
 */
public final class AppointmentRecord {
    public String applyTime;// 申购日期
    public String applyTimeFrame;// 申购时段
    public String price;// 申购价格
    public String quantity;// 申购数量
    public String stockCode;
    public String stockName;
    public String title;
    public String triggerStatus;// 触发状态 1成功 0失败
    public String userAcct;// 资金账号
}
