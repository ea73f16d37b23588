/*
 * Shows a trading account's position diagnosis: investor style, safety and actual position, a text
 * summary of holdings, and a chart of holdings grouped by plate or by asset type. A trade request
 * is sent on create, resume, show and empty callback, and its reply fills the summary views and
 * the sorted holdings list. Each holding then gets one 0xB99 packet, and a counter matches each
 * reply to a holding; the reply either adds to a named slice or queues the holding for a 0x898
 * packet. The last reply of the chain calls buildProportionChart.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.fragment;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.InvestmentStyleTest;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.AssetTypeNames;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.HoldingItem;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.ProportionItem;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.PlateMapView;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.PositionView;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseFragment;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PositionDiagosisFragment extends NewTradeBaseFragment {
  PositionView positionView;
  ValueAnimator positionAnimator;

  private NumberFormat percentFormat;

  private TradeRequest2 styleRequest = null;
  private TextView investStyleText;
  private TextView safetyPositionText;
  private TextView actualPositionText;
  private TextView holdingCountText;
  private TextView holdingInfoText;
  private PlateMapView plateMapView;

  /**
   * Rebuilt on each style reply and sorted by ratio, highest first; holdingIndexes and both
   * counters hold positions in this list.
   */
  private ArrayList<HoldingItem> holdings;
  private ArrayList<ProportionItem> proportionItems;
  /**
   * Positions in holdings whose 0xB99 reply began with a zero short; only these get 0x898 packets.
   */
  private ArrayList<Integer> holdingIndexes;

  private PacketRequest detailRequest;
  private PacketRequest industryRequest;
  /**
   * Counters that match each reply to a holding by arrival order; each one is reset before its
   * round is sent.
   */
  private int detailIndex = 0;
  private int industryIndex = 0;

  private View rootView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    rootView = inflater.inflate(R.layout.position_diagosis_fragment, container, false);
    positionView = rootView.findViewById(R.id.positionView);

    investStyleText = rootView.findViewById(R.id.tv_tzzlx);
    safetyPositionText = rootView.findViewById(R.id.tv_aqcw);
    actualPositionText = rootView.findViewById(R.id.tv_sjcw);

    holdingCountText = rootView.findViewById(R.id.tv_holding_stock_count);
    holdingInfoText = rootView.findViewById(R.id.tv_holding_stock_info);

    plateMapView = rootView.findViewById(R.id.platemapview);

    // Shows at most one fraction digit, so 0.1234 shows as 12.3%.
    percentFormat = NumberFormat.getPercentInstance();
    percentFormat.setMaximumFractionDigits(1);

    holdings = new ArrayList<>();
    proportionItems = new ArrayList<>();
    holdingIndexes = new ArrayList<>();

    investStyleText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(InvestmentStyleTest.class, null);
      }
    });

    // The style request is also sent from onResume, onFragmentShow and onEmptyCallback, so it may go out
    // more than once; each reply rebuilds holdings from scratch.
    requestRiskStyle();

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    if (!isAdded())
      return;

    requestRiskStyle();
  }

  @Override
  public final void onFragmentShow() {
    super.onFragmentShow();

    if (!isAdded())
      return;

    requestRiskStyle();
  }

  @Override
  public final void onEmptyCallback() { requestRiskStyle(); }

  /**
   * The request is kept in styleRequest so that handleResponse can recognise its reply by
   * identity; a newer call replaces it, and a reply to an older request then fails the
   * styleRequest check.
   */
  private void requestRiskStyle() {
    Packet2[] packs = { new Packet2(TradeSession.createRequest("18822").getData()) };

    styleRequest = new TradeRequest2(packs);
    registRequestListener(styleRequest);
    sendRequestWithDialog(styleRequest, false);
  }

  /**
   * One packet per holding, in list order, so the nth reply belongs to holdings[n]; clearing the
   * slices and queue first stops a repeated round from adding onto old totals.
   */
  private void requestHoldingDetails() {
    if (holdings.size() == 0)
      return;

    detailIndex = 0;
    proportionItems.clear();
    holdingIndexes.clear();

    PacketWriter[] packs = new PacketWriter[holdings.size()];
    for (int i = 0; i < holdings.size(); ++i) {
      PacketWriter toSend = new PacketWriter(0xB99);
      toSend.writeString(Functions.formatStockCode(holdings.get(i).code, null));

      packs[i] = toSend;
    }

    detailRequest = new PacketRequest(packs);
    registRequestListener(detailRequest);
    sendRequestWithDialog(detailRequest, false);
  }

  /**
   * Sends one 0x898 packet per queued holding, in queue order, so industryIndex can step through
   * holdingIndexes as the replies come in.
   */
  private void requestIndustries() {
    if (holdingIndexes.size() == 0)
      return;

    industryIndex = 0;

    PacketWriter[] packs = new PacketWriter[holdingIndexes.size()];
    for (int i = 0; i < holdingIndexes.size(); ++i) {
      PacketWriter toSend = new PacketWriter(0x898);
      toSend.writeString(Functions.formatStockCode(holdings.get(holdingIndexes.get(i)).code, null));

      packs[i] = toSend;
    }

    industryRequest = new PacketRequest(packs);
    registRequestListener(industryRequest);
    sendRequestWithDialog(industryRequest, false);
  }

  @Override
  public void handleResponse(RequestHandle request, Response response) {
    super.handleResponse(request, response);

    // Only replies to the current detail or industry request are handled here; an empty body drops
    // the reply without moving the counters.
    if (request instanceof PacketRequest && (request == detailRequest || request == industryRequest)) {
      ResponsePacket packet = (ResponsePacket)response;
      if (packet.body == null)
        return;

      if (packet.body.data == null || packet.body.data.length == 0)
        return;

      if (packet.body.funcId == 0xB99) {
        // Ignores replies that arrive after the counter has passed the end of the list.
        if (detailIndex >= holdings.size())
          return;

        PacketReader reader = new PacketReader(packet.body.data);
        // A zero here means the holding has no detail fields to read; it is queued by index
        // instead.
        int errcode = reader.readShort();
        // holdings without a plate entry are resolved by asset type later
        if (errcode == 0) {
          holdingIndexes.add(detailIndex);

          // For the last holding the second round starts at once; requestIndustries resets
          // industryIndex itself.
          if (detailIndex == holdings.size() - 1)
            requestIndustries();

          detailIndex += 1;
          reader.close();
          return;
        }

        // Only the name and code are used; the remaining fields are read and thrown away.
        String name = reader.readString();
        String code = reader.readString();
        reader.readByte();
        reader.readInt();
        reader.readInt();
        reader.readShort();

        reader.close();

        // Holdings that share a name merge into one slice by adding their ratios, capped at 1: for
        // example 0.6 plus 0.5 gives "1".
        boolean found = false;
        for (ProportionItem item : proportionItems) {
          if (item.name.equals(name)) {
            item.proportion = Functions.add(item.proportion, holdings.get(detailIndex).ratio).toString();
            if (new BigDecimal(item.proportion).floatValue() > 1.0f)
              item.proportion = "1";

            found = true;

            break;
          }
        }

        if (!found)
          proportionItems.add(new ProportionItem(name, code, holdings.get(detailIndex).ratio));

        // On the last holding, the second round runs if any holding was queued; otherwise the
        // chart is built now. Before that, the counter only moves forward.
        if (detailIndex == holdings.size() - 1) {
          if (holdingIndexes.size() > 0)
            requestIndustries();
          else
            buildProportionChart();

        } else
          detailIndex += 1;

      } else if (packet.body.funcId == 0x898) { // grouped by asset type
        PacketReader reader = new PacketReader(packet.body.data);

        reader.readString();
        reader.readString();
        // The byte is masked to 0 to 255; type numbers that AssetTypeNames does not list give an
        // empty label.
        int type = reader.readByte() & 0xFF;
        String rank = AssetTypeNames.getAssetTypeName(type);

        reader.close();

        boolean found = false;
        for (ProportionItem item : proportionItems) {
          // Asset-type slices are keyed by the type number as text, so two type-1 holdings merge
          // into one slice labelled 股票. No cap at 1 is applied on this path.
          if (item.name.equals(String.valueOf(type))) {
            item.proportion = Functions.add(item.proportion, holdings.get(holdingIndexes.get(industryIndex)).ratio).toString();
            found = true;

            break;
          }
        }

        if (!found && holdingIndexes.size() > 0)
          proportionItems.add(new ProportionItem(String.valueOf(type), rank, holdings.get(holdingIndexes.get(industryIndex)).ratio));

        // The chart is built once, after the reply for the last queued holding.
        if (industryIndex == holdingIndexes.size() - 1) // last one
          buildProportionChart();

        else // next
          industryIndex += 1;
      }

    } else if (response instanceof TradeResponse2) {
      Packet2 pack = ((TradeResponse2) response).packet;

      // Stops if checkConnected reports the connection is not usable; otherwise the payload is
      // decoded as GBK before parsing.
      if (!Packet2.checkConnected(pack, getActivity()))
        return;

      DataBuffer.decodeGbk(pack.payload);
      TradeResult result = TradeResult.parse(pack.payload);

      if (request == styleRequest && result.isSuccess()) {
        // Row 0 carries the account-level fields and rows 1 to num-1 carry holdings, so at least
        // one row is needed.
        int num = result.getRowCount();
        if (!(num > 0))
          return;

        String safetyPosition = Functions.nullToEmpty(result.getString(0, "9031"));
        String actualPosition = Functions.nullToEmpty(result.getString(0, "9030"));
        String holding = Functions.nullToEmpty(result.getString(0, "1867"));

        // Values 1 to 3 pick the style label; any other value leaves the text as it was.
        switch (result.getInt(0, "3009")) {
          case 1:
            investStyleText.setText("保守型投资者>");
            break;

          case 2:
            investStyleText.setText("稳健型投资者>");
            break;

          case 3:
            investStyleText.setText("积极型投资者>");
            break;

          default:
            break;
        }

        actualPositionText.setText(holding);
        if (actualPosition != null && !actualPosition.equals("")) {
          // Animates the position view from 0 to the actual position over one second; each frame's
          // float goes through its string form into BigDecimal.
          positionAnimator = ValueAnimator.ofFloat(0.0f, new BigDecimal(actualPosition).floatValue());
          positionAnimator.setDuration(1000);
          positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              positionView.setMyPostion(new BigDecimal(positionAnimator.getAnimatedValue().toString()).floatValue());
            }
          });

          positionAnimator.start();
        }

        // If 9031 is absent, safetyPosition becomes an empty string and the sentence is left out.
        if (!safetyPosition.equals(""))
          safetyPositionText.setText("综合市场和您的风险能力，你的安全仓位为" + percentFormat.format(new BigDecimal(safetyPosition).floatValue()));

        holdings.clear();

        // Rows with an empty ratio or a zero ratio such as "0.00" are skipped, so every kept
        // holding has a nonzero share.
        for (int i = 1; i <= num - 1; ++i) {
          String oid = Functions.nullToEmpty(result.getString(i, "1036"));
          String name = Functions.nullToEmpty(result.getString(i, "1037"));
          String category = Functions.nullToEmpty(result.getString(i, "1061"));
          String ratio = Functions.nullToEmpty(result.getString(i, "9032"));

          if (ratio.equals("") || new BigDecimal(ratio).floatValue() == 0)
            continue;

          holdings.add(new HoldingItem(oid, name, category, ratio));
        }

        // Sorting happens before the views and the detail packets, so list order, display order
        // and reply order all match.
        Collections.sort(holdings, holdingComparator);
        updateHoldingViews();

        if (holdings.size() > 0)
          requestHoldingDetails();
      }
    }
  }

  /**
   * Orders by ratio, highest first; a null item or null ratio sorts first, and equal ratios never
   * compare as 0.
   */
  public final Comparator<HoldingItem> holdingComparator = new Comparator<HoldingItem>() {
    @Override
    public int compare(HoldingItem o1, HoldingItem o2) {
      if (o1 == null || o1.ratio == null)
        return -1;

      if (o2 == null || o2.ratio == null)
        return 1;

      return new BigDecimal(o1.ratio).doubleValue() - new BigDecimal(o2.ratio).doubleValue() > 0 ? -1 : 1;
    }
  };

  /**
   * Lists up to five holdings, then cash. Example with ratios 0.3, 0.2, 0.1, 0.1, 0.05 and 0.05:
   * the first four are listed, "others" is 0.05 + 0.05 = 0.1, and cash is 1 - 0.7 - 0.1 = 0.2,
   * shown as 20%.
   */
  private void updateHoldingViews() {
    holdingCountText.setText("目前持股有" + holdings.size() + "股");

    String info = "";
    int limit = holdings.size() > 5 ? 5 : holdings.size();
    String totalActual = "1";
    for (int i = 0; i < limit; ++i) {
      if (i == 0)
        info += "持仓中";

      // With exactly five holdings the fifth is named; with more than five, the fifth onward are
      // summed into one "others" entry.
      if (i < 4 || (i == 4 && holdings.size() == 5)) {
        info += holdings.get(i).name + "(" + holdings.get(i).code + ")占比<font color='#333333'>" + percentFormat.format(new BigDecimal(holdings.get(i).ratio)) + "</font>";
        totalActual = Functions.subtract(totalActual, holdings.get(i).ratio).toString();
      }

      if (i == 4 && holdings.size() > 5) {
        String rest = "0";
        for (int j = 4; j < holdings.size(); ++j) {
          rest = Functions.add(rest, holdings.get(j).ratio).toString();
        }

        info += "其他股票占比<font color='#333333'>" + percentFormat.format(new BigDecimal(rest)) + "</font>";
        totalActual = Functions.subtract(totalActual, rest).toString();
      }

      // The sentence ends after the last entry shown. The cash part is added only when 1 minus the
      // shown ratios is above zero; otherwise a plain full stop is used.
      if (holdings.size() - 1 == i || i >= 4) {
        if (new BigDecimal(totalActual).floatValue() <= 0) {
          info += "。";
        } else {
          info += "，现金占比<font color='#333333'>" + percentFormat.format(new BigDecimal(totalActual)) + "</font>。";
        }

      } else
        info += ",";
    }

    // Html.fromHtml is needed so the font colour tags in the text are rendered.
    holdingInfoText.setText(Html.fromHtml(info));
  }

  /**
   * Orders by proportion, highest first; a null item or null proportion sorts first.
   */
  public final Comparator<ProportionItem> proportionComparator = new Comparator<ProportionItem>() {
    @Override
    public int compare(ProportionItem o1, ProportionItem o2) {
      if (o1 == null || o1.proportion == null)
        return -1;

      if (o2 == null || o2.proportion == null)
        return 1;

      return new BigDecimal(o1.proportion).doubleValue() - new BigDecimal(o2.proportion).doubleValue() > 0 ? -1 : 1;
    }
  };

  private void buildProportionChart() {
    if (proportionItems.size() == 0)
      return;

    if (proportionItems.size() != 0) {
      // Swap sort in place, largest proportion first, using Functions.subtract to compare the
      // decimal strings.
      for (int i = 0; i < proportionItems.size(); i++) {
        for (int j = i; j < proportionItems.size(); j++) {
          if (Functions.subtract(proportionItems.get(i).proportion, proportionItems.get(j).proportion).floatValue() < 0) {
            ProportionItem temp = proportionItems.get(i);
            proportionItems.set(i, proportionItems.get(j));
            proportionItems.set(j, temp);
          }
        }
      }
    }

    // With more than five slices, the top four are kept and the rest are summed into 其他. For
    // example, seven slices become four plus one slice holding slices 5 to 7.
    if (proportionItems.size() > 5) {
      String remain = "0";

      for (int i = 4; i < proportionItems.size(); ++i) {
        remain = Functions.add(remain, proportionItems.get(i).proportion).toString();
      }

      while (proportionItems.size() > 4)
        proportionItems.remove(proportionItems.size() - 1);

      proportionItems.add(new ProportionItem("", "其他", remain));
    }

    // Cash is 1 minus all the slices, added only when positive: slices of 0.5 and 0.3 give cash
    // 0.2.
    String totalProportion = "1";
    for (ProportionItem p : proportionItems) {
      totalProportion = Functions.subtract(totalProportion, p.proportion).toString();
    }

    if (new BigDecimal(totalProportion).floatValue() > 0)
      proportionItems.add(new ProportionItem("", "现金", totalProportion));

    plateMapView.setData(proportionItems);
  }

  @Override
  public void netException(RequestHandle request, Exception e) {
    super.netException(request, e);
  }

  @Override
  public void handleTimeout(RequestHandle request) {
    super.handleTimeout(request);
  }
}
