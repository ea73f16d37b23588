/*
 * Lists the offer-repurchase products in a table and provides five menu tiles: holdings, advance
 * repurchase, cancel, continue and query, each opening its own screen. Tapping a row opens the
 * entrust screen with that row's fields. onDataLoaded refills a static map from product code
 * (field 1036) to row fields on each load, which other screens can read through findProductInfo.
 * Flag 8635 switches the primary columns, the rate formatting and the bottom tip view, and flag
 * 8661 hides the cancel tile.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 要约购回 —— 首页
 */
public class OfferRepurchaseMainFragment extends TradeTableBaseFragment {
    /**
     * Static, so it is shared across instances and outlives this fragment. It is cleared on each
     * load. A later row with the same code overwrites an earlier one, and rows lacking 1036 share
     * the key "".
     */
    private static Map<String, Hashtable<String, String>> productCache = new HashMap<String, Hashtable<String, String>>();
    private final String[] columnHeaders = {"名称", "代码", "到期利率", "回购天数", "提前终止利率", "最少买入", "当日可用额度", "交易所"};
    private final String[] columnKeys3 = {"1037", "1036", "1683", "1686", "1684", "1869", "1687", "1004"};
    private LinearLayout holdingLayout;// 持仓
    private LinearLayout advanceLayout;// 提前购回
    private LinearLayout cancelLayout;// 撤单
    private LinearLayout sequelLayout;// 续作
    private LinearLayout searchLayout;// 查询
    private TextView sequelText;

    @Override
    public final void initTableView() {
        LinearLayout topView = (LinearLayout) layoutInflater.inflate(R.layout.offerrepurchase_main_layout, null);
        setContentView(topView);
        if (topView != null) {
            holdingLayout = (LinearLayout) topView.findViewById(R.id.ll_holding);// 持仓
            advanceLayout = (LinearLayout) topView.findViewById(R.id.ll_advance);// 提前购回
            cancelLayout = (LinearLayout) topView.findViewById(R.id.ll_cancel);// 撤单
            sequelLayout = (LinearLayout) topView.findViewById(R.id.ll_sequel);// 续作
            searchLayout = (LinearLayout) topView.findViewById(R.id.ll_search);// 查询
            sequelText = (TextView) topView.findViewById(R.id.tv_sequel);// 续作文字
        }

        // 设置监听
        MenuClickListener menuClickListener = new MenuClickListener();
        holdingLayout.setOnClickListener(menuClickListener);
        advanceLayout.setOnClickListener(menuClickListener);
        cancelLayout.setOnClickListener(menuClickListener);
        sequelLayout.setOnClickListener(menuClickListener);
        searchLayout.setOnClickListener(menuClickListener);

        if (AppConfig.getFlag() == 8661) {
            cancelLayout.setVisibility(View.GONE);
        }

        if (AppConfig.getFlag() == 8635) {
            // Under flag 8635 the first column shows field 6002 as its main value and 1037 as its
            // second, labelled "产品/代码".
            primaryKey = "6002";
            secondaryKey = "1037";
            primaryLabel = "产品/代码";
            View bottomView = layoutInflater.inflate(R.layout.offerrepurchase_main_tip_layout, null);
            setParentBottomView(bottomView);
        }
    }

