/*
 * Declares an empty interface with no methods to implement.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

public interface FundHistoryListener {
}
