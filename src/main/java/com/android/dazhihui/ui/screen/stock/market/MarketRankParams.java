/*
 * Turns a board name and a ranking name into numeric query settings: the constructor looks up a
 * board code, then derives mode, kind, flag and row limit from the ranking. Unmatched names keep
 * the field defaults.
 */
package com.android.dazhihui.ui.screen.stock.market;

final class MarketRankParams {
  String boardName;
  
  int boardCode = 0;
  
  String rankName;
  
  int rankMode = 0;
  
  int rankKind = 0;
  
  byte specialFlag = 0;
  
  int rowLimit = 10;
  
  MarketRankParams(String boardName, String rankName) {
    this.boardName = boardName;
    this.rankName = rankName;
    // Names not listed leave boardCode at 0. Several boards accept both a short and a suffixed
    // spelling.
    switch (boardName) {
      case "创新":
      case "创新层":
        this.boardCode = 125;
        break;
      case "基础":
      case "基础层":
        this.boardCode = 124;
        break;
      case "挂牌公司":
        this.boardCode = 29;
        break;
      case "连续竞价":
      case "连续竞价交易":
        this.boardCode = 126;
        break;
      case "集合竞价":
      case "集合竞价交易":
        this.boardCode = 127;
        break;
      case "两网及退市":
        this.boardCode = 28;
        break;
      case "优先股":
        this.boardCode = 46;
        break;
      case "做市":
      case "做市交易":
        this.boardCode = 45;
        break;
      case "精选":
      case "精选层":
        this.boardCode = 47;
        break;
    } 
    // Map the ranking name to an index: 0 = turnover, 1 = gainers, 2 = losers.
    byte rankIndex = -1;
    // The equals check after each hash match rules out collisions, so an unknown name keeps
    // rankIndex at -1.
    switch (rankName.hashCode()) {
      case 35659459:
        if (rankName.equals("跌幅榜"))
          rankIndex = 2; 
        break;
      case 27752351:
        if (rankName.equals("涨幅榜"))
          rankIndex = 1; 
        break;
      case 24776072:
        if (rankName.equals("成交榜"))
          rankIndex = 0; 
        break;
    } 
    // Index -1 matches no case, so defaults stay, for example rowLimit 10 and rankKind 0.
    switch (rankIndex) {
      case 0:
        this.rankKind = 3;
        this.rankMode = 3;
        return;
      case 1:
        this.rankKind = 1;
        return;
      case 2:
        // Only the losers ranking asks for 11 rows and sets specialFlag.
        this.rowLimit = 11;
        this.rankKind = 1;
        this.specialFlag = 1;
        this.rankMode = 0;
        return;
    } 
  }
}