    @Override
    public final void onSetupColumns() {
        tableLayout.setStockNameColor(getResources().getColor(R.color.captial_stock_gray));
        tableLayout.setFirstColumnColorDifferent(false);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public final void loadColumns(int metaId) {
        super.loadColumns(metaId);
        // Copies the loaded column set into headerTitles and headerKeys, so both pairs of arrays
        // describe the same columns.
        headerTitles = columnTitles;
        headerKeys = columnKeys;
    }

    @Override
    public final void fetchData() {
        requestData(true);
    }

    @Override
    public final void onInitTop() {
        if (AppConfig.getFlag() == 8635) {
            // Only flag 8635 turns variety mode off; every other flag turns it on.
            isVarietyMode = false;
        } else {
            isVarietyMode = true;
        }
    }

    @Override
    public final int getRowColor(TradeResult data, int row, int column) {
        // Only cells of column 1683 that hold a non-null value get the highlight colour; all other
        // cells are black.
        if (columnKeys[column].equals("1683") && data.getString(row, columnKeys[column]) != null) {
            return getResources().getColor(R.color.color_fd8e67);
        }
        return Color.BLACK;
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] titles, String[] values) {
        Hashtable<String, String> product = getRowData(position);
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_HGSB));
        bundle.putSerializable("product", product);
        startActivity(OfferRepurchaseEntrustActivity.class, bundle);
    }

    @Override
    public final String formatCell(String key, String origValue) {// 到期利率&提前终止利率
        if (key.equals("1683") || key.equals("1684")) {
            // Flag 8635 shows the value as a decimal with "%" appended; other flags pass it
            // through formatPercent before formatDecimal. Every key other than 1683 and 1684
            // returns null.
            if (8635 == AppConfig.getFlag()) {
                return NumberUtils.formatDecimal(origValue) + "%";
            }
            return NumberUtils.formatDecimal(NumberUtils.formatPercent(origValue));
        }
        return null;
    }

    /**
     * 点击menu
     */
    final class MenuClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            int id = v.getId();
            Bundle bundle = new Bundle();
            if (id == R.id.ll_holding) {// 持仓
                bundle.putString("name_Mark", getResources().getString(R.string.OfferRepurchaseMenu_CC));
                startActivity(OfferRepurchaseFragmentActivity.class, bundle);
            } else if (id == R.id.ll_advance) {// 提前购回
                bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_TQGH));
                startActivity(OfferRepurchaseAdvanceActivity.class, bundle);
            } else if (id == R.id.ll_cancel) {// 撤单
                // Cancel opens one of three screens: the tabbed cancel screen under 8635, the
                // shared fragment host with a cancel name under 8660, and
                // OfferRepurchaseCancelActivity otherwise.
                if (AppConfig.getFlag() == 8635) {
                    startActivity(OfferRepurchaseTabCancelActivity.class, null);
                } else if (AppConfig.getFlag() == 8660) {
                    bundle.putString("name_Mark", getResources().getString(R.string.OfferRepurchaseMenu_CD));
                    startActivity(OfferRepurchaseFragmentActivity.class, bundle);
                } else {
                    bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_CD));
                    startActivity(OfferRepurchaseCancelActivity.class, bundle);
                }
            } else if (id == R.id.ll_sequel) {// 续作
                // The title is taken from the tile's displayed text, not from a string resource.
                bundle.putString("title", sequelText.getText().toString());
                startActivity(OfferrepurchaseContinueActivity.class, bundle);
            } else if (id == R.id.ll_search) {// 查询
                bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_CX));
                startActivity(OfferRepurchaseQueryMenu.class, bundle);
            }
        }
    }

    @Override
    public final void onDataLoaded(TradeResult data, String[] values, int count) {
        productCache.clear();
        for (int i = 0; i < count; i++) {
            Hashtable<String, String> value = new Hashtable<String, String>();
            for (int j = 0; j < values.length; j++) {
                // Missing fields are stored as "", so cached maps never hold null values for the
                // keys in values.
                String mark = data.getStringOrDefault(i, values[j], "");
                value.put(values[j], mark);
            }
            productCache.put(data.getStringOrDefault(i, "1036", ""), value);
        }

    }

    /**
     * Returns null for an unknown code, or when nothing has been loaded since the last clear.
     */
    public static Hashtable<String, String> findProductInfo(String code) {
        return productCache.get(code);
    }

    @Override
    public final void onFragmentShow() {
        super.onFragmentShow();
        // Reloads the product table each time the fragment is shown again.
        refreshTable();
    }
}
