/*
 * Drives a trade query list screen whose behaviour is keyed on the integer category read from the
 * fragment arguments, together with shSzType, which picks a market menu table. The overridden
 * hooks readArguments, onInitTop, createConfig and decorateRequest choose a display mode, a query
 * configuration and the request fields; onAdapterReady and onRowClick then attach per-category
 * click handling. For some categories a click opens a dialog whose buttons send a single-packet
 * TradeRequest2 built from that row, and the sent request is kept in the request field so
 * handleResponse can recognise its reply by identity. A successful reply shows a message, reloads
 * the table and, when a secondary button sent the request, opens a trading screen using
 * entrustType and selectedCode saved at click time.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.listener.TradeFunctionListener;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 港股通查询
 */
public class GgtQueryFragment extends TradeNormalQueryFragment {
  /**
   * Market code and name taken from the first row of the menu table by arrangeVarietyColumn, or
   * the "17"/"21" fallback. They fill query fields 1021 and 1019 and the 12772 requests built by
   * the dialogs.
   */
  String marketCode;
  String marketName;
  /**
   * The most recently sent dialog request. handleResponse reacts only to a response whose handle
   * is this same object, so each new send replaces the request being waited for.
   */
  TradeRequest2 request;
  /**
   * Selects the menu table (1 gives items21, any other value items17). It is sent as field 6738
   * and passed as the sh_sz_type extra to trading screens, and stays 0 when the argument is
   * absent.
   */
  int shSzType;
  /**
   * Row code (field 1036) saved by a secondary dialog button and read by handleResponse when it
   * opens the trading screen.
   */
  String selectedCode;
  private String title = "";
  /**
   * arrangeVarietyColumn always resets this to an empty string, so field 1036 in decorated queries
   * is empty.
   */
  private String stockCode;
  /**
   * Direction saved by the secondary button that was pressed, 0 or 1. handleResponse passes it as
   * the "type" extra.
   */
  int entrustType;

  @Override
  public final void readArguments() {
    // Without arguments, category, title and shSzType keep their current values.
    Bundle bundle = getArguments();
    if (bundle != null) {
      category = bundle.getInt("category", 0);
      title = bundle.getString("title");
      shSzType = bundle.getInt("sh_sz_type", 0);
    }
  }

  /**
   * Turns on one display-mode flag chosen from category and the app flag. For example, category
   * 12676 uses special mode when AppConfig.getFlag() is 8628 and trade mode otherwise. Categories
   * 12774, 12776 and 6 use delegate mode when the newer version is supported, and otherwise
   * single-key mode starting on column 1738. Categories not named here, such as 3 and 5, fall
   * through to delegate mode.
   */
  @Override
  public final void onInitTop() {
    if (category == 12656) {
      isSpecialMode = true;
    } else if (category == 12676) {
      if (AppConfig.getFlag() == 8628) {
        isSpecialMode = true;
      } else {
        isTradeMode = true;
      }
    } else if (category == 12774 || category == 12776 || category == 6) {
      if (AppConfig.isSupportGgtVersionNew()) {
        isDelegateMode = true;
      } else {
        isSingleKeyMode = true;
        initialColumnKey = "1738";
      }
    } else if (category == 7 || category == 4) {
      isSingleKeyMode = true;
      initialColumnKey = "2533";
    } else {
      isDelegateMode = true;
    }
  }

  /**
   * Nothing is prepared here. Market fields are filled in lazily by arrangeVarietyColumn while a
   * request is decorated.
   */
  @Override
  public final void onInitData() {
  }

