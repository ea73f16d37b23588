package com.android.dazhihui.ui.screen.stock.offlinecapital;

import android.text.TextUtils;

import com.android.dazhihui.UserManager;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.util.Functions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rules the offline (hand-kept or synced) capital accounts share: times and labels of the accounts,
 * the quote code of a broker holding, and the differences between the broker's own figures and the
 * ones the app computes from the holdings. The differences are kept as "zzcdev" (total assets) and
 * "zszdev" (market value) strings of the account name, which the account's detail adds to its sums.
 */
public final class OfflineCapitalManager {
    private static OfflineCapitalManager instance;
    /** Set when accounts or holdings changed, so the screens that show them load them again. */
    public static boolean needRefresh;

    private static final DecimalFormat MONEY = new DecimalFormat("0.00");

    public static OfflineCapitalManager getInstance() {
        if (instance == null) {
            instance = new OfflineCapitalManager();
        }
        return instance;
    }

    private OfflineCapitalManager() {
    }

    /** The time of a change (a sync or a new account) as the accounts show it. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /** The time shown for a broker account that was added from a login but never synced. */
    public static String getDefaultLabel() {
        return "未同步";
    }

    /** The user of the app that keeps the accounts. */
    public String getUserId() {
        return UserManager.getInstance().getUserId();
    }

    /** The quote code (SH600000) of a broker holding from its code and its trade market (1021). */
    public static String getAccountId(String code, String market) {
        return Functions.buildMarketCode(code, market);
    }

    /**
     * The broker's profit of a holding less the one the app computes, (latest - cost) * amount, so
     * that the app's figure plus this difference gives the broker's.
     */
    public static String computeBonusText(String profit, String cost, String latest, String amount) {
        try {
            double computed = (Double.parseDouble(latest) - Double.parseDouble(cost)) * Double.parseDouble(amount);
            return MONEY.format(Double.parseDouble(profit) - computed);
        } catch (NumberFormatException | NullPointerException e) {
            return "0.00";
        }
    }

    /** The market value of all holdings of a broker's answer (1065 of each row). */
    public static Double computeTotal(TradeResult result) {
        double total = 0;
        for (int i = 0; i < result.getRowCount(); i++) {
            total += Functions.parseDouble(result.getCell(i, "1065"));
        }
        return total;
    }

    /**
     * Keeps the total-assets difference of the logged-in account: the broker's total assets less its
     * available funds and the market value, the part (frozen funds and the like) that the holdings
     * and funds the app shows leave out.
     */
    public static void saveEntrustInfo(String totalAssets, String availableFunds, String marketValue) {
        String name = accountName();
        if (name == null) {
            return;
        }
        double dev = Functions.parseDouble(totalAssets) - Functions.parseDouble(availableFunds) - Functions.parseDouble(marketValue);
        AppDatabase db = AppDatabase.getInstance();
        db.saveString("zzcdev" + name, MONEY.format(dev));
        db.releaseResources();
    }

    /** Keeps the broker's market value less the sum of its holdings' rows (market-value difference). */
    public static void saveExtraData(String marketValue, TradeResult result) {
        String name = accountName();
        if (name == null) {
            return;
        }
        AppDatabase db = AppDatabase.getInstance();
        db.saveString("zszdev" + name, MONEY.format(Functions.parseDouble(marketValue) - computeTotal(result)));
        db.releaseResources();
    }

    /** A sync finished: the screens showing accounts load them again. */
    public void notifySynchronized() {
        needRefresh = true;
    }

    /**
     * The day's profit difference of a synced account: the one kept with the account (its
     * dangriyingkui_deviation), else the one given.
     */
    public static Double computeDeviation(String entrustName, List<OfflineStock> stocks, Double deviation) {
        AppDatabase db = AppDatabase.getInstance();
        List<OfflineEntrust> entrusts = db.searchOfflineEntrusts(entrustName + "_");
        db.releaseResources();
        for (OfflineEntrust entrust : entrusts) {
            if (!TextUtils.isEmpty(entrust.dailyProfitDeviation)) {
                return Functions.parseDouble(entrust.dailyProfitDeviation);
            }
        }
        return deviation;
    }

    private static String accountName() {
        FieldHolder holder = AccountLoginManager.getInstance().currentRequest;
        return holder == null || TextUtils.isEmpty(holder.text5) ? null : holder.text5;
    }
}
