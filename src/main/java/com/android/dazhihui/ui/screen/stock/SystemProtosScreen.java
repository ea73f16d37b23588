/*
 * Lists protocol entries read from the stored TIP_JSON preference and lets the user open each one
 * or change privacy-policy consent. init parses the kjxy array into the shared items list, where
 * each row is a {value, info, rb} triple, and appends a final toggle row whose label depends on
 * AppDatabase.isPrivacyAgreed(). ItemAdapter renders items and routes taps. The toggle row either
 * confirms revocation or re-parses the same JSON and passes it to showAgreementDialog, while other
 * rows open as text or in a browser according to their rb. After consent is granted or revoked,
 * the last row is swapped and the adapter notified, so the toggle row has to stay last.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeTextNew;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemProtosScreen extends BaseActivity
  implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
  ItemAdapter adapter;
  DzhHeader header;
  private LayoutInflater inflater;
  /**
   * Rows shown by the list, each {label, info, rb}; protocol rows carry rb ("0" when absent),
   * while the trailing consent toggle row has null info and rb.
   */
  List<String[]> items;
  private String title;
  /**
   * Label of the toggle row while consent is given; tapping a row with this label asks to revoke,
   * and agreeText plays the matching role when consent is not given.
   */
  final String revokeText = "撤回同意隐私政策";
  final String agreeText = "同意隐私政策";

  public SystemProtosScreen()
  {
  }

  @Override
  protected void init(Bundle bundle)
  {
    setContentView(R.layout.system_protocol_layout);
    this.title = getIntent().getStringExtra("title");
    this.items = new ArrayList<String[]>();
    this.inflater = LayoutInflater.from(this);
    // TIP_JSON is read as an array whose first object holds data.kjxy; any parse failure lands in
    // the catch and leaves items partly filled or empty, but the header and list are still set up
    // below.
    String json = PreferenceStore.getInstance(this).getString("TIP_JSON");
    try
    {
      JSONArray entries = new JSONArray(json).getJSONObject(0).getJSONObject("data").getJSONArray("kjxy");
      String[] generalItem = null;
      // Example: entries [{flag a, rb 0}, {flag tysm, rb 0}] give items [a] plus the toggle row;
      // if tysm had rb "1", items would be cleared to just [tysm] and the break would skip every
      // later entry.
      for (int i = 0; i < entries.length(); i++)
      {
        JSONObject entry = entries.getJSONObject(i);
        String flag = entry.optString("flag");
        String value = entry.optString("value");
        String info = entry.optString("info");
        String rb = entry.optString("rb", "0");
        if (flag.equals("tysm"))
        {
          generalItem = new String[] { value, info, rb };
          // a general entry marked "1" replaces everything else in the list
          if (rb.equals("1"))
          {
            String[] item = { value, info, rb };
            this.items.clear();
            this.items.add(item);
            break;
          }
        }
        // tysm1 entries never become rows, and a tysm entry whose rb is not "1" is only kept in
        // generalItem as a fallback.
        if ((!flag.equals("tysm")) && (!flag.equals("tysm1")))
        {
          String[] item = { value, info, rb };
          this.items.add(item);
        }
      }
      // The general entry is shown only when no other protocol row was collected.
      if ((this.items.size() == 0) && (generalItem != null))
        this.items.add(generalItem);
      // The toggle row is appended only when at least one protocol row exists, so an empty or
      // unparsable kjxy gives an empty list.
      if (this.items.size() > 0)
      {
        if (AppDatabase.getInstance().isPrivacyAgreed())
          this.items.add(new String[] { "撤回同意隐私政策", null, null });
        else
          this.items.add(new String[] { "同意隐私政策", null, null });
      }
    }
    catch (Exception e)
    {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    }
    this.header = ((DzhHeader)findViewById(R.id.mainmenu_upbar));
    this.header.setup(this, this);
    this.adapter = new ItemAdapter();
    ((ListView)findViewById(R.id.listview)).setAdapter(this.adapter);
  }

  /**
   * Builds the consent dialog from values parsed in the click handler: flag picks the web-view
   * form when its rb in rbByFlag is "1", names, infos and flags are parallel lists of protocol
   * rows, toggleMode sets checkbox behaviour, and version is stored under YSXY_VERSION whichever
   * button is pressed.
   */
  private void showAgreementDialog(String dialogTitle, String content, String flag, List<String> names, List<String> infos, List<String> flags, String toggleMode, Map<String, String> rbByFlag, final String version)
  {
    AgreementDialog agreementDialog = new AgreementDialog();
    agreementDialog.useWebDialog = false;
    agreementDialog.useInlineDialog = false;
    agreementDialog.setCancelable(false);
    // In this branch content is the general entry's info, loaded as a URL; the title and the row
    // lists are not used.
    if ((rbByFlag.get(flag) != null) && (rbByFlag.get(flag).equals("1")))
    {
      // content is a URL shown in an embedded web view
      LinearLayout webLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
      MyWebVeiw webView = (MyWebVeiw)webLayout.findViewById(R.id.webview);
      // The page is decoded as GBK only when AppConfig.getFlag() returns 8635.
      if (8635 == AppConfig.getFlag())
        webView.getSettings().setDefaultTextEncodingName("GBK");
      webView.loadUrl(content);
      agreementDialog.customView = webLayout;
      agreementDialog.allowToggle = false;
      agreementDialog.showCheckBox = false;
    }
    else
    {
      agreementDialog.setTitle(dialogTitle);
      if (names.size() > 0)
      {
        agreementDialog.tipText = content;
        String[] nameArray = names.toArray(new String[names.size()]);
        String[] infoArray = infos.toArray(new String[infos.size()]);
        boolean[] checked = new boolean[nameArray.length];
        int i = 0;
        while (i < checked.length)
        {
          boolean isChecked = true;
          // A row starts checked unless its flag has no rb entry or its rb is "0"; for example rb
          // "1" gives checked, rb "0" gives unchecked.
          if ((rbByFlag.get(flags.get(i)) == null) || (rbByFlag.get(flags.get(i)).equals("0")))
            isChecked = false;
          checked[i] = isChecked;
          i++;
        }
        agreementDialog.setItems(this, nameArray, infoArray, checked);
        // toggleMode "0" hides checkboxes, "10" shows them without letting the user change them,
        // and any other value, empty included, shows them and allows toggling.
        if (toggleMode.equals("0"))
        {
          agreementDialog.allowToggle = false;
          agreementDialog.showCheckBox = false;
        }
        else if (toggleMode.equals("10"))
        {
          agreementDialog.allowToggle = false;
          agreementDialog.showCheckBox = true;
        }
        else
        {
          agreementDialog.allowToggle = true;
          agreementDialog.showCheckBox = true;
        }
      }
      else
      {
        // With no protocol rows the dialog shows the general info as plain content.
        agreementDialog.content = content;
        agreementDialog.allowToggle = false;
        agreementDialog.showCheckBox = false;
      }
    }
    // Declining records refusal and the version but leaves the list's toggle row unchanged.
    agreementDialog.setCancelButton("不同意", new BaseDialog.DialogListener()
    {
      @Override
      public final void onListener()
      {
        AppDatabase.getInstance().setPrivacyAgreed(false);
        AppDatabase.getInstance().saveString("YSXY_VERSION", version);
        AppDatabase.getInstance().releaseResources();
      }
    });
    agreementDialog.setConfirmButton("同意", new BaseDialog.DialogListener()
    {
      @Override
      public final void onListener()
      {
        AppDatabase.getInstance().setPrivacyAgreed(true);
        AppDatabase.getInstance().saveString("YSXY_VERSION", version);
        AppDatabase.getInstance().releaseResources();
        // Because the toggle row is last, dropping the final element and adding the label for the
        // state re-read from isPrivacyAgreed keeps the list in step with the stored consent.
        if (SystemProtosScreen.this.items.size() > 0)
        {
          SystemProtosScreen.this.items.remove(-1 + SystemProtosScreen.this.items.size());
          if (AppDatabase.getInstance().isPrivacyAgreed())
            SystemProtosScreen.this.items.add(new String[] { "撤回同意隐私政策", null, null });
          else
            SystemProtosScreen.this.items.add(new String[] { "同意隐私政策", null, null });
          SystemProtosScreen.this.adapter.notifyDataSetChanged();
        }
      }
    });
    agreementDialog.showIfAttached(this);
  }

  @Override
  public final boolean onHeaderClick(View view)
  {
    // Tag 0 is the header button that closes the screen; the click is reported as unhandled in
    // every case.
    if (((Integer)view.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig)
  {
    headerConfig.title = this.title;
    headerConfig.flags = 40;
    headerConfig.clickListener = this;
  }

  @Override
  public final void setHeader(DzhHeader dzhHeader)
  {
    this.header = dzhHeader;
  }

  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    this.header.changeLookFace(lookFace);
  }

  private final class ItemAdapter extends BaseAdapter
  {
    private ItemAdapter()
    {
    }

    @Override
    public final int getCount()
    {
      return SystemProtosScreen.this.items.size();
    }

    @Override
    public final Object getItem(int position)
    {
      return SystemProtosScreen.this.items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
      return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      ItemViewHolder holder;
      // View recycling: a new row inflates the layout and caches its TextView in the tag, and a
      // recycled row reuses that holder.
      if (convertView == null)
      {
        convertView = SystemProtosScreen.this.inflater.inflate(R.layout.system_protocol_item, null);
        holder = new ItemViewHolder();
        holder.textView = ((TextView)convertView.findViewById(R.id.tv));
        convertView.setTag(holder);
      }
      else
      {
        holder = (ItemViewHolder)convertView.getTag();
      }
      final String[] item = SystemProtosScreen.this.items.get(position);
      holder.textView.setText(item[0]);
      // The listener is rebound on every call so a recycled view acts on the item now at this
      // position, not the one it first showed.
      convertView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          // The two consent labels are checked first because the toggle row has null info and rb,
          // and reaching the rb checks below with it would throw.
          if (item[0].equals("撤回同意隐私政策"))
          {
            BaseDialog confirmDialog = new BaseDialog();
            confirmDialog.setTitle("温馨提示");
            confirmDialog.content = "撤销同意隐私政策后，将无法使用委托交易、自选股云同步功能，否要撤销隐私？";
            confirmDialog.setCancelButton(SystemProtosScreen.this.getResources().getString(R.string.cancel), null);
            confirmDialog.setConfirmButton(SystemProtosScreen.this.getResources().getString(R.string.confirm), new BaseDialog.DialogListener()
            {
              @Override
              public final void onListener()
              {
                // Revoking ends any active trade session, clears the stored consent and logs the
                // user out before the row is flipped to the agree label.
                if (TradeSession.isActive())
                {
                  TradeSession.clearSession();
                  AccountLoginManager.getInstance().clearSession();
                }
                AppDatabase.getInstance().setPrivacyAgreed(false);
                UserManager.getInstance().logout();
                if (SystemProtosScreen.this.items.size() > 0)
                {
                  SystemProtosScreen.this.items.remove(-1 + SystemProtosScreen.this.items.size());
                  if (AppDatabase.getInstance().isPrivacyAgreed())
                    SystemProtosScreen.this.items.add(new String[] { "撤回同意隐私政策", null, null });
                  else
                    SystemProtosScreen.this.items.add(new String[] { "同意隐私政策", null, null });
                  SystemProtosScreen.this.adapter.notifyDataSetChanged();
                }
              }
            });
            confirmDialog.setCancelable(false);
            confirmDialog.showIfAttached(SystemProtosScreen.this);
            return;
          }
          if (item[0].equals("同意隐私政策"))
          {
            // The JSON is parsed again here instead of reusing items because the dialog also needs
            // lb, config and every entry's raw rb, which init does not keep.
            String json = PreferenceStore.getInstance(SystemProtosScreen.this).getString("TIP_JSON");
            String generalValue = "";
            String generalFlag = "";
            String generalInfo = "";
            String config = "";
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<String> infos = new ArrayList<String>();
            ArrayList<String> flags = new ArrayList<String>();
            String toggleMode = "";
            HashMap<String, String> rbByFlag = new HashMap<String, String>();
            try
            {
              JSONArray entries = new JSONArray(json).getJSONObject(0).getJSONObject("data").getJSONArray("kjxy");
              for (int i = 0; i < entries.length(); i++)
              {
                JSONObject entry = entries.getJSONObject(i);
                String value = entry.optString("value");
                String flag = entry.optString("flag");
                String info = entry.optString("info");
                // rb is stored with an empty default here, unlike init's "0", and a later entry
                // with the same flag overwrites an earlier one.
                rbByFlag.put(flag, entry.optString("rb"));
                if (flag.equals("tysm"))
                {
                  toggleMode = entry.optString("lb");
                  config = entry.optString("config");
                  generalValue = value;
                  generalFlag = flag;
                  generalInfo = info;
                }
                else if (!flag.equals("tysm1"))
                {
                  // names, flags and infos stay index-aligned, which showAgreementDialog relies on
                  // when it looks up each row's rb through flags.get(i).
                  names.add(value);
                  flags.add(flag);
                  new StringBuilder().append(value.length());
                  infos.add(info);
                }
              }
            }
            catch (Exception e)
            {
              Functions.logException();
            }
            // If no tysm entry was found, the title, info and flag passed here stay empty; an
            // empty config is sent as version "0.00".
            SystemProtosScreen.this.showAgreementDialog(generalValue, generalInfo, generalFlag, names, infos, flags, toggleMode, rbByFlag, TextUtils.isEmpty(config) ? "0.00" : config);
            return;
          }
          // Other rows: rb "0" opens the info text in TradeTextNew, rb "1" treats info as a URL
          // for BrowserActivity, and any other rb does nothing.
          if (item[2].equals("0"))
          {
            Intent textIntent = new Intent(SystemProtosScreen.this, TradeTextNew.class);
            textIntent.putExtra("title", item[0]);
            textIntent.putExtra("str", item[1]);
            SystemProtosScreen.this.startActivity(textIntent);
            return;
          }
          if (item[2].equals("1"))
          {
            Intent browserIntent = new Intent(SystemProtosScreen.this, BrowserActivity.class);
            Bundle extras = new Bundle();
            extras.putString("names", item[0]);
            extras.putString("nexturl", item[1]);
            // GBK is requested only when AppConfig.getFlag() returns 8635, matching the dialog's
            // web view.
            if (8635 == AppConfig.getFlag())
              extras.putString("encode_type", "GBK");
            browserIntent.putExtras(extras);
            SystemProtosScreen.this.startActivity(browserIntent);
          }
        }
      });
      return convertView;
    }
  }

  final class ItemViewHolder
  {
    TextView textView;
  }
}
