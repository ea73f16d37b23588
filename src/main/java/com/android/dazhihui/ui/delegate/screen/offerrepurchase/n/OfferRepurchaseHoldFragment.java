/*
 * Shows the offer-repurchase holdings table, with a header summary of the total quantity and, when
 * enabled, the total expected profit. The constructor reads AppConfig.getFlag() once and fixes two
 * things: whether profit is shown, and which field fills the advance screen's repurchase amount.
 * onAdapterReady gives each row three actions: open the advance-repurchase screen, open the
 * continue screen, or show a detail popup built from headerTitles and headerKeys. onResponseParsed
 * runs over every returned row. It adds up the quantities and, when profit is enabled, works out
 * each row's profit, adding it to the total and to tableAdapter.extraTexts. onResume reloads the
 * table through refreshTable.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.listener.TradeFunctionListener;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.network.request.RequestHandle;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * 要约购回 —— 要约购回 —— 持仓
 */
public class OfferRepurchaseHoldFragment extends TradeTableBaseFragment {
    /**
     * Value cells of the detail popup, one per entry of headerTitles, in the same order as
     * headerKeys. They are created together with popWindow and rewritten on every detail click.
     */
    private CustomTextView[] detailViews;

    private TextView curNumTv0;
    private TextView curNumTv;
    private LinearLayout yqsyLayout;// 预期收益
    private TextView totalNumTv;// 预期总收益

