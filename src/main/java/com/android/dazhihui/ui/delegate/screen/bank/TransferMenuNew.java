/*
 * Bank–securities transfer screen: a ViewPager with bank-to-stock, stock-to-bank and query
 * fragments, plus an optional "more" page, under a tab indicator. init builds the pages and
 * chooses tab titles from resource flags and the AppConfig flag. It then posts a bank list request
 * ("11130"). handleResponse parses that list into parallel per-row arrays and fills the bank
 * drop-downs of the first three fragments with the display names. When a page is selected, the
 * list is re-requested or the query table refreshed. Under flag 8680 the window's FLAG_SECURE is
 * switched on or off.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.magicIndicator.view.ColorTransitionPagerTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.LinePagerIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.IPagerIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.CommonNavigator;
import com.android.dazhihui.ui.widget.magicIndicator.view.CommonNavigatorAdapter;
import com.android.dazhihui.ui.widget.magicIndicator.view.IPagerTitleView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class TransferMenuNew extends DelegateBaseActivity
  implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
  /**
   * Display text per bank row, in the same order as currencyIndexes, accountIds, accountCodes and
   * accountExtras.
   */
  public ArrayList<String> displayNames;
  public TradeResult bankListData;
  private TradeRequest2 bankListRequest;
  private TradeResult bankListResult;
  /**
   * Row count of the last successful bank list; a value of 0 clears the drop-downs instead of
   * filling them.
   */
  private int bankCount;
  public String[] accountIds;
  /**
   * Created in init only for certain AppConfig flags and left null otherwise. handleResponse adds
   * to it only under those same flags.
   */
  public ArrayList<String> accountCodes;
  public ArrayList<String> accountExtras;
  private Fragment bankToStockFragment;
  private Fragment stockToBankFragment;
  private Fragment tradeQueryFragment;
  ArrayList<Fragment> fragments;
  /**
   * Both defaults are replaced in init from boolean resources.
   */
  private Boolean ptVisible = Boolean.valueOf(true);
  private Boolean rzrqVisible = Boolean.valueOf(false);
  ViewPager contentPager;
  private ArrayList<View> views = new ArrayList();
  /**
   * Indexed by currencyIndexes; codes outside 0..2 are clamped to 0 in handleResponse.
   */
  private String[] currencyNames = { "人民币", "美元", "港币" };
  private DzhHeader header;
  /**
   * Stays null until a bank list with at least one row arrives; the query page uses that to decide
   * whether to fetch the list.
   */
  public int[] currencyIndexes = null;
  /**
   * Default titles; init always replaces them.
   */
  String[] tabTitles = { "银行转证券", "证券转银行", "查询", "更多" };

  @Override
  public void init(Bundle bundle)
  {
    super.init(bundle);
    setContentView(R.layout.transfermenu_layout_new);
    this.header = ((DzhHeader)findViewById(R.id.addTitle));
    this.header.setup(this, this);
    this.contentPager = ((ViewPager)findViewById(R.id.transfer_content_page));
    this.fragments = new ArrayList();
    this.bankToStockFragment = new BankToStockFragment();
    this.stockToBankFragment = new StockToBankFragment();
    this.tradeQueryFragment = new TradeQueryFragment();
    // The parameter is reused for a fresh arguments Bundle, after super.init has already received
    // the original.
    bundle = new Bundle();
    bundle.putInt("category", 11124);
    this.tradeQueryFragment.setArguments(bundle);
    this.fragments.add(this.bankToStockFragment);
    this.fragments.add(this.stockToBankFragment);
    this.fragments.add(this.tradeQueryFragment);
    this.ptVisible = Boolean.valueOf(getResources().getBoolean(R.bool.TradeYZZZ_PT_PlusVisiblity));
    this.rzrqVisible = Boolean.valueOf(getResources().getBoolean(R.bool.TradeYZZZ_RZRQ_PlusVisiblity));
    // The more page is added only when the resource flag for the current accountType (0 or 1) is
    // on. The same test picks the titles below, so the extra page and its title set come together.
    if ((this.ptVisible.booleanValue() && (TradeSession.accountType == 0)) || (this.rzrqVisible.booleanValue() && (TradeSession.accountType == 1)))
      this.fragments.add(new BankMoreMenu());
    if ((this.ptVisible.booleanValue() && (TradeSession.accountType == 0)) || (this.rzrqVisible.booleanValue() && (TradeSession.accountType == 1)))
      this.tabTitles = getResources().getStringArray(R.array.TradeYZZZ_MORE_Menu);
    else if (AppConfig.getFlag() == 8704)
      this.tabTitles = new String[] { "银行转证券", "证券转银行", "转账流水查询" };
    else if (AppConfig.getFlag() == 8635)
      this.tabTitles = new String[] { "银行转证券", "证券转银行", "转账查询" };
    else
      this.tabTitles = getResources().getStringArray(R.array.TradeYZZZ_Menu);
    this.contentPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
    {
      @Override
      public final Fragment getItem(int position)
      {
        // Positions outside the list give null.
        if ((position >= 0) && (position < TransferMenuNew.this.fragments.size()))
          return TransferMenuNew.this.fragments.get(position);
        return null;
      }

      @Override
      public final int getCount()
      {
        return TransferMenuNew.this.fragments.size();
      }
    });
    // Keeps every page's fragment attached once it is created. The drop-downs that handleResponse
    // and the page listener reach by casting are then not torn down when the user swipes away.
    this.contentPager.setOffscreenPageLimit(this.fragments.size());
    final MagicIndicator indicator = (MagicIndicator)findViewById(R.id.magic_indicator);
    CommonNavigator navigator = new CommonNavigator(this);
    navigator.setAdapter(new CommonNavigatorAdapter()
    {
      @Override
      public final int getCount()
      {
        if (TransferMenuNew.this.tabTitles == null)
          return 0;
        return TransferMenuNew.this.tabTitles.length;
      }

      @Override
      public final IPagerTitleView getTitleView(Context context, final int index)
      {
        ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
        titleView.setNormalColor(TransferMenuNew.this.getResources().getColor(R.color.transfer_money_tab_text));
        titleView.setSelectedColor(TransferMenuNew.this.getResources().getColor(R.color.transfer_money_tab_select_text));
        titleView.setText(TransferMenuNew.this.tabTitles[index]);
        // Each tab gets an equal share of the screen width; for example, 1080 px over 4 titles
        // gives 270 px.
        titleView.setWidth(AppConfig2.getInstance().screenWidth / TransferMenuNew.this.tabTitles.length);
        titleView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            TransferMenuNew.this.contentPager.setCurrentItem(index);
          }
        });
        return titleView;
      }

      @Override
      public final IPagerIndicator getIndicator(Context context)
      {
        LinePagerIndicator lineIndicator = new LinePagerIndicator(context);
        lineIndicator.setMode(1);
        lineIndicator.setRoundRadius(5.0F);
        lineIndicator.setColors(TransferMenuNew.this.getResources().getColor(R.color.transfer_money_tab_select_text));
        return lineIndicator;
      }
    });
    indicator.setNavigator(navigator);
    this.contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public final void onPageSelected(int position)
      {
        // Keeps the tab indicator in step with swipes as well as taps.
        indicator.onPageSelected(position);
        if (position == 2)
        {
          // Query page: if no bank list has been loaded yet, fetch it; otherwise refresh the query
          // table.
          if ((TransferMenuNew.this.currencyIndexes == null) || (TransferMenuNew.this.accountIds == null))
          {
            TransferMenuNew.this.requestBankList();
          }
          else
            ((TradeQueryFragment)TransferMenuNew.this.fragments.get(2)).refreshTable();
        }
        else if (position == 1)
        {
          // Stock-to-bank page: runs that fragment's query again for the bank currently chosen in
          // its drop-down.
          StockToBankFragment stockToBankFragment = (StockToBankFragment)TransferMenuNew.this.fragments.get(1);
          stockToBankFragment.queryBankList(stockToBankFragment.bankDropDown.getSelectedItemPosition());
        }
        if (AppConfig.getFlag() == 8680)
        {
          // Screenshots are blocked only on the two transfer pages.
          if ((position == 0) || (position == 1))
          {
            TransferMenuNew.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            return;
          }
          TransferMenuNew.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
      }

      @Override
      public final void onPageScrollStateChanged(int state)
      {
      }

      @Override
      public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
      }
    });
    this.contentPager.setCurrentItem(0);
    // FLAG_SECURE keeps the window out of screenshots.
    if (AppConfig.getFlag() == 8680)
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    // Flags 8624, 8661, 8662, 8678, 8650 and 8647 get only accountCodes. The second group of flags
    // gets accountCodes and accountExtras. Every other flag gets neither, matching the branches in
    // handleResponse.
    if ((AppConfig.getFlag() != 8624) && (AppConfig.getFlag() != 8661) && (AppConfig.getFlag() != 8662) && (AppConfig.getFlag() != 8678) && (AppConfig.getFlag() != 8650) && (AppConfig.getFlag() != 8647))
    {
      if ((AppConfig.getFlag() == 8682) || (AppConfig.getFlag() == 8704) || (AppConfig.getFlag() == 8617) || (AppConfig.getFlag() == 8621) || (AppConfig.getFlag() == 8677) || (AppConfig.getFlag() == 8606) || (AppConfig.getFlag() == 8663) || (AppConfig.getFlag() == 8671) || (AppConfig.getFlag() == 8657) || (AppConfig.getFlag() == 8627) || (AppConfig.getFlag() == 8702))
      {
        if (this.accountCodes == null)
          this.accountCodes = new ArrayList();
        if (this.accountExtras == null)
          this.accountExtras = new ArrayList();
      }
    }
    else if (this.accountCodes == null)
      this.accountCodes = new ArrayList();
    // The bank list is requested once when the screen opens, after the pager has made its pages
    // (the answer fills their drop-downs); the query tab can request it again later.
    this.contentPager.post(new Runnable()
    {
      @Override
      public final void run()
      {
        TransferMenuNew.this.requestBankList();
      }
    });
    super.setTitle("银证转账");
  }

  public final void requestBankList()
  {
    // Nothing is sent without a logged-in session.
    if (!TradeSession.isLoggedIn())
      return;
    TradeResult request = TradeSession.createRequest("11130");
    Packet2[] packets = { new Packet2(request.getBytes()) };
    this.bankListRequest = new TradeRequest2(packets);
    registRequestListener(this.bankListRequest);
    // Shows the loading indicator; the answer is matched in handleResponse by this handle.
    sendRequest(this.bankListRequest, true);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The search key opens stock search; the key is still passed to super.
    if (keyCode == KeyEvent.KEYCODE_SEARCH)
      startActivity(SearchStockScreen.class);
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final boolean onHeaderClick(View view)
  {
    if (((Integer)view.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    String title = context.getResources().getString(R.string.ttradetransfer);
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
  public void handleTimeout(RequestHandle requestHandle)
  {
    super.handleTimeout(requestHandle);
    // A timeout only shows a toast; the bank list is not requested again automatically.
    Toast.makeText(this, "请求超时......", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void handleResponse(RequestHandle requestHandle, Response response)
  {
    super.handleResponse(requestHandle, response);
    Packet2 packet = ((TradeResponse2)response).packet;
    // A null packet for the bank list shows an error message before the connection check runs.
    if ((packet == null) && (requestHandle == this.bankListRequest))
      showMessage("获取可转账银行列表失败，请返回重试。");
    // Only answers to the current bank list request are handled here.
    if ((!Packet2.checkConnected(packet, this)) || (requestHandle != this.bankListRequest))
      return;
    this.bankListResult = TradeResult.parse(packet.payload);
    if (this.bankListResult.isSuccess())
    {
      this.bankListData = this.bankListResult;
      this.bankCount = this.bankListResult.getRowCount();
      if (this.bankCount > 0)
      {
        this.displayNames = new ArrayList();
        // The arrays are sized fresh for each answer, so their length always equals bankCount.
        this.currencyIndexes = new int[this.bankCount];
        this.accountIds = new String[this.bankCount];
        // The lists are emptied in place, keeping the same instances.
        if (this.accountCodes != null)
          this.accountCodes.removeAll(this.accountCodes);
        if (this.accountExtras != null)
          this.accountExtras.removeAll(this.accountExtras);
        for (int i = 0; i < this.bankCount; i++)
        {
          String accountCode = this.bankListResult.getRowString(i, "1017");
          String bankName = Functions.nonNull(this.bankListResult.getRowString(i, "1187")).trim();
          String accountExtra = Functions.nonNull(this.bankListResult.getRowString(i, "1415"));
          this.accountIds[i] = this.bankListResult.getRowString(i, "1186");
          this.currencyIndexes[i] = this.bankListResult.getRowInt(i, "1028");
          // Example: a currency code of 5 is set to 0 (the first name) and an error is logged.
          if ((this.currencyIndexes[i] < 0) || (this.currencyIndexes[i] >= this.currencyNames.length))
          {
            this.currencyIndexes[i] = 0;
            Functions.logError();
          }
          if (AppConfig.getFlag() == 8647)
          {
            // Broker 8647 shows the last two characters of the account code, or the whole code
            // when it is shorter.
            String codeSuffix = Functions.nonNull(accountCode);
            codeSuffix = codeSuffix.substring(Math.max(0, codeSuffix.length() - 2));
            // For example, code "A12" in the first currency shows as "bankName (12人民币)".
            this.displayNames.add(bankName + " (" + codeSuffix + this.currencyNames[this.currencyIndexes[i]] + ")");
            this.accountCodes.add(accountCode);
            ((StockToBankFragment)this.fragments.get(1)).bankDropDown.setText(this.accountCodes.get(0));
          }
          else if ((AppConfig.getFlag() == 8624) || (AppConfig.getFlag() == 8661) || (AppConfig.getFlag() == 8662) || (AppConfig.getFlag() == 8678) || (AppConfig.getFlag() == 8650))
          {
            this.accountCodes.add(accountCode);
            this.displayNames.add(bankName + " (" + this.currencyNames[this.currencyIndexes[i]] + ")");
          }
          else if ((AppConfig.getFlag() == 8682) || (AppConfig.getFlag() == 8704) || (AppConfig.getFlag() == 8617) || (AppConfig.getFlag() == 8621) || (AppConfig.getFlag() == 8677) || (AppConfig.getFlag() == 8606) || (AppConfig.getFlag() == 8663) || (AppConfig.getFlag() == 8671) || (AppConfig.getFlag() == 8657) || (AppConfig.getFlag() == 8627) || (AppConfig.getFlag() == 8702))
          {
            this.accountCodes.add(accountCode);
            this.accountExtras.add(accountExtra);
            this.displayNames.add(bankName + " (" + this.currencyNames[this.currencyIndexes[i]] + ")");
          }
          else
          {
            this.displayNames.add(bankName + " (" + this.currencyNames[this.currencyIndexes[i]] + ")");
          }
        }
        ((BankToStockFragment)this.fragments.get(0)).bankNameView.setDataList(this.displayNames, 0, true);
        ((StockToBankFragment)this.fragments.get(1)).bankDropDown.setDataList(this.displayNames, 0, true);
        ((TradeQueryFragment)this.fragments.get(2)).bankSpinner.setDataList(this.displayNames, 0, true);
        return;
      }
      ((BankToStockFragment)this.fragments.get(0)).bankNameView.setText("");
      ((StockToBankFragment)this.fragments.get(1)).bankDropDown.setText("");
      ((TradeQueryFragment)this.fragments.get(2)).bankSpinner.setText("");
      return;
    }
    // A failed answer shows the server's text from field "21009".
    showMessage(this.bankListResult.getString("21009"));
  }

  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    // The header is refreshed after the base class applies the new look.
    this.header.refreshLookFace();
  }
}
