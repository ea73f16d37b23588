/*
 * Shows one detail record as a list of label and value pairs. init reads a request path from the
 * DETAIL_JSON extra, wires the list and header, and sends the request when that path is non-empty.
 * handleResponse parses the UTF-8 JSON reply into the shared rows list and refreshes the adapter,
 * whose getView maps each key to a label through IpoField.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsXgfxDetailScreen extends BaseActivity {
  /**
   * Kept so handleResponse can match its own reply by identity; stays null when no path was
   * supplied.
   */
  private ParamRequest request;
  /**
   * Becomes null when the intent lacks the extra, which the isEmpty check in init treats like
   * empty.
   */
  private String detailPath = "";
  /**
   * Each entry is {key, value}, in the JSON iterator's order; rows are only appended, never
   * cleared.
   */
  private List<String[]> rows = new ArrayList<>();
  private BaseAdapter adapter = new BaseAdapter() {
    @Override
    public final int getCount() {
      if(NewsXgfxDetailScreen.this.rows == null) {
        return 0;
      }
      return NewsXgfxDetailScreen.this.rows.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View itemView;
      if(convertView == null) {
        holder = new ViewHolder();
        // Inflated without attaching, since the ListView adds the returned view itself.
        itemView = NewsXgfxDetailScreen.this.getLayoutInflater().inflate(R.layout.xgfx_detail_item, parent, false);
        holder.keyName = (TextView) itemView.findViewById(R.id.keyName);
        holder.value = (TextView) itemView.findViewById(R.id.value);
        // The holder rides on the view so a recycled convertView skips the findViewById lookups.
        itemView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
        itemView = convertView;
      }
      String[] row = NewsXgfxDetailScreen.this.rows.get(position);
      if(row != null && row.length >= 2) {
        // Unknown keys get an empty label but still show their value, e.g. "gpdm" shows its label
        // while "xyz" shows "".
        holder.keyName.setText(NewsXgfxDetailScreen.IpoField.getLabel(row[0]));
        holder.value.setText(row[1]);
        return itemView;
      }
      return null;
    }

    @Override
    public final Object getItem(int position) {
      // Nothing reads items by position or id; getView indexes rows directly.
      return null;
    }

    @Override
    public final long getItemId(int position) {
      return 0L;
    }

    final class ViewHolder {
      TextView keyName;
      TextView value;
    }
  };

  @Override
  public void handleResponse(RequestHandle handle, Response response) {
    // Replies to any other handle are ignored.
    if(this.request == handle) {
      byte[] data = ((RawResponse) response).data;
      try {
        // A failed decode is caught by the outer handler and leaves the list unchanged.
        String json = new String(data, "UTF-8");
        Functions.log();
        try {
          // A body that isn't a JSON object throws here, before any row is added.
          JSONObject object = new JSONObject(json);
          Iterator<String> keys = object.keys();
          while(keys.hasNext()) {
            String key = keys.next();
            // One row per top-level key; each value is read with getString.
            String[] row = new String[]{key, object.getString(key)};
            this.rows.add(row);
            Functions.log();
          }

          if(this.adapter == null) {
            return;
          }

          // Only a successful parse refreshes the list.
          this.adapter.notifyDataSetChanged();
          return;
        }
        catch(JSONException e) {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        Functions.log();
        }
      }
      catch(UnsupportedEncodingException e) {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
      }
    }
  }

  @Override
  public void handleTimeout(RequestHandle handle) {
  }

  @Override
  public void init(Bundle savedInstanceState) {
    // The content view must be set before the findViewById calls below.
    this.setContentView(R.layout.xgfx_detail_screen);
    Intent intent = this.getIntent();
    if(intent != null) {
      this.detailPath = intent.getStringExtra("DETAIL_JSON");
    }

    ((ListView)this.findViewById(R.id.mList)).setAdapter(this.adapter);
    ((DzhHeader)this.findViewById(R.id.customHeader)).setup(this, new NewsXgfxDetailHeaderConfig(this));
    // Without a path no request is made and the list stays empty.
    if(!TextUtils.isEmpty(this.detailPath)) {
      this.request = new ParamRequest();
      this.request.path = this.detailPath;
      // Registered before sending so the reply is routed to handleResponse.
      this.registRequestListener(this.request);
      this.sendRequest(this.request);
    }
  }

  @Override
  public void netException(RequestHandle handle, Exception exception) {
  }

  // Maps the keys of the detail JSON to their display labels.
  public enum IpoField {
    aipe("aipe", "发行前市盈率"),
    bipe("bipe", "发行后市盈率"),
    djzjhj("djzjhj", "合计冻结资金(亿元)"),
    exchang2("exchang2", "市场信息"),
    fxfy("fxfy", "发行费用"),
    gpdm("gpdm", "股票代码"),
    gpdmqc("gpdmqc", "股票代码全称"),
    gpmc("gpmc", "股票名称"),
    id("id", "新股编号"),
    ipocost("ipocost", "发行费用"),
    ipofund("ipofund", "募资(亿元)"),
    ldate("ldate", "上市日"),
    offtfund("offtfund", "网下冻结资金(亿元)"),
    ofnum("ofnum", "网下发行量(万股)"),
    ofpnummax("ofpnummax", "网下拟配售数量上限"),
    ofpnummin("ofpnummin", "网下拟配售数量下限"),
    oipsdate("oipsdate", "网上申购日"),
    olaccpmax("olaccpmax", "上限"),
    olftfund("olftfund", "网上冻结资金(亿元)"),
    oliratio("oliratio", "中签率(%)"),
    olnum("olnum", "网上发行量(万股)"),
    olpimax("olpimax", "网上拟发行数量上限"),
    olpimin("olpimin", "网上拟发行数量下限"),
    olranndate("olranndate", "中签号公布日"),
    olratioanndate("olratioanndate", "中签率公布日"),
    olthawdate("olthawdate", "网上申购款解冻日"),
    pcode("pcode", "申购代码"),
    pnummax("pnummax", "拟发行数量上限"),
    pnummin("pnummin", "拟发行数量下限"),
    refundofpdate("refundofpdate", "网下配售申购资金退款日"),
    snum("snum", "发行量总额(万股)"),
    sprice("sprice", "发行价"),
    srzd("srzd", "首日涨跌"),
    sxje("sxje", "所需金额"),
    sxzh("sxzh", "所需账户"),
    sxzj("sxzj", "上限资金");

    private String key;
    private String label;

    IpoField(String key, String label) {
      this.key = key;
      this.label = label;
    }

    /**
     * Linear scan over the fields; returns "" when nothing matches, including for a null key,
     * since equals(null) is false.
     */
    public static String getLabel(String key) {
      String result = "";
      // Keys are distinct, so at most one field matches; labels need not be, as fxfy and ipocost
      // share one.
      for(IpoField field : IpoField.values()) {
        if(field.key.equals(key)) {
          result = field.label;
          break;
        }
      }

      return result;
    }
  }
}