    /**
     * Parses dates written as eight digits (year, month, day) from fields 1038, 1598 and 1287.
     * Text in any other shape throws ParseException, which onResponseParsed catches for that row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Built on the first detail click and reused afterwards, so the header rows are laid out only
     * once.
     */
    private SelfPopwindow popWindow;
    /**
     * Set only in the constructor. When false, the profit area is hidden and onResponseParsed
     * skips the per-row profit work.
     */
    private boolean profitEnabled;
    /**
     * Field key read for "repurchase_amount" when starting the advance screen: "1040" under flags
     * 8661 and 8635, "1044" otherwise.
     */
    private String amountFieldId;
    public OfferRepurchaseHoldFragment() {
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8635) {// 不显示预期收益
            profitEnabled = false;
            amountFieldId = "1040";
        } else {// 显示预期收益
            profitEnabled = true;
            amountFieldId = "1044";
        }
    }

    @Override
    public final void initTableView() {
        LinearLayout topView = (LinearLayout) layoutInflater.inflate(R.layout.offerrepurchase_hold_layout, null);
        setContentView(topView);
        if (topView != null) {
            curNumTv0 = (TextView) topView.findViewById(R.id.cur_num_tv0);
            curNumTv = (TextView) topView.findViewById(R.id.cur_num_tv);
            yqsyLayout = (LinearLayout) topView.findViewById(R.id.yqsy_ll);// 预期收益
            totalNumTv = (TextView) topView.findViewById(R.id.total_num_tv);// 预期总收益
            // With profit disabled, the header shows only the total quantity in curNumTv.
            if (!profitEnabled) {
                yqsyLayout.setVisibility(View.GONE);// 预期收益
            }
        }
        setViewMode(ViewMode.ORIGINAL);
    }

    @Override
    public final void onAdapterReady(InfoQueryAdapter mTableAdapter) {
        mTableAdapter.queryType = 7;
        // The date column (key 1048), the colour and the action icon are set for every flag except
        // 8661.
        if (AppConfig.getFlag() != 8661) {
            mTableAdapter.showDate = true;
            mTableAdapter.dateKey = "1048";
            mTableAdapter.textColor = getResources().getColor(R.color.bjhg_right);
            mTableAdapter.actionIcon = R.drawable.advance_value;
        }

        // onFunctionMenu adjusts each row's action view, hiding buttons. onClick then routes a tap
        // by the id of the button pressed, using the fields of that row's query.
        TradeFunctionListener menuClick = new TradeFunctionListener() {
            @Override
            public final void onClick(QueryParams query, int id) {
                if (id == R.id.tv_advance) {// 提前购回
                    Hashtable<String, String> data = query.fields;
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_TQGH));
                    bundle.putString("name_Mark", data.get("1037"));
                    bundle.putString("code_mark", data.get("1036"));
                    // Falls back to field 1696 only when 1684 is missing from the row.
                    bundle.putString("mark_rate", data.get("1684") == null ? data.get("1696") : data.get("1684"));
                    bundle.putString("mark_start_date", data.get("1038"));
                    bundle.putString("mark_end_date", data.get("1598"));
                    // Uses amountFieldId, so under flags 8661 and 8635 this carries the same value
                    // as "tradenum" (field 1040).
                    bundle.putString("repurchase_amount", data.get(amountFieldId));
                    bundle.putString("num", data.get("1221"));
                    bundle.putString("callback", data.get("1800"));
                    bundle.putString("account", data.get("1019"));
                    bundle.putString("tradeid", data.get("1042"));
                    bundle.putString("cjdate", data.get("1046"));
                    bundle.putString("cjid", data.get("1050"));
                    bundle.putString("tradenum", data.get("1040"));
                    bundle.putString("owtdate", data.get("1039"));
                    bundle.putString("xiweiid", data.get("1059"));
                    startActivity(OfferRepurchaseAdvanceActivity.class, bundle);
                } else if (id == R.id.tv_continue) {// 续作
                    Hashtable<String, String> data = query.fields;
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "续作");
                    bundle.putString("name_Mark", data.get("1037"));
                    bundle.putString("code_mark", data.get("1036"));
                    bundle.putString("account", data.get("1019"));
                    bundle.putString("account_type", data.get("1021"));
                    bundle.putString("num", data.get("1221"));
                    bundle.putString("callback", data.get("1800"));
                    // Unlike the advance branch, the continue branch reads the rate only from
                    // 1684, with no fallback. It also always takes the amount from 1044, whatever
                    // amountFieldId holds.
                    bundle.putString("mark_rate", data.get("1684"));
                    bundle.putString("mark_start_date", data.get("1038"));
                    bundle.putString("mark_end_date", data.get("1598"));
                    bundle.putString("repurchase_amount", data.get("1044"));
                    startActivity(OfferrepurchaseContinueActivity.class, bundle);
                } else if (id == R.id.tv_detail) {// 详细
                    Hashtable<String, String> data = query.fields;
                    // A null or empty row opens no popup.
                    if (data != null && data.size() > 0) {
                        int len = headerTitles.length;
                        if (popWindow == null) {
                            View authView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
                            TableLayout table = (TableLayout) authView.findViewById(R.id.auto_table);
                            TableRow[] tableRows = new TableRow[len];
                            CustomTextView[] tvs = new CustomTextView[len];
                            detailViews = new CustomTextView[len];
                            for (int i = 0; i < headerTitles.length; i++) {
                                tableRows[i] = new TableRow(getActivity());
                                tableRows[i].setGravity(Gravity.CENTER);
                                tvs[i] = new CustomTextView(getActivity());
                                tvs[i].setWidth(0);
                                tvs[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                                tvs[i].setTextColor(0xff6478b5);
                                tvs[i].setGravity(Gravity.LEFT);
                                tvs[i].setMaxSize(50);
                                tvs[i].setPadding(50, 5, 10, 5);
                                tableRows[i].addView(tvs[i]);
                                tvs[i].setText(headerTitles[i]);

                                detailViews[i] = new CustomTextView(getActivity());
                                detailViews[i].setWidth(0);
                                detailViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                                detailViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                                detailViews[i].setGravity(Gravity.LEFT);
                                detailViews[i].setMaxSize(50);
                                detailViews[i].setPadding(50, 5, 50, 5);
                                tableRows[i].addView(detailViews[i]);
                                detailViews[i].setText("--");
                                table.addView(tableRows[i]);
                            }

                            popWindow = new SelfPopwindow(getActivity());
                            popWindow.setContentView(authView);
                            popWindow.setTitle("详情");
                        }

                        // Each cell holding only whitespace shows "--". Otherwise the untrimmed
                        // value is formatted through TradeSession.formatValue for its key, so
                        // values left over from the previous row never remain.
                        for (int i = 0; i < len; i++) {
                            String value = data.get(headerKeys[i]);
                            String trimValue = Functions.nonNull(value).trim();
                            if (!TextUtils.isEmpty(trimValue)) {
                                detailViews[i].setText(TradeSession.formatValue(headerKeys[i], value));
                            } else {
                                detailViews[i].setText("--");
                            }
                        }
                        popWindow.show(getActivity().getWindow().getDecorView());
                    }
                }
            }

            @Override
            public final void onFunctionMenu(View view, QueryParams query) {
                // nonNull turns a missing field 1688 into "", so the continue button stays visible
                // only when the field is exactly "1" or "3".
                String value = Functions.nonNull(query.fields.get("1688"));
                if (!value.equals("1") && !value.equals("3")) {
                    view.findViewById(R.id.tv_continue).setVisibility(View.GONE);
                }

            }
        };
        mTableAdapter.setActionView(R.layout.offerrepurchase_hold_extra_view, menuClick, R.id.tv_advance, R.id.tv_continue, R.id.tv_detail);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the advance or continue screens opened
        // by the row actions.
        refreshTable();
    }

    @Override
    public final void fetchData() {
    }

    @Override
    public final void onResponseParsed(TradeResult result, RequestHandle requestHandle) {
        int count = result.getRowCount();
        // 预期总收益
        BigDecimal totalProfit = new BigDecimal(0d).setScale(2, BigDecimal.ROUND_HALF_UP);
        int totalCue = 0;
        for (int i = 0; i < count; i++) {
            String strNum = result.getString(i, "1044");// 购入数量
            // The cast to int drops any fractional part, e.g. "150.7" counts as 150 toward both
            // the total and the profit.
            int numi = (int) Functions.parseNumber(strNum);
            totalCue += numi;
            if (profitEnabled) {
                String endDate = result.getString(i, "1598");
                String startDate = result.getString(i, "1038");
                String rzwcrq = result.getString(i, "1287");
                String syccl = result.getString(i, "1683");
                String bjsycl = result.getString(i, "1696");
                try {
                    Date startDateVal = dateFormat.parse(startDate);
                    int spanVal;
                    // When field 1287 is empty or "0", the span runs from the start (1038) to the
                    // end (1598), and the rate stays 1683.
                    if (TextUtils.isEmpty(rzwcrq) || rzwcrq.equals("0")) {
                        Date endDateVal = dateFormat.parse(endDate);
                        spanVal = NumberUtils.daysBetween(startDateVal, endDateVal);
                    } else {
                        Date ybwcrqVal = dateFormat.parse(rzwcrq);
                        spanVal = NumberUtils.daysBetween(startDateVal, ybwcrqVal);
                        // When 1287 falls after the start, the span is the day count from start to
                        // 1287 and the rate switches to 1696.
                        if (spanVal > 0) {
                            syccl = bjsycl;
                        }
                    }
                    // Profit is rate × quantity × days / 365, rounded half-up to 2 decimals. For
                    // example, rate 2, quantity 1000 and 73 days give 2 × 1000 × 73 / 365 =
                    // 400.00.
                    BigDecimal profit = new BigDecimal(syccl).multiply(new BigDecimal(numi)).multiply(new BigDecimal(spanVal)).divide(new BigDecimal(365), 2, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP);
                    totalProfit = totalProfit.add(profit);
                    // A row whose dates fail to parse reaches the catch before this line, so it
                    // adds nothing to the total or to extraTexts.
                    tableAdapter.extraTexts.add(profit.toString());
                } catch (ParseException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
        curNumTv.setText(String.valueOf(totalCue));
        if (profitEnabled) {
            double totalProfitVal = NumberUtils.toDouble(totalProfit.toString());
            // A total of zero or below is shown as "0.00" in black; a positive total is shown in
            // red with a leading "+".
            if (totalProfitVal > 0) {
                totalNumTv.setTextColor(getResources().getColor(R.color.red));
                totalNumTv.setText("+" + totalProfitVal);
            } else {
                totalNumTv.setTextColor(getResources().getColor(R.color.black));
                totalNumTv.setText("0.00");
            }
        }
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int pos, String[] titles, String[] values) {
    }

}
