/*
 * Runs the shareholder-meeting vote entry screen for the market chosen by sh_sz_type. init wires
 * the form and loads shareholder accounts, either from GgtTradeMenu's cache or, under one app
 * flag, through request 11154, whose reply handleResponse filters by market. Typing a full 5-digit
 * code, or returning from VoteInfo, sends stock query 12670; its reply fills the name and
 * preselects an account. Confirming the dialog sends vote request 12674. Each request is kept in a
 * field so that handleResponse can tell replies apart by handle identity; under another flag an
 * extra request, 12990, fills the cumulative vote count.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ggtnew.GgtEntrustNew;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 沪港通 股东大会模块
 */
public class VoteDeclare extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
  /**
   * Set in init and replaced by setHeader when that is called; changeLookFace refreshes whichever
   * header is current.
   */
  private DzhHeader header;
  
  /** 股东帐户下拉列表 */
  Spinner accountSpinner;
  
  /** 股票代码 */
  EditText codeEdit;
  /** 股票简称 */
  EditText nameEdit;
  /** 查询 */
  private Button searchButton;
  /** 公告编号 */
  EditText announceEdit;
  /** 议案编号 */
  EditText proposalEdit;
  /** 赞成数量 */
  EditText agreeEdit;
  /** 反对数量 */
  EditText opposeEdit;
  /** 弃权数量 */
  EditText abstainEdit;
  /** 委托 */
  private Button okButton;
  /** 清除 */
  private Button clearButton;
  
  /**
   * Made visible in init only when the app flag is 8626, the same flag that sends the count query
   * in onActivityResult.
   */
  private LinearLayout countLayout;
  /** 累积投票数 */
  private EditText countEdit;
  
  /** 0：上海；1：深圳 */
  int shSzType;
  
  /** 当前股票代码 */
  String stockCode = "";
  
  /**
   * Holds one row per account, in the same order as the spinner positions. Column 0 is the market
   * value sent under key 1021 and column 1 the account sent under 1019. Column 2, filled from key
   * 1394 on the 11154 path, is checked for "1" when an account is preselected.
   */
  String[][] shareholderAccounts;
  
  /**
   * handleResponse matches replies by reference against these fields. A new request of one kind
   * overwrites its field, so a late reply to the older request matches no branch.
   */
  private TradeRequest2 accountQueryRequest;
  private TradeRequest2 stockQueryRequest;
  TradeRequest2 submitRequest;
  private TradeRequest2 countQueryRequest;
  
  @Override
  public void init(Bundle savedInstanceState) {
    setContentView(R.layout.hgt_votedeclare_layout);
    header = (DzhHeader) findViewById(R.id.vote_mainmenu_upbar);
    header.setup(this, this);
    
    // 获取界面控件
    accountSpinner = (Spinner) findViewById(R.id.vote_sp_account);
    codeEdit = (EditText) findViewById(R.id.vote_code);
    nameEdit = (EditText) findViewById(R.id.vote_codeName);
    searchButton = (Button) findViewById(R.id.vote_search);
    if (AppConfig.getFlag() == 8615) {
	    searchButton.setText("议案信息");
	}
    announceEdit = (EditText) findViewById(R.id.vote_announceCode);
    proposalEdit = (EditText) findViewById(R.id.vote_proposalCode);
    agreeEdit = (EditText) findViewById(R.id.vote_prosNum);
    opposeEdit = (EditText) findViewById(R.id.vote_conNum);
    abstainEdit = (EditText) findViewById(R.id.vote_abstentNum);
    okButton = (Button) findViewById(R.id.vote_ok);
    clearButton = (Button) findViewById(R.id.vote_clear);
    countLayout = (LinearLayout) findViewById(R.id.ll_count);
    countEdit = (EditText) findViewById(R.id.vote_count);
    if (AppConfig.getFlag() == 8626) {
    	countLayout.setVisibility(View.VISIBLE);
	}
    
    // These clears run before the text watcher is attached, so emptying the code field here starts
    // no stock query.
    clearCodeField();
    clearFields();
    
    // Without extras, shSzType stays 0, the Shanghai market.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      shSzType = bundle.getInt("sh_sz_type");
    }
    
    // On this path the list arrives asynchronously, so shareholderAccounts stays null and the
    // spinner has no adapter until the 11154 reply is handled.
    if (AppConfig.getFlag() == 8659) {
  	  // 请求 11154 
  	  TradeResult accountQuery = TradeSession.newRequest("11154");
  	  Packet2[] packets = new Packet2[] {new Packet2(accountQuery.getData())};
  	  accountQueryRequest = new TradeRequest2(packets);
  	  this.registRequestListener(accountQueryRequest);
  	  this.sendRequest(accountQueryRequest);
  	} else {
  		// A null cache result triggers one classifyItems call and a second lookup; if the list is
  		// still null, fillAccountSpinner disables the spinner.
  		shareholderAccounts = GgtTradeMenu.getAccounts(shSzType);
		if (shareholderAccounts == null) {
		  GgtTradeMenu.classifyItems();
		  shareholderAccounts= GgtTradeMenu.getAccounts(shSzType);
		}
		fillAccountSpinner(shareholderAccounts);
    }
    
    // 证券代码编辑框
    codeEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)}); 
    // The length filter caps input at 5, so the watcher sees length 5 only for a complete code.
    // For example, typing the fifth digit stores the code, hides the keyboard and sends the query,
    // while any other length, including digits 1 to 4, clears the other fields.
    codeEdit.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 5) {
          VoteDeclare.this.stockCode = s.toString();
          // 输入5位代码后，自动隐藏键盘，并且启动查询。
          InputMethodManager imm = (InputMethodManager) VoteDeclare.this.getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
          queryStockInfo();
        } else {
          VoteDeclare.this.clearFields();
        }
      }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      public void afterTextChanged(Editable s) {}
    });
    
    // 查询按钮
    searchButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The code goes out as typed and may be short or empty. The account type and code are
        // added only when accounts exist, and both are read from the spinner's selected row.
        Intent intent = new Intent(VoteDeclare.this, VoteInfo.class);
        Bundle bundle = new Bundle();
        stockCode = codeEdit.getText().toString();
        bundle.putInt("sh_sz_type", shSzType);
        bundle.putString("code", stockCode);
        if (shareholderAccounts != null && shareholderAccounts.length > 0) {
            bundle.putString("AccountType", shareholderAccounts[accountSpinner.getSelectedItemPosition()][0]);
            bundle.putString("AccountCode", shareholderAccounts[accountSpinner.getSelectedItemPosition()][1]);
        }
        intent.putExtras(bundle);
        // Request code 100; onActivityResult reacts to result code 100, not to this request code.
        startActivityForResult(intent, 100);
      }
    });
    // 委托按钮
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Length is checked first, so an empty code gets the 5-digit message; the empty check that
        // follows matters only for the other five fields.
        if (codeEdit.getText().length() < 5) {
          showShortToast("请输入5位股票代码。");
          return;
        }else if(codeEdit.getText().toString().equals("") || announceEdit.getText().toString().equals("")
            || proposalEdit.getText().toString().equals("") || agreeEdit.getText().toString().equals("")
            || opposeEdit.getText().toString().equals("") || abstainEdit.getText().toString().equals("")) {
          showShortToast("请输入股票代码、公告编号、议案编号、赞成数量、反对数量、弃权数量。");     
          return;
        }
        // Checked before the dialog is built, because the confirmation rows read the selected
        // account row.
        if (shareholderAccounts == null || shareholderAccounts.length == 0) {
          VoteDeclare.this.showShortToast("没有股东账号，无法完成委托。");
          return;
        }
        
        DialogModel cloumns = DialogModel.create();
        if (shareholderAccounts != null) {
          cloumns.add("股东账号:", shareholderAccounts[accountSpinner.getSelectedItemPosition()][1]);
        }
        cloumns.add("证券代码:", codeEdit.getText().toString());
        cloumns.add("证券名称:", nameEdit.getText().toString());
        cloumns.add("公告编号:", announceEdit.getText().toString());
        cloumns.add("议案编号:", proposalEdit.getText().toString());
        cloumns.add("赞成数量:", agreeEdit.getText().toString());
        cloumns.add("反对数量:", opposeEdit.getText().toString());
        cloumns.add("弃权数量:", abstainEdit.getText().toString());
        
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("委托确认");
        dialog.setListItems(cloumns.getTableList());
        dialog.content = "是否确认投票？";
        dialog.setConfirmButton(getString(R.string.confirm), new DialogListener() {
          @Override
          public void onListener() {
            if (shareholderAccounts == null || shareholderAccounts.length == 0) {
              VoteDeclare.this.showShortToast("没有股东账号，无法完成委托。");
              
            } else {
              String stockCode = codeEdit.getText().toString();
              String noticeCode = announceEdit.getText().toString();
              String planCode = proposalEdit.getText().toString();
              String agreeNum = agreeEdit.getText().toString();
              String oppositeNum = opposeEdit.getText().toString();
              String vetoNum = abstainEdit.getText().toString();
              // Builds the vote from the selected account row and the six form fields, as they
              // stand when the user confirms. The request then goes through
              // GgtEntrustNew.putMarketParam with the market type before it is packed.
              TradeResult t = TradeSession.newRequest("12674").put("1021", shareholderAccounts[accountSpinner.getSelectedItemPosition()][0])
                                                  .put("1019", shareholderAccounts[accountSpinner.getSelectedItemPosition()][1])
                                                  .put("1036", stockCode)
                                                  .put("6021", noticeCode)
                                                  .put("6020", planCode)
                                                  .put("6017", agreeNum)
                                                  .put("6018", oppositeNum)
                                                  .put("6019", vetoNum)
                                                  .put("2315", "3");
              GgtEntrustNew.putMarketParam(shSzType, t);
              Packet2[] packets = new Packet2[] {new Packet2(t.getData())};
              submitRequest = new TradeRequest2(packets);
              VoteDeclare.this.registRequestListener(submitRequest);
              VoteDeclare.this.sendRequest(submitRequest);
            }
            // The code field is cleared whether or not a request was sent; its length then becomes
            // 0, so the watcher also clears the other fields.
            clearCodeField();
          }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);

        dialog.showIfAttached(VoteDeclare.this);
      }
    });
    
    // 清除按钮
    clearButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        clearCodeField();
        clearFields();
      }
    });
  }
  
  /**
   * Labels each row as the market name, a space and the account, in row order, and selects the
   * first row. A null array disables the spinner instead.
   */
  private void fillAccountSpinner(String[][] sha) {
    if (sha != null) {
      String[] shas = new String[sha.length];
      for (int i = 0; i < shas.length; i++) {
        shas[i] = TradeSession.getMarketName(sha[i][0]) + " " + sha[i][1];
      }
      ArrayAdapter<String> saA = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shas);
      saA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      accountSpinner.setAdapter(saA);
      accountSpinner.setSelection(0);
    } else {
      accountSpinner.setEnabled(false);
    }
  }

  /**
   * 查询股票信息
   */
  final void queryStockInfo() {
    // stockCode starts as an empty string, so this guard stops only a null code, such as a code
    // missing from the VoteInfo result.
    if (stockCode == null) {
      return;
    }
    // shSzType 1 maps to market 21, and any other value, including 0, maps to 17.
    String marketNo = shSzType == 1 ? "21" : "17"; // 0:上海 1:深圳
    TradeResult t = TradeSession.newRequest("12670")
                                .put("1036", stockCode)
                                .put("1021", marketNo)
                                .put("2315", "3");
    GgtEntrustNew.putMarketParam(shSzType, t);
    Packet2[] packets = new Packet2[] {new Packet2(t.getData())};
    stockQueryRequest = new TradeRequest2(packets);
    this.registRequestListener(stockQueryRequest);
    this.sendRequest(stockQueryRequest);
  }
  
  final void clearCodeField() {
    codeEdit.setText("");
  }
  
  /**
   * Clears everything except the code field and the account selection. The watcher calls only this
   * method, so typing never erases the code being entered.
   */
  final void clearFields() {
    nameEdit.setText("");
    announceEdit.setText("");
    proposalEdit.setText("");
    agreeEdit.setText("");
    opposeEdit.setText("");
    abstainEdit.setText("");
    countEdit.setText("");
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only result code 100 is handled: the returned code, announcement number and proposal number
    // fill the form, and the stock query is sent before the code field is set.
    if (resultCode == 100) {
      stockCode = data.getExtras().getString("code");
      queryStockInfo();
      // This runs the watcher, so the announcement and proposal numbers are set afterwards and
      // survive its clearFields when the code is not 5 characters long; a 5-character code makes
      // the watcher send the stock query as well.
      codeEdit.setText(stockCode);
      announceEdit.setText(data.getExtras().getString("announceCode"));
      proposalEdit.setText(data.getExtras().getString("proposalCode"));
      // Reads the selected account row, so this path runs only with a loaded account list.
      if (AppConfig.getFlag() == 8626 && stockCode != null
          && shareholderAccounts != null && shareholderAccounts.length > 0) {
      	String marketNo = shSzType == 1 ? "21" : "17"; // 0:上海 1:深圳
        // Sends the selected account together with the announcement and proposal numbers just
        // written into the fields; the reply fills countEdit.
        TradeResult t = TradeSession.newRequest("12990")
                .put("1036", stockCode)
                .put("1021", marketNo)
                .put("2315", "3")
                .put("1019", shareholderAccounts[accountSpinner.getSelectedItemPosition()][1])
                .put("6021", announceEdit.getText().toString())
                .put("6076", proposalEdit.getText().toString());
		Packet2[] packets = new Packet2[] {new Packet2(t.getData())};
		countQueryRequest = new TradeRequest2(packets);
		registRequestListener(countQueryRequest);
		sendRequest(countQueryRequest);
      }
    }
  } 
  
  @Override
  public void handleResponse(RequestHandle requestHandle, Response response) {
    super.handleResponse(requestHandle, response);
    Packet2 pack = ((TradeResponse2) response).packet;
    // A reply is processed only when checkConnected accepts the packet, and the branches then
    // match the handle against the four request fields.
    if (Packet2.checkConnected(pack, this)) {
      if (requestHandle == accountQueryRequest) {
        TradeResult t = TradeResult.parse(pack.payload);
        if (!t.isOk()) {
          this.promptTrade(t.getValue("21009"));
          return;
        } else {
        	// The rows are read in two passes: the first counts accounts in this screen's market
        	// (17 for Shanghai, 21 for Shenzhen) to size the array, and the second copies them.
        	// For example, rows with markets 17, 21 and 17 under shSzType 0 give sum 2 and a
        	// two-row array.
        	int cnt = t.getRowCount();
        	int sum = 0;
        	for (int i = 0; i < cnt; i++) {
        		String market = Functions.nonNull(t.getValue(i, "1021"));
        		if ((shSzType == 0 && market.equals("17"))
        				|| (shSzType == 1 && market.equals("21"))) {
        			sum++;
        		}
        	}
        	
        	// With no matching account, either dialog button finishes the activity; the confirm
        	// button first opens the permission screen for this market.
        	if (sum == 0) { // 没有就直接提示并跳转到权限页面
        		String message = "";
	            if (shSzType == 0) {
	            	message = "您还未开通沪港通权限！请先去开通权限。";
	            } else if (shSzType == 1) {
	            	message = "您还未开通深港通权限！请先去开通权限。";
	            }
	            promptTrade("信息提示", message, "去开通", "取消", new DialogListener() {
	                @Override
	                public void onListener() {
	                	GhGgtAuthorityActivity.start(VoteDeclare.this, shSzType);
	                    finish();
	                }
	            }, new DialogListener() {

					@Override
					public void onListener() {
						finish();
					}
				}, null);
        		return;
        	}
        	
        	String[][] accounts = new String[sum][3];
        	int index = 0;
        	for (int i = 0; i < cnt; i++) {
        		String market = Functions.nonNull(t.getValue(i, "1021"));
        		if ((shSzType == 0 && market.equals("17"))
        				|| (shSzType == 1 && market.equals("21"))) {
        			// Copies the market, the account and the 1394 value that the stock-query
        			// branch later checks for "1".
        			accounts[index][0] = t.getValue(i, "1021");
        			accounts[index][1] = t.getValue(i, "1019");
        			accounts[index][2] = t.getValue(i, "1394");
        			index++;
        		}
        	}
        	shareholderAccounts = accounts;
        	fillAccountSpinner(shareholderAccounts);
        }
      } else if (requestHandle == stockQueryRequest) {
        TradeResult t = TradeResult.parse(pack.payload);
        if (!t.isOk()) {
          promptTrade(t.getValue("21009"));
          return;
        } else {
          // Picks the spinner row for the stock's market. The first pass selects each matching row
          // in turn and stops at the first whose column 2 is "1"; if none matches, the second pass
          // reselects the first matching row. For example, market-17 rows with flags 0 and 1 end
          // on row 1, while two rows with flag 0 end on row 0.
          boolean isNewAccountPut = true;
          // The stock's market comes from the first reply row. If it or the account list is null,
          // the selection is left unchanged.
          String accountCode = t.getValue(0, "1021");
          if (accountCode != null && shareholderAccounts != null) {
            int len = shareholderAccounts.length;
            // 优先选中第三列标志为"1"的同市场账号
            for (int i = 0; i < len; i++) {
              if (shareholderAccounts[i][0].equals(accountCode)) {
                String trdPwdMode = shareholderAccounts[i][2];
                if (trdPwdMode != null && trdPwdMode.equals("1")) {
                  accountSpinner.setSelection(i);
                  isNewAccountPut = false;
                  break;
                } else {
                  accountSpinner.setSelection(i);
                }
              }
            }
            
            if (isNewAccountPut) {
              for (int i = 0; i < len; i++) {
                if (shareholderAccounts[i][0].equals(accountCode)) {
                  accountSpinner.setSelection(i);
                  break;
                }
              }
            }
          }
          
          // The name is filled whether or not a matching account was found.
          nameEdit.setText(t.getValue(0, "1037"));
        }
      } else if (requestHandle == submitRequest) {
        TradeResult t = TradeResult.parse(pack.payload);
        if (!t.isOk()) {
          promptTrade(t.getValue("21009"));
          return;
        } else {
          // A server message under 1208 takes precedence over the entrust number under 1042; if
          // both are null, no prompt appears.
          String message = t.getValue(0, "1208");
          String entrustNo = t.getValue(0, "1042");
          if (message != null) {
            promptTrade(message);
            clearCodeField();
          } else if (entrustNo != null) {
            promptTrade("委托成功，委托编号：" + entrustNo + "。");
            clearCodeField();
          }
        }
      } else if (requestHandle == countQueryRequest) {
    	  // This reply goes into countEdit, the field init shows only under flag 8626, the same
    	  // flag that sends this request.
    	  TradeResult t = TradeResult.parse(pack.payload);
    	  String count = t.getValue(0, "1462");
    	  count = Functions.nonNull(count);
    	  countEdit.setText(count);
      }
    
    }
  }

  @Override
  public final boolean onHeaderClick(View v) {
    // Only tag 0 is handled, and it closes the screen; the cast requires an Integer tag on each
    // clickable header view.
    int tag = (Integer) v.getTag();
    switch (tag) {
      case 0:
        finish();
        break;
    }
    return false;
  }

  /**
   * Left empty, so option-menu selections have no effect on this screen.
   */
  @Override
  public void onOptionMenuSelect(int index) {
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
    String title = getResources().getString(R.string.SH_AND_HK_VOTE_DECLARE);
    headerConfig.flags = 40;
    headerConfig.title = title;
    headerConfig.clickListener = this;
  }

  @Override
  public final void setHeader(DzhHeader header) {
    // Replaces the header found in init, and changeLookFace refreshes this replacement.
    this.header = header;
  }
  
  @Override
  protected void changeLookFace(LookFace newLook) {
    super.changeLookFace(newLook);
    // Refreshed after the base class applies the new look, so the header follows the new theme.
    header.refreshLookFace();
  }
}
