/*
 * Configures a trade query screen whose behavior is picked by the category, tradeType and markType
 * values read from the fragment arguments, and turns row taps into detail, cancel or amount-edit
 * dialogs. Arguments are read first; onInitTop, createConfig, onAdapterReady and decorateRequest
 * then tune the base query fragment's table, date range and outgoing request for that category.
 * Dialog confirmations go through submitRequest, which chooses a request code by tradeType first
 * and category second and keeps the sent handle in one of four fields. handleResponse matches
 * replies against those fields, shows the returned message and refreshes the table on success. On
 * resume and on refresh a 12316 request is also sent, built from the cashBaoAppointData table held
 * by the shared AppConfig2 instance.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.RequestParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.Hashtable;

public class CashBaoQueryFragment extends TradeNormalQueryFragment {
  private String title;
  /**
   * Handle of the last 12316 request from sendAppointQuery; handleResponse compares by identity,
   * so each new send replaces the one it will answer for.
   */
  private TradeRequest2 appointRequest;
  /**
   * Copied from AppConfig2 on every resume and refresh; a null value means no 12316 request is
   * sent.
   */
  private Hashtable<String, String> appointData;
  /**
   * Read from argument "mark_type"; the value 1 turns on the add button for category 12314 and the
   * alternate row actions for 12314 and 12300.
   */
  private int markType;
  /**
   * Set only by submitRequest for category 12300 (request 12306).
   */
  TradeRequest2 listRequest;
  /**
   * Set only by submitRequest for category 12314 (request 12312).
   */
  TradeRequest2 reserveRequest;
  /**
   * Set only by submitRequest for category 12520 (request 12008).
   */
  TradeRequest2 cancelRequest;
  /**
   * From argument "trade_trade"; when it equals 12316 it takes priority over category in
   * onRowClick and submitRequest.
   */
  int tradeType = 0;

  @Override
  public final void readArguments() {
    // With no arguments every field keeps its default, including a null title.
    Bundle arg = this.getArguments();
    if (arg != null) {
      this.category = arg.getInt("category", 0);
      this.fallbackSortField = arg.getString("filter");
      this.title = arg.getString("title", "");
      // The argument key is "trade_trade", not "trade_type"; callers must use this exact key.
      this.tradeType = arg.getInt("trade_trade", 0);
      this.markType = arg.getInt("mark_type", 0);
    }

  }

  @Override
  public final void initTableView() {
    // The base table is built first so the bottom view is added to an existing layout.
    super.initTableView();
    // Only category 12314 with markType 1 gets the extra bottom button; every other screen keeps
    // the base layout.
    if (this.category == 12314 && this.markType == 1) {
      View view = LayoutInflater.from(this.getContext()).inflate(R.layout.cashbao_add_appoint_layout, (ViewGroup)null);
      this.setParentBottomView(view);
      Button newAdd = (Button)view.findViewById(R.id.Button01);
      newAdd.setText("\u65b0\u589e\u9884\u7ea6");
      newAdd.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          Bundle bundle = new Bundle();
          // id_Mark 0 opens CashBaoReserve in its create mode; openAmountEdit passes 1 for its
          // edit mode.
          bundle.putInt("id_Mark", 0);
          bundle.putString("name_Mark", "\u65b0\u589e\u9884\u7ea6\u53d6\u6b3e");
          CashBaoQueryFragment.this.startActivity(CashBaoReserve.class, bundle);
        }
      });
    }

  }

  @Override
  public final void onInitTop() {
    // Eight categories switch on isSpecialMode; any other category leaves the inherited value
    // untouched.
    if (this.category == 12300) {
      this.isSpecialMode = true;
    } else if (this.category == 12310) {
      this.isSpecialMode = true;
    } else if (this.category == 12520) {
      this.isSpecialMode = true;
    } else if (this.category == 12314) {
      this.isSpecialMode = true;
    } else if (this.category == 12454) {
      this.isSpecialMode = true;
    } else if (this.category == 12456) {
      this.isSpecialMode = true;
    } else if (this.category == 12298) {
      this.isSpecialMode = true;
    } else if (this.category == 12294) {
      this.isSpecialMode = true;
    }

  }

  @Override
  public final void onAdapterReady(InfoQueryAdapter queryAdapter) {
    // Base setup runs first so the values set below override whatever it chose.
    super.onAdapterReady(queryAdapter);
    queryAdapter.showIcon = true;
    // Default query type 4; only the two branches below change it to 3.
    queryAdapter.queryType = 4;
    // Category 12520 uses query type 3 and shows a confirm dialog when a text cell is tapped,
    // whatever the title is.
    if (this.category == 12520) {
      queryAdapter.queryType = 3;
      queryAdapter.textClickListener = new InfoQueryAdapter.TextClickListener() {
        @Override
        public final void onTextClick(QueryParams params, String[] keys, String[] values) {
          CashBaoQueryFragment.this.showRecordDialog(params, keys, values);
        }
      };
    } else {
      // The title comparison uses the localized menu string, so a screen opened with another title
      // falls through to the default type even for category 12314.
      if (this.title.equals(this.getResources().getString(R.string.CashBaoMenu_YYQKCD))) {
        if (this.category == 12314 && this.tradeType == 12316) {
          queryAdapter.queryType = 3;
          RequestParams keyOrder = new RequestParams();
          // Request params pair field 1091 with 1090 and 1017 with an empty value; these are
          // handed to the adapter as they stand.
          keyOrder.add("1091", "1090");
          keyOrder.add("1017", "");
          queryAdapter.requestParams = keyOrder;
          queryAdapter.textClickListener = new InfoQueryAdapter.TextClickListener() {
            @Override
            public final void onTextClick(QueryParams params, String[] keys, String[] values) {
              CashBaoQueryFragment.this.showRecordDialog(params, keys, values);
            }
          };
          // Early return skips the category check below, so this branch keeps query type 3.
          return;
        }
      }

      if (this.category == 12310 || this.category == 12456 || this.category == 12454) {
        queryAdapter.queryType = 4;
      }

    }
  }

  @Override
  public final TradeNormalQueryFragment.QueryConfig createConfig(TradeNormalQueryFragment.QueryConfig config) {
    // Category 12294 queries a date range from six units before the base date up to it
    // (startOffset -6, endOffset 0) with type 16.
    if (this.category == 12294) {
      config.type = 16;
      config.startOffset = -6;
      config.endOffset = 0;
    } else if (this.category != 12298 && this.category != 12310) {
      if (this.category == 12314) {
        // For 12314 the type depends on the title: 3 for one menu string, 2 for another, and
        // unchanged if neither matches.
        if (this.title.equals(this.getResources().getString(R.string.CashBaoMenu_YYQKCD))) {
          config.type = 3;
        } else if (this.title.equals(this.getResources().getString(R.string.CashBaoMenu_YYQKCX))) {
          config.type = 2;
        }
      } else if (this.category == 12454) {
        // For 12454 a matching title selects the -6..0 range query, any other title type 2.
        if (this.title.equals(this.getResources().getString(R.string.CashBaoMenu_XJBLSWTCX))) {
          config.type = 16;
          config.startOffset = -6;
          config.endOffset = 0;
        } else {
          config.type = 2;
        }
      } else if (this.category == 12456) {
        config.type = 16;
        config.startOffset = -6;
        config.endOffset = 0;
      } else if (this.category == 12520) {
        config.type = 3;
      } else if (this.category == 12976) {
        config.type = 16;
        config.startOffset = -6;
        config.endOffset = 0;
      } else {
        config.type = 2;
      }
    } else {
      config.type = 2;
    }

    // For build flag 8661 only, the range buttons get three fixed labels, applied after the type
    // is set.
    if (AppConfig.getFlag() == 8661) {
      this.setQueryLabels("近一周", "近半月", "近一月");
    }

    return config;
  }

  @Override
  public final TradeResult decorateRequest(TradeResult request) {
    // Only category 12454 changes the outgoing request; others pass through as given.
    if (this.category == 12454) {
      if (this.title.equals(this.getResources().getString(R.string.CashBaoMenu_XJBDRWTCX))) {
        // Both 1022 and 1023 get the same current date, so this title queries a single day.
        request.put("1022", TradeSession.currentDate());
        request.put("1023", TradeSession.currentDate());
      }

      // 1214 is sent empty for every 12454 request, whatever the title.
      request.put("1214", "");
    }

    return request;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Read again on each resume so changes made on another screen (for example CashBaoReserve) are
    // picked up.
    this.appointData = AppConfig2.getInstance().cashBaoAppointData;
    this.sendAppointQuery(this.appointData);
  }

  @Override
  public final void refresh() {
    super.refresh();
    // Before the table exists there is nothing to refresh, so the 12316 request is also skipped.
    if (this.tableLayout != null) {
      this.refreshTable();
      this.appointData = AppConfig2.getInstance().cashBaoAppointData;
      this.sendAppointQuery(this.appointData);
    }

  }

  // Sends the 12316 request built from the fund code, 1800 and 1115 fields.
  private void sendAppointQuery(Hashtable<String, String> fields) {
    // A null table sends nothing; missing keys inside a non-null table become strings via
    // Functions.safeString and are still sent.
    if (fields == null) {
      return;
    }
    String fundCode = Functions.safeString(fields.get("1090"));
    String safeId = Functions.safeString(fields.get("1800"));
    String safeAmount = Functions.safeString(fields.get("1115"));
    TradeResult request = TradeSession.newRequest("12316").put("1115", safeAmount).put("1090", fundCode).put("1800", safeId);
    Packet2[] packets = new Packet2[]{new Packet2(request.getBytes())};
    this.appointRequest = new TradeRequest2(packets);
    // The listener must be registered before sending so handleResponse receives the reply for this
    // handle.
    this.registRequestListener(this.appointRequest);
    this.sendRequest(this.appointRequest, true);
  }

  @Override
  public final void onRowClick(TableLayoutGroup.TableRow2 row, final int rowIndex, final String[] values, final String[] keys) {
    // tradeType 12316 is tested before category, so such screens always show the cancel dialog
    // whatever the category.
    if (this.tradeType == 12316) {
      this.showCancelDialog(rowIndex, values, keys);
    } else if (this.category != 12300) {
      if (this.category != 12316) {
        if (this.category != 12376) {
          if (this.category == 12314) {
            int i;
            if (this.markType == 1) {
              // Row data is looked up by index; a null row does nothing, so no dialog appears.
              final Hashtable itemHt = this.getRowData(rowIndex);
              if (itemHt != null) {
                DialogModel model = DialogModel.create();

                // values holds the column labels and keys the field ids here; each row of the
                // dialog shows label then formatted field value.
                for(i = 0; i < keys.length; ++i) {
                  model.add(values[i] + ":", TradeSession.formatValue(keys[i], (String)itemHt.get(keys[i])));
                }

                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(this.title);
                dialog.setListItems(model.getTableList());
                dialog.style = 2;
                // The confirm button opens the cancel dialog and the secondary button opens
                // CashBaoReserve to edit the amount.
                dialog.setConfirmButton("撤销", new DialogListener() {
                  @Override
                  public final void onListener() {
                    CashBaoQueryFragment.this.showCancelDialog(rowIndex, values, keys);
                  }
                });
                dialog.setSecondaryButton("修改金额", new DialogListener() {
                  @Override
                  public final void onListener() {
                    CashBaoQueryFragment.this.openAmountEdit(itemHt);
                  }
                });
                dialog.setCancelButton(this.getString(R.string.cancel), (DialogListener)null);
                dialog.showIfAttached(this.getActivity());
              }
            } else {
              super.onRowClick(row, rowIndex, values, keys);
            }
          } else if (this.category == 12520) {
            // Category 12520 shows six fixed fields of the row; code and name from 1090 and 1091
            // are joined into one line.
            final Hashtable item = this.getRowData(rowIndex);
            if (item != null) {
              String date = Functions.safeString((String)item.get("1038"));
              String time = Functions.safeString((String)item.get("1039"));
              String fundCode = Functions.safeString((String)item.get("1090"));
              String fundName = Functions.safeString((String)item.get("1091"));
              String nav = Functions.safeString((String)item.get("1111"));
              String redeem = Functions.safeString((String)item.get("1027"));
              DialogModel model = DialogModel.create();
              model.add("委托日期:", date);
              model.add("委托时间:", time);
              model.add("委托产品:", fundCode + fundName);
              model.add("净值:", nav);
              model.add("巨额赎回:", redeem);
              BaseDialog dialog = new BaseDialog();
              dialog.setTitle(this.title);
              dialog.setListItems(model.getTableList());
              // Not cancelable by tapping outside, so the user must press confirm or cancel.
              dialog.setCancelable(false);
              dialog.setConfirmButton(this.getString(R.string.confirm), new DialogListener() {
                @Override
                public final void onListener() {
                  // Confirm sends the 12008 request built in submitRequest from field 1800 of this
                  // row.
                  CashBaoQueryFragment.this.submitRequest(item);
                }
              });
              dialog.setCancelButton(this.getString(R.string.cancel), (DialogListener)null);
              dialog.showIfAttached(this.getActivity());
            }
          } else {
            super.onRowClick(row, rowIndex, values, keys);
          }
        } else {
          // Categories 12316 and 12376 go straight to the cancel dialog without a detail step.
          this.showCancelDialog(rowIndex, values, keys);
        }
      } else {
        this.showCancelDialog(rowIndex, values, keys);
      }
    } else if (this.markType == 1) {
      this.showCancelDialog(rowIndex, values, keys);
    } else {
      super.onRowClick(row, rowIndex, values, keys);
    }

  }

  @Override
  public void handleResponse(RequestHandle requestHandle, Response baseResponse) {
    // The base class handles the reply first; the cast assumes every response reaching this
    // fragment is a TradeResponse2.
    super.handleResponse(requestHandle, baseResponse);
    Packet2 responsePacket = ((TradeResponse2)baseResponse).packet;
    // Replies to other requests, such as the table query, are left to the base class only.
    if (requestHandle == this.listRequest || requestHandle == this.appointRequest || requestHandle == this.reserveRequest || requestHandle == this.cancelRequest) {
      TradeResult result = TradeResult.parse(responsePacket.payload);
      if (!result.isSuccess()) {
        // On failure the text from header 21009 is shown and the table is not refreshed.
        this.showMessage(result.getHeader("21009"));
      } else {
        // On success the first row's 1208 cell is shown as the message, then the table is reloaded
        // to show the change.
        this.showMessage(result.getCell(0, "1208"));
        this.refreshTable();
      }
    }

  }

  /**
   * Parameter names are swapped relative to onRowClick: callers pass the labels as keys and the
   * field ids as values, so labels come from keys[i] and data from itemHt.get(values[i]).
   */
  private void showCancelDialog(int rowIndex, String[] keys, String[] values) {
    final Hashtable itemHt = this.getRowData(rowIndex);
    DialogModel model = DialogModel.create();

    for(int i = 0; i < values.length; ++i) {
      String vaule = null;
      // A field absent from the row shows as an empty string instead of going through formatValue.
      if (itemHt.get(values[i]) == null) {
        vaule = "";
      } else {
        vaule = TradeSession.formatValue(values[i], (String)itemHt.get(values[i]));
      }

      model.add(keys[i] + ":", NumberUtils.formatNumber(vaule));
    }

    BaseDialog dialog = new BaseDialog();
    dialog.setTitle(this.getString(R.string.ifwantcancel));
    dialog.setListItems(model.getTableList());
    dialog.setConfirmButton(this.getString(R.string.confirm), new DialogListener() {
      @Override
      public final void onListener() {
        // The whole row table is handed to submitRequest, which picks the request by tradeType and
        // category.
        CashBaoQueryFragment.this.submitRequest(itemHt);
      }
    });
    dialog.setCancelButton(this.getString(R.string.cancel), (DialogListener)null);
    dialog.showIfAttached(this.getActivity());
  }

  private void showRecordDialog(QueryParams params, String[] keys, String[] values) {
    // Field values come from the tapped cell's QueryParams instead of the table's row data, so no
    // row index is needed.
    final Hashtable fields = params.fields;
    DialogModel model = DialogModel.create();

    for(int i = 0; i < values.length; ++i) {
      String vaule = null;
      if (fields.get(values[i]) == null) {
        vaule = "";
      } else {
        vaule = TradeSession.formatValue(values[i], (String)fields.get(values[i]));
      }

      model.add(keys[i] + ":", NumberUtils.formatNumber(vaule));
    }

    BaseDialog dialog = new BaseDialog();
    // Title and content both come from string resources; the confirm text is drawn in dialog_blue.
    dialog.setTitle(this.getString(R.string.confirmcancel));
    dialog.setListItems(model.getTableList());
    dialog.content = this.getString(R.string.ifwantcancel);
    dialog.setConfirmButton(this.getString(R.string.confirm), new DialogListener() {
      @Override
      public final void onListener() {
        // Confirm passes the params table to submitRequest, the same route the row-based cancel
        // dialog uses.
        CashBaoQueryFragment.this.submitRequest(fields);
      }
    });
    dialog.setCancelButton(this.getString(R.string.cancel), (DialogListener)null);
    dialog.confirmColorOverride = this.getActivity().getResources().getColor(R.color.dialog_blue);
    dialog.showIfAttached(this.getActivity());
  }

  // Sends the request that matches the current category for the chosen row.
  private void submitRequest(Hashtable item) {
    String nav;
    TradeResult result;
    Packet2[] packets;
    String bizNo;
    String fundCode;
    String securityId;
    String amount;
    // tradeType 12316 is checked first, so it resends 12316 using the item's 1090, 1800 and 1115
    // values in place of the shared appoint data.
    if (this.tradeType == 12316) {
      this.sendAppointQuery(item);
    } else if (this.category == 12300) {
      fundCode = Functions.safeString((String)item.get("1090"));
      amount = Functions.safeString((String)item.get("1800"));
      bizNo = Functions.safeString((String)item.get("1042"));
      // Category 12300 sends 12306 with the row's 1042, 1090 and 1800 values, each empty if
      // missing.
      result = TradeSession.newRequest("12306").put("1042", bizNo).put("1090", fundCode).put("1800", amount);
      packets = new Packet2[]{new Packet2(result.getBytes())};
      this.listRequest = new TradeRequest2(packets);
      this.registRequestListener(this.listRequest);
      this.sendRequest(this.listRequest, true);
    } else if (this.category == 12314) {
      // For 12314 the local named fundCode holds field 1192 and securityId holds field 1090; both
      // are sent under their own keys.
      fundCode = Functions.safeString((String)item.get("1192"));
      securityId = Functions.safeString((String)item.get("1090"));
      amount = Functions.safeString((String)item.get("1800"));
      bizNo = Functions.safeString((String)item.get("1287"));
      nav = Functions.safeString((String)item.get("1186"));
      // 1026 is always sent as "2" for this request; the other five fields are copied from the
      // row.
      result = TradeSession.newRequest("12312").put("1026", "2").put("1287", bizNo).put("1192", fundCode).put("1090", securityId).put("1186", nav).put("1800", amount);
      packets = new Packet2[]{new Packet2(result.getBytes())};
      this.reserveRequest = new TradeRequest2(packets);
      this.registRequestListener(this.reserveRequest);
      this.sendRequest(this.reserveRequest, true);
    } else if (this.category == 12316) {
      this.sendAppointQuery(item);
    } else if (this.category == 12520) {
      // Category 12520 sends 12008 with only the row's 1800 value.
      fundCode = Functions.safeString((String)item.get("1800"));
      TradeResult request = TradeSession.newRequest("12008").put("1800", fundCode);
      Packet2[] packets2 = new Packet2[]{new Packet2(request.getBytes())};
      this.cancelRequest = new TradeRequest2(packets2);
      this.registRequestListener(this.cancelRequest);
      // Categories not listed here, and 12300/12314/12520 aside, send nothing when confirmed.
      this.sendRequest(this.cancelRequest, true);
    }

  }

  private void openAmountEdit(Hashtable item) {
    // The row's 1287, 1800 and 1090 values are passed to CashBaoReserve under the id_DATE,
    // id_callARG and id_fundcode keys.
    String date = Functions.safeString((String)item.get("1287"));
    String safeId = Functions.safeString((String)item.get("1800"));
    String fundCode = Functions.safeString((String)item.get("1090"));
    Functions.safeString((String)item.get("1186"));
    Bundle bundle = new Bundle();
    bundle.putString("id_callARG", safeId);
    bundle.putString("id_fundcode", fundCode);
    bundle.putString("id_DATE", date);
    // id_Mark 1 selects the edit mode of CashBaoReserve, unlike the 0 used by the add button in
    // initTableView.
    bundle.putInt("id_Mark", 1);
    bundle.putString("name_Mark", "修改金额");
    this.startActivity(CashBaoReserve.class, bundle);
  }
}
