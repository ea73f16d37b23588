/*
 * Query fragment that inherits everything from TradeNormalQueryFragment unchanged.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

public class TransferSearchFragment extends TradeNormalQueryFragment
{

}
