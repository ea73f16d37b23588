/*
 * Shows the structured-fund function menu and routes each choice to its trade screen. init loads
 * the menu strings, numbers them in place and binds them to the list. The click listener first
 * requires a shareholder account. It then strips the number and compares the remaining text with
 * the menu string resources to choose which activity to start and which extras to pass. The header
 * button tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

public class StructuredFundMenu extends DelegateBaseActivity
    implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
  private DzhHeader header;
  private String[] menuItems;

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
    config.flags = 40;
    config.title = "分级基金";
    config.clickListener = this;
  }

  @Override
  public final void setHeader(DzhHeader header) {
    this.header = header;
  }

  @Override
  public final boolean onHeaderClick(View view) {
    // Header buttons carry an Integer tag; only tag 0 is acted on here, and false is returned for
    // every click.
    int i = ((Integer) view.getTag()).intValue();
    if (i == 0) {
      finish();
    }
    return false;
  }

  @Override
  protected void changeLookFace(LookFace face) {
    super.changeLookFace(face);
    // Runs after the base change so the header redraws with the new face.
    header.refreshLookFace();
  }

  @Override
  public void init(Bundle savedInstanceState) {
    setContentView(R.layout.trade_fundmenu);
    header = ((DzhHeader) findViewById(R.id.mainmenu_upbar));
    header.setup(this, this);
    ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
    if (menuItems == null) {
      menuItems = getResources().getStringArray(R.array.StructuredFundMenu);
    }
    menuItems = menuItems;
    // Prefix each entry with its 1-based position, e.g. "1.xxx"
    int i = 0;
    // Rewrites the array in place: an entry "ABC" at index 1 becomes "2.ABC", and the click
    // handler later strips this prefix.
    while (i < menuItems.length) {
      String[] arrayOfString = menuItems;
      int j = i + 1;
      arrayOfString[i] = j + "." + menuItems[i];
      i = j;
    }
    listView.setAdapter(new ExpandableChildAdapter(this, menuItems));
    listView.setOnItemClickListener(new MenuItemClickListener());
  }

  final class MenuItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      String title;
      // Without a shareholder account, only a warning dialog with a dismiss button is shown, and
      // no screen is opened.
      if (!TradeSession.hasShareholderAccount()) {
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(com.android.dazhihui.R.string.warn));
        dialog.content = "没有股东账号不能交易。";
        dialog.setConfirmButton(getString(com.android.dazhihui.R.string.confirm),
            new BaseDialog.DialogListener() {
              public final void onListener() {
                dialog.dismiss();
              }
            });
        dialog.showIfAttached(StructuredFundMenu.this);
        return;
      }
      Resources resources = getResources();
      TextView labelView = (TextView) view.findViewById(R.id.child_tv);
      String label = labelView.getText().toString();
      // Strip the numeric position prefix before comparing
      title = label.substring(1 + label.indexOf("."));
      // These two entries both open FundFragmentActivity with the entry's own text as name_Mark,
      // and differ only in mark_type, 35 or 36.
      if (title.equals(resources.getString(R.string.StructuredFundMenu_JJFC))) {
        Bundle bundle = new Bundle();
        bundle.putString("name_Mark", getString(R.string.StructuredFundMenu_JJFC));
        bundle.putInt("mark_type", 35);
        startActivity(FundFragmentActivity.class, bundle);
        return;
      }
      if (title.equals(resources.getString(R.string.StructuredFundMenu_JJHB))) {
        Bundle bundle = new Bundle();
        bundle.putString("name_Mark", getString(R.string.StructuredFundMenu_JJHB));
        bundle.putInt("mark_type", 36);
        startActivity(FundFragmentActivity.class, bundle);
        return;
      }
      // This entry alone opens TradeCommonStock, with type 2 and the typefund and issinglepage
      // flags set.
      if (title.equals(resources.getString(R.string.StructuredFundMenu_WTCD))) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putBoolean("typefund", true);
        bundle.putBoolean("issinglepage", true);
        startActivity(TradeCommonStock.class, bundle);
        return;
      }
      // Passes the stripped title itself as name_Mark, plus an id_Mark; a title matching none of
      // the four strings opens nothing.
      if (title.equals(resources.getString(R.string.StructuredFundMenu_DRWT))) {
        Bundle bundle = new Bundle();
        bundle.putString("name_Mark", title);
        bundle.putInt("mark_type", 1);
        bundle.putInt("id_Mark", 12912);
        startActivity(FundFragmentActivity.class, bundle);
      }
    }
  }
}
