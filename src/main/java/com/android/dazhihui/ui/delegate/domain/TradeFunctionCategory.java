/*
 * Describes a second-level trade menu category: an id, a name and a subtitle looked up from
 * TradeSession when the object is built, an optional list of TradeFunction items, a tip string and
 * an expand flag. The lookup in initFunctionCategoryNameAndExplain runs only in the constructors
 * and needs a live DzhApplication instance.
 */
package com.android.dazhihui.ui.delegate.domain;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import java.util.ArrayList;

/**
 * 交易分类目录二级目录对应的菜单项目
 */
public class TradeFunctionCategory {
    /**
     * 交易菜单ID
     */
    String function_category_id;
    /**
     * 交易菜单名称
     */
    String function_category_name;
    /**
     * 交易菜单图标显示
     */
    String ponit_tip;
    /**
     * 是否需要显示展开和缩放动画图标
     */
    boolean is_need_expand = false;
    /**
     * 菜单副标题说明
     */
    String explain_tip;

    /**
     * Null when the one-argument constructor is used, until setFunctionsList is called;
     * getFunctions then returns null.
     */
    ArrayList<TradeFunction> functions_list;

    public TradeFunctionCategory(String function_category_id) {
        this.function_category_id = function_category_id;
        initFunctionCategoryNameAndExplain();
    }

    public TradeFunctionCategory(String function_category_id, ArrayList<TradeFunction> functions_list) {
        this.function_category_id = function_category_id;
        // Keeps the caller's list reference, so items the caller adds or removes later appear in
        // getFunctions.
        this.functions_list = functions_list;
        initFunctionCategoryNameAndExplain();
    }

    private void initFunctionCategoryNameAndExplain() {
        this.function_category_name = TradeSession.getFunctionNameById(function_category_id);
        this.explain_tip = TradeSession.getFunctionTipById(DzhApplication.getInstance().getApplicationContext(), function_category_id);
    }

    /**
     * Changes only the id; the name and explain tip keep the values looked up for the old id.
     */
    public void setFunctionCategoryID(String function_category_id) {
        this.function_category_id = function_category_id;
    }

    public void setFunctionsList(ArrayList<TradeFunction> functions_list) {
        this.functions_list = functions_list;
    }

    public String getFunctionCategoryName() {
        return function_category_name;
    }

    /**
     * Not filled by any lookup; it stays null until setPonitTip is called.
     */
    public String getPonitTip() {
        return ponit_tip;
    }

    public void setPonitTip(String ponit_tip) {
        this.ponit_tip = ponit_tip;
    }

    public String getFunctionCategoryId() {
        return function_category_id;
    }

    /**
     * Returns the stored list itself, so changes made through the result alter this category's
     * contents.
     */
    public ArrayList<TradeFunction> getFunctions() {
        return functions_list;
    }

    public boolean isNeedExpand() {
        return is_need_expand;
    }

    public void setIsNeedExpand(boolean is_need_expand) {
        this.is_need_expand = is_need_expand;
    }

    public String getExplainTip() {
        return explain_tip;
    }
}
