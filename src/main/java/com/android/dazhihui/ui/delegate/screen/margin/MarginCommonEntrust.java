package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

/**
 * The order form of a credit account as the credit trade screen (MarginCommonScreen2) hosts it: the
 * form of MarginGeneralEntrust (the "type" argument picks collateral, financing and repayment orders)
 * with the listeners of this version (MarginCommonEntrustPriceWatcher, MarginCommonEntrustConfirmListener
 * ...). Its holdings cards carry the table's columns; a buy to return stock repays the contract picked
 * from the table.
 */
public class MarginCommonEntrust extends MarginGeneralEntrust {
    /** The picked contract: its number (1911), serial number (1221), amount owed (1463 or 1469) and code (1036). */
    public static String contractNo;
    public static String entrustNo;
    public static String remark;
    public static String repayCode;

    /** The keyboards of the form; the screen closes them when it switches tabs. */
    public final InputPanel inputPanel = new InputPanel();

    public MarginCommonEntrust() {
        stockRowKeys = HOLDING_KEYS;
    }

    @Override
    void bindListeners() {
        accountSpinner.setOnItemChangeListener(new MarginCommonEntrustAccountChangeListener(this));
        branchDropDown.setOnItemChangeListener(new MarginCommonEntrustPriceTypeChangeListener(this));
        stockInput.getmEtCode().setOnTouchListener(new MarginCommonEntrustCodeTouchListener(this));
        stockInput.getmEtCode().setOnFocusChangeListener(new MarginCommonEntrustCodeFocusListener(this));
        priceInput.addTextChangedListener(new MarginCommonEntrustPriceWatcher(this));
        countInput.addTextChangedListener(new MarginCommonEntrustCountWatcher(this));
        countInput.setOnTouchListener(new MarginCommonEntrustCountTouchListener(this));
        countInput.setOnFocusChangeListener(new MarginCommonEntrustCountFocusListener(this));
        tableGroup.setOnTableLayoutClickListener(new MarginCommonEntrustTableClickListener(this));
        cardAdapter.onItemClickListener = new MarginCommonEntrustCardClickListener(this);
    }

    @Override
    BaseDialog.DialogListener confirmListener() {
        return new MarginCommonEntrustConfirmListener(this);
    }

    @Override
    BaseDialog.DialogListener cancelListener() {
        return new MarginCommonEntrustCancelListener(this);
    }

    /** A screen opened for one stock ("scode": a row of a list) starts with its code on the form. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String code = getArguments() == null ? null : getArguments().getString("scode");
        if (!TextUtils.isEmpty(code)) {
            stockInput.setStockCode(code);
        }
    }

    public final class InputPanel {
        public void hide() {
            Functions.hideSoftKeyboard();
            quantityKeypad.hideKeyboard();
            keyboardHelper.hideKeyboardView();
        }
    }
}
