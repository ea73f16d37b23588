/*
 * A table query fragment for financial records whose behaviour is chosen by category. createConfig
 * sets the query type and date offsets, and decorateRequest adds fields to each outgoing request.
 * For category 12616 a row tap shows a confirmation dialog built from that row's fields, and
 * confirming sends a 12608 request carrying the row's 1800 value. handleResponse recognises that
 * reply by comparing the request against queryRequest, then shows the message and refreshes the
 * table. The view mode is re-read from AppConfig2 on resume and on each startRequests, so it
 * follows changes made in the host activity.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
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
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 理财查询
 */
public class FinancialQueryFragment extends TradeNormalQueryFragment {

  /**
   * Holds the last request sent by sendCancelRequest. handleResponse identifies its reply by
   * reference, so a newer send replaces it and the older reply then reaches only the base handler.
   */
  TradeRequest2 queryRequest;
  private com.android.dazhihui.ui.screen.ViewMode viewMode;

  @Override
  public void onResume() {
    super.onResume();

    viewMode = AppConfig2.getInstance().viewMode;
    setViewMode(viewMode);

  }

  @Override
  public final void startRequests() {
    super.startRequests();
    // With no table yet, the early return also skips applying the view mode.
    if (tableLayout == null) {
      return;
    }

    refreshTable();

    viewMode = AppConfig2.getInstance().viewMode;
    setViewMode(viewMode);

  }


  @Override
  public final TradeNormalQueryFragment.QueryConfig createConfig(TradeNormalQueryFragment.QueryConfig config) {
    // Categories 12618, 12620 and 12626 get type 16 with start offset -30 and end offset 0. The
    // other listed codes set only the type, and an unlisted category returns config unchanged.
    switch (category) {
      case 12610:
        config.type = 2;
        break;
      case 12614:
        config.type = 2;
        break;
      case 12616:
        config.type = 3;
        break;
      case 12618:
        config.type = 16;
        config.startOffset = -30;
        config.endOffset = 0;
        break;
      case 12620:
        config.type = 16;
        config.startOffset = -30;
        config.endOffset = 0;
        break;
      case 12624:
        config.type = 2;
        break;
      case 12626:
        config.type = 16;
        config.startOffset = -30;
        config.endOffset = 0;
        break;
    }


    // For this flag value the three quick-range options are relabelled; the config itself is not
    // changed.
    if (AppConfig.getFlag() == 8661) {
      setQueryLabels("近一周", "近半月", "近一月");
    }
    return config;
  }

  @Override
  public final TradeResult decorateRequest(TradeResult result) {
    // "2315" is set to "2" on every request, the same value sendCancelRequest adds. Each listed
    // category also gets "1026" = "2", and 12616 additionally gets "1214" = "0"; 12610 gets only
    // "2315".
    result.put("2315", "2");
    switch (category) {
      case 12614:
        result.put("1026", "2");
        break;
      case 12616:
        result.put("1214", "0");
        result.put("1026", "2");
        break;
      case 12618:
        result.put("1026", "2");
        break;
      case 12620:
        result.put("1026", "2");
        break;
      case 12624:
        result.put("1026", "2");
        break;
      case 12626:
        result.put("1026", "2");
        break;
    }
    return result;
  }


  @Override
  public final void onRowClick(TableLayoutGroup.TableRow2 comp, int k, String[] titles, String[] param) {
    // The base row handling runs first for every category; only 12616 adds the dialog.
    super.onRowClick(comp, k, titles, param);

    // 点击记录时弹出撤单确认框
    if (category == 12616) {
      // Each field passes through Functions.safeString before display. The row table is final so
      // the confirm listener can hand that same row to sendCancelRequest.
      final Hashtable hashtable = getRowData(k);
      String entrustTime = Functions.safeString((String) hashtable.get("1039"));
      String code = Functions.safeString((String) hashtable.get("6002"));
      String name = Functions.safeString((String) hashtable.get("2363"));
      String amount = Functions.safeString((String) hashtable.get("1040"));
      String price = Functions.safeString((String) hashtable.get("1041"));
      String contractNo = Functions.safeString((String) hashtable.get("1042"));
      String direction = Functions.safeString((String) hashtable.get("1027"));
      DialogModel model = DialogModel.create();
      model.add("\u5408\u540c\u53f7:", contractNo);
      model.add("\u59d4\u6258\u65f6\u95f4:", entrustTime);
      model.add("\u8bc1\u5238\u4ee3\u7801:", code);
      model.add("\u8bc1\u5238\u540d\u79f0:", name);
      model.add("\u4e70\u5356\u8bf4\u660e:", direction);
      model.add("\u59d4\u6258\u4ef7\u683c:", price);
      model.add("\u59d4\u6258\u6570\u91cf:", amount);
      ArrayList tableList = model.getTableList();
      BaseDialog dialog = new BaseDialog();
      dialog.setTitle(getString(R.string.ifwantcancel));
      dialog.setListItems(tableList);
      dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
        @Override
        public final void onListener() {
          sendCancelRequest(hashtable);
        }
      });
      // The cancel button has no listener, so dismissing the dialog sends nothing.
      dialog.setCancelButton(getString(R.string.cancel), null);
      dialog.showIfAttached(getActivity());
    }


  }

  @Override
  public void handleResponse(RequestHandle request, Response response) {
    super.handleResponse(request, response);
    TradeResponse2 tradeResponse = (TradeResponse2) response;
    Packet2 pocket = tradeResponse.packet;
    // Only the reply to queryRequest is handled here; all other responses go only through the base
    // handler.
    if (request == queryRequest) {
      TradeResult result = TradeResult.parse(pocket.payload);
      // On success shows field 1208 of the first record and reloads the table; on failure shows
      // field 21009.
      if (result.isOk()) {
        showMessage(result.getString(0, "1208"));
        refreshTable();
      } else {
        showMessage(result.getString("21009"));
      }
    }
  }

  private void sendCancelRequest(Hashtable data) {
    // Builds a single-packet request; the listener is registered before sending so that
    // handleResponse receives the reply.
    TradeResult result = TradeSession.createRequest("12608");
    result.put("1800", Functions.safeString((String) data.get("1800"))).put("2315", "2");
    Packet2[] packets = {new Packet2(result.getBytes())};
    queryRequest = new TradeRequest2(packets);
    registRequestListener(queryRequest);
    sendRequest(queryRequest, true);
  }
}
