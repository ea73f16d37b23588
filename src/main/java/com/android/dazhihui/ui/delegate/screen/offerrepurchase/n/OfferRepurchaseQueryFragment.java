/*
 * Shows offer-repurchase query tables whose columns, date range and row actions depend on the
 * integer category and the name_Mark text read from the arguments. Those two values drive
 * onInitTop, onAdapterReady, createConfig, decorateRequest and formatCell. For categories 12286
 * and 12406, a row or text click opens a confirmation dialog. On confirm, the dialog sends a trade
 * request built from the row. That request is kept in a field so that handleResponse can recognise
 * its reply by reference, show the outcome and reload the table.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;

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
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

public class OfferRepurchaseQueryFragment extends TradeNormalQueryFragment {
    /**
     * Kept from send until reply, together with repurchaseRequest. handleResponse matches each
     * reply against these two fields by reference, so if either field is replaced before its reply
     * arrives, that reply falls through both branches.
     */
    private TradeRequest2 appointRepurchaseRequest;
    private String markName;
    /**
     * Re-read from AppConfig2 in onResume and refresh, then passed to setActivityCallback.
     */
    private com.android.dazhihui.ui.screen.LookFace lookFace;
    private TradeRequest2 repurchaseRequest;

    @Override
    public final void readArguments() {
        Bundle args = getArguments();
        // Without arguments, both category and markName are left unchanged.
        if (args != null) {
            this.category = args.getInt("category", 0);
            // markName must equal one of the menu strings exactly, because createConfig and
            // decorateRequest compare it against resource text.
            this.markName = args.getString("name_Mark", "");
        }
    }

    @Override
    public final void onInitTop() {
        // Categories 12656 and 12676 put the base fragment into special mode. Every other category
        // uses delegate mode, including the default 0 that readArguments gives when no category
        // was supplied.
        if (this.category == 12656 || this.category == 12676) {
            this.isSpecialMode = true;
        } else {
            this.isDelegateMode = true;
        }
    }

    @Override
    public final void onAdapterReady(InfoQueryAdapter adapter) {
        super.onAdapterReady(adapter);
        adapter.showIcon = true;
        // Three categories show a date column. dateKey starts at 1038 and is overridden per
        // category, so 12284 uses 1039, 12290 uses 1045 and 12340 keeps 1038.
        if (this.category == 12284 || this.category == 12340 || this.category == 12290) {
            adapter.showDate = true;
            adapter.dateKey = "1038";
            if (this.category == 12284) {
                adapter.dateKey = "1039";
            } else if (this.category == 12290) {
                adapter.dateKey = "1045";
            }
        } else if (this.category == 12286) {
            adapter.queryType = 3;
            adapter.textClickListener = new InfoQueryAdapter.TextClickListener() {

                @Override // com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter.TextClickListener
                public final void onTextClick(QueryParams param, String[] fields, String[] values) {
                    OfferRepurchaseQueryFragment.this.showCancelConfirm(param.fields, fields, values);
                }
            };
        } else if (this.category == 12406) {
            adapter.queryType = 3;
            adapter.textClickListener = new InfoQueryAdapter.TextClickListener() {

                @Override // com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter.TextClickListener
                public final void onTextClick(QueryParams param, String[] fields, String[] values) {
                    OfferRepurchaseQueryFragment.this.showReserveCancelConfirm(param.fields, fields, values);
                }
            };
        }
    }

    /**
     * Builds one dialog line per key. The label is fields[i] plus a colon, and the value comes
     * from the row map, formatted by TradeSession.formatValue, or is empty when the row lacks that
     * key. fields must be at least as long as keys.
     */
    private void showCancelConfirm(Hashtable<String, String> values, String[] fields, String[] keys) {
        DialogModel dialoutItems = DialogModel.create();
        for (int i = 0; i < keys.length; i++) {
            dialoutItems.add(fields[i] + ":", values.get(keys[i]) == null ? "" : TradeSession.formatValue(keys[i], values.get(keys[i])));
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.confirmcancel));
        dialog.setListItems(dialoutItems.getTableList());
        dialog.content = getString(R.string.ifwantcancel);
        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

            @Override // com.android.dazhihui.ui.widget.BaseDialog.DialogListener
            public final void onListener() {
                // Request 12288 carries only the row's 1042 and 1800 values, and Functions.nonNull
                // sends a missing value as empty text. When not logged in, confirming sends
                // nothing, so no reply follows.
                String entrustCode = Functions.nonNull(values.get("1042"));
                String exchangeCode = Functions.nonNull(values.get("1800"));
                if (TradeSession.isLoggedIn()) {
                    Packet2[] packet = {new Packet2(TradeSession.newRequest("12288").put("1042", entrustCode).put("1800", exchangeCode).getData())};
                    OfferRepurchaseQueryFragment.this.repurchaseRequest = new TradeRequest2(packet);
                    OfferRepurchaseQueryFragment.this.repurchaseRequest.autoRetry = false;
                    OfferRepurchaseQueryFragment.this.registRequestListener(OfferRepurchaseQueryFragment.this.repurchaseRequest);
                    OfferRepurchaseQueryFragment.this.sendRequestWithLoading(OfferRepurchaseQueryFragment.this.repurchaseRequest, true);
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIfAttached(getActivity());
    }

    private void showReserveCancelConfirm(Hashtable<String, String> values, String[] fields, String[] keys) {
        DialogModel dialoutItems = DialogModel.create();
        for (int i = 0; i < keys.length; i++) {
            dialoutItems.add(fields[i] + ":", values.get(keys[i]) == null ? "" : TradeSession.formatValue(keys[i], values.get(keys[i])));
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.confirmcancel));
        dialog.setListItems(dialoutItems.getTableList());
        dialog.content = "您确认预约撤单吗?";
        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

            @Override // com.android.dazhihui.ui.widget.BaseDialog.DialogListener
            public final void onListener() {
                // Unlike showCancelConfirm, this sends request 12408 carrying only the row's 1800
                // value.
                String exchangeCode = Functions.nonNull(values.get("1800"));
                Packet2[] packet = {new Packet2(TradeSession.newRequest("12408").put("1800", exchangeCode).getData())};
                OfferRepurchaseQueryFragment.this.appointRepurchaseRequest = new TradeRequest2(packet);
                OfferRepurchaseQueryFragment.this.registRequestListener(OfferRepurchaseQueryFragment.this.appointRepurchaseRequest);
                OfferRepurchaseQueryFragment.this.sendRequestWithLoading(OfferRepurchaseQueryFragment.this.appointRepurchaseRequest, true);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIfAttached(getActivity());
    }

    @Override
    public void handleResponse(RequestHandle baseRequest, Response response) {
        // The base handler runs first for every reply. The branches below act only on the two
        // cancel requests and ignore any other reply.
        super.handleResponse(baseRequest, response);
        // The cast assumes every reply arriving here is a TradeResponse2.
        Packet2 pt2 = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(pt2, getActivity())) {
            TradeResult result = TradeResult.parse(pt2.payload);
            if (baseRequest == this.repurchaseRequest) {
                // On failure, the text under 21009 is shown and the table is left as it is. On
                // success, the message carries value 1208 of row 0 (empty when absent) and the
                // table is reloaded.
                if (!result.isOk()) {
                    showMessage(result.getString("21009"));
                    return;
                }
                showMessage("赎回成功,委托编号为:" + result.getValueOrDefault(0, "1208", ""));
                refreshTable();
            } else if (baseRequest == this.appointRepurchaseRequest) {
                if (!result.isOk()) {
                    showMessage(result.getString("21009"));
                } else {
                    showMessage("预约赎回成功,委托编号为:" + result.getValueOrDefault(0, "1208", ""));
                    refreshTable();
                }
            }
        }
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 view, int id, String[] fields, String[] keys) {
        // Row clicks mirror the text-click routing set in onAdapterReady, using the row data for
        // id. Other categories fall back to the base behaviour.
        if (this.category == 12286) {
            showCancelConfirm(getRowData(id), fields, keys);
        } else if (this.category == 12406) {
            showReserveCancelConfirm(getRowData(id), fields, keys);
        } else {
            super.onRowClick(view, id, fields, keys);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the callback gets AppConfig2's current lookFace.
        this.lookFace = AppConfig2.getInstance().lookFace;
        setActivityCallback(this.lookFace);
    }

    @Override
    public final void refresh() {
        super.refresh();
        // Nothing happens until tableLayout exists. After that, only the eight listed categories
        // reload their table, while lookFace is re-sent for every category.
        if (this.tableLayout != null) {
            if (this.category == 12284 || this.category == 12286 || this.category == 12406 || this.category == 12340 || this.category == 12290 || this.category == 12194 || this.category == 12418 || this.category == 12210) {
                refreshTable();
            }
            this.lookFace = AppConfig2.getInstance().lookFace;
            setActivityCallback(this.lookFace);
        }
    }

    @Override
    public final TradeNormalQueryFragment.QueryConfig createConfig(TradeNormalQueryFragment.QueryConfig config) {
        // Each category sets a query type and, for ranged queries, start and end offsets. For
        // example, 12340 gives type 16 with offsets -6 and 0, and 12418 gives type 9 with offsets
        // 0 and 6.
        if (this.category == 12284) {
            config.type = 3;
        } else if (this.category == 12340) {
            config.type = 16;
            config.startOffset = -6;
            config.endOffset = 0;
        } else if (this.category == 12418) {
            config.type = 9;
            config.startOffset = 0;
            config.endOffset = 6;
        } else if (this.category == 12290) {
            // 12290 serves two menu entries, told apart by markName. The DRCJ entry gets type 3,
            // LSCJ or LSCX get type 16 with offsets -6 to 0, and any other name leaves the
            // incoming config unchanged.
            if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
                config.type = 3;
            } else if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ)) || this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCX))) {
                config.type = 16;
                config.startOffset = -6;
                config.endOffset = 0;
            }
        } else {
            config.type = 2;
        }
        // Under app flag 8661, the three range labels are replaced.
        if (AppConfig.getFlag() == 8661) {
            setQueryLabels("近一周", "近半月", "近一月");
        }
        return config;
    }

    @Override
    public final TradeResult decorateRequest(TradeResult packet) {
        // This branches on markName, not category, so any fragment opened as the DRCJ entry gets
        // 1022 and 1023 both set to TradeSession.getDate(0).
        if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
            packet.put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0));
        }
        return packet;
    }

    @Override
    public final String formatCell(String key, String value) {
        // Only category 12418 changes cells. Keys 1683 and 1684 get a percent sign and skip base
        // formatting, so 2.5 becomes 2.5%.
        if (this.category == 12418) {
            if (key.equals("1683") || key.equals("1684")) {
                return value + '%';
            }
        }
        return super.formatCell(key, value);
    }
}
