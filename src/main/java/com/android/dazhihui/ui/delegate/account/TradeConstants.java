package com.android.dazhihui.ui.delegate.account;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

public final class TradeConstants {
  public static String emptyValue = "";
  /** Account logged in to the trade server. */
  public static String currentAccount;
  /** Client id (7001) and version (7002) of this app as the trade server knows it. */
  public static String clientId = "1";
  public static String clientVersion = com.android.dazhihui.AppConfig2.getVersion();
  /** Customer number (1016) of the account logged in, set by the login. */
  public static String clientChannel = "";
  public static String value1;
  public static String value2;
  /** Name of the client logged in (1018). */
  public static String clientName;
  public static String value4;
  /** Fund account of the client logged in (1016). */
  public static String fundAccount;
  public static String value6;
  public static String value7;
  public static String value8;

  /**
   * Pairs of account type code and name; accountTypeNames and accountTypeCodes list the same pairs
   * in the same order, so their indexes must stay aligned. The table also names the HK connect
   * shareholder accounts (17 沪港通, 21 深港通), which are no login type.
   */
  public static String[][] accountTypeTable = {
      {"0", "资金账户"}, {"1", "客户号"}, {"3", "上海A股"}, {"5", "上海B股"},
      {"2", "深圳A股"}, {"4", "深圳B股"}, {"9", "股转A"}, {"10", "股转B"}, {"17", "沪港通"}, {"21", "深港通"}};
  public static String[] accountTypeNames = {"资金账户", "客户号", "上海A股", "上海B股", "深圳A股",
      "深圳B股", "股转A", "股转B"};
  public static String[] accountTypeCodes = {"0", "1", "3", "5", "2", "4", "9", "10"};
  public static String[] shortAccountTypeNames = {"资金账户", "客户号"};

  public static String[] idNames;
  public static String[] hzNames;

  public static boolean isYzfsSupported() {
    return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADELOGIN_YZFS);
  }

  public static String[] getHzNames() {
    // Loaded from resources on first use and cached for later calls.
    if (hzNames == null) {
      hzNames = DzhApplication.getInstance().getResources().getStringArray(R.array.TradeLoginYzfsHz);
    }
    return hzNames;
  }

  public static String[] getIdNames() {
    if (idNames == null) {
      idNames = DzhApplication.getInstance().getResources().getStringArray(R.array.TradeLoginYzfsID);
    }
    return idNames;
  }

  /** The user's setting that shows the red dot on the convertible bond tab ("1") until it is seen ("0"). */
  public static final String CONVERTIBLE_BOND_BADGE_KEY = "convertible_bond_badge";
  public static String[] marketCodes = {"1", "6"};
  public static String[] stockHeaderNames = {"客户代码", "资金账户", "深A股东", "深B股东", "沪A股东", "沪B股东"};
  public static String[] marketIndexCodes = {"1", "2", "3", "4", "5", "6"};

  /**
   * Little-endian: byte 0 is the lowest byte, e.g. 0x01020304 gives {04, 03, 02, 01}.
   */
  public static byte[] intToBytes(int value1) {
    byte[] b = new byte[4];
    b[0] = (byte) (0xFF & value1);
    b[1] = (byte) ((0xFF00 & value1) >> 8);
    b[2] = (byte) ((0xFF0000 & value1) >> 16);
    b[3] = (byte) ((0xFF000000 & value1) >> 24);
    return b;
  }

  /**
   * Inverse of intToBytes; masks drop the sign extension of each byte, so {FF,00,00,00} gives 255,
   * not -1. Needs at least four bytes.
   */
  public static int bytesToInt(byte[] b) {
    int value = 0;
    value = (b[0] & 0xFF) | (b[1] << 8 & 0xFF00); // | 表示按位或
    value |= (b[2] << 16 & 0xFF0000);
    value |= (b[3] << 24 & 0xFF000000);
    return value;
  }
}
