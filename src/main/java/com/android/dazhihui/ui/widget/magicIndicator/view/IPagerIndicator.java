package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the selected tab of a {@link CommonNavigator}.
 */
public interface IPagerIndicator {
    /** Where each title stands: its whole box and, for text titles, the box of its text. */
    void onPositionDataProvide(List<Rect> titleBoxes, List<Rect> contentBoxes);

    void onPageSelected(int position);
}
