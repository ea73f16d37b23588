/*
 * Describes one trade menu item: an id, an icon resource, a selected flag, and a name and tip
 * looked up from TradeSession by that id. Every constructor ends up calling
 * initFunctionNameAndExplain, so building an instance needs DzhApplication.getInstance() to return
 * a live application for the tip lookup.
 */
package com.android.dazhihui.ui.delegate.domain;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.model.TradeSession;

/**
 * 交易目录基础菜单
 */
public class TradeFunction {
    /**
     * 交易菜单名称
     */
    String function_name;
    /**
     * 交易菜单说明
     */
    String function_tip;
    /**
     * 交易菜单ID
     */
    String function_id;

    /**
     * 交易菜单图标
     */
    int function_icon_res = -1;

    /**
     * Defaults to false in the constructors that take no selected flag.
     */
    boolean is_selected = false;

    public TradeFunction(String function_id, int function_icon_res) {
        this.function_id = function_id;
        this.function_icon_res = function_icon_res;
        initFunctionNameAndExplain();
    }

    public TradeFunction(String function_id, int function_icon_res, boolean is_selected) {
        this.function_id = function_id;
        this.function_icon_res = function_icon_res;
        this.is_selected = is_selected;
        initFunctionNameAndExplain();
    }

    /** A function known by its code and its menu name. */
    public TradeFunction(String function_id, String function_name) {
        // Delegates with is_selected false, so the supplied name replaces the looked-up one.
        this(function_id, function_name, false);
    }

    /**
     * The order matters: the lookup runs first and the supplied name is assigned after it, so the
     * caller's name wins while function_tip still comes from the lookup. Swapping these two lines
     * would discard the supplied name.
     */
    public TradeFunction(String function_id, String function_name, boolean is_selected) {
        this.function_id = function_id;
        this.is_selected = is_selected;
        initFunctionNameAndExplain();
        this.function_name = function_name;
    }

    /**
     * The icon stays at -1 here and in the name-based constructors, so callers of
     * getFunctionIconRes must handle -1.
     */
    public TradeFunction(String function_id, boolean is_selected) {
        this.function_id = function_id;
        this.is_selected = is_selected;
        initFunctionNameAndExplain();
    }

    /**
     * Overwrites both function_name and function_tip from the current function_id; it is called
     * only from the constructors, so later changes to the name or icon are never recomputed.
     */
    private void initFunctionNameAndExplain() {
        this.function_name = TradeSession.getFunctionNameById(function_id);
        this.function_tip = TradeSession.getFunctionTipById(DzhApplication.getInstance().getApplicationContext(), function_id);
    }

    public String getFunctionId() {
        return function_id;
    }

    public String getFunctionName() {
        return function_name;
    }

    public String getFunctionTip() {
        return function_tip;
    }

    public int getFunctionIconRes() {
        return function_icon_res;
    }

    public boolean isIsSelected() {
        return is_selected;
    }

    public void setFunctionName(String function_name) {
        this.function_name = function_name;
    }

    public void setFunctionIconRes(int function_icon_res) {
        this.function_icon_res = function_icon_res;
    }

    public void setIsSelected(boolean is_selected) {
        this.is_selected = is_selected;
    }

}
