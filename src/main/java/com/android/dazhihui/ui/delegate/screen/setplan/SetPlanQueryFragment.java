/*
 * Runs a table query over plan records, and its behaviour depends on the category read from the
 * fragment arguments. createConfig picks a query type and date range, and decorateRequest adds the
 * fields to send for each category. For category 12860 only, tapping a row opens a confirmation
 * dialog that sends a 12852 request. handleResponse tells that response apart from the base
 * class's own by comparing it with pendingRequest2, shows the result, and reloads the table on
 * success.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

public class SetPlanQueryFragment extends TradeNormalQueryFragment {
    /**
     * Holds the last cancel request so its response can be recognised by identity. A newer request
     * replaces it, and later responses to an older one go unmatched.
     */
    TradeRequest2 pendingRequest2;

    @Override
    public final void readArguments() {
        Bundle args = this.getArguments();
        if(args != null) {
            // A missing category falls back to 0, which matches no branch below, so the config and
            // the request stay as the base class left them.
            this.category = args.getInt("category", 0);
            this.fallbackSortField = args.getString("filter");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void refresh() {
        super.refresh();
        // The null check skips the reload until the table view exists. Only category 12860 reloads
        // the table on top of super.refresh().
        if(this.tableLayout != null) {
            if(this.category == 12860) {
                this.refreshTable();
            }
        }
    }

    @Override
    public final QueryConfig createConfig(QueryConfig config) {
        // The mapping is: 12848 and 12858 give type 2, 12860 gives type 3, and 12862 and 12864
        // give type 16 with offsets -6 and 0. Any other category keeps the incoming config.
        if(this.category != 12848 && this.category != 12858) {
            if(this.category != 12860) {
                if(this.category == 12862 || this.category == 12864) {
                    config.type = 16;
                    config.startOffset = -6;
                    config.endOffset = 0;
                }
            } else {
                config.type = 3;
            }
        } else {
            config.type = 2;
        }

        // The query labels are replaced only when the app flag equals 8661.
        if(AppConfig.getFlag() == 8661) {
            this.setQueryLabels("\u8fd1\u4e00\u5468", "\u8fd1\u534a\u6708", "\u8fd1\u4e00\u6708");
        }

        return config;
    }

    @Override
    public final TradeResult decorateRequest(TradeResult tr) {
        if(this.category == 12848) {
            // Each category sends the listed fields blank and 2315 as "2". 12858, 12862 and 12864
            // send the same set; 12860 also adds 1042, and 12848 leaves out 1026.
            tr.set("6002", "").set("6003", "").set("1552", "").set("2315", "2");
        } else if(this.category == 12858) {
            tr.set("6002", "").set("6003", "").set("1026", "").set("1552", "").set("2315", "2");
        } else if(this.category == 12860) {
            tr.set("6002", "").set("6003", "").set("1026", "").set("1042", "").set("1552", "").set("2315", "2");
        } else if(this.category == 12862) {
            tr.set("6002", "").set("6003", "").set("1026", "").set("1552", "").set("2315", "2");
        } else if(this.category == 12864) {
            tr.set("6002", "").set("6003", "").set("1026", "").set("1552", "").set("2315", "2");
        }

        return tr;
    }

    @Override
    public final void onRowClick(TableRow2 tableRow, int rowPosition, String[] displayTitles, String[] displayFields) {
        // The base handling runs for every category first; only 12860 goes on to the confirmation
        // dialog.
        super.onRowClick(tableRow, rowPosition, displayTitles, displayFields);
        // Only the cancellable-plan list lets a row be revoked.
        if(this.category == 12860) {
            final Hashtable entry = this.getRowData(rowPosition);
            DialogModel dm = DialogModel.create();

            for(int i = 0; i < displayFields.length; ++i) {
                // Fields missing from the row show as empty text. Present ones are formatted per
                // field by TradeSession.formatValue.
                String value = entry.get(displayFields[i]) == null?"":TradeSession.formatValue(displayFields[i], (String)entry.get(displayFields[i]));
                dm.add(displayTitles[i] + ":", value);
            }

            ArrayList tableList = dm.getTableList();
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle(this.getString(R.string.ifwantcancel));
            dialog.setListItems(tableList);
            dialog.setConfirmButton(this.getString(R.string.confirm), new DialogListener() {
                @Override
                public final void onListener() {
                    // If the session is not logged in, confirming sends nothing.
                    if(TradeSession.isLoggedIn()) {
                        // The row's field 1800 identifies the plan to cancel. nonNull lets an
                        // absent value reach trim without failing.
                        String planID = Functions.nonNull((String)entry.get("1800")).trim();
                        TradeResult param = TradeSession.createRequest("12852");
                        param.set("1800", planID == null?"":planID).set("1552", "").set("2315", "2");
                        Packet2[] packet = new Packet2[]{new Packet2(param.toBytes())};
                        // The request is stored before it is sent, so handleResponse can match its
                        // reply.
                        pendingRequest2 = new TradeRequest2(packet);
                        registRequestListener(pendingRequest2);
                        sendRequestWithLoading(pendingRequest2, true);
                    }

                }
            });
            dialog.setCancelButton(this.getString(R.string.cancel), null);
            dialog.showIfAttached(this.getActivity());
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // The cast happens before the identity check, so every response routed here must be a
        // TradeResponse2.
        Packet2 packet = ((TradeResponse2)response).packet;
        if(requestHandle == this.pendingRequest2) {
            TradeResult result = TradeResult.parse(packet.payload);
            if(result.isSuccess()) {
                // On success, field 1208 of the first result row is shown and the table is queried
                // again.
                this.showMessage(result.getRowField(0, "1208"));
                this.refreshTable();
            } else {
                // On failure, the message comes from field 21009.
                this.showMessage(result.getField("21009"));
            }
        }
    }
}
