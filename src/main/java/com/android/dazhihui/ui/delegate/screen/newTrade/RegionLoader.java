/*
 * Declares no members; the region listeners and converter only hold a reference to it.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

public final class RegionLoader {
}
