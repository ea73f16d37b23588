package com.android.dazhihui.ui.delegate.screen.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.Vector;

/**
 * Lists the distinct vote codes for the account number passed in as "num"; tapping one opens
 * VoteMainScreen with that code.
 */
public class VoteCodeChoiceNew extends DelegateBaseActivity
  implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
  private String accountNum;
  private LinearLayout container;
  private DzhHeader header;
  private LayoutInflater inflater;
  private ListView listView;
  private TradeRequest2 request;
  private String[] voteCodes;

  @Override
  public void init(Bundle paramBundle)
  {
    super.init(paramBundle);
    setContentView(R.layout.votestockchoice);
    this.header = ((DzhHeader)findViewById(R.id.mainmenu_upbar));
    this.listView = ((ListView)findViewById(R.id.listview));
    this.container = ((LinearLayout)findViewById(R.id.ll));
    this.header.setup(this, this);
    this.inflater = LayoutInflater.from(this);
    Bundle localBundle = getIntent().getExtras();
    // Expects a "num" extra to be present; getExtras() returns null if the intent has none.
    this.accountNum = localBundle.getString("num");
    // Request 12882 with field 6075 set to the account number; the reply lists rows whose field
    // 1036 holds a vote code.
    TradeResult localTradeResult2 = TradeSession.newRequest("12882").put("6075", this.accountNum).putInt("6077", 0)
      .put("1026", "1").put("2315", "0");
    Packet2[] packets = new Packet2[1];
    packets[0] = new Packet2(localTradeResult2.toBytes());
    this.request = new TradeRequest2(packets);
    registRequestListener(this.request);
    sendRequest(this.request, true);
  }

  @Override
  public void onOptionMenuSelect(int itemId)
  {
  }

  @Override
  public void handleResponse(RequestHandle paramRequestHandle, Response paramResponse)
  {
    super.handleResponse(paramRequestHandle, paramResponse);
    // Responses to other requests are ignored.
    if (paramRequestHandle != this.request)
      return;
    Packet2 localPacket2 = ((TradeResponse2)paramResponse).packet;
    if (!Packet2.checkConnected(localPacket2, this))
      return;
    TradeResult localTradeResult = TradeResult.parse(localPacket2.payload);
    if (!localTradeResult.isSuccess())
    {
      promptTrade(localTradeResult.getHeaderValue("21009"));
      return;
    }
    int rowCount = localTradeResult.getRowCount();
    // No rows shows the no-record background, and the list keeps no adapter.
    if (rowCount == 0)
    {
      this.container.setBackgroundResource(R.drawable.norecord);
      return;
    }
    Vector<String> localVector = new Vector<>();
    for (int j = 0; j < rowCount; j++)
    {
      String code = localTradeResult.getValue(j, "1036");
      // Codes are trimmed and de-duplicated in first-seen order, and blank or null values are
      // skipped; e.g. "A", " A ", "" gives just "A".
      if ((code != null) && (!code.trim().equals("")) && (!localVector.contains(code.trim())))
        localVector.add(code.trim());
    }
    this.voteCodes = new String[localVector.size()];
    for (int k = 0; k < localVector.size(); k++)
      this.voteCodes[k] = localVector.get(k).toString();
    VoteCodeAdapter localVoteCodeAdapter = new VoteCodeAdapter();
    this.listView.setAdapter(localVoteCodeAdapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long id)
      {
        Bundle localBundle = new Bundle();
        // The click position indexes voteCodes directly, which matches the adapter order.
        localBundle.putString("votecode", VoteCodeChoiceNew.this.voteCodes[position]);
        localBundle.putString("num", VoteCodeChoiceNew.this.accountNum);
        VoteCodeChoiceNew.this.startActivity(VoteMainScreen.class, localBundle);
      }
    });
  }

  @Override
  public final boolean onHeaderClick(View paramView)
  {
    // Tag 0 is taken as the header's back button.
    if (((Integer)paramView.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  public final void configureHeader(Context paramContext, DzhHeader.HeaderConfig paramHeaderConfig)
  {
    paramHeaderConfig.flags = 40;
    paramHeaderConfig.title = "投票代码选择";
    paramHeaderConfig.clickListener = this;
  }

  @Override
  public final void setHeader(DzhHeader paramDzhHeader)
  {
    this.header = paramDzhHeader;
  }

  @Override
  protected void changeLookFace(LookFace paramLookFace)
  {
    super.changeLookFace(paramLookFace);
    this.header.refreshLookFace();
  }

  final class VoteCodeAdapter extends BaseAdapter
  {
    @Override
    public final int getCount()
    {
      // Called only after voteCodes has been filled, since the adapter is set in handleResponse.
      return VoteCodeChoiceNew.this.voteCodes.length;
    }

    @Override
    public final Object getItem(int position)
    {
      return VoteCodeChoiceNew.this.voteCodes[position];
    }

    @Override
    public final long getItemId(int position)
    {
      return position;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final View getView(int position, View paramView, ViewGroup paramViewGroup)
    {
      ViewHolder localViewHolder;
      if (paramView == null)
      {
        // Rows are inflated once and reused through the ViewHolder tag.
        paramView = VoteCodeChoiceNew.this.inflater.inflate(R.layout.vote_stock_choose_item, null);
        localViewHolder = new ViewHolder();
        TextView localTextView = (TextView)paramView.findViewById(R.id.tv);
        localViewHolder.label = localTextView;
        paramView.setTag(localViewHolder);
      }
      else
      {
        localViewHolder = (ViewHolder)paramView.getTag();
      }
      localViewHolder.label.setText(VoteCodeChoiceNew.this.voteCodes[position]);
      return paramView;
    }

    private final class ViewHolder
    {
      TextView label;

      private ViewHolder()
      {
      }
    }
  }
}
