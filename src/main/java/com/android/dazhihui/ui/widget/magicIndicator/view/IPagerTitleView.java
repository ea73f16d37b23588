package com.android.dazhihui.ui.widget.magicIndicator.view;

/**
 * A tab title of a {@link CommonNavigator}: it is told when its page is selected and left.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