  /**
   * Adds the request fields for the current category in three passes: category-specific fields,
   * then field 6738 carrying shSzType, then field 6035 set to 0 for categories 12774, 3 and 4 when
   * shSzType is 1. Both switches list the same fifteen categories, so any other category comes
   * back unchanged. Example: category 4 with shSzType 1 gets 1021, 1019, 1036 and 2315, then 6738
   * = 1, then 6035 = 0.
   */
  @Override
  public final TradeResult decorateRequest(TradeResult tradeResult) {
    switch (category) {
      case 12656:
        tradeResult.put("1026", "").put("2315", "3");
        break;
      case 12658:
        tradeResult.put("1026", "").put("1214", 0).put("2315", "3");
        break;
      case 12660:
        tradeResult.put("1026", "").put("2315", "3");
        break;
      case 12662:
        tradeResult.put("1026", "").put("2315", "3");
        break;
      case 12664:
        tradeResult.put("1026", "").put("2315", "3");
        break;
      case 12676:
        tradeResult.put("2315", "3");
        break;
      // arrangeVarietyColumn must run before the put calls so that marketCode, marketName and
      // stockCode hold values for the current shSzType.
      case 12774:
        arrangeVarietyColumn();
        tradeResult.put("1021", marketCode).put("1019", marketName).put("1036", stockCode)
            .put("2315", "3");
        break;
      case 12776:
        arrangeVarietyColumn();
        tradeResult.put("1021", marketCode).put("1019", marketName).put("1036", stockCode)
            .put("2315", "3");
        // The date pair depends on config.type. In createConfig, category 12776 gets type 2 unless
        // the app flag is in the listed set, so with those flags no dates are added here.
        if (config.type == 2) {
          tradeResult.put("1022", TradeSession.getDate(0))
              .put("1023", TradeSession.getDate(0));
        }
        break;
      case 12778:
        arrangeVarietyColumn();
        tradeResult.put("1021", marketCode)
            .put("2315", "3");
        break;
      // Category 12986 and category 5 send the same shape with empty date fields. They differ only
      // in field 1026, which is "0" here and "1" there.
      case 12986:
        arrangeVarietyColumn();
        tradeResult.put("1021", marketCode)
            .put("1019", marketName).put("1036", stockCode)
            .put("1022", "").put("1023", "")
            .put("1026", "0")
            .put("2315", "3");
        break;
      case 3:
      case 4:
        arrangeVarietyColumn();
        tradeResult.put("1021", marketCode)
            .put("1019", marketName).put("1036", stockCode)
            .put("2315", "3");
        // Only category 3 is limited to today's date, passed as both bounds. Category 4 shares the
        // other fields but sends no dates.
        if (category == 3) {
          tradeResult.put("1022", TradeSession.getDate(0))
              .put("1023", TradeSession.getDate(0));
        }
        break;
      case 5:
        arrangeVarietyColumn();
        tradeResult.put("1021", marketCode)
            .put("1019", marketName).put("1036", stockCode)
            .put("1022", "").put("1023", "").put("1026", "1")
            .put("2315", "3");
        break;
      case 6:
      case 7:
        arrangeVarietyColumn();
        tradeResult.put("1021", marketCode)
            .put("1019", marketName).put("1036", stockCode)
            .put("2315", "3");
        // Category 6 adds field 1214 as the string "1", while category 12658 sets the same key to
        // the integer 0.
        if (category == 6) {
          tradeResult.put("1214", "1");
        }
        break;
    }

    switch (category) {
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 12656:
      case 12658:
      case 12660:
      case 12662:
      case 12664:
      case 12676:
      case 12774:
      case 12776:
      case 12778:
      case 12986:
        tradeResult.put("6738", shSzType);
        break;
    }
    // Field 6035 is added only when shSzType is exactly 1. For example, category 3 with shSzType 0
    // gets no 6035.
    if ((category == 12774 || category == 3 || category == 4) && shSzType == 1) {
      tradeResult.put("6035", 0);
    }
    return tradeResult;
  }

  /**
   * Loads the market code and name from the menu table for shSzType. If the table is not built
   * yet, GgtTradeMenu.classifyItems is called once and the lookup is repeated. With a non-empty
   * table the first row's first two cells are used, so that row needs at least two entries.
   * Otherwise the code is "17" when shSzType is 0 and "21" for any other value, with an empty
   * name. For example, shSzType 2 reads items17 but falls back to "21".
   */
  private void arrangeVarietyColumn() {
    String[][] menuTable = getMenuTable(shSzType);
    if (menuTable == null) {
      GgtTradeMenu.classifyItems();
      menuTable = getMenuTable(shSzType);
    }
    if (menuTable != null && menuTable.length > 0) {
      marketCode = menuTable[0][0];
      marketName = menuTable[0][1];
    } else {
      marketCode = (shSzType == 0) ? "17" : "21";
      marketName = "";
    }
    stockCode = "";
  }

  /**
   * Maps 1 to items21 and every other value, including 0 and negatives, to items17. The caller
   * handles a null result.
   */
  private static String[][] getMenuTable(int type) {
    if (type == 0) {
      return GgtTradeMenu.items17;
    } else if (type == 1) {
      return GgtTradeMenu.items21;
    }
    return GgtTradeMenu.items17;
  }

  /**
   * Sets the query configuration type per category. Type 16 also gets a start offset of -6 and an
   * end offset of 0. Categories 12658, 12660 and any unlisted category get type 2 through the
   * default branch. With app flag 8661, the three query range labels are replaced whatever the
   * category.
   */
  @Override
  public final QueryConfig createConfig(QueryConfig config) {
    switch (category) {
      case 12656:
        config.type = 3;
        break;
      case 12662:
      case 12664:
      case 12676:
      case 12774:
      case 5:
      case 4:
      case 6:
      case 7:
        config.type = 16;
        config.startOffset = -6;
        config.endOffset = 0;
        break;
      case 12776:
        // For category 12776, type 2 is the default. The offset form is used for flags 8661, 8650,
        // 8653, 8677 and 8606, and for flag 8664 only when shSzType is 0. For example, flag 8664
        // with shSzType 1 still yields type 2.
        if (AppConfig.getFlag() != 8661 && AppConfig.getFlag() != 8650
            && AppConfig.getFlag() != 8653 && AppConfig.getFlag() != 8677
            && AppConfig.getFlag() != 8606
            && (AppConfig.getFlag() != 8664 || shSzType != 0)) {
          config.type = 2;
        } else {
          config.type = 16;
          config.startOffset = -6;
          config.endOffset = 0;
        }
        break;
      case 12778:
        config.type = 6;
        break;
      case 12986:
        config.type = 2;
        break;
      case 3:
        config.type = 2;
        break;
      default:
        config.type = 2;
        break;
    }
    if (AppConfig.getFlag() == 8661) {
      setQueryLabels("近一周", "近半月", "近一月");
    }
    return config;
  }

