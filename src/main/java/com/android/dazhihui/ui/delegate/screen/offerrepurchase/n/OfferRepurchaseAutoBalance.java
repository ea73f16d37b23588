/*
 * Lets the user set a reserved amount for automatic entrustment on an offer-repurchase account.
 * init builds the view, fills the account dropdown through OfferRepurchaseListBuilder, turns part
 * of the notice text into a link that opens BrowserActivity, and, if a trade session is logged in,
 * sends a product query. handleResponse tells the replies apart by comparing the handle with the
 * stored queryRequest or confirmRequest. Query rows become inflated item views in
 * productContainer, and the confirm reply is shown as a message. onClick sends the confirm request
 * with the chosen account and the typed amount, or closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;

public class OfferRepurchaseAutoBalance extends DelegateBaseActivity
    implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener, View.OnClickListener {
  private DzhHeader header;
  private EditText balanceInput;
  private TextView noticeText;
  private LinearLayout productContainer, jumpOverLayout;
  private DropDownEditTextView accountSpinner;
  private Button confirmButton;
  /**
   * Holds the handle of the latest confirm request, which handleResponse matches by identity, so a
   * new confirm replaces the one it recognizes.
   */
  private RequestHandle confirmRequest;
  /**
   * Filled by fillAccounts in the same order as the spinner items, so a spinner position is also
   * an index here. Each entry is read as account code at index 0 and market code at index 1.
   */
  private ArrayList<String[]> accountList;
  private TradeRequest2 queryRequest = null;

  @Override
  protected void init(Bundle bundle) {
    super.init(bundle);
    setContentView(R.layout.offerrepurchase_auto_balabce_layout);
    header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
    header.setup(this, this);
    balanceInput = (EditText) findViewById(R.id.etBalance);
    noticeText = (TextView) findViewById(R.id.tvNotice);
    productContainer = (LinearLayout) findViewById(R.id.llProduct);
    jumpOverLayout = (LinearLayout) findViewById(R.id.llJumpOver);
    confirmButton = (Button) findViewById(R.id.btnConfirm);
    confirmButton.setOnClickListener(this);
    jumpOverLayout.setOnClickListener(this);
    accountSpinner = (DropDownEditTextView) findViewById(R.id.spAccount);
    accountSpinner.setEditable(false);
    accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
    accountList = OfferRepurchaseListBuilder.fillAccounts(this.accountSpinner);
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    String noticeString = noticeText.getText().toString();
    spannableStringBuilder.append(noticeString);
    // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan set below,
    // and the link would do nothing.
    noticeText.setMovementMethod(LinkMovementMethod.getInstance());
    // The agreement title, starting at the opening book-title mark, links to the agreement page.
    spannableStringBuilder.setSpan(new ClickableSpan() {
      @Override
      public final void onClick(View view) {
        Intent intent = new Intent(OfferRepurchaseAutoBalance.this, BrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("names", "示例金融质押式报价回购业务客户协议");
        bundle.putString("nexturl", "http://mnews.example/wap/data/news/xmt/2019/11/321340.html");
        intent.putExtras(bundle);
        startActivity(intent);
      }

      @Override
      public final void updateDrawState(TextPaint ds) {
        // super is not called, so only this color is applied, and the default link underline is
        // left out.
        ds.setColor(Color.parseColor("#ff266be4"));
      }
    }, noticeString.indexOf("《"), noticeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    noticeText.setText(spannableStringBuilder);

    // The query is sent only for a logged-in session. Otherwise the product area keeps whatever
    // the layout sets.
    if (TradeSession.isLoggedIn()) {
      com.android.dazhihui.ui.delegate.model.TradeResult request = TradeSession.newRequest("22074");
      Packet2[] packet2Arr = new Packet2[1];
      packet2Arr[0] = new Packet2(request.build());
      queryRequest = new TradeRequest2(packet2Arr);
      registRequestListener(queryRequest);
      sendRequest(queryRequest, true);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btnConfirm) {
      // Only empty input is rejected here. Any other text is sent as the typed string, without
      // parsing.
      if (TextUtils.isEmpty(balanceInput.getText())) {
        showShortToast("请输入预留金额");
        return;
      }
      String bal = balanceInput.getText().toString();
      // The selected spinner position indexes accountList directly, which relies on both having
      // been filled together in init.
      String[] account = accountList.get(accountSpinner.getSelectedItemPosition());
      TradeResult request = TradeSession.newRequest("22070").put("1021", account[0]).put("1019", account[1])
          .putInt("1026", 1).put("1737", bal).put("1800", "");
      Packet2[] packet2Arr = new Packet2[1];
      packet2Arr[0] = new Packet2(request.build());
      confirmRequest = new TradeRequest2(packet2Arr);
      registRequestListener(confirmRequest);
      sendRequest(confirmRequest, true);
      return;
    }
    if (view.getId() == R.id.llJumpOver) {
      finish();
    }
  }

  @Override
  public void handleResponse(RequestHandle request, Response response) {
    super.handleResponse(request, response);
    super.handleResponse(request, response);
    // The cast expects every response delivered to this screen to be a TradeResponse2.
    Packet2 packet2 = ((TradeResponse2) response).packet;
    // When checkConnected returns false, the reply is dropped and neither request branch runs.
    if (Packet2.checkConnected(packet2, this)) {
      TradeResult tradeResult = TradeResult.parse(packet2.payload);
      if (request == queryRequest) {
        if (tradeResult.isSuccess()) {
          LayoutInflater from = LayoutInflater.from(this);
          // Clearing first means a repeated query reply replaces the rows instead of appending a
          // second copy.
          productContainer.removeAllViews();
          int size = tradeResult.getRowCount();
          // The container is made visible only when there is at least one row. An empty reply
          // leaves its visibility unchanged.
          if (size > 0) {
            productContainer.setVisibility(View.VISIBLE);
          }
          for (int position = 0; position < size; position++) {
            View inflate =
                from.inflate(R.layout.offerrepurchase_auto_balance_item_layout, null);
            ((TextView) inflate.findViewById(R.id.tvProductName))
                .setText(
                    Functions.nonNull(tradeResult.getString(position, "1037")));
            ((TextView) inflate.findViewById(R.id.tvIncome))
                .setText(
                    NumberUtils.formatNumber(
                        NumberUtils.normalizeNumber(tradeResult.getString(position, "1695"))));
            this.productContainer.addView(inflate);
            // Dividers go only between rows. For example, with size 3, positions 0 and 1 add a
            // divider, which gives three items and two dividers.
            if (position < size - 1) {
              View view = new View(this);
              // Each divider spans the full width and is as tall as the dipHalf dimension
              // resource.
              view.setLayoutParams(
                  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  getResources().getDimensionPixelOffset(R.dimen.dipHalf)));
              view.setBackgroundResource(R.color.background_gray_light);
              this.productContainer.addView(view);
            }
          }
        } else {
          // A failed query shows the reply's error text through promptTrade, and no rows are
          // built.
          promptTrade(tradeResult.get("21009"));
        }
      } else if (request == confirmRequest) {
        if (tradeResult.isSuccess()) {
          // A successful confirm shows the message from the first row, with null turned into a
          // non-null string.
          showMessage(Functions.nonNull(tradeResult.getString(0, "1208")), true);
        } else {
          promptTrade(tradeResult.get("21009"));
        }
      }
    }
  }

  @Override
  public final boolean onHeaderClick(View view) {
    // Only a header view tagged 0 closes the screen. The method returns false in every case.
    if (((Integer) view.getTag()).intValue() == 0) {
      finish();
    }
    return false;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
    headerConfig.title = "余额自动委托";
    headerConfig.flags = 40;
    headerConfig.clickListener = this;
  }

  @Override
  public final void setHeader(DzhHeader dzhHeader) {
    this.header = dzhHeader;
  }

  @Override
  protected void changeLookFace(LookFace lookFace) {
    super.changeLookFace(lookFace);
    // The base class applies the look first, and then the header redraws itself to match it.
    header.refreshLookFace();
  }
}
