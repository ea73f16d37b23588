/*
 * Shows a capital account's detail rows as cards, loaded page by page from the trade server. init
 * reads column names and keys from dictionary "12093" into the adapter, then loadData sends
 * request "12092" with the current offset (loadedCount) and pageSize. handleResponse takes only
 * the answer to the latest request, turns each row into a key-to-value table, and writes it at
 * offset plus row index. It then rebuilds the adapter's display list and notifies it. Finally it
 * advances loadedCount and asks for the next page until the reported total is reached or a short
 * page arrives.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.cardstack.CardStackView;

import java.util.ArrayList;
import java.util.Hashtable;

public class CapitalAccountDetail
  extends DelegateBaseActivity
  implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
  CardStackView cardStackView;
  private DzhHeader header;
  /**
   * Rows received so far. It is sent as the start offset of the next page and grows by each page's
   * row count.
   */
  private int loadedCount = 0;
  /**
   * Latest page request. handleResponse ignores answers whose handle is not this one.
   */
  private TradeRequest2 request;
  CapitalAccountDetailAdapter adapter;
  /**
   * Rows asked for per page. When the server reports no total, a page of exactly this size means
   * more may follow.
   */
  public int pageSize = 20;

  @Override
  protected void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    setContentView(R.layout.capital_account_detail);
    this.header = ((DzhHeader)findViewById(R.id.header));
    this.header.setup(this, this);
    this.cardStackView = ((CardStackView)findViewById(R.id.stackview_main));
    // Row 0 of the dictionary holds the display names and row 1 the matching field keys. Both are
    // set on the adapter before it is attached to the view.
    String[][] dictionary = DictionaryLoader.loadDictionary("12093");
    String[] fieldNames = dictionary[0];
    String[] fieldKeys = dictionary[1];
    this.adapter = new CapitalAccountDetailAdapter(this);
    this.adapter.fieldNames = fieldNames;
    this.adapter.fieldKeys = fieldKeys;
    this.cardStackView.setAdapter(this.adapter);
    // Only the first page shows the loading indicator; follow-up pages pass false.
    loadData(true);
  }

  private void loadData(boolean showLoading)
  {
    // Without a logged-in session nothing is sent and the card list stays empty.
    if (!TradeSession.isLoggedIn())
      return;
    TradeResult requestData = TradeSession.createRequest(String.valueOf("12092")).putInt("1206", this.loadedCount).putInt("1277", this.pageSize);
    requestData.putString("1972", "");
    // If "1277" reads back empty, pageSize becomes 10000, so a short first page will not trigger
    // another request.
    if (TextUtils.isEmpty(requestData.getString("1277")))
      this.pageSize = 10000;
    Packet2[] packets = { new Packet2(requestData.getBytes()) };
    this.request = new TradeRequest2(packets);
    // The listener is registered before sending so the answer reaches handleResponse.
    registRequestListener(this.request);
    sendRequest(this.request, showLoading);
  }

  @Override
  public void handleResponse(RequestHandle requestHandle, Response response)
  {
    super.handleResponse(requestHandle, response);
    Packet2 packet = ((TradeResponse2)response).packet;
    // A null packet only shows a centered toast; loadedCount is unchanged and no further page is
    // requested.
    if (packet == null)
    {
      Toast toast = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return;
    }
    if ((Packet2.checkConnected(packet, this)) && (requestHandle == this.request))
    {
      TradeResult result = TradeResult.parse(packet.payload);
      int totalCount = result.getInt("1289");
      int count = result.getRowCount();
      // An empty page returns before loadedCount is advanced, so paging stops here.
      if (count == 0)
        return;
      CapitalAccountDetailAdapter detailAdapter = this.adapter;
      int offset = this.loadedCount;
      if (result != null)
      {
        int rowCount = result.getRowCount();
        if (rowCount != 0)
        {
          // Rows are written only when the list is at least as long as the offset, so none land
          // past a gap.
          if (detailAdapter.items.size() >= offset)
          {
            String[] keys = result.getFieldKeys();
            for (int m = 0; m < rowCount; m++)
            {
              CapitalAccountDetailAdapter.AccountDetailData detailData = detailAdapter.new AccountDetailData();
              Hashtable<String, String> values = new Hashtable<>();
              for (int k = 0; k < keys.length; k++)
              {
                // A missing cell becomes an empty string, and every value is trimmed.
                String value = result.getRowStringOrDefault(m, keys[k], "").trim();
                values.put(keys[k], value);
              }
              detailData.values = values;
              // Example: offset 20 and row 3 give index 23, which replaces an existing item if the
              // list already has 24 or more and is appended otherwise.
              int n = offset + m;
              if (n < detailAdapter.items.size())
                detailAdapter.items.set(n, detailData);
              else
                detailAdapter.items.add(detailData);
            }
          }
          ArrayList<CapitalAccountDetailAdapter.AccountDetailData> allItems = detailAdapter.items;
          // displayItems is rebuilt from the whole items list after every page.
          detailAdapter.displayItems.clear();
          if (allItems != null)
            detailAdapter.displayItems.addAll(allItems);
          detailAdapter.dataObserver.notifyChanged();
        }
      }
      // Example: total 45 with pageSize 20 runs 0→20 (request again), 20→40 (request again), then
      // 40→45 and stops.
      this.loadedCount += count;
      // Without a reported total (-1), keep paging while pages come back full.
      if (totalCount == -1)
      {
        if (count == this.pageSize)
          loadData(false);
      }
      else if (this.loadedCount < totalCount)
        loadData(false);
    }
  }

  @Override
  public final boolean onHeaderClick(View view)
  {
    // Only the header view tagged 0 closes the screen; other clicks return false.
    if (((Integer)view.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    String title = getResources().getString(R.string.HZ_ZJZHMX);
    config.flags = 40;
    config.title = title;
    config.clickListener = this;
  }

  @Override
  public final void setHeader(DzhHeader header)
  {
    this.header = header;
  }

  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    // The header is refreshed after the base class applies the new look.
    this.header.refreshLookFace();
  }
}
