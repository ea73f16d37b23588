/*
 * Lets the user pick a shareholder account and a vote way, then send an activation or report-loss
 * request for it. On start an account query is sent, and its reply rows become PasswordVoteAccount
 * entries. Those entries are matched against the session's shareholder accounts to fill the
 * account drop-down. Picking an account rebuilds the vote-way drop-down, and picking a way stores
 * that entry's password and activation flag. serviceMode and that flag together decide whether the
 * code input is enabled. After a successful submit the input is cleared and the account query is
 * re-sent, so both lists are rebuilt from fresh data.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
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
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class PasswordService extends DelegateBaseActivity
  implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
  /**
   * Each row holds an account code and the second column of its TradeSession.accountList entry.
   * Rows are added in the same order as the account drop-down labels, so a drop-down position
   * indexes straight into this list. fillAccounts rebuilds it.
   */
  ArrayList<String[]> accountRows;
  /**
   * Holds one entry per row of the account query reply, so the same account code can appear
   * several times, once per way name. It stays null until the first successful reply.
   */
  ArrayList<PasswordVoteAccount> accounts;
  private DropDownEditTextView accountSpinner;
  /**
   * The activation flag of the chosen vote way. It is null until a way is picked and is read by
   * updateActivationHint.
   */
  String activationFlag;
  private LinearLayout activationLayout;
  private ImageView activationImage;
  private TradeRequest2 accountRequest;
  ImageView clearImage;
  private LinearLayout questionLayout;
  private Button submitButton;
  private TradeRequest2 submitRequest;
  PopupWindow questionPopup;
  private DzhHeader header;
  private EditText passwordInput;
  /**
   * The password of the chosen vote way. It is null until a way is picked and is sent as field
   * "1036" on submit.
   */
  String password;
  private LinearLayout reportLossLayout;
  private ImageView reportLossImage;
  private LinearLayout rootView;
  String selectedAccountCode;
  /**
   * Set to 1 by the activation row and to 2 by the report-loss row. It is sent as field "1026" and
   * steers updateActivationHint.
   */
  private int serviceMode = 1;
  DropDownEditTextView voteWaySpinner;

  @Override
  protected void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    setContentView(R.layout.password_service_layout);
    this.rootView = ((LinearLayout)findViewById(R.id.ll_rootview));
    this.header = ((DzhHeader)findViewById(R.id.mainmenu_upbar));
    this.accountSpinner = ((DropDownEditTextView)findViewById(R.id.sp_account));
    this.voteWaySpinner = ((DropDownEditTextView)findViewById(R.id.sp_vote_way));
    this.activationLayout = ((LinearLayout)findViewById(R.id.ll_activation));
    this.reportLossLayout = ((LinearLayout)findViewById(R.id.ll_reportloss));
    this.activationImage = ((ImageView)findViewById(R.id.img_activation));
    this.reportLossImage = ((ImageView)findViewById(R.id.img_reportloss));
    this.questionLayout = ((LinearLayout)findViewById(R.id.ll_question));
    this.passwordInput = ((EditText)findViewById(R.id.et_jhm));
    this.clearImage = ((ImageView)findViewById(R.id.img_clear));
    this.submitButton = ((Button)findViewById(R.id.btn_submit));
    this.header.setup(this, this);
    this.accountSpinner.setEditable(false);
    this.voteWaySpinner.setEditable(false);
    this.serviceMode = 1;
    this.accountRows = new ArrayList<>();
    // The clear icon shows only while the input holds text.
    this.clearImage.setVisibility(View.INVISIBLE);
    this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener()
    {
      @Override
      public final void onItemChange(String item, int position)
      {
        // The position belongs to the label list built in fillAccounts, which runs parallel to
        // accountRows, so column 0 of that row is the account code.
        PasswordService.this.selectedAccountCode = PasswordService.this.accountRows.get(position)[0];
        ArrayList<String> wayNames = new ArrayList<>();
        for (PasswordVoteAccount account : PasswordService.this.accounts)
        {
          if (PasswordService.this.selectedAccountCode.equals(account.accountCode))
            wayNames.add(account.wayName);
        }
        // Every entry whose code matches the selected account adds its way name. An account with
        // two ways therefore lists both names.
        PasswordService.this.voteWaySpinner.setDataList(wayNames, 0, true);
      }
    });
    this.voteWaySpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener()
    {
      @Override
      public final void onItemChange(String item, int position)
      {
        for (PasswordVoteAccount account : PasswordService.this.accounts)
        {
          // Both the way name and the account code must match, because the same way name can
          // appear under several accounts. The loop does not break, so if several entries match,
          // the last one's password and flag are kept.
          if ((item.equals(account.wayName)) && (account.accountCode.equals(PasswordService.this.selectedAccountCode)))
          {
            PasswordService.this.password = account.password;
            PasswordService.this.activationFlag = account.activationFlag;
            // This also clears any code the user has already typed.
            PasswordService.this.updateActivationHint();
          }
        }
      }
    });
    this.passwordInput.addTextChangedListener(new TextWatcher()
    {
      @Override
      public final void afterTextChanged(Editable s)
      {
      }

      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (s.toString().length() > 0)
        {
          PasswordService.this.clearImage.setVisibility(View.VISIBLE);
          return;
        }
        PasswordService.this.clearImage.setVisibility(View.INVISIBLE);
      }
    });
    this.submitButton.setOnClickListener(this);
    this.activationLayout.setOnClickListener(this);
    this.reportLossLayout.setOnClickListener(this);
    this.questionLayout.setOnClickListener(this);
    this.clearImage.setOnClickListener(this);
    // The account query is sent last, so that every listener is attached before the reply fills
    // the drop-downs.
    requestAccounts();
  }

  @Override
  public void handleResponse(RequestHandle requestHandle, Response response)
  {
    super.handleResponse(requestHandle, response);
    // Replies are told apart by comparing the handle with the stored request objects. Once
    // requestAccounts has replaced accountRequest, a late reply to the older query matches neither
    // branch and is ignored.
    if (requestHandle == this.accountRequest)
    {
      Packet2 packet2 = ((TradeResponse2)response).packet;
      if (Packet2.checkConnected(packet2, this))
      {
        TradeResult accountResult = TradeResult.parse(packet2.payload);
        if (!accountResult.isSuccess())
        {
          // Header 21009 carries the server's error text.
          Toast toast = Toast.makeText(this, accountResult.getHeaderValue("21009"), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          return;
        }
        int rowCount = accountResult.getRowCount();
        // The list is cleared before refilling, so the re-query after a submit does not pile up
        // duplicate entries.
        if (this.accounts == null)
          this.accounts = new ArrayList<>();
        else
          this.accounts.clear();
        for (int i = 0; i < rowCount; i++)
        {
          PasswordVoteAccount account = new PasswordVoteAccount();
          account.accountCode = accountResult.getValueOrDefault(i, "1021", "");
          account.password = accountResult.getValueOrDefault(i, "1036", "");
          account.wayName = accountResult.getValueOrDefault(i, "6250", "");
          // A missing activation flag defaults to "0". In report-loss mode that disables the code
          // input.
          account.activationFlag = accountResult.getValueOrDefault(i, "1460", "0");
          this.accounts.add(account);
        }
        fillAccounts();
      }
      return;
    }
    if (this.submitRequest == requestHandle)
    {
      Packet2 packet1 = ((TradeResponse2)response).packet;
      if (Packet2.checkConnected(packet1, this))
      {
        TradeResult submitResult = TradeResult.parse(packet1.payload);
        if (!submitResult.isSuccess())
        {
          Toast toast = Toast.makeText(this, submitResult.getHeaderValue("21009"), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          return;
        }
        // A negative row count gets only a plain success prompt without a contract number. The
        // input is still cleared and the accounts re-queried.
        if (submitResult.getRowCount() < 0)
        {
          promptTrade("　　委托请求提交成功。");
          this.passwordInput.setText("");
          requestAccounts();
          return;
        }
        // The contract number is read from row 0. Confirming the dialog clears the input and
        // re-queries the accounts, the same as the branch above.
        String contractNo = submitResult.getValue(0, "1042");
        BaseDialog dialog = new BaseDialog();
        dialog.content = "委托请求提交成功。合同号为：" + contractNo;
        String confirmText = getString(R.string.confirm);
        BaseDialog.DialogListener confirmListener = new BaseDialog.DialogListener()
        {
          @Override
          public final void onListener()
          {
            PasswordService.this.passwordInput.setText("");
            PasswordService.this.requestAccounts();
          }
        };
        dialog.setConfirmButton(confirmText, confirmListener);
        dialog.showIfAttached(this);
      }
    }
  }

  @Override
  public final boolean onHeaderClick(View v)
  {
    // Only the header view tagged 0 closes the screen. The method returns false for every tag.
    if (((Integer)v.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  public void onClick(View v)
  {
    int id = v.getId();
    if (id == R.id.btn_submit)
    {
      // There is nothing to submit when fillAccounts found no eligible account.
      if ((this.accountRows == null) || (this.accountRows.size() == 0))
      {
        showShortToast("无法完成密码服务。");
        return;
      }
      // The code is required only while the input is enabled. In report-loss mode with a flag
      // other than "1" the input is disabled, and its empty text is sent as is.
      if ((this.passwordInput.isEnabled()) && (this.passwordInput.getText().toString().trim().length() == 0))
      {
        showShortToast("请输入激活码。");
        return;
      }
      TradeResult request = TradeSession.newRequest("22020");
      // The drop-down's selected position indexes accountRows, so this lookup relies on the rows
      // and labels staying in the same order.
      request.put("1019", this.accountRows.get(this.accountSpinner.getSelectedItemPosition())[1])
        .put("1021", this.selectedAccountCode)
        .put("1036", Functions.normalize(this.password))
        .put("6199", this.passwordInput.getText().toString())
        .putInt("1026", this.serviceMode)
        .put("9006", "")
        .put("2315", "1");
      Packet2[] packets = new Packet2[1];
      packets[0] = new Packet2(request.toBytes());
      this.submitRequest = new TradeRequest2(packets);
      registRequestListener(this.submitRequest);
      sendRequest(this.submitRequest, true);
      return;
    }
    if (id == R.id.ll_activation)
    {
      // Tapping the row that is already selected does nothing, so a typed code is not wiped.
      if (this.serviceMode != 1)
      {
        this.serviceMode = 1;
        this.activationImage.setImageResource(R.drawable.img_selected_2);
        this.reportLossImage.setImageResource(R.drawable.img_unselected_2);
        updateActivationHint();
      }
      return;
    }
    if (id == R.id.ll_reportloss)
    {
      if (this.serviceMode != 2)
      {
        this.serviceMode = 2;
        this.activationImage.setImageResource(R.drawable.img_unselected_2);
        this.reportLossImage.setImageResource(R.drawable.img_selected_2);
        updateActivationHint();
      }
      return;
    }
    if (id == R.id.ll_question)
    {
      // The popup is built on the first tap and reused on every later one.
      if (this.questionPopup == null)
      {
        LinearLayout popupLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.password_service_question_item, null);
        Button iKnowButton = (Button)popupLayout.findViewById(R.id.btn_iknow);
        LinearLayout contentLayout = (LinearLayout)popupLayout.findViewById(R.id.ll_view);
        iKnowButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            PasswordService.this.questionPopup.dismiss();
          }
        });
        this.questionPopup = new PopupWindow(this);
        this.questionPopup.setWidth(AppConfig2.getInstance().screenWidth);
        this.questionPopup.setHeight(AppConfig2.getInstance().screenHeight);
        this.questionPopup.setFocusable(false);
        this.questionPopup.setOutsideTouchable(false);
        this.questionPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.half_transparent)));
        this.questionPopup.setContentView(popupLayout);
        // The content is two thirds of the screen width, dividing first in integer arithmetic:
        // 1080 gives 360 × 2 = 720, while 1000 gives 333 × 2 = 666.
        contentLayout.getLayoutParams().width = (AppConfig2.getInstance().screenWidth / 3 * 2);
      }
      this.questionPopup.showAtLocation(this.rootView, 17, 0, 0);
      return;
    }
    if (id == R.id.img_clear)
      this.passwordInput.setText("");
  }

  /**
   * In report-loss mode the input is enabled only when the flag trims to "1"; for example " 1"
   * enables it and "0" or null disables it. In activation mode the input is always enabled. Every
   * branch that runs clears the typed text.
   */
  final void updateActivationHint()
  {
    if (this.serviceMode == 2)
    {
      if ((this.activationFlag != null) && (this.activationFlag.trim().equals("1")))
      {
        this.passwordInput.setText("");
        this.passwordInput.setHint("请输入激活码");
        this.passwordInput.setEnabled(true);
        return;
      }
      this.passwordInput.setText("");
      this.passwordInput.setHint("无需激活码");
      this.passwordInput.setEnabled(false);
      return;
    }
    if (this.serviceMode == 1)
    {
      this.passwordInput.setText("");
      this.passwordInput.setHint("请输入激活码");
      this.passwordInput.setEnabled(true);
    }
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    config.flags = 40;
    config.title = "密码服务";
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
   * The handle is stored before sending so that handleResponse can recognise the reply. Each call
   * replaces the previous handle.
   */
  private void requestAccounts()
  {
    TradeResult request = TradeSession.newRequest("22022");
    request.put("2315", "1");
    Packet2[] packets = new Packet2[1];
    packets[0] = new Packet2(request.toBytes());
    this.accountRequest = new TradeRequest2(packets);
    registRequestListener(this.accountRequest);
    sendRequest(this.accountRequest, true);
  }

  /**
   * For each session account, in session order, the first matching reply entry adds one row and
   * one label, provided column 2 of the session entry is "1". The break stops an account with
   * several ways from being listed twice. For example, session accounts A and B with reply entries
   * B/way1, B/way2 and C give a single row for B.
   */
  private void fillAccounts()
  {
    this.accountRows.clear();
    if ((TradeSession.accountList == null) || (TradeSession.accountList.length == 0))
    {
      showShortToast("没有股东账号，无法进行密码服务功能。");
      return;
    }
    if ((this.accounts == null) || (this.accounts.size() == 0))
    {
      showShortToast("没有符合条件的股东账号。");
      return;
    }
    ArrayList<String> accountLabels = new ArrayList<>();
    for (int i = 0; i < TradeSession.accountList.length; i++)
    {
      for (PasswordVoteAccount account : this.accounts)
      {
        if ((TradeSession.accountList[i][0].equals(account.accountCode)) && (TradeSession.accountList[i][2].equals("1")))
        {
          String[] accountRow = new String[2];
          accountRow[0] = TradeSession.accountList[i][0];
          accountRow[1] = TradeSession.accountList[i][1];
          this.accountRows.add(accountRow);
          String label = TradeSession.getAccountTypeName(accountRow[0]) + " " + accountRow[1];
          accountLabels.add(label);
          break;
        }
      }
    }
    if (accountLabels.size() == 0)
    {
      showShortToast("没有符合条件的股东账号。");
      return;
    }
    // The labels are shown with the first one selected.
    this.accountSpinner.setDataList(accountLabels, 0, true);
  }

  /**
   * Holds one row of the account query reply. The same account code can repeat across entries with
   * different way names.
   */
  final class PasswordVoteAccount
  {
    String accountCode;
    String password;
    String wayName;
    String activationFlag;
  }
}
