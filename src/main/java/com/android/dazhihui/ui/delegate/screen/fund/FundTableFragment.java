/*
 * Fund query screen that adapts a generic trade query list to the numeric `category` it was opened
 * with. `createConfig` and `decorateRequest` shape the query, and `onInitTop`, `onAdapterReady`
 * and `mapTableType` shape the table. `formatCell` rewrites one column's codes. A row or text
 * click either shows a read-only detail dialog, returns a selected code to the calling activity,
 * or opens a cancel confirmation. Confirming builds one of four requests, chosen by category and
 * the new-interface flag, and stores it in a field. `handleResponse` recognises the reply by
 * comparing against those fields, shows the server's message, and refreshes the table.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 基金相关的查询列表.
 */
public class FundTableFragment extends TradeNormalQueryFragment {
    /**
     * Each field holds the most recently sent request of its kind and stays null until the first
     * send; handleResponse matches replies to these by reference, so a new send replaces the one
     * it will recognise.
     */
    TradeRequest2 cancelRequest;
    TradeRequest2 holdRequest;
    TradeRequest2 withdrawRequest;
    TradeRequest2 revokeRequest;


    /**
     * Fills the shared config per category; categories not listed keep whatever values the config
     * already had.
     */
    @Override
    public final QueryConfig createConfig(QueryConfig config) {
        switch (category) {
            case 1:
            case 11912:
            case 12708:
            case 12920:
                config.type = 16;
                // For example category 1 gets type 16 with startOffset -6 and endOffset 0, the
                // same range as categories 4, 7 and 12086.
                config.startOffset = -6;
                config.endOffset = 0;
                break;
            case 2:
            case 11906:
            case 11926:
            case 12374:
            case 12696:
            case 12702:
            case 12898:
            case 12912:
            case 12914:
                config.type = 2;
                break;
            case 3:
            case 6:
                config.type = 2;
                break;
            case 4:
            case 7:
                config.type = 16;
                config.startOffset = -6;
                config.endOffset = 0;
                break;
            case 8:
            case 11908:
            case 12426:
            case 12698:
            case 12800:
                config.type = 3;
                break;
            case 11916:
            case 12692:
                config.type = 4;
                break;
            case 12086:
                config.type = 9;
                config.startOffset = -6;
                config.endOffset = 0;
                break;
            default:
                break;
        }
        // The labels are replaced only for this flag value; every other flag keeps the parent's
        // labels.
        if (AppConfig.getFlag() == 8661) {// 设置查询时间范围
            setQueryLabels("近一周", "近半月", "近一月");
        }
        return config;
    }


