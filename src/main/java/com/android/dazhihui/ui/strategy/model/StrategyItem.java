/*
 * A serializable menu entry, so that a list of them can travel in a Bundle to StrategyMenu.
 */
package com.android.dazhihui.ui.strategy.model;

import java.io.Serializable;

/**
 * 导航菜单。
 */

public final class StrategyItem implements Serializable {
    public String name;// 菜单名称
    public String depict;// 菜单描述
    public String icon;// 菜单图标
}
