/*
 * Lists the distinct vote codes for one account and opens the vote screen for the code the user
 * taps. The account number arrives in the intent extra "num" and is sent in a query as soon as the
 * screen starts. The reply's "1036" values are trimmed, stripped of blanks and de-duplicated into
 * voteCodes, and an adapter then shows them. An empty reply shows a no-record background instead
 * of a list.
 */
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

public class VoteCodeChoiceNew extends DelegateBaseActivity
  implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
  /**
   * The account number is taken from the intent and passed on unchanged to VoteMainScreen.
   */
  private String accountNum;
  private LinearLayout container;
  private DzhHeader header;
  private LayoutInflater inflater;
  private ListView listView;
  private TradeRequest2 request;
  /**
   * Holds the distinct vote codes in reply order. It is filled before the adapter is created,
   * because the adapter reads it directly.
   */
  private String[] voteCodes;

  @Override
  public void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    setContentView(R.layout.votestockchoice);
    this.header = ((DzhHeader)findViewById(R.id.mainmenu_upbar));
    this.listView = ((ListView)findViewById(R.id.listview));
    this.container = ((LinearLayout)findViewById(R.id.ll));
    this.header.setup(this, this);
    this.inflater = LayoutInflater.from(this);
    Bundle extras = getIntent().getExtras();
    this.accountNum = extras.getString("num");
    TradeResult query = TradeSession.newRequest("12882").put("6075", this.accountNum).putInt("6077", 0)
      .put("1026", "1").put("2315", "0");
    Packet2[] packets = new Packet2[1];
    packets[0] = new Packet2(query.toBytes());
    this.request = new TradeRequest2(packets);
    registRequestListener(this.request);
    sendRequest(this.request, true);
  }

  @Override
  public void onOptionMenuSelect(int itemId)
  {
  }

  @Override
  public void handleResponse(RequestHandle requestHandle, Response response)
  {
    super.handleResponse(requestHandle, response);
    // Replies to any other request are ignored.
    if (requestHandle != this.request)
      return;
    Packet2 packet = ((TradeResponse2)response).packet;
    if (!Packet2.checkConnected(packet, this))
      return;
    TradeResult result = TradeResult.parse(packet.payload);
    if (!result.isSuccess())
    {
      promptTrade(result.getHeaderValue("21009"));
      return;
    }
    int rowCount = result.getRowCount();
    // With zero rows no adapter is set, so the list stays empty behind the no-record background.
    if (rowCount == 0)
    {
      this.container.setBackgroundResource(R.drawable.norecord);
      return;
    }
    Vector<String> codes = new Vector<>();
    for (int j = 0; j < rowCount; j++)
    {
      String code = result.getValue(j, "1036");
      // Values are compared after trimming, so " A1" and "A1 " become one entry, "A1". Null and
      // blank values are skipped.
      if ((code != null) && (!code.trim().equals("")) && (!codes.contains(code.trim())))
        codes.add(code.trim());
    }
    this.voteCodes = new String[codes.size()];
    for (int k = 0; k < codes.size(); k++)
      this.voteCodes[k] = codes.get(k).toString();
    // A fresh adapter is attached on every successful reply.
    VoteCodeAdapter adapter = new VoteCodeAdapter();
    this.listView.setAdapter(adapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Bundle bundle = new Bundle();
        // The click position indexes voteCodes, the same array the adapter shows.
        bundle.putString("votecode", VoteCodeChoiceNew.this.voteCodes[position]);
        bundle.putString("num", VoteCodeChoiceNew.this.accountNum);
        VoteCodeChoiceNew.this.startActivity(VoteMainScreen.class, bundle);
      }
    });
  }

  @Override
  public final boolean onHeaderClick(View v)
  {
    if (((Integer)v.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    config.flags = 40;
    config.title = "投票代码选择";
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
    this.header.refreshLookFace();
  }

  /**
   * Shows one row per entry of voteCodes and reads that array directly instead of keeping its own
   * copy.
   */
  final class VoteCodeAdapter extends BaseAdapter
  {
    @Override
    public final int getCount()
    {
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
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      // A recycled row reuses the holder stored in its tag, so each row's text view is looked up
      // only once.
      if (convertView == null)
      {
        convertView = VoteCodeChoiceNew.this.inflater.inflate(R.layout.vote_stock_choose_item, null);
        holder = new ViewHolder();
        TextView labelView = (TextView)convertView.findViewById(R.id.tv);
        holder.label = labelView;
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }
      holder.label.setText(VoteCodeChoiceNew.this.voteCodes[position]);
      return convertView;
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
