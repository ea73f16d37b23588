package com.android.dazhihui.ui.screen.stock.offlinecapital;

/**
 * An offline capital account (offline_entrust table): its name, state, time of the last change,
 * the account, the available funds (keyongzijin) and the day's profit deviation and its type.
 */
public class OfflineEntrust {
    public String name;
    public String entrustState;
    public String entrustTime;
    public String entrustAccount;
    public String availableFunds;
    public String dailyProfitDeviation;
    public String dailyProfitDeviationType;
    /** The user of the app the account is kept for (not stored with the row). */
    public String userId;

    public OfflineEntrust() {
    }

    public OfflineEntrust(String name, String entrustState, String entrustTime,
            String entrustAccount, String availableFunds, String dailyProfitDeviation,
            String dailyProfitDeviationType) {
        this.name = name;
        this.entrustState = entrustState;
        this.entrustTime = entrustTime;
        this.entrustAccount = entrustAccount;
        this.availableFunds = availableFunds;
        this.dailyProfitDeviation = dailyProfitDeviation;
        this.dailyProfitDeviationType = dailyProfitDeviationType;
    }
}
