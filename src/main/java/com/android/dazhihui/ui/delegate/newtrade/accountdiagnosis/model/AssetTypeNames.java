/*
 * Maps an asset type number, read as an unsigned byte from a 0x898 reply, to its Chinese display
 * label. The numbers are not contiguous; 18 to 26 and 30 to 39 are not listed, and any number not
 * listed gives an empty string.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

public final class AssetTypeNames {
  public static String getAssetTypeName(int code) {
    switch (code) {
      case 0:  return "指数";
      case 1:  return "股票";
      case 2:  return "基金";
      case 3:  return "债券";
      case 4:  return "其它股票";
      case 5:  return "选择权";
      case 6:  return "外汇";
      case 7:  return "期货";
      case 8:  return "期指";
      case 9:  return "认购证";
      case 10: return "ETF";
      case 11: return "LOF";
      case 12: return "可转债";
      case 13: return "信托";
      case 14: return "权证";
      case 15: return "回购";
      case 16: return "B股";
      case 17: return "商品现货";
      case 27: return "分级A基金";
      case 28: return "分级B基金";
      case 29: return "分级母基金";
      case 40: return "发行业务";
      case 41: return "要约业务";
      case 42: return "公募REITs";
      // An empty label still becomes a slice label in the fragment, keyed by its type number.
      default: return "";
    }
  }
}
