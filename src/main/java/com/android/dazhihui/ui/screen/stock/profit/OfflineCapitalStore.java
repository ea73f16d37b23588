/*
 * Static helpers that store offline stock holdings in the offline_capital table through the
 * AppDatabase singleton and format their profit for display. Each database method gets the
 * singleton, does one operation and then calls releaseResources, so no handle is kept between
 * calls. update and delete find rows by quanshang name plus stock code. formatProfit and
 * formatProfitRate both build on calculateProfit and the shared two-decimal percentFormat.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.content.ContentValues;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineStock;
import com.android.dazhihui.util.PriceFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class OfflineCapitalStore {
  /**
   * Prints two decimals with at least one integer digit, so 5.0 becomes "5.00". formatProfit and
   * formatProfitRate both use it.
   */
  private static final DecimalFormat percentFormat = new DecimalFormat("#0.00");

  public static void save(OfflineStock stock) {
    AppDatabase db = AppDatabase.getInstance();
    db.insertOfflineCapital(stock);
    db.releaseResources();
  }

  public static void saveAll(List<OfflineStock> stocks) {
    // A null or empty list returns at once without touching the database. Otherwise every stock is
    // inserted through one instance, followed by a single releaseResources.
    if (stocks != null && stocks.size() != 0) {
      AppDatabase db = AppDatabase.getInstance();
      Iterator iterator = stocks.iterator();

      while (iterator.hasNext()) {
        OfflineStock stock = (OfflineStock) iterator.next();
        db.insertOfflineCapital(stock);
      }

      db.releaseResources();
    }
  }

  public static void update(OfflineStock stock) {
    AppDatabase db = AppDatabase.getInstance();
    // Opens the writable database itself and runs a raw update. Every row whose quanshang_name and
    // code match the stock gets the eight values below, while quanshang_name keeps its value
    // because it is not in cv.
    db.database = db.helper.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put("name", stock.name);
    cv.put("code", stock.code);
    cv.put("cost", stock.cost);
    cv.put("amount", stock.amount);
    cv.put("available_amount", stock.availableAmount);
    cv.put("type", stock.type);
    cv.put("profitorloss", stock.profitOrLoss);
    cv.put("profitorloss_deviation", stock.profitOrLossDeviation);
    String[] selectionArg = new String[]{stock.quanshangName, stock.code};
    db.database.update("offline_capital", cv, "quanshang_name = ? and code = ? ", selectionArg);
    db.releaseResources();
  }

  public static void delete(OfflineStock stock) {
    AppDatabase db = AppDatabase.getInstance();
    String quanshangName = stock.quanshangName;
    String code = stock.code;
    // If no database is returned, the delete is skipped but releaseResources still runs.
    db.database = db.helper.getWritableDatabase();
    if (db.database != null) {
      String[] selectionArg = new String[]{quanshangName, code};
      db.database.delete("offline_capital", "quanshang_name = ? and code = ? ", selectionArg);
    }

    db.releaseResources();
  }

  public static void clear() {
    AppDatabase db = AppDatabase.getInstance();
    db.deleteAllOfflineCapital();
    db.releaseResources();
  }

  public static void removeByName(String name) {
    AppDatabase db = AppDatabase.getInstance();
    db.deleteOfflineCapitalByQuanshang(name);
    db.releaseResources();
  }

  public static ArrayList<OfflineStock> loadAll() {
    AppDatabase db = AppDatabase.getInstance();
    ArrayList<OfflineStock> info = db.getAllOfflineCapital();
    db.releaseResources();
    return info;
  }

  public static Vector<OfflineStock> findByName(String name) {
    AppDatabase db = AppDatabase.getInstance();
    Vector<OfflineStock> list = db.getOfflineCapitalByQuanshang(name);
    db.releaseResources();
    return list;
  }

  /**
   * Runs the same query as findByName, treating the key as a quanshang name.
   */
  public static Vector<OfflineStock> findByKey(String key) {
    AppDatabase db = AppDatabase.getInstance();
    Vector<OfflineStock> allCollectInfo = db.getOfflineCapitalByQuanshang(key);
    db.releaseResources();
    return allCollectInfo;
  }

  public static OfflineStock findByNameAndCode(String name, String code) {
    AppDatabase db = AppDatabase.getInstance();
    OfflineStock info = db.getOfflineCapital(name, code);
    db.releaseResources();
    return info;
  }

  private static Double calculateProfit(OfflineStock stock) {
    // An exact zero price difference returns 0.0 without going through PriceFormatter.
    if (stock.latestPrice - stock.costPrice == 0) {
      return 0.0D;
    } else {
      // The difference is rounded through PriceFormatter's string at stock.decimalCount digits and
      // parsed back before it is scaled by amount. For example, a parsed 0.5 with amount 200 gives
      // 100.0.
      double percentDouble =
          Double.valueOf(PriceFormatter.format(stock.latestPrice - stock.costPrice,
              stock.decimalCount)).doubleValue();
      double profit = percentDouble * (double) stock.amount;
      return Double.valueOf(profit);
    }
  }

  public static String formatProfit(OfflineStock stock) {
    Double profit = calculateProfit(stock);
    String result = percentFormat.format(profit).toString();
    // Only positive values get a "+". Negatives keep DecimalFormat's "-", and zero stays "0.00".
    if (profit.doubleValue() > 0.0D) {
      result = "+" + result;
    }

    return result;
  }

  public static String formatProfitRate(OfflineStock stock) {
    // The cost basis is amount times the formatted cost price. If that string fails to parse, the
    // stack trace is printed and the basis stays 0.
    double costPrice = 0.0D;

    try {
      double price = Double.parseDouble(PriceFormatter.format(stock.costPrice, stock.decimalCount));
      costPrice = (double) stock.amount * price;
    } catch (NumberFormatException e) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    }

    // A zero basis shows "--" instead of dividing. It comes from zero amount, zero cost price or a
    // parse failure.
    if (costPrice == 0.0D) {
      return "--";
    } else {
      // This is profit over cost basis, in percent. For example, profit 100.0 on 200 shares at
      // 10.00 gives 100 / 2000 * 100 = 5.0, shown as "+5.00%".
      Double percentDouble = calculateProfit(stock) / costPrice * 100.0D;
      String percent = percentFormat.format(percentDouble).toString();
      if (percentDouble.doubleValue() > 0.0D) {
        percent = "+" + percent;
      }

      return percent + "%";
    }
  }

  public static Vector<String> extractCodes(List<OfflineStock> stocks) {
    Vector<String> codes = new Vector();
    // A null or empty list yields an empty Vector. Otherwise the codes keep list order, duplicates
    // included.
    int length = stocks == null ? 0 : stocks.size();
    if (length > 0) {
      for (int i = 0; i < length; ++i) {
        OfflineStock stock = stocks.get(i);
        codes.add(stock.code);
      }
    }

    return codes;
  }
}
