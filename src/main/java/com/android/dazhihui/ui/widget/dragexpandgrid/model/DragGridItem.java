package com.android.dazhihui.ui.widget.dragexpandgrid.model;

/**
 * One entry of a function's sub-list in the drag-and-expand function grid
 * (FunctionItemInfo.getChildList()).
 */
public class DragGridItem {
}
