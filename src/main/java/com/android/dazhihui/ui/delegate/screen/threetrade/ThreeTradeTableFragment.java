/*
 * Runs a configurable trade query table whose behavior is set by the numeric `category`.
 * `onInitTop` picks a mode flag and `createConfig` picks a query type and date window.
 * `decorateRequest` adds request fields, and `onAdapterReady` and `onRowClick` decide what a tap
 * does. For category 12600, a tap opens a confirmation dialog, and confirming calls
 * `sendQueryRequest`, which sends a 12602 request for the row's field 1800. `handleResponse` then
 * matches the reply against the stored request, shows the server's message and, on success,
 * reloads the table.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.text.TextUtils;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeConfig;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;

public class ThreeTradeTableFragment extends TradeNormalQueryFragment {
    /**
     * Account entry cached by `decorateRequest`. It is looked up only while null and reused
     * afterwards, and its element 1 is sent as field 1019.
     */
    private String[] tableRow;
    /**
     * Last request sent by `sendQueryRequest`, so `handleResponse` can tell its reply apart from
     * the table's own query replies.
     */
    private TradeRequest2 request;

    @Override
    public final int mapTableType(int type) {
        // Categories 22079 and 22097 reuse the table layout of 22078 and 22096; every other
        // category defers to the superclass.
        if (this.category == 22079) {
            return 22078;
        }
        if (this.category == 22097) {
            return 22096;
        }
        return super.mapTableType(type);
    }

    @Override
    public final void onInitTop() {
        // Sets at most one mode flag per category; categories not listed leave all three flags as
        // they were.
        if (this.category == 12600) {
            this.isSpecialMode = true;
        } else if (this.category == 12598) {
            this.isSingleKeyMode = true;
        } else if (this.category == 12622) {
            this.isSingleKeyMode = true;
        } else if (this.category == 22090) {
            this.isSingleKeyMode = true;
        } else if (this.category == 22092) {
            this.isSingleKeyMode = true;
        } else if (this.category == 22086) {
            this.isFundMode = true;
        } else if (this.category == 22094) {
            this.isFundMode = true;
        }
    }

    @Override
    public final void onAdapterReady(InfoQueryAdapter config) {
        super.onAdapterReady(config);
        // Row coloring is enabled for every category, after the superclass has configured the
        // adapter.
        config.useRowColors = true;
        if (this.category == 12600) {
            config.queryType = 3;
            // Tapping row text lists each title with its value and asks for confirmation, and
            // confirming sends the 12602 request built from this row's fields.
            config.textClickListener = new InfoQueryAdapter.TextClickListener() {
                @Override
                public final void onTextClick(QueryParams row, String[] titles, String[] fields) {
                    String array;
                    final Hashtable<String, String> data = row.fields;
                    DialogModel dialogModel = DialogModel.create();
                    for (int i = 0; i < fields.length; i++) {
                        // Missing fields are shown as an empty string; present ones are formatted
                        // per field key first.
                        if (data.get(fields[i]) == null) {
                            array = "";
                        } else {
                            array = data.get(fields[i]);
                            array = TradeSession.formatValue(fields[i], array);
                        }
                        dialogModel.add(titles[i] + ":", array);
                    }
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(getString(R.string.confirmcancel));
                    dialog.setListItems(dialogModel.getTableList());
                    dialog.content = getString(R.string.ifwantcancel);
                    dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            sendQueryRequest(data);
                        }
                    });
                    dialog.setCancelButton(getString(R.string.cancel), null);
                    dialog.showIfAttached(getActivity());
                }
            };
        } else if (this.category == 12622 || this.category == 12598) {
            config.queryType = 0;
            // `codeKey` names the row field that holds the code: 1039 for 12598 and 1046 for
            // 12622.
            if (this.category == 12598) {
                config.codeKey = "1039";
            } else {
                config.codeKey = "1046";
            }
        } else {
            config.queryType = 0;
        }
    }

    @Override
    public final TradeNormalQueryFragment.QueryConfig createConfig(TradeNormalQueryFragment.QueryConfig config) {
        // Categories not listed keep the incoming `config.type`. The window cases use start offset
        // -6 and end offset 0.
        switch (this.category) {
            case 12600:
                config.type = 3;
                break;
            case 22079:
            case 22090:
            case 22092:
            case 22097:
                config.type = 16;
                config.startOffset = -6;
                config.endOffset = 0;
                break;
            case 22026:
                config.type = 4;
                break;
            case 22094:
                // 22094 uses type 17 when `TradeConfig.sharedText` is "1" and type 16 otherwise.
                // This matches `decorateRequest`, which adds field 1028 only in the type 16 case.
                if (TradeConfig.sharedText.equals("1")) {
                    config.type = 17;
                    config.startOffset = -6;
                    config.endOffset = 0;
                } else {
                    config.type = 16;
                    config.startOffset = -6;
                    config.endOffset = 0;
                }
                break;
            case 12622:
            case 12598:
            case 22078:
            case 22084:
            case 22086:
            case 22096:
                config.type = 2;
                break;
        }
        // Under flag 8661 the three range labels become "last week", "last half month" and "last
        // month".
        if (AppConfig.getFlag() == 8661) {
            setQueryLabels("近一周", "近半月", "近一月");
        }
        return config;
    }

    @Override
    public final TradeResult decorateRequest(TradeResult params) {
        String exchangeType;
        switch (this.category) {
            case 22096:
                // Fields 1022 and 1023 both get `getDate(0)`, so the range starts and ends on the
                // same day.
                params.put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0));
                break;
            case 22084:
            case 22086:
                exchangeType = "9";
                // The lookup runs only on the first request; later requests reuse the cached row.
                if (this.tableRow == null) {
                    this.tableRow = onSuccess(exchangeType);
                }
                params.put("1021", exchangeType).put("1019", this.tableRow[1]);
                break;
            case 22094:
                if (!TradeConfig.sharedText.equals("1")) {
                    params.put("1028", "9");
                }
                break;
            case 22078:
            case 22079:
                // Exchange type "23" is chosen only when that exchange is supported and an account
                // exists for market 23; otherwise "9" is used.
                if (AppConfig.isSupportBjStockExchange() && TradeSession.getAccountForMarket("23") != null) {
                    exchangeType = "23";
                } else {
                    exchangeType = "9";
                }
                if (this.tableRow == null) {
                    this.tableRow = onSuccess(exchangeType);
                }
                // 22079 differs from 22078 only in leaving out the single-day date pair.
                if (this.category == 22079) {
                    params.put("1021", exchangeType).put("1019", this.tableRow[1]);
                } else {
                    params.put("1021", exchangeType).put("1019", this.tableRow[1]).put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0));
                }
                break;
        }
        return params;
    }

    // Returns the account entry for the given exchange type, or three empty values if none matches.
    private static String[] onSuccess(String exchange) {
        // Scans the account list in order and returns the first entry whose element 0 equals the
        // exchange. For example, with "9" and entries ["23",…] then ["9","A1",…], it returns the
        // second. A null list or an empty exchange skips the scan.
        if (TradeSession.accountList != null && !TextUtils.isEmpty(exchange)) {
            for (String[] account : TradeSession.accountList) {
                if (exchange.equals(account[0])) {
                    return account;
                }
            }
        }
        // The fallback has three empty strings, so callers can still read index 1 and send "" as
        // field 1019.
        String[] result = new String[3];
        for (int i = 0; i < 3; i++) {
            result[i] = "";
        }
        return result;
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, final int position, String[] fieldNames, final String[] sortFields) {
        super.onRowClick(row, position, fieldNames, sortFields);
        final Hashtable<String, String> data;
        switch (this.category) {
            case 22096:
            case 22078:
            case 22079:
            case 22090:
            case 22092:
            case 22097:
            case 22094:
                // These categories hand the tapped row to `bindDetailRow`.
                bindDetailRow(row, position, fieldNames, sortFields);
                break;
            case 12600:
                // `fieldNames[i]` is paired with the value under `sortFields[i]`, so `fieldNames`
                // must be at least as long as `sortFields`. Unlike the text-click path, values are
                // not formatted here.
                data = getRowData(position);
                DialogModel dialogModel = DialogModel.create();
                for (int i = 0; i < sortFields.length; i++) {
                    dialogModel.add(fieldNames[i], data.get(sortFields[i]));
                }
                ArrayList list = dialogModel.getTableList();
                BaseDialog mDialog = new BaseDialog();
                mDialog.setTitle(getString(R.string.ifwantcancel));
                mDialog.setListItems(list);
                mDialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        sendQueryRequest(data);
                    }
                });
                mDialog.setCancelButton(getString(R.string.cancel), null);
                mDialog.showIfAttached(getActivity());
                break;
        }
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        Packet2 packet2 = ((TradeResponse2) response).packet;
        // Replies to any other request are left to the superclass call above.
        if (request == this.request) {
            TradeResult queryResult = TradeResult.parse(packet2.payload);
            // On success, field 1208 of the first row is shown and the table is reloaded; on
            // failure, header 21009 is shown instead.
            if (queryResult.isSuccess()) {
                showMessage(queryResult.getValue(0, "1208"));
                refreshTable();
                return;
            }
            showMessage(queryResult.getHeader("21009"));
        }
    }

    public final void sendQueryRequest(Hashtable<String, String> requestFields) {
        // Nothing is sent when no trade session is logged in. A missing 1800 value is sent as "".
        if (TradeSession.isLoggedIn()) {
            String stockCode = requestFields.get("1800") == null ? "" : requestFields.get("1800");
            Packet2[] packet2Array = new Packet2[]{new Packet2(TradeSession.createRequest("12602").put("1800", stockCode).build())};
            // Replacing the stored request means a reply to any earlier 12602 request no longer
            // matches in `handleResponse`.
            this.request = new TradeRequest2(packet2Array);
            // The listener is registered before sending so the reply reaches `handleResponse`.
            registRequestListener(this.request);
            sendRequest(this.request, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both resume and refresh set the table's adapter up again (the view mode may have
        // changed elsewhere).
        InfoQueryAdapter infoQuery = tableAdapter;
        if (infoQuery != null) onAdapterReady(infoQuery);
    }

    @Override
    public final void onDataRefresh() {
        super.onDataRefresh();
        // Before the table layout exists there is nothing to reconfigure, so the adapter step is
        // skipped.
        if (this.tableLayout == null) {
            return;
        }
        InfoQueryAdapter infoQuery = tableAdapter;
        if (infoQuery != null) onAdapterReady(infoQuery);
    }
}
