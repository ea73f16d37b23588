/*
 * Sorts type codes into two groups, "2"/"4" and "3"/"5"; null or any other code matches neither.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

public final class OfferTypeChecks {
    public static boolean isKindOne(String type) {
      return "2".equals(type) || "4".equals(type);
   }

   public static boolean isKindTwo(String type) {
      return "3".equals(type) || "5".equals(type);
   }
}