    @Override
    public final void onAdapterReady(InfoQueryAdapter queryAdapter) {
        super.onAdapterReady(queryAdapter);
        queryAdapter.showIcon = true;
        // Default for every category; the branches below overwrite it, so category 2 ends with 0
        // and categories 12426 and 12800 with 3.
        queryAdapter.queryType = 4;

        if (category == 8) {
            queryAdapter.queryType = 4;
            // Row codes are read from field 1090, the same key onRowClick uses when returning a
            // code for category 8.
            queryAdapter.codeKey = "1090";
        } else if (category == 12086) {
            queryAdapter.queryType = 4;
            queryAdapter.showDate = true;
            queryAdapter.dateKey = "1038";
        } else if (category == 12426 || category == 12800) {
            // 点击行时弹出撤单确认框
            queryAdapter.queryType = 3;
            queryAdapter.textClickListener = new InfoQueryAdapter.TextClickListener() {
                @Override
                public void onTextClick(QueryParams queryParams, String[] colNames, String[] colIds) {
                    // The dialog lists every column as "name:" with its value passed through
                    // TradeSession.formatValue, matching the confirm dialog built on row click.
                    Hashtable<String, String> values = queryParams.fields;
                    DialogModel dlgTable = DialogModel.create();
                    for (int i = 0; i < colIds.length; i++) {
                        dlgTable.add(colNames[i] + ":", TradeSession.formatValue(colIds[i], values.get(colIds[i])));
                    }
                    showConfirmDialog(dlgTable.getTableList(), values);
                }
            };
        } else if (category == 2) {
            queryAdapter.queryType = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so a view mode changed elsewhere in the app takes effect when
        // the screen comes back.
        setViewMode(AppConfig2.getInstance().viewMode);
    }

    @Override
    public final TradeResult decorateRequest(TradeResult request) {
        // Adds category-specific fields to the outgoing query; categories not listed are sent
        // unchanged.
        switch (category) {
            case 3:
            case 6:
                // Start and end date are both today, so the query covers a single day.
                request.put("1022", TradeSession.getToday()).put("1023", TradeSession.getToday());
                break;
            case 11908:
                request.put("1022", TradeSession.getToday())
                        .put("1023", TradeSession.getToday())
                        .put("1214", "1");
                break;
            case 11916:
                request.put("1321", "0");
                break;
            case 12086:
                request.put("1010", "");
                break;
            case 12426:
                request.put("1214", "1");
                break;
            case 12696:
            case 12698:
                request.put("2315", "2");
                break;
            case 12800:
                request.put("2315", "2").put("1026", "1");
            case 12898:
                request.put("1011", "1").put("2315", "2");
                break;
            case 12702:
                request.put("1214", "0").put("2315", "2");
                break;
            case 12912:
                request.put("1214", "0");
                break;
            case 12692:
                request.put("2315", "2");
                break;
            case 12708:
                request.put("2315", "2");
                break;
            default:
                break;
        }
        return request;
    }

    @Override
    public final void onInitTop() {
        // Categories 3, 4, 6, 7, 8, 12912, 12914 and 12920 switch to row-code mode, and 2, 12426
        // and 12800 to special mode; any other category leaves both flags as they were.
        if (category == 3 || category == 4) {
            isRowCodeMode = true;
        } else if (category == 6 || category == 7) {
            isRowCodeMode = true;
        } else if (category == 8) {
            isRowCodeMode = true;
        } else if (category == 12920) {
            isRowCodeMode = true;
        } else if (category == 12912) {
            isRowCodeMode = true;
        } else if (category == 12914) {
            isRowCodeMode = true;
        } else if (category == 2) {
            isSpecialMode = true;
        } else if (category == 12800) {
            isSpecialMode = true;
        } else if (category == 12426) {
            isSpecialMode = true;
        }
    }

    @Override
    public final void startRequests() {
        super.startRequests();
        // Without a table there is nothing to refresh, so the extra refresh is skipped.
        if (tableLayout == null)
            return;
        // Only categories 12086, 3, 4, 6, 7 and 12426 get this immediate refresh after the
        // parent's requests start.
        if (category == 12086) {
            refreshTable();
        } else if (category == 4 || category == 3) {
            refreshTable();
        } else if (category == 6 || category == 7) {
            refreshTable();
        } else if (category == 12426) {
            refreshTable();
        }
    }

    @Override
    public final String formatCell(String colId, String text) {
        // Only column 1338 of category 11916 is translated here; every other cell goes to the
        // parent formatter.
        if (category == 11916 && "1338".equals(colId)) {
            if ("00".equals(text)) {
                text = "不可申认购";
            } else if ("01".equals(text)) {
                text = "可认购";
            } else if ("10".equals(text)) {
                text = "可申购";
            } else if ("11".equals(text)) {
                text = "可申认购";
            }
            // For example "10" becomes "可申购", while an unlisted code such as "02" is returned
            // unchanged and never reaches the parent formatter.
            return text;
        }
        return super.formatCell(colId, text);
    }

    @Override
    public final int mapTableType(int type) {
        int pageId;
        // The table type argument is ignored for the listed categories; for example categories 1,
        // 3 and 4 all map to 11908, and only other categories pass the type on to the parent.
        switch (category) {
            case 1:
            case 3:
            case 4:
                pageId = 11908;
                break;
            case 2:
                pageId = 12426;
                break;
            case 6:
            case 7:
                pageId = 11912;
                break;
            case 8:
                pageId = 11906;
                break;
            default:
                pageId = super.mapTableType(type);
                break;
        }
        return pageId;
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int rowIndex, String[] colNames, String[] colIds) {
        // The parent's click handling runs first, then a category-specific action follows.
        super.onRowClick(row, rowIndex, colNames, colIds);
        
        switch (category) {
            case 3:
            case 4:
                showDetailDialog(rowIndex, colNames, colIds);
                break;
            case 11908:
                // Builds a formatted "name:" value list from the clicked row and asks for
                // confirmation; the request sent on confirm is chosen in showConfirmDialog.
                Hashtable<String, String> values = getRowData(rowIndex);
                DialogModel dialogModel = DialogModel.create();
                for (int i = 0; i < colIds.length; i++) {
                    dialogModel.add(colNames[i] + ":", TradeSession.formatValue(colIds[i], values.get(colIds[i])));
                }
                showConfirmDialog(dialogModel.getTableList(), values);
                break;
            case 6:
            case 7:
                showDetailDialog(rowIndex, colNames, colIds);
                break;
            case 8:
                // 把选中行的代码返回给上一界面
                Hashtable<String, String> itemData = getRowData(rowIndex);
                // Field 1090 of the selected row is put into the result under the key "code"; it
                // may be null if the row lacks that field.
                String code = itemData.get("1090");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("code", code);
                intent.putExtras(bundle);
                // Result code 2 tells the calling activity a code was picked, and finishing closes
                // this screen immediately.
                this.getActivity().setResult(2, intent);
                this.getActivity().finish();
                break;
            case 12086:
                showDetailDialog(rowIndex, colNames, colIds);
                break;
            case 12426:
            case 12698:
            case 12800: {
                // Reuses the values and dialogModel variables declared in the 11908 case, since
                // they share the switch scope.
                values = getRowData(rowIndex);
                dialogModel = DialogModel.create();
                for (int i = 0; i < colIds.length; i++) {
                    dialogModel.add(colNames[i] + ":", TradeSession.formatValue(colIds[i], values.get(colIds[i])));
                }
                showConfirmDialog(dialogModel.getTableList(), values);
                break;
            }
            default:
                break;
        }
    }

    private void showDetailDialog(int rowIndex, String[] colNames, String[] colIds) {
        Hashtable<String, String> values = getRowData(rowIndex);
        DialogModel dlgTable = DialogModel.create();
        for (int i = 0; i < colIds.length; i++) {
            // Missing values are shown as empty strings, and values are shown raw without
            // formatValue or a colon after the name.
            dlgTable.add(colNames[i], (null == values.get(colIds[i])) ? "" : values.get(colIds[i]));
        }
        BaseDialog dlg = new BaseDialog();
        dlg.setTitle("详细信息");
        dlg.setListItems(dlgTable.getTableList());
        dlg.setConfirmButton("确定", null);
        // Shown only if the fragment is still attached, and the dialog has a single OK button with
        // no action.
        dlg.showIfAttached(getActivity());
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        // Packet payload is parsed only when the reply belongs to one of this screen's four
        // cancel-type requests; other replies get only the parent handling.
        Packet2 packet = ((TradeResponse2) response).packet;
        if (request == cancelRequest ||
                request == holdRequest ||
                request == withdrawRequest ||
                request == revokeRequest) {
            TradeResult json = TradeResult.parse(packet.payload);
            if (json.isSuccess()) {
                // Field 1208 of the first result row holds the server's message; when it is empty
                // a message is built from contract number field 1042 instead.
                String reply = Functions.safeString(json.getValue(0, "1208"));
                if (!TextUtils.isEmpty(reply)) {
                    showMessage(reply);
                } else {
                    reply = "　　撤单请求提交成功。合同号为：" + Functions.safeString(json.getValue(0, "1042"));
                    showMessage(reply);
                }
                // Refreshes the table after success so the list reflects the change.
                refreshTable();
            } else {
                // On failure the message comes from key 21009 and the table is not refreshed.
                String errorMsg = json.getString("21009");
                showMessage(errorMsg);
            }
        }
    }

    private void showConfirmDialog(final ArrayList<String[]> dlgTable, final Hashtable<String, String> values) {
        BaseDialog dlg = new BaseDialog();
        // A cancel prompt that lists the row's fields, with confirm and cancel buttons.
        dlg.setTitle(getString(R.string.ifwantcancel));
        dlg.setListItems(dlgTable);
        dlg.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                // Category 12426 sends request 12428, category 12800 sends 12810, and every other
                // category sends 12700 when the new fund interface is on or 11902 otherwise.
                if (category == 12426) {
                    // With an invalid session nothing is sent and the dialog simply closes, with
                    // no message.
                    if (TradeSession.isSessionValid()) {
                        String fundAccount = Functions.safeString(values.get("1036"));
                        String contractNo = Functions.safeString(values.get("1042"));
                        String assetNum = Functions.safeString(values.get("1021"));
                        String fundCode = Functions.safeString(values.get("1019"));
                        String reserve = Functions.safeString(values.get("1800"));
                        TradeResult request = TradeSession.createRequest("12428");
                        request.put("1036", fundAccount)
                                .put("1019", fundCode)
                                .put("1042", contractNo)
                                .put("1021", assetNum)
                                .put("1800", reserve);
                        // The request is stored before sending so handleResponse can match the
                        // reply by reference.
                        withdrawRequest = new TradeRequest2(new Packet2[]{new Packet2(request.build())});
                        registRequestListener(withdrawRequest);
                        sendRequest(withdrawRequest, true);
                    }
                } else if (category == 12800) {
                    if (TradeSession.isSessionValid()) {
                        String jsondata = Functions.safeString(values.get("1036"));
                        String so_dateArt = Functions.safeString(values.get("1040"));
                        String so_dateEnd = Functions.safeString(values.get("1041"));
                        String fretype = Functions.safeString(values.get("1906"));
                        String amount = Functions.safeString(values.get("1021"));
                        String fundCode = Functions.safeString(values.get("1019"));
                        String reserve = Functions.safeString(values.get("1800"));
                        TradeResult request = TradeSession.createRequest("12810");
                        // Field 1036 of the row is sent under key 1417 here, unlike the 12428
                        // request, which sends it under 1036.
                        request.put("1417", jsondata)
                                .put("1026", "1")
                                .put("1019", fundCode)
                                .put("1040", so_dateArt)
                                .put("1041", so_dateEnd)
                                .put("1906", fretype)
                                .put("1021", amount)
                                .put("1800", reserve);
                        revokeRequest = new TradeRequest2(new Packet2[]{new Packet2(request.build())});
                        registRequestListener(revokeRequest);
                        sendRequest(revokeRequest, true);
                    }
                } else {
                    // The new interface sends only field 1800 and the fixed 2315 value, and the
                    // return keeps the 11902 path from also running.
                    if (AppConfig.isSupportFundNewInterface()) {
                        if (TradeSession.isSessionValid()) {
                            String reserve = Functions.safeString(values.get("1800"));
                            TradeResult request = TradeSession.createRequest("12700");
                            request.put("1800", reserve).put("2315", "2");
                            holdRequest = new TradeRequest2(new Packet2[]{new Packet2(request.build())});
                            registRequestListener(holdRequest);
                            sendRequest(holdRequest, true);
                        }
                        return;
                    }
                    if (TradeSession.isSessionValid()) {
                        String fundCode = Functions.safeString(values.get("1090"));
                        String contractNo = Functions.safeString(values.get("1042"));
                        String fundAccount = Functions.safeString(values.get("1038"));
                        String reserve = Functions.safeString(values.get("1800"));
                        // Request 11902 sends the row's 1090, 1042, 1038 and 1800 fields plus a
                        // fixed 1092 value of "0".
                        TradeResult request = TradeSession.createRequest("11902");
                        request.put("1090", fundCode)
                                .put("1092", "0")
                                .put("1042", contractNo)
                                .put("1038", fundAccount)
                                .put("1800", reserve);
                        cancelRequest = new TradeRequest2(new Packet2[]{new Packet2(request.build())});
                        registRequestListener(cancelRequest);
                        sendRequest(cancelRequest, true);
                    }
                }
            }
        });
        // Cancel only closes the dialog, and no request is created.
        dlg.setCancelButton(getString(R.string.cancel), null);
        dlg.showIfAttached(getActivity());
    }

    @Override
    public final void onDialog(ViewMode viewMode) {
        // Category 8 always shows the table and hides the list view, instead of letting the parent
        // choose by view mode.
        if (category == 8) {
            if (tableLayout != null) {
                tableLayout.setVisibility(View.VISIBLE);
            }
            if (refreshListView != null) {
                refreshListView.setVisibility(View.GONE);
            }
        } else {
            super.onDialog(viewMode);
        }
    }
}