  /**
   * After the superclass setup, sets the adapter's queryType per category and installs click
   * handling. Categories 12656 and 6 get a text listener that opens an action dialog, 12778 gets a
   * detail action view, and 12658 and 12660 show a date column. showIcon is enabled for every
   * category.
   */
  @Override
  public final void onAdapterReady(InfoQueryAdapter infoQueryAdapter) {
    super.onAdapterReady(infoQueryAdapter);
    infoQueryAdapter.showIcon = true;
    if (category == 12656) {
      infoQueryAdapter.queryType = 3;
      // Builds a dialog listing each header title with its formatted value, or an empty string
      // when the row lacks the key. Each of its buttons sends one request built from the row's
      // fields.
      infoQueryAdapter.textClickListener = new InfoQueryAdapter.TextClickListener() {
        @Override
        public void onTextClick(final QueryParams data, final String[] headerTitles,
            final String[] headerKeys) {
          final Hashtable fields = data.fields;
          DialogModel dialogModel = DialogModel.create();

          for (int i = 0; i < headerKeys.length; i++) {
            dialogModel.add(headerTitles[i] + ":",
                fields.get(headerKeys[i]) == null ? ""
                    : TradeSession.formatValue(headerKeys[i], (String) fields.get(headerKeys[i])));
          }
          ArrayList tableData = dialogModel.getTableList();

          final BaseDialog dialog = new BaseDialog();
          dialog.setTitle(getString(R.string.confirmcancel));
          dialog.setListItems(tableData);
          dialog.content = getString(R.string.ifwantcancel);
          // data.stockCode decides the buttons. Empty gives style 1 with no secondary button; "0"
          // or "1" gives style 2 plus a secondary button; any other non-empty value gives style 2
          // without one.
          if (TextUtils.isEmpty(data.stockCode)) {
            dialog.style = 1;
          } else {
            dialog.style = 2;
            if (data.stockCode.equals("0")) {
              dialog.setSecondaryButton(getString(R.string.cancelandbuy),
                  new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                      // Saved before sending so handleResponse can open the trading screen with
                      // direction 0 and this row's code.
                      entrustType = 0;
                      selectedCode = (String) fields.get("1036");

                      // These locals shadow the fields and are read at click time, so they carry
                      // whatever arrangeVarietyColumn last stored.
                      final String marketCode = GgtQueryFragment.this.marketCode;
                      final String marketName = GgtQueryFragment.this.marketName;
                      String text = Functions.nonNull((String) fields.get("1800"));
                      String numFull = Functions.nonNull((String) fields.get("1036"));
                      String price = Functions.nonNull((String) fields.get("6034"));
                      String count = Functions.nonNull((String) fields.get("1738"));
                      String amount = Functions.nonNull((String) fields.get("6036"));
                      // Nothing is sent unless the trade session is active. Category 6 sends
                      // request 12772 with market, code, price, quantity, amount and field 1800;
                      // other categories send 12652 with only fields 1800 and 2315.
                      if (TradeSession.isActive()) {
                        TradeResult request;
                        if (category == 6) {
                          request = TradeSession.createRequest("12772");
                          request.put("1021", marketCode).put("1019", marketName)
                              .put("1036", numFull).put("6034", price).put("1738", count)
                              .put("6035", "1").put("6036", amount).put("2315", "3")
                              .put("1800", text).put("6738", shSzType);
                        } else {
                          request = TradeSession.createRequest("12652");
                          request.put("1800", text);
                          request.put("2315", "3");
                        }
                        Packet2[] trans = new Packet2[1];
                        trans[0] = new Packet2(request.getBytes());
                        GgtQueryFragment.this.request = new TradeRequest2(trans);

                        // A tag of true marks a request whose success should also open the trading
                        // screen. handleResponse casts this tag to Boolean, so it must be set
                        // before sending.
                        GgtQueryFragment.this.request.tag = true;
                        // The request is registered before it is sent and is kept in the request
                        // field, replacing any earlier one.
                        registRequestListener(GgtQueryFragment.this.request);
                        sendRequest(GgtQueryFragment.this.request, true);
                      }
                    }
                  });
            } else if (data.stockCode.equals("1")) {
              dialog.setSecondaryButton(getString(R.string.cancelandsell),
                  new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                      // Same flow as the first secondary button, but with direction 1.
                      entrustType = 1;
                      selectedCode = (String) fields.get("1036");

                      final String marketCode = GgtQueryFragment.this.marketCode;
                      final String marketName = GgtQueryFragment.this.marketName;
                      String text = Functions.nonNull((String) fields.get("1800"));
                      String numFull = Functions.nonNull((String) fields.get("1036"));
                      String price = Functions.nonNull((String) fields.get("6034"));
                      String count = Functions.nonNull((String) fields.get("1738"));
                      String amount = Functions.nonNull((String) fields.get("6036"));
                      if (TradeSession.isActive()) {
                        TradeResult request;
                        if (category == 6) {
                          request = TradeSession.createRequest("12772");
                          request.put("1021", marketCode).put("1019", marketName)
                              .put("1036", numFull).put("6034", price).put("1738", count)
                              .put("6035", "1").put("6036", amount).put("2315", "3")
                              .put("1800", text).put("6738", shSzType);
                        } else {
                          request = TradeSession.createRequest("12652");
                          request.put("1800", text);
                          request.put("2315", "3");
                        }
                        Packet2[] trans = new Packet2[1];
                        trans[0] = new Packet2(request.getBytes());
                        GgtQueryFragment.this.request = new TradeRequest2(trans);

                        GgtQueryFragment.this.request.tag = true;
                        registRequestListener(GgtQueryFragment.this.request);
                        sendRequest(GgtQueryFragment.this.request, true);
                      }
                    }
                  });
            }
          }
          // The confirm button sends the same request as the secondary buttons but with tag false.
          // A success then only shows the message and reloads the table, without opening a trading
          // screen.
          dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
              final String marketCode = GgtQueryFragment.this.marketCode;
              final String marketName = GgtQueryFragment.this.marketName;
              String text = Functions.nonNull((String) fields.get("1800"));
              String numFull = Functions.nonNull((String) fields.get("1036"));
              String price = Functions.nonNull((String) fields.get("6034"));
              String count = Functions.nonNull((String) fields.get("1738"));
              String amount = Functions.nonNull((String) fields.get("6036"));
              if (TradeSession.isActive()) {
                TradeResult request;
                if (category == 6) {
                  request = TradeSession.createRequest("12772");
                  request.put("1021", marketCode).put("1019", marketName)
                      .put("1036", numFull).put("6034", price).put("1738", count)
                      .put("6035", "1").put("6036", amount).put("2315", "3")
                      .put("1800", text).put("6738", shSzType);
                } else {
                  request = TradeSession.createRequest("12652");
                  request.put("1800", text);
                  request.put("2315", "3");
                }
                Packet2[] trans = new Packet2[1];
                trans[0] = new Packet2(request.getBytes());
                GgtQueryFragment.this.request = new TradeRequest2(trans);

                GgtQueryFragment.this.request.tag = false;
                registRequestListener(GgtQueryFragment.this.request);
                sendRequest(GgtQueryFragment.this.request, true);
              }
            }

          });
          // The cancel button has no listener.
          dialog.setCancelButton(getString(R.string.cancel), null);
          dialog.showIfAttached(getActivity());

        }
      };
    } else if (category == 12676) {
      infoQueryAdapter.queryType = 2;
    } else if (category == 12774 || category == 5 || category == 4 || category == 3) {
      infoQueryAdapter.queryType = 9;
    } else if (category == 12776 || category == 7) {
      infoQueryAdapter.queryType = 10;
    } else if (category == 6) {
      infoQueryAdapter.queryType = 11;
      // Installs the same dialog flow as for 12656. While category is 6, its buttons take the
      // 12772 branch with the full market, price and amount fields.
      infoQueryAdapter.textClickListener = new InfoQueryAdapter.TextClickListener() {
        @Override
        public void onTextClick(final QueryParams data, final String[] headerTitles,
            final String[] headerKeys) {
          final Hashtable fields = data.fields;
          DialogModel dialogModel = DialogModel.create();

          for (int i = 0; i < headerKeys.length; i++) {
            dialogModel.add(headerTitles[i] + ":",
                fields.get(headerKeys[i]) == null ? ""
                    : TradeSession.formatValue(headerKeys[i], (String) fields.get(headerKeys[i])));
          }
          ArrayList tableData = dialogModel.getTableList();

          final BaseDialog dialog = new BaseDialog();
          dialog.setTitle(getString(R.string.confirmcancel));
          dialog.setListItems(tableData);
          dialog.content = getString(R.string.ifwantcancel);
          // Same button rules as above: an empty stockCode gives style 1, and "0" or "1" adds a
          // secondary button for direction 0 or 1.
          if (TextUtils.isEmpty(data.stockCode)) {
            dialog.style = 1;
          } else {
            dialog.style = 2;
            if (data.stockCode.equals("0")) {
              dialog.setSecondaryButton(getString(R.string.cancelandbuy),
                  new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                      entrustType = 0;
                      selectedCode = (String) fields.get("1036");

                      final String marketCode = GgtQueryFragment.this.marketCode;
                      final String marketName = GgtQueryFragment.this.marketName;
                      String text = Functions.nonNull((String) fields.get("1800"));
                      String numFull = Functions.nonNull((String) fields.get("1036"));
                      String price = Functions.nonNull((String) fields.get("6034"));
                      String count = Functions.nonNull((String) fields.get("1738"));
                      String amount = Functions.nonNull((String) fields.get("6036"));
                      if (TradeSession.isActive()) {
                        TradeResult request;
                        if (category == 6) {
                          request = TradeSession.createRequest("12772");
                          request.put("1021", marketCode).put("1019", marketName)
                              .put("1036", numFull).put("6034", price).put("1738", count)
                              .put("6035", "1").put("6036", amount).put("2315", "3")
                              .put("1800", text).put("6738", shSzType);
                        } else {
                          request = TradeSession.createRequest("12652");
                          request.put("1800", text);
                          request.put("2315", "3");
                        }
                        Packet2[] trans = new Packet2[1];
                        trans[0] = new Packet2(request.getBytes());
                        GgtQueryFragment.this.request = new TradeRequest2(trans);

                        // A tag of true means a successful reply opens the trading screen for this
                        // row's code with direction 0.
                        GgtQueryFragment.this.request.tag = true;
                        registRequestListener(GgtQueryFragment.this.request);
                        sendRequest(GgtQueryFragment.this.request, true);
                      }
                    }
                  });
            } else if (data.stockCode.equals("1")) {
              dialog.setSecondaryButton(getString(R.string.cancelandsell),
                  new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                      entrustType = 1;
                      selectedCode = (String) fields.get("1036");

                      final String marketCode = GgtQueryFragment.this.marketCode;
                      final String marketName = GgtQueryFragment.this.marketName;
                      String text = Functions.nonNull((String) fields.get("1800"));
                      String numFull = Functions.nonNull((String) fields.get("1036"));
                      String price = Functions.nonNull((String) fields.get("6034"));
                      String count = Functions.nonNull((String) fields.get("1738"));
                      String amount = Functions.nonNull((String) fields.get("6036"));
                      if (TradeSession.isActive()) {
                        TradeResult request;
                        if (category == 6) {
                          request = TradeSession.createRequest("12772");
                          request.put("1021", marketCode).put("1019", marketName)
                              .put("1036", numFull).put("6034", price).put("1738", count)
                              .put("6035", "1").put("6036", amount).put("2315", "3")
                              .put("1800", text).put("6738", shSzType);
                        } else {
                          request = TradeSession.createRequest("12652");
                          request.put("1800", text);
                          request.put("2315", "3");
                        }
                        Packet2[] trans = new Packet2[1];
                        trans[0] = new Packet2(request.getBytes());
                        GgtQueryFragment.this.request = new TradeRequest2(trans);

                        GgtQueryFragment.this.request.tag = true;
                        registRequestListener(GgtQueryFragment.this.request);
                        sendRequest(GgtQueryFragment.this.request, true);
                      }
                    }
                  });
            }
          }
          // A tag of false means a successful reply only reloads the table.
          dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
              final String marketCode = GgtQueryFragment.this.marketCode;
              final String marketName = GgtQueryFragment.this.marketName;
              String text = Functions.nonNull((String) fields.get("1800"));
              String numFull = Functions.nonNull((String) fields.get("1036"));
              String price = Functions.nonNull((String) fields.get("6034"));
              String count = Functions.nonNull((String) fields.get("1738"));
              String amount = Functions.nonNull((String) fields.get("6036"));
              if (TradeSession.isActive()) {
                TradeResult request;
                if (category == 6) {
                  request = TradeSession.createRequest("12772");
                  request.put("1021", marketCode).put("1019", marketName)
                      .put("1036", numFull).put("6034", price).put("1738", count)
                      .put("6035", "1").put("6036", amount).put("2315", "3")
                      .put("1800", text).put("6738", shSzType);
                } else {
                  request = TradeSession.createRequest("12652");
                  request.put("1800", text);
                  request.put("2315", "3");
                }
                Packet2[] trans = new Packet2[1];
                trans[0] = new Packet2(request.getBytes());
                GgtQueryFragment.this.request = new TradeRequest2(trans);

                GgtQueryFragment.this.request.tag = false;
                registRequestListener(GgtQueryFragment.this.request);
                sendRequest(GgtQueryFragment.this.request, true);
              }
            }

          });
          dialog.setCancelButton(getString(R.string.cancel), null);
          dialog.showIfAttached(getActivity());
        }
      };

    } else if (category == 12778) {
      infoQueryAdapter.queryType = 0;
      // Clicks on tv_detail inside the item_detail layout call onClick. It lists every header with
      // its formatted value, using "--" when the field is missing or only whitespace.
      infoQueryAdapter.setActionView(R.layout.item_detail, new TradeFunctionListener() {
        @Override
        public void onFunctionMenu(View view, QueryParams data) {

        }

        @Override
        public void onClick(final QueryParams data, int headerCount) {
          final Hashtable fields = data.fields;
          BaseDialog dialog = new BaseDialog();
          dialog.setTitle("详情");
          DialogModel dialogModel = DialogModel.create();

          // headerTitles and headerKeys here are the fragment's own fields, not parameters.
          // onClick receives only a header count, which this loop does not read.
          for (int i = 0; i < headerTitles.length; i++) {
            dialogModel
                .add(headerTitles[i] + ":",
                    TextUtils.isEmpty(
                        Functions.nonNull((String) fields.get(headerKeys[i]))
                            .trim()) ? "--"
                        : TradeSession
                            .formatValue(headerKeys[i], (String) fields.get(headerKeys[i])));
          }
          dialog.setListItems(dialogModel.getTableList());
          // The trade button is added only when the newer version is supported. It opens
          // TradeCommonStock2 with the row's code, type 0 and the current shSzType.
          if (AppConfig.isSupportGgtVersionNew()) {
            dialog.setConfirmButton("去交易", new BaseDialog.DialogListener() {
              @Override
              public void onListener() {
                Bundle bundle = new Bundle();
                bundle.putString("scode", (String) fields.get("1036"));
                bundle.putInt("type", 0);
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(TradeCommonStock2.class, bundle);
              }
            });
          }
          // The second button carries the confirm label but has no listener.
          dialog.setCancelButton("确定", null);
          dialog.showIfAttached(getActivity());
        }
      }, R.id.tv_detail);
    } else if (category == 12658 || category == 12660) {
      infoQueryAdapter.queryType = 0;
      infoQueryAdapter.showDate = true;
      if (category == 12658) {
        infoQueryAdapter.dateKey = "1039";
      } else {
        infoQueryAdapter.dateKey = "1046";
      }
    }
  }

  /**
   * Handles a row tap after the superclass. Categories 12656 and 6 open the action dialog for the
   * row, the middle group goes through onRowAction, 12778 shows the detail dialog, and other
   * categories do nothing more.
   */
  @Override
  public final void onRowClick(TableLayoutGroup.TableRow2 tableRow, int position,
      String[] headerTitles, String[] headerKeys) {
    super.onRowClick(tableRow, position, headerTitles, headerKeys);
    final Hashtable fields;
    switch (category) {
      case 12656:
      case 6:
        // Unlike the text listener, the row dialog reads its direction from the row's field 1026
        // instead of QueryParams.stockCode, and it sets a title but no body content.
        fields = getRowData(position);
        DialogModel dialogModel = DialogModel.create();

        for (int i = 0; i < headerKeys.length; i++) {
          dialogModel.add(headerTitles[i] + ":",
              fields.get(headerKeys[i]) == null ? ""
                  : TradeSession.formatValue(headerKeys[i], (String) fields.get(headerKeys[i])));
        }
        final ArrayList tableData = dialogModel.getTableList();

        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));

        dialog.setListItems(tableData);
        // A missing or empty field 1026 gives style 1. "0" or "1" adds the matching secondary
        // button, and other values give style 2 with only confirm and cancel.
        if (TextUtils.isEmpty((String) fields.get("1026"))) {
          dialog.style = 1;
        } else {
          dialog.style = 2;
          if (((String) fields.get("1026")).equals("0")) {
            dialog.setSecondaryButton(getString(R.string.cancelandbuy),
                new BaseDialog.DialogListener() {
                  @Override
                  public void onListener() {
                    // Direction 0 and the row code are stored for the trading screen opened after
                    // a successful reply.
                    entrustType = 0;
                    selectedCode = (String) fields.get("1036");
                    final String marketCode = GgtQueryFragment.this.marketCode;
                    final String marketName = GgtQueryFragment.this.marketName;
                    String text = Functions.nonNull((String) fields.get("1800"));
                    String numFull = Functions.nonNull((String) fields.get("1036"));
                    String price = Functions.nonNull((String) fields.get("6034"));
                    String count = Functions.nonNull((String) fields.get("1738"));
                    String amount = Functions.nonNull((String) fields.get("6036"));
                    if (TradeSession.isActive()) {
                      TradeResult request;
                      if (category == 6) {
                        request = TradeSession.createRequest("12772");
                        request.put("1021", marketCode).put("1019", marketName)
                            .put("1036", numFull).put("6034", price).put("1738", count)
                            .put("6035", "1").put("6036", amount).put("2315", "3")
                            .put("1800", text).put("6738", shSzType);
                      } else {
                        request = TradeSession.createRequest("12652");
                        request.put("1800", text);
                        request.put("2315", "3");
                      }
                      // The request travels as a single packet holding the serialized TradeResult
                      // bytes.
                      Packet2[] trans = new Packet2[1];
                      trans[0] = new Packet2(request.getBytes());
                      GgtQueryFragment.this.request = new TradeRequest2(trans);
                      GgtQueryFragment.this.request.tag = true;
                      registRequestListener(GgtQueryFragment.this.request);
                      sendRequest(GgtQueryFragment.this.request, true);
                    }
                  }
                });
          } else if (((String) fields.get("1026")).equals("1")) {
            dialog.setSecondaryButton(getString(R.string.cancelandsell),
                new BaseDialog.DialogListener() {
                  @Override
                  public void onListener() {
                    // Direction 1 and the row code are stored for the second secondary button.
                    entrustType = 1;
                    selectedCode = (String) fields.get("1036");
                    final String marketCode = GgtQueryFragment.this.marketCode;
                    final String marketName = GgtQueryFragment.this.marketName;
                    String text = Functions.nonNull((String) fields.get("1800"));
                    String numFull = Functions.nonNull((String) fields.get("1036"));
                    String price = Functions.nonNull((String) fields.get("6034"));
                    String count = Functions.nonNull((String) fields.get("1738"));
                    String amount = Functions.nonNull((String) fields.get("6036"));
                    if (TradeSession.isActive()) {
                      TradeResult request;
                      if (category == 6) {
                        request = TradeSession.createRequest("12772");
                        request.put("1021", marketCode).put("1019", marketName)
                            .put("1036", numFull).put("6034", price).put("1738", count)
                            .put("6035", "1").put("6036", amount).put("2315", "3")
                            .put("1800", text).put("6738", shSzType);
                      } else {
                        request = TradeSession.createRequest("12652");
                        request.put("1800", text);
                        request.put("2315", "3");
                      }
                      Packet2[] trans = new Packet2[1];
                      trans[0] = new Packet2(request.getBytes());
                      GgtQueryFragment.this.request = new TradeRequest2(trans);

                      GgtQueryFragment.this.request.tag = true;
                      registRequestListener(GgtQueryFragment.this.request);
                      sendRequest(GgtQueryFragment.this.request, true);
                    }
                  }
                });
          }

        }
        // With tag false, a successful reply reloads the table without navigating.
        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
          @Override
          public void onListener() {
            final String marketCode = GgtQueryFragment.this.marketCode;
            final String marketName = GgtQueryFragment.this.marketName;
            String text = Functions.nonNull((String) fields.get("1800"));
            String numFull = Functions.nonNull((String) fields.get("1036"));
            String price = Functions.nonNull((String) fields.get("6034"));
            String count = Functions.nonNull((String) fields.get("1738"));
            String amount = Functions.nonNull((String) fields.get("6036"));
            if (TradeSession.isActive()) {
              TradeResult request;
              if (category == 6) {
                request = TradeSession.createRequest("12772");
                request.put("1021", marketCode).put("1019", marketName)
                    .put("1036", numFull).put("6034", price).put("1738", count)
                    .put("6035", "1").put("6036", amount).put("2315", "3")
                    .put("1800", text).put("6738", shSzType);
              } else {
                request = TradeSession.createRequest("12652");
                request.put("1800", text);
                request.put("2315", "3");
              }
              Packet2[] trans = new Packet2[1];
              trans[0] = new Packet2(request.getBytes());
              GgtQueryFragment.this.request = new TradeRequest2(trans);
              GgtQueryFragment.this.request.tag = false;
              registRequestListener(GgtQueryFragment.this.request);
              sendRequest(GgtQueryFragment.this.request, true);
            }
          }

        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIfAttached(getActivity());
        break;
      // super.onRowClick has already run at the top of this method, so these categories reach it a
      // second time through onRowAction.
      case 12662:
      case 12664:
      case 12676:
      case 12774:
      case 12776:
      case 4:
      case 5:
      case 7:
        onRowAction(tableRow, position, headerTitles, headerKeys);
        break;
      case 12778:
        showDetailDialog(position, headerTitles, headerKeys);
        break;
      default:
        break;
    }
  }

  /**
   * Forwards straight to the superclass row handler, skipping this class's category dispatch.
   */
  public final void onRowAction(TableLayoutGroup.TableRow2 tableRow, int position,
      String[] headerTitles, String[] headerKeys) {
    super.onRowClick(tableRow, position, headerTitles, headerKeys);
  }

  /**
   * Shows every header with its formatted value, or an empty string when the key is missing. Its
   * trade button is added without the version check used by the adapter's detail view.
   */
  private void showDetailDialog(int position, String[] headerTitles, String[] headerKeys) {
    final Hashtable fields = getRowData(position);
    DialogModel dialogModel = DialogModel.create();

    for (int i = 0; i < headerKeys.length; i++) {
      dialogModel.add(headerTitles[i] + ":",
          fields.get(headerKeys[i]) == null ? ""
              : TradeSession.formatValue(headerKeys[i], (String) fields.get(headerKeys[i])));
    }
    ArrayList tableData = dialogModel.getTableList();

    BaseDialog dialog = new BaseDialog();
    dialog.setTitle("详情");
    dialog.setListItems(tableData);

    dialog.setConfirmButton("去交易", new BaseDialog.DialogListener() {
      @Override
      public void onListener() {
        // Opens TradeCommonStock2 for the row's code with type 0 and the current shSzType.
        Bundle bundle = new Bundle();
        bundle.putString("scode", (String) fields.get("1036"));
        bundle.putInt("type", 0);
        bundle.putInt("sh_sz_type", shSzType);
        startActivity(TradeCommonStock2.class, bundle);
      }
    });
    dialog.setCancelButton("确定", null);
    dialog.showIfAttached(getActivity());
  }

  /**
   * Reapplies the app-wide view mode each time the fragment resumes, so a change made elsewhere
   * shows on return.
   */
  @Override
  public void onResume() {
    super.onResume();
    ViewMode tradeSetting = AppConfig2.getInstance().viewMode;
    setViewMode(tradeSetting);
  }

  /**
   * Refreshes through the superclass, then reloads the table for the listed categories; 12778 and
   * unlisted categories are not reloaded here. When tableLayout is null the method returns early,
   * and the view mode is not reapplied either.
   */
  @Override
  public final void refresh() {
    super.refresh();
    if (tableLayout == null) {
      return;
    }
    if (category == 12656 || category == 12660 || category == 12658
        || category == 12664
        || category == 12662
        || category == 12676 || category == 12776 || category == 12774
        || category == 12986 || category == 3 || category == 4 || category == 5 || category == 6
        || category == 7) {
      refreshTable();
    }

    ViewMode tradeSetting = AppConfig2.getInstance().viewMode;
    setViewMode(tradeSetting);
  }

  /**
   * Passes every response to the superclass, then acts only on the reply to the request stored in
   * the request field, matched by identity. Every response reaching this method must be a
   * TradeResponse2, or the cast fails.
   */
  @Override
  public void handleResponse(RequestHandle requestHandle, Response response) {
    super.handleResponse(requestHandle, response);
    TradeResponse2 tradeResponse2 = (TradeResponse2) response;
    final Packet2 packet = tradeResponse2.packet;
    final RequestHandle request = requestHandle;
    if (requestHandle == GgtQueryFragment.this.request) {
      final TradeResult result = TradeResult.parse(packet.payload);
      // The tag set before sending tells whether a success should also open the trading screen.
      final boolean openTrade = (Boolean) ((TradeRequest2) request).tag;
      if (result.isSuccess()) {
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getResources().getString(R.string.warn));
        // The message shown is the value of field 1208 in row 0 of the reply.
        dialog.content = result.getValue(0, "1208");
        dialog.setConfirmButton(getResources().getString(R.string.confirm),
            new BaseDialog.DialogListener() {

              @Override
              public void onListener() {
                // The table is reloaded right away and again when the message is confirmed.
                refreshTable();
                if (openTrade) {
                  // Newer versions open TradeCommonStock2 with the code under "scode"; otherwise
                  // GgtEntrust receives it under "codes". Both screens get entrustType and
                  // shSzType.
                  if (AppConfig.isSupportGgtVersionNew()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", entrustType);
                    bundle.putInt("sh_sz_type", shSzType);
                    bundle.putString("scode", selectedCode);
                    startActivity(TradeCommonStock2.class, bundle);
                  } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", entrustType);
                    bundle.putInt("sh_sz_type", shSzType);
                    bundle.putString("codes", selectedCode);
                    startActivity(GgtEntrust.class, bundle);
                  }

                }
              }
            });
        dialog.setCancelable(false);
        dialog.showIfAttached(getActivity());
        refreshTable();
      } else {
        // On failure, the text from field 21009 of the reply is shown.
        String result1208 = result.getString("21009");
        showErrorMessage(result1208);
      }
    }
  }

  /**
   * Reports a substitute table type for the small category numbers: 3 and 4 use 12774, 5 uses
   * 12986, and 6 and 7 use 12776. All other categories defer to the superclass.
   */
  @Override
  public final int mapTableType(int type) {
    if (category == 3 || category == 4) {
      return 12774;
    } else if (category == 5) {
      return 12986;
    } else if (category == 6 || category == 7) {
      return 12776;
    }
    return super.mapTableType(type);
  }
}
