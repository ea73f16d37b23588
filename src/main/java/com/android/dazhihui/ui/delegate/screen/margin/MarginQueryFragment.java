/*
 * Shows one margin-trading query table, chosen by the integer category passed in the fragment
 * arguments. That category picks the display mode, query type, date filter, request fields, row
 * behaviour and row-click behaviour through switch and if chains spread over the base class hooks.
 * For categories 12140 and 12180 a row or text cell opens a cancel dialog whose buttons send a
 * single TradeRequest2 kept in the request field; handleResponse matches that handle, shows field
 * 1208 of the reply and, for the cancel-and-buy or cancel-and-sell button, opens
 * MarginCommonScreen with the stock fields the button saved. Categories 12368, 12370 and 12416
 * pass the tapped row back to the calling activity, then finish; type-7 configs make the table
 * multi-select and check the selection in arrangeDualColumns before handing it back. The shown
 * trade account is recorded so onResume can reload the table after another account logs in.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MarginQueryFragment extends TradeNormalQueryFragment {

    /**
     * The one outgoing cancel request whose reply handleResponse acts on. Every dialog button
     * overwrites it, and its tag carries a Boolean that is false for the plain confirm button and
     * true for the cancel-and-buy and cancel-and-sell buttons.
     */
    TradeRequest2 request;
    /**
     * Contract numbers (field 1221) of the rows loaded in multi-select mode. The list is created
     * in initTableView only when the config type is 7, appended to in onDataLoaded and read in
     * arrangeDualColumns, so both of those methods need that type.
     */
    private List<String> selectedContracts;
    /**
     * Column keys, filled either from the dictionary list for category 12958 in onAdapterReady or
     * from the keys handed to onDataLoaded in type 7.
     */
    private String[] columnKeys2;
    /**
     * Taken from field 6084 of row 0 in onDataLoaded; arrangeDualColumns enforces it only under
     * flag 8626 and only when it is non-empty.
     */
    private String maxContractLimit;//最大合约限制
    /**
     * Written by the secondary dialog buttons from the chosen row, with the account taken from
     * field 1041. handleResponse reads them later to fill the extras of the entrust screen it
     * opens.
     */
    String stockCode, shareholderAccount, orderPrice, stockName;
    /**
     * Direction of the row whose cancel dialog was built most recently. The value "0" selects the
     * buy button and "1" the sell button, and handleResponse reads the field again when its
     * success dialog is confirmed.
     */
    private String entrustDirection;
    /**
     * From the gotoFlag argument. For categories 12154 and 12252 it decides whether a row click
     * drives the hosting MarginCommonScreen2 or starts a new one.
     */
    private boolean gotoFlag = false;
    /**
     * From the special_flag argument; decorateRequest uses it to add 6207="2" to requests of
     * categories 12368 and 12370.
     */
    private boolean specialFlag = false;
    /**
     * From the CHOICE_TYPE argument; when true, category 12368 uses the multi-select config type
     * 7.
     */
    private boolean choiceType = false;
    /**
     * From the activity intent's hk_type extra, and 0 when that extra is missing. With category
     * 12416, the value 2 skips account tracking in onResume and refresh.
     */
    private int hkType = 0;
    /** The trade account the table shows (AppConfig2.tradeAccount), and the one it was loaded for. */
    String account;
    /**
     * Account recorded by the last refreshAccountInfo call. It stays null until the first call,
     * and that call only records the account and never reloads.
     */
    private String loadedAccount;


    /**
     * Each argument falls back to 0 or false when absent. The host activity is then read without a
     * null check, so this must run while the fragment is attached.
     */
    @Override
    public final void readArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            category = arg.getInt("category", 0);
            gotoFlag = arg.getBoolean("gotoFlag", false);
            specialFlag = arg.getBoolean("special_flag", false);
            choiceType = arg.getBoolean("CHOICE_TYPE", false);
        }
        // hk_type comes from the activity's intent, not from the fragment arguments, and keeps its
        // 0 default when the intent has no extras.
        Bundle intentExtras = getActivity().getIntent().getExtras();
        if (intentExtras != null) {
            hkType = intentExtras.getInt("hk_type");
        }
    }


    /**
     * Sets the base class display mode from the category. The first two case groups both set
     * isSpecialMode, 12148 and 12412 set isTradeMode, and any other category leaves both flags as
     * they were.
     */
    @Override
    public final void onInitTop() {
        switch (category) {
            case 12028:
            case 12126:
            case 12322:
            case 12324:
                isSpecialMode = true;
                break;
            case 12138:
            case 12140:
            case 12142:
            case 12144:
            case 12146:
            case 12152:
            case 12154:
            case 12180:
            case 12252:
            case 12254:
            case 12368:
            case 12370:
            case 12892:
                isSpecialMode = true;
                break;
            case 12148:
            case 12412:
                isTradeMode = true;
                break;
            default:
                break;
        }
    }

    /**
     * 配置查询参数
     */
    @Override
    public final void onAdapterReady(InfoQueryAdapter query) {
        // The base setup runs first and the fields set below override it. The query type is 2 for
        // 12148 and 12412, 3 with a cancel text listener for 12140 and 12180, and 0 or 6, with
        // optional date filters, for every other category.
        super.onAdapterReady(query);
        query.showIcon = true;
        if (category == 12148
                || category == 12412) {
            query.queryType = 2;
        } else if (category == 12140
                || category == 12180) {
            query.showIcon = true;
            query.queryType = 3;
            // Text-cell handler that builds the same cancel dialog as onBindRow. Here dataKeys
            // holds the lookup keys and titles holds the labels, and a missing value is shown as
            // an empty string without going through formatValue.
            query.textClickListener = new InfoQueryAdapter.TextClickListener() {
                @Override
                public final void onTextClick(QueryParams params, String[] titles, String[] dataKeys) {
                    final Hashtable<String, String> hashtable = params.fields;
                    DialogModel model = DialogModel.create();
                    // Each index gives one "title:" and value line. titles and dataKeys are read
                    // at the same index, so titles must be at least as long as dataKeys.
                    for (int i = 0; i < dataKeys.length; i++) {
                        String value = (hashtable.get(dataKeys[i]) == null) ? "" : TradeSession.formatValue(dataKeys[i], hashtable.get(dataKeys[i]));
                        model.add(titles[i] + ":", value);
                    }
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(getString(R.string.confirmcancel));
                    dialog.setListItems(model.getTableList());
                    dialog.content = getString(R.string.ifwantcancel);
                    dialog.style = 2;
                    // Plain cancel sends with tag false, so after a successful reply
                    // handleResponse only shows the message and reloads the table.
                    dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // Missing fields are sent as empty strings rather than left out of the
                            // request.
                            String stockCode = hashtable.get("1036") == null ? "" : hashtable.get("1036");
                            String shareholderAccount = hashtable.get("1037") == null ? "" : hashtable.get("1037");
                            String entrustDirection = hashtable.get("1026") == null ? "" : hashtable.get("1026");
                            String entrustAmount = hashtable.get("1042") == null ? "" : hashtable.get("1042");
                            String stockName = hashtable.get("1019") == null ? "" : hashtable.get("1019");
                            String entrustPrice = hashtable.get("1021") == null ? "" : hashtable.get("1021");
                            String exchangeType = hashtable.get("1003") == null ? "" : hashtable.get("1003");
                            String calledAmount = hashtable.get("1800") == null ? "" : hashtable.get("1800");
                            TradeResult result = null;
                            // 12140 sends request 12136 with 1212="1" plus eight row fields; 12180
                            // sends 12182 with code, amount, name, price and 1800 only. For
                            // example, a 12180 row without field 1021 still sends 1021 as "".
                            if (category == 12140) {
                                result = TradeSession.createRequest("12136").put("1212", "1").put("1036", stockCode).put("1037", shareholderAccount)
                                        .put("1026", entrustDirection).put("1042", entrustAmount).put("1019", stockName).put("1003", exchangeType)
                                        .put("1800", calledAmount);
                            } else if (category == 12180) {
                                result = TradeSession.createRequest("12182").put("1036", stockCode).put("1042", entrustAmount).put("1019", stockName).put("1021", entrustPrice)
                                        .put("1800", calledAmount);
                            } else {
                                // Any other category sends nothing, which keeps result non-null
                                // when build() is called below.
                                return;
                            }
                            Packet2 packet = new Packet2(result.build());
                            Packet2[] packets = {packet};
                            // Keeping the handle in the field is what lets handleResponse pick
                            // this reply out from every other reply it receives.
                            request = new TradeRequest2(packets);
                            request.tag = false;
                            registRequestListener(request);
                            sendRequest(request, true);
                        }
                    });

                    // As in the row-click path, the buy/sell direction is read from field 1026. It
                    // must hold "0" or "1" for the secondary button to appear.
                    entrustDirection = hashtable.get("1026");
                    //确认买入或者卖出
                    if (!TextUtils.isEmpty(entrustDirection)) {
                        // "0" adds the cancel-and-buy button and "1" adds cancel-and-sell. Any
                        // other value, or an empty or missing field, leaves the dialog with only
                        // confirm and cancel.
                        if (entrustDirection.equals("0")) {
                            dialog.setSecondaryButton(getString(R.string.cancelandbuy), new BaseDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    // These assignments set the fields that handleResponse reads
                                    // later. The locals declared just below have the same names
                                    // and shadow them inside this listener, so the request is
                                    // built from the locals, with the account taken from 1037
                                    // rather than 1041.
                                    stockCode = Functions.nonNull(hashtable.get("1036"));
                                    shareholderAccount = Functions.nonNull(hashtable.get("1041"));
                                    orderPrice = Functions.nonNull(hashtable.get("1021"));
                                    stockName = Functions.nonNull(hashtable.get("1019"));

                                    String stockCode = hashtable.get("1036") == null ? "" : hashtable.get("1036");
                                    String shareholderAccount = hashtable.get("1037") == null ? "" : hashtable.get("1037");
                                    String entrustDirection = hashtable.get("1026") == null ? "" : hashtable.get("1026");
                                    String entrustAmount = hashtable.get("1042") == null ? "" : hashtable.get("1042");
                                    String stockName = hashtable.get("1019") == null ? "" : hashtable.get("1019");
                                    String entrustPrice = hashtable.get("1021") == null ? "" : hashtable.get("1021");
                                    String exchangeType = hashtable.get("1003") == null ? "" : hashtable.get("1003");
                                    String calledAmount = hashtable.get("1800") == null ? "" : hashtable.get("1800");
                                    TradeResult result = null;
                                    if (category == 12140) {
                                        result = TradeSession.createRequest("12136").put("1212", "1").put("1036", stockCode).put("1037", shareholderAccount)
                                                .put("1026", entrustDirection).put("1042", entrustAmount).put("1019", stockName).put("1003", exchangeType)
                                                .put("1800", calledAmount);
                                    } else if (category == 12180) {
                                        result = TradeSession.createRequest("12182").put("1036", stockCode).put("1042", entrustAmount).put("1019", stockName).put("1021", entrustPrice)
                                                .put("1800", calledAmount);
                                    } else {
                                        return;
                                    }
                                    Packet2 packet = new Packet2(result.build());
                                    Packet2[] packets = {packet};
                                    request = new TradeRequest2(packets);
                                    // tag true makes a successful reply open MarginCommonScreen
                                    // with type 0, once the user confirms the message.
                                    request.tag = true;
                                    registRequestListener(request);
                                    sendRequest(request, true);
                                }
                            });
                        } else if (entrustDirection.equals("1")) {
                            dialog.setSecondaryButton(getString(R.string.cancelandsell), new BaseDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    // Same steps as the buy button. Here the direction is "1",
                                    // which leads handleResponse to open the entrust screen with
                                    // type 1.
                                    stockCode = Functions.nonNull(hashtable.get("1036"));
                                    shareholderAccount = Functions.nonNull(hashtable.get("1041"));
                                    orderPrice = Functions.nonNull(hashtable.get("1021"));
                                    stockName = Functions.nonNull(hashtable.get("1019"));

                                    String stockCode = hashtable.get("1036") == null ? "" : hashtable.get("1036");
                                    String shareholderAccount = hashtable.get("1037") == null ? "" : hashtable.get("1037");
                                    String entrustDirection = hashtable.get("1026") == null ? "" : hashtable.get("1026");
                                    String entrustAmount = hashtable.get("1042") == null ? "" : hashtable.get("1042");
                                    String stockName = hashtable.get("1019") == null ? "" : hashtable.get("1019");
                                    String entrustPrice = hashtable.get("1021") == null ? "" : hashtable.get("1021");
                                    String exchangeType = hashtable.get("1003") == null ? "" : hashtable.get("1003");
                                    String calledAmount = hashtable.get("1800") == null ? "" : hashtable.get("1800");
                                    TradeResult result = null;
                                    if (category == 12140) {
                                        result = TradeSession.createRequest("12136").put("1212", "1").put("1036", stockCode).put("1037", shareholderAccount)
                                                .put("1026", entrustDirection).put("1042", entrustAmount).put("1019", stockName).put("1003", exchangeType)
                                                .put("1800", calledAmount);
                                    } else if (category == 12180) {
                                        result = TradeSession.createRequest("12182").put("1036", stockCode).put("1042", entrustAmount).put("1019", stockName).put("1021", entrustPrice)
                                                .put("1800", calledAmount);
                                    } else {
                                        return;
                                    }
                                    Packet2 packet = new Packet2(result.build());
                                    Packet2[] packets = {packet};
                                    request = new TradeRequest2(packets);
                                    // Marks this as a cancel-then-reorder request, in the same way
                                    // as the buy button.
                                    request.tag = true;
                                    registRequestListener(request);
                                    sendRequest(request, true);

                                }
                            });
                        }
                    }
                    // Cancel has no listener and only closes the dialog. The confirm colour
                    // override below applies to this text path only, not to the dialog built in
                    // onBindRow.
                    dialog.setCancelButton(getString(R.string.cancel), null);
                    dialog.confirmColorOverride = getActivity().getResources().getColor(R.color.dialog_blue);
                    dialog.showIfAttached(getActivity());
                }
            };
        } else {
            // The default type is 0. 12138 and 12142 add a date filter on keys 1039 and 1046, the
            // same keys onInitData sets as the sort field for those categories.
            query.queryType = 0;
            if (category == 12138 || category == 12142) {
                query.queryType = 0;
                query.showDate = true;
                if (category == 12138) {
                    query.dateKey = "1039";
                } else {
                    query.dateKey = "1046";
                }
            } else if (category == 12958) {
                // The columns come from the dictionary of the next category number: 12958 loads
                // "12959" and takes entry [1]. The date filter with the end-date icon is switched
                // on only if that list contains key 1598.
                columnKeys2 = DictionaryLoader.loadDictionary(String.valueOf(category + 1))[1];
                boolean isContain = false;
                for (int i = 0; i < columnKeys2.length; i++) {
                    if (columnKeys2[i].equals("1598")) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    query.showDate = true;
                    query.dateKey = "1598";
                    query.actionIcon = R.drawable.icon_enddate;
                }
                query.queryType = 6;
            } else if (category == 12422) {
                // 12422 always filters on date key 1442 and uses query type 6.
                query.showDate = true;
                query.dateKey = "1442";
                query.queryType = 6;
            } else {
                query.queryType = 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listed categories, and 12416 when hk_type is 2, never record or compare the trade
        // account, so an account switch does not reload them here.
        if (category != 12152 && category != 12154 && category != 12252 && category != 12254 && category != 12368
                && category != 12892 && category != 12370 && !(category == 12416 && hkType == 2)) {
            // Example: the table was loaded for account A, then account B logs in. On return,
            // refreshAccountInfo sees that B differs from A, reloads once and records B.
            account = AppConfig2.getInstance().tradeAccount;
            refreshAccountInfo(account);
        }
        // the credit screen's cancel tab (its only host) shows the cards or the table as its header's 卡片/列表 names,
        // the stored view mode (as TradeQueryFragment does)
        if (category == 12140) {
            onDialog(AppConfig2.getInstance().viewMode);
        }
    }

    /** Reloads the table when another trade account logged in since it was loaded. */
    private void refreshAccountInfo(String account) {
        // All four conditions must hold. The first call, with loadedAccount still null, only
        // records the account. A null account is also recorded as null, so the next non-null
        // account does not trigger a reload either.
        if (account != null && loadedAccount != null && !account.equals(loadedAccount) && tableLayout != null) {
            refreshTable();
        }
        // The account is recorded even when there is no table yet, so a change seen before the
        // table exists is not replayed later.
        loadedAccount = account;
    }

    @Override
    public final void refresh() {
        super.refresh();
        // Before the table exists only the base refresh runs, and the account is not recorded.
        if (tableLayout == null)
            return;
        refreshTable();
        // The table has just been reloaded, so this call mainly records the account. If the
        // account differs from the last one recorded, refreshAccountInfo reloads the table once
        // more.
        if (category != 12152 && category != 12154 && category != 12252 && category != 12254 && category != 12368
                && category != 12892 && category != 12370 && !(category == 12416 && hkType == 2)) {
            account = AppConfig2.getInstance().tradeAccount;
            refreshAccountInfo(account);
        }
    }

    @Override
    public final void onInitData() {
        // These sort fields match the date keys set for the same categories in onAdapterReady;
        // other categories leave sortField unchanged.
        if (category == 12142) {
            sortField = "1046";
        } else if (category == 12138) {
            sortField = "1039";
        }
    }

    @Override
    public final QueryConfig createConfig(QueryConfig configs) {
        // Type 16 also sets a window from startOffset -6 to endOffset 0. Type 7 is the
        // multi-select mode read by initTableView, onDataLoaded and arrangeDualColumns, and any
        // category not listed gets type 2.
        switch (category) {
            case 12028:
            case 12126:
                configs.type = 2;
                break;
            case 12140:
            case 12180:
            case 12370:
            case 12416:
                configs.type = 3;
                break;
            case 12144:
            case 12146:
            case 12148:
            case 12322:
            case 12324:
            case 12412:
            case 12422:
            case 12510:
            case 12522:
            case 12958:
                configs.type = 16;
                configs.startOffset = -6;
                configs.endOffset = 0;
                break;
            case 12152:
                configs.type = 4;
                break;
            case 12154:
            case 12252:
            case 12254:
                configs.type = 4;
                // 12154, 12252 and 12254 also reset clickedRowIndex to 0. 12152 shares type 4 but
                // keeps its current index.
                clickedRowIndex = 0;
                break;
            case 12320:
                // Flag 8624 switches 12320 to type 2, and decorateRequest then sets both 1022 and
                // 1023 to TradeSession.getDate(0) instead of using a window.
                if (AppConfig.getFlag() != 8624) {
                    configs.type = 16;
                    configs.startOffset = -6;
                    configs.endOffset = 0;
                } else {
                    configs.type = 2;
                }
                break;
            case 12368:
                // Type 7 applies when the flag is 8613 or CHOICE_TYPE was passed; otherwise the
                // type is 3.
                if (AppConfig.getFlag() != 8613 && !choiceType) {
                    configs.type = 3;
                } else {
                    configs.type = 7;
                }
                break;
            case 12892:
                configs.type = 7;
                break;
            default:
                configs.type = 2;
                break;
        }
        // Flag 8661 relabels the three query ranges as past week, past half month and past month,
        // whatever the category.
        if (AppConfig.getFlag() == 8661) {
            setQueryLabels("近一周", "近半月", "近一月");
        }
        return configs;
    }

    @Override
    public final TradeResult decorateRequest(TradeResult params) {
        // Adds category-specific fields to the base request and returns the same object.
        // Categories that are not listed pass through unchanged.
        switch (category) {
            case 12028:
                params.put("1019", "").put("1036", "");
                break;
            case 12126:
                params.putInt("1028", 0);
                break;
            case 12138:
                // 12138 and 12142 both set 1026 to "2" and blank 1206 and 1277; 12142 also sets
                // 1217 to 1.
                params.put("1026", "2").put("1206", "").put("1277", "");
                break;
            case 12140:
                params.put("1036", "").put("1026", "");
                break;
            case 12142:
                params.put("1026", "2").putInt("1217", 1).put("1206", "").put("1277", "");
                break;
            case 12148:
                // Flag 8647 sends 1028 empty, and any other flag sends "0".
                if (AppConfig.getFlag() == 8647) {
                    params.put("1028", "");
                } else {
                    params.put("1028", "0");
                }
                break;
            case 12180:
                params.put("1214", "1").put("1036", "").put("1026", "");
                break;
            case 12320:
                if (AppConfig.getFlag() == 8624) {
                    // Both date fields get the same date from getDate(0); this matches the type-2
                    // config that createConfig chose for this flag.
                    params.put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0));
                }
                break;
            case 12368:
            case 12370:
                // With special_flag, 12368 and 12370 add 6207="2". 22016 and 22018 always add it,
                // together with 2315="0" and an empty 9006.
                if (specialFlag) {
                    params.put("6207", "2");
                }
                break;
            case 12892:
                // 12892 sends fixed values: 1026 "1", 2315 "0" and 1028 as the integer 0.
                params.put("1026", "1").put("2315", "0").putInt("1028", 0);
                break;
            case 22016:
                params.put("6207", "2").put("2315", "0").put("9006", "");
                break;
            case 22018:
                params.put("6207", "2").put("2315", "0").put("9006", "");
                break;
            default:
                break;
        }
        return params;
    }

    @Override
    public final void onBindRow(TableLayoutGroup.TableRow2 tr, int pos, String[] keys, String[] title) {
        // The base binding always runs first, whichever branch follows.
        super.onBindRow(tr, pos, keys, title);
        // For 12140 and 12180 this builds and shows the row's cancel dialog at once. Each line's
        // lookup key is title[i] and its label is keys[i].
        if (category == 12140 || category == 12180) {
            final Hashtable<String, String> hashtable = getRowData(pos);
            DialogModel model = DialogModel.create();
            for (int i = 0; i < title.length; i++) {
                String value = TradeSession.formatValue(title[i], hashtable.get(title[i]));
                model.add(keys[i] + ":", value);
            }
            ArrayList list = model.getTableList();
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle(getString(R.string.ifwantcancel));
            dialog.setListItems(list);
            dialog.style = 2;
            // Same plain-cancel request as the text path, sent with tag false.
            dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    String stockCode = hashtable.get("1036") == null ? "" : hashtable.get("1036");
                    String shareholderAccount = hashtable.get("1037") == null ? "" : hashtable.get("1037");
                    String entrustDirection = hashtable.get("1026") == null ? "" : hashtable.get("1026");
                    String entrustAmount = hashtable.get("1042") == null ? "" : hashtable.get("1042");
                    String stockName = hashtable.get("1019") == null ? "" : hashtable.get("1019");
                    String entrustPrice = hashtable.get("1021") == null ? "" : hashtable.get("1021");
                    String exchangeType = hashtable.get("1003") == null ? "" : hashtable.get("1003");
                    String calledAmount = hashtable.get("1800") == null ? "" : hashtable.get("1800");
                    TradeResult result;
                    if (category == 12140) {
                        result = TradeSession.createRequest("12136").put("1212", "1").put("1036", stockCode).put("1037", shareholderAccount)
                                .put("1026", entrustDirection).put("1042", entrustAmount).put("1019", stockName).put("1003", exchangeType)
                                .put("1800", calledAmount);
                    } else if (category == 12180) {
                        result = TradeSession.createRequest("12182").put("1036", stockCode).put("1042", entrustAmount).put("1019", stockName).put("1021", entrustPrice).put("1800", calledAmount);
                    } else {
                        return;
                    }
                    Packet2 packet = new Packet2(result.build());
                    Packet2[] packets = {packet};
                    request = new TradeRequest2(packets);
                    request.tag = false;
                    registRequestListener(request);
                    sendRequest(request, true);

                }
            });

            // The field is overwritten each time this runs, so handleResponse reads the direction
            // of the most recently built dialog.
            entrustDirection = hashtable.get("1026");
            if (!TextUtils.isEmpty(entrustDirection)) {
                if (entrustDirection.equals("0")) {
                    dialog.setSecondaryButton(getString(R.string.cancelandbuy), new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // Saves the stock fields for handleResponse; the request below is
                            // built from the shadowing locals and sent with tag true.
                            stockCode = Functions.nonNull(hashtable.get("1036"));
                            shareholderAccount = Functions.nonNull(hashtable.get("1041"));
                            orderPrice = Functions.nonNull(hashtable.get("1021"));
                            stockName = Functions.nonNull(hashtable.get("1019"));

                            String stockCode = hashtable.get("1036") == null ? "" : hashtable.get("1036");
                            String shareholderAccount = hashtable.get("1037") == null ? "" : hashtable.get("1037");
                            String entrustDirection = hashtable.get("1026") == null ? "" : hashtable.get("1026");
                            String entrustAmount = hashtable.get("1042") == null ? "" : hashtable.get("1042");
                            String stockName = hashtable.get("1019") == null ? "" : hashtable.get("1019");
                            String entrustPrice = hashtable.get("1021") == null ? "" : hashtable.get("1021");
                            String exchangeType = hashtable.get("1003") == null ? "" : hashtable.get("1003");
                            String calledAmount = hashtable.get("1800") == null ? "" : hashtable.get("1800");
                            TradeResult result = null;
                            if (category == 12140) {
                                result = TradeSession.createRequest("12136").put("1212", "1").put("1036", stockCode).put("1037", shareholderAccount)
                                        .put("1026", entrustDirection).put("1042", entrustAmount).put("1019", stockName).put("1003", exchangeType)
                                        .put("1800", calledAmount);
                            } else if (category == 12180) {
                                result = TradeSession.createRequest("12182").put("1036", stockCode).put("1042", entrustAmount).put("1019", stockName).put("1021", entrustPrice).put("1800", calledAmount);
                            } else {
                                return;
                            }
                            Packet2 packet = new Packet2(result.build());
                            Packet2[] packets = {packet};
                            request = new TradeRequest2(packets);
                            request.tag = true;
                            registRequestListener(request);
                            sendRequest(request, true);

                        }
                    });
                } else if (entrustDirection.equals("1")) {
                    // Cancel-and-sell counterpart; after a successful reply, handleResponse opens
                    // the entrust screen with type 1.
                    dialog.setSecondaryButton(getString(R.string.cancelandsell), new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            stockCode = Functions.nonNull(hashtable.get("1036"));
                            shareholderAccount = Functions.nonNull(hashtable.get("1041"));
                            orderPrice = Functions.nonNull(hashtable.get("1021"));
                            stockName = Functions.nonNull(hashtable.get("1019"));


                            String stockCode = hashtable.get("1036") == null ? "" : hashtable.get("1036");
                            String shareholderAccount = hashtable.get("1037") == null ? "" : hashtable.get("1037");
                            String entrustDirection = hashtable.get("1026") == null ? "" : hashtable.get("1026");
                            String entrustAmount = hashtable.get("1042") == null ? "" : hashtable.get("1042");
                            String stockName = hashtable.get("1019") == null ? "" : hashtable.get("1019");
                            String entrustPrice = hashtable.get("1021") == null ? "" : hashtable.get("1021");
                            String exchangeType = hashtable.get("1003") == null ? "" : hashtable.get("1003");
                            String calledAmount = hashtable.get("1800") == null ? "" : hashtable.get("1800");
                            TradeResult result = null;
                            if (category == 12140) {
                                result = TradeSession.createRequest("12136").put("1212", "1").put("1036", stockCode).put("1037", shareholderAccount)
                                        .put("1026", entrustDirection).put("1042", entrustAmount).put("1019", stockName).put("1003", exchangeType)
                                        .put("1800", calledAmount);
                            } else if (category == 12180) {
                                result = TradeSession.createRequest("12182").put("1036", stockCode).put("1042", entrustAmount).put("1019", stockName).put("1021", entrustPrice).put("1800", calledAmount);
                            } else {
                                return;
                            }
                            Packet2 packet = new Packet2(result.build());
                            Packet2[] packets = {packet};
                            request = new TradeRequest2(packets);
                            request.tag = true;
                            registRequestListener(request);
                            sendRequest(request, true);

                        }
                    });
                }
            }
            // Unlike the text path, there is no confirm colour override here.
            dialog.setCancelButton(getString(R.string.cancel), null);
            dialog.showIfAttached(getActivity());
        } else if (category == 12368
                || category == 12370
                || category == 12416) {
            // An out-of-range position returns before finish(), so the screen stays open.
            if (pos < 0 || pos >= tableLayout.getDataModel().size())
                return;
            Hashtable<String, String> hashtable = getRowData(pos);
            // hk_type is read again from the intent rather than from hkType. With 0 the fields go
            // back as a result, with 1 they go into static fields of MarginCommonEntrust, and with
            // 2 only field 1221 goes back.
            Bundle bundle = getActivity().getIntent().getExtras();
            if (null != bundle) {
                if (bundle.getInt("hk_type") == 0) {
                    Bundle extras = new Bundle();
                    extras.putInt("also_assi_back_index", 1);
                    extras.putString("total_repayment", Functions.nonNull(hashtable.get("1463")));
                    // Flag 8662 takes principal and interest from 1512 and 1986; other flags take
                    // them from 1830 and 1921. Every extra passes through Functions.nonNull.
                    if (AppConfig.getFlag() == 8662)
                    {
                        extras.putString("principal_repayment", Functions.nonNull(hashtable.get("1512")));
                        extras.putString("interest_repayment", Functions.nonNull(hashtable.get("1986")));

                    }
                    else
                    {
                        extras.putString("principal_repayment", Functions.nonNull(hashtable.get("1830")));
                        extras.putString("interest_repayment", Functions.nonNull(hashtable.get("1921")));
                    }
                    extras.putString("alsocontractnum_repayment", Functions.nonNull(hashtable.get("1911")));
                    extras.putString("alsoserialnum_repayment", Functions.nonNull(hashtable.get("1221")));
                    // 1463 is used when it is non-empty, otherwise 1469. total_repayment above
                    // always takes 1463, so the two extras can differ.
                    if (!TextUtils.isEmpty(hashtable.get("1463"))) {
                        extras.putString("aslsosssineed_repayment", Functions.nonNull(hashtable.get("1463")));
                    } else {
                        extras.putString("aslsosssineed_repayment", Functions.nonNull(hashtable.get("1469")));
                    }
                    extras.putString("code_repayment", Functions.nonNull(hashtable.get("1036")));
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    // Result code 1 with also_assi_back_index 1. arrangeDualColumns returns the
                    // same code with index 0.
                    getActivity().setResult(1, intent);
                } else if (bundle.getInt("hk_type") == 1) {
                    // These static fields take the raw Hashtable values, so a missing field stores
                    // null.
                    MarginCommonEntrust.contractNo = hashtable.get("1911");
                    MarginCommonEntrust.entrustNo = hashtable.get("1221");
                    if (!TextUtils.isEmpty(hashtable.get("1463"))) {
                        MarginCommonEntrust.remark = hashtable.get("1463");
                    } else {
                        MarginCommonEntrust.remark = hashtable.get("1469");
                    }
                    MarginCommonEntrust.repayCode = hashtable.get("1036");

                } else if (bundle.getInt("hk_type") == 2) {
                    // Returns only the serial number from field 1221, with the same result code 1.
                    Bundle extras = new Bundle();
                    extras.putString("alse_serialnum", Functions.nonNull(hashtable.get("1221")));
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    getActivity().setResult(1, intent);
                }
            }
            // The activity finishes for every hk_type, and also when the intent has no extras.
            getActivity().finish();
        } else {
            // Every other category hands the row to bindDetailRow.
            bindDetailRow(tr, pos, keys, title);
        }
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 tr, int pos, String[] keys, String[] title) {
        // The gotoFlag branches cast the host to MarginCommonScreen2, so these categories must run
        // inside that screen when gotoFlag is set. 12154 passes code 1036 and extra code 6187,
        // then shows page 0.
        if (category == 12154 && gotoFlag) {
            Hashtable<String, String> hs = getRowData(pos);
            ((MarginCommonScreen2) getActivity()).code = hs.get("1036");
            ((MarginCommonScreen2) getActivity()).extraCode = hs.get("6187");
            ((MarginCommonScreen2) getActivity()).showPage(0);
        }else if (category == 12252 && gotoFlag) {
            // 12252 passes only the code before showing page 0; without gotoFlag it falls through
            // to the base click.
            Hashtable<String, String> hs = getRowData(pos);
            ((MarginCommonScreen2) getActivity()).code = hs.get("1036");
            ((MarginCommonScreen2) getActivity()).showPage(0);
        }else if (category == 12154 && !gotoFlag) {
            // Without gotoFlag, 12154 starts a new MarginCommonScreen2 in mode 1 with the row's
            // 1036 value as scode.
            String code = getRowData(pos).get("1036");
            Bundle bundle = new Bundle();
            bundle.putString("scode", code);
            bundle.putInt("mode", 1);
            startActivity(MarginCommonScreen2.class, bundle);
        }else {
            super.onRowClick(tr, pos, keys, title);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base class handles every reply first, and every reply is cast to TradeResponse2
        // before the check below.
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // Only the reply to the latest cancel request is handled. A reply for an older request
        // whose handle was overwritten fails this check.
        if (requestHandle == this.request) {
            TradeResult result = TradeResult.parse(packet.payload);
            // Read now, because another cancel may replace the request field before the user
            // confirms.
            final boolean confirmFlag = (Boolean) this.request.tag;
            // On failure, field 21009 of the reply is shown instead of a dialog.
            if (result.isSuccess()) {
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(getResources().getString(R.string.warn));
                // The dialog text is field 1208 from row 0 of the reply.
                dialog.content = result.getValue(0, "1208");
                dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Only tag-true replies navigate. Direction "0" opens MarginCommonScreen
                        // with type 0 and "1" opens it with type 1, passing the saved stockCode
                        // and stockName and finishing this activity; any other case only closes
                        // the dialog.
                        if (confirmFlag) {
                            if (!TextUtils.isEmpty(entrustDirection)) {
                                if (entrustDirection.equals("0")) {
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("scode", stockCode);
                                        bundle.putString("saccount", stockName);
                                        bundle.putInt("type", 0);
                                        intent.setClass(activity,MarginCommonScreen.class);
                                        intent.putExtras(bundle);
                                        activity.startActivity(intent);
                                        activity.finish();
                                        return;
                                    }
                                }
                                else if (entrustDirection.equals("1")) {
                                    // Same as the buy branch, but with type 1; the activity null
                                    // check guards against the fragment having been detached
                                    // before confirm.
                                    FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("scode", stockCode);
                                        bundle.putString("saccount", stockName);
                                        bundle.putInt("type", 1);
                                        intent.setClass(activity,MarginCommonScreen.class);
                                        intent.putExtras(bundle);
                                        activity.startActivity(intent);
                                        activity.finish();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                });
                // The dialog is made non-cancelable, and the table reload starts right away rather
                // than after confirm.
                dialog.setCancelable(false);
                dialog.showIfAttached(getActivity());
                refreshTable();
            } else {
                showMessage(result.getField("21009"));
            }
        }
    }

    @Override
    public final void initTableView() {
        super.initTableView();
        //多选的指令
        if (getConfig().type == 7) {
            selectedContracts = new ArrayList<String>();
        }

        // For flag 8661, the 12148 table gets a footer tip saying that the fee equals commission
        // plus exchange fees, and that the sum of the two is what the client actually pays.
        if (AppConfig.getFlag() == 8661 && category == 12148) {
            LinearLayout additionLayout = (LinearLayout) layoutInflater.inflate(R.layout.zjls_tip_layout, null);
            setParentBottomView(additionLayout);
            TextView tipText = (TextView) additionLayout.findViewById(R.id.tip_tv);
            tipText.setText("“手续费”=“佣金”+“交易所规费”，客户实际支付的手续费以“佣金”+“交易所规费”之和为准");
        }

    }

    @Override
    public final void arrangeDualColumns() {
        // Returns the checked rows of the multi-select table to the caller.
        List<String> context = selectedContracts;
        List<Integer> selectedIndex = tableLayout.getCheckedIndex();
        List<TableLayoutGroup.TableRow2> selectedRows = new ArrayList<TableLayoutGroup.TableRow2>();
        // Only checked rows whose 1221 value appears in selectedContracts go into selectedRows.
        for (int i = 0; i < selectedIndex.size(); i++) {
            TableLayoutGroup.TableRow2 row = tableLayout.getDataModel().get(selectedIndex.get(i));
            if (context.contains(getRowData(selectedIndex.get(i)).get("1221"))) {
                selectedRows.add(row);
            }
        }
        //选中的数据
        List<Hashtable<String, String>> selectedData = new ArrayList<Hashtable<String, String>>();
        // selectedData takes every checked row without that filter, so the two lists can differ in
        // length.
        for (int i = 0; i < selectedIndex.size(); i++) {
            selectedData.add(getRowData(selectedIndex.get(i)));
        }
        // An empty selectedRows means no checked row matched a loaded contract; the screen then
        // stays open.
        if (null == selectedRows || selectedRows.size() == 0) {
            showMessage("请选择合约");
        } else {
            // Example: under flag 8626 with 6084="3", four checked rows show the limit message and
            // keep the screen open. The count compared is selectedData, not selectedRows.
            if (AppConfig.getFlag() == 8626 && !TextUtils.isEmpty(maxContractLimit)) {
                int totalLen = Functions.parseInt(maxContractLimit);
                if (selectedData.size() > totalLen) {
                    showMessage("选择合约数超过最大限制" + maxContractLimit + "条，请重新选择");
                    return;
                }
            }
            // The selection travels through static fields of MarginDirectEntrust; the intent
            // itself carries only index 0.
            MarginDirectEntrust.alsoRecords = selectedData;
            MarginDirectEntrust.tableGroups = selectedRows;
            Bundle bundle = new Bundle();
            bundle.putInt("also_assi_back_index", 0);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Result code 1, as in the single-row return from onBindRow, which uses index 1
            // instead.
            getActivity().setResult(1, intent);
            getActivity().finish();
        }

    }

    @Override
    public final void onDataLoaded(TradeResult result, String[] keys, int length) {
        int type = getConfig().type;
        // Only type 7 collects anything here. Contract numbers are appended on every load without
        // clearing, which does not change the result of the contains() check in
        // arrangeDualColumns.
        if (type == 7) {
            this.columnKeys2 = keys;
            for (int i = 0; i < length; i++) {
                String contractNum = result.getValue(i, "1221");
                selectedContracts.add(contractNum);
            }
            // The limit is overwritten from row 0 on each load.
            this.maxContractLimit = result.getValue(0, "6084");

        }
    }
}
