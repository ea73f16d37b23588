/*
 * Screen for opening an account at a registration institution. init builds the table from the
 * "12899" dictionary and sends the first query with queryType "2". That response fills the spinner
 * with institution codes and names. The method then switches queryType to "1" and queries again;
 * that and every later refresh or load-more fills the table. The add button sends "12900" with the
 * selected code. A success with status 0 offers a dialog that leads to RiskEvaluationNew and
 * closes this screen. markType, read from the intent, changes field "1026" in both requests and
 * the header title. The requesting flag blocks duplicate open requests until a response, timeout
 * or exception clears it.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class OtcInstitutionGuoSheng extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private DzhHeader header;
	private EditText clientCodeEdit;
	private EditText accountEdit;
	private Spinner institutionSpinner;
	private Button addButton;
	private Button cancelButton;
	TableLayoutGroup institutionTable;
	private TradeRequest2 queryRequest;
	TradeRequest2 openRequest;
	/**
	 * Set to 20 on refresh and 10 on load-more; requestInstitutions does not read it.
	 */
	int pageSize = 20;
	/**
	 * Start position of the latest load, passed to refreshData so rows land at that offset.
	 */
	int startIndex = 0;
	/**
	 * Row count of the most recent successful query response.
	 */
	protected int recordCount = 0;
	protected int extraCount = 0;
	/**
	 * Taken from field "1289" of a table response; onLoadMore stops once the start position
	 * reaches it.
	 */
	protected int totalCount = 0;
	public String[][] tableData = null;
	public int[][] cellColors = null;
    /**
     * 标题栏中文名称数组
     */
    private String[] headerTitles;
    /**
     * 列名数组
     */
    private String[] columnKeys;
    /**
     * "2" marks the first query that fills the spinner; after its response it becomes "1" and
     * stays "1" for every later table query.
     */
    private String queryType = "2";
    /**
     * Kept in step with the spinner by its item listener; it indexes institutionCodes when
     * opening.
     */
    int selectedIndex = 0;
    /**
     * Same order as the spinner's name array, so index i gives the code for spinner item i.
     */
    String[] institutionCodes;
    /**
     * Read from the "mark_type" intent extra, false when absent; it selects "1026" = "1" or "2"
     * and the header title.
     */
    boolean markType = false;
    boolean requesting = false;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		this.setContentView(R.layout.trade_otc_reginstitutions);
		Bundle params = this.getIntent().getExtras();
		if (params != null) {
            markType = params.getBoolean("mark_type", false);
		}
		this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		this.header.setup(this, this);
		
		this.clientCodeEdit = (EditText) findViewById(R.id.et_khdm);
		FieldHolder holder = AccountLoginManager.getInstance().currentRequest;
		// Both the client code and the account field show the same text3 value of the current
		// login holder.
		this.clientCodeEdit.setText(holder.text3);
		this.accountEdit = (EditText) findViewById(R.id.et_zczh);
		this.accountEdit.setText(holder.text3);
		this.institutionSpinner = (Spinner) findViewById(R.id.sp_djjg);
		this.institutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public final void onItemSelected(AdapterView<?> adapterView, View view, int selection, long id) {
				OtcInstitutionGuoSheng.this.selectedIndex = selection;
			}

			@Override
			public final void onNothingSelected(AdapterView<?> parent) {
			}
		});
		this.addButton = (Button) findViewById(R.id.btn_add);
		this.cancelButton = (Button) findViewById(R.id.btn_cancel);
		this.institutionTable = (TableLayoutGroup)findViewById(R.id.institutionstable_tableLayout);
		// Row 0 holds the column titles and row 1 the field keys in the same order, so column i of
		// each table row is read with key i.
		String[][] table = DictionaryLoader.loadDictionary("12899");
		this.headerTitles = table[0];
		this.columnKeys = table[1];

        this.institutionTable.setHeaderColumn(this.headerTitles);
        this.institutionTable.setPullDownLoading(false);
        this.institutionTable.setColumnClickable(null);
        // Continuous loading makes the table call onLoadMore as it scrolls, and onLoadMore decides
        // whether to query.
        this.institutionTable.setContinuousLoading(true);
        this.institutionTable.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        this.institutionTable.setDrawHeaderSeparateLine(false);                
        this.institutionTable.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        this.institutionTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.institutionTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.institutionTable.setLeftPadding(25);
        this.institutionTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.institutionTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        this.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs the spinner query to have produced codes; before that the array is null
				// and only the empty-parameter prompt is shown.
				if(institutionCodes != null && institutionCodes[selectedIndex] != null){
					// A pending open request blocks a second one; the toast asks the user to wait.
					if (requesting) {
						Toast toast = Toast.makeText(OtcInstitutionGuoSheng.this, "　　委托请求正在发送中，请稍后点击。", Toast.LENGTH_SHORT);
				        toast.setGravity(Gravity.CENTER, 0, 0);
				        toast.show();
						return;
					}
					int index = OtcInstitutionGuoSheng.this.selectedIndex;
					TradeResult result = TradeSession.newRequest("12900").put("6110", institutionCodes[index]).put("1010", "1").put("2315", "2");
					// Same "1026" rule as requestInstitutions, so both requests carry the same
					// mark value.
					if(markType){
						result.put("1026", "1");
					} else{
						result.put("1026", "2");
					}
					Packet2[] packets = {new Packet2(result.getData())};
					// Kept in a field so handleResponse, handleTimeout and netException can
					// recognise it by identity.
					openRequest = new TradeRequest2(packets);
	    			OtcInstitutionGuoSheng.this.registRequestListener(openRequest);
	    			OtcInstitutionGuoSheng.this.sendRequest(openRequest, true);
	    			// Set after sending; cleared on its response, timeout or network exception.
	    			requesting = true;
				}else{
					promptTrade("登记机构参数为空！");
				}

			}
        	
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtcInstitutionGuoSheng.this.finish();
			}
        	
        });

        this.institutionTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public final void onLoadMore(int start) {
				// Example: with totalCount 20 and start 20, loading just ends; with start 10 a
				// query is sent.
				if(start >= totalCount){
					institutionTable.finishLoading();
				}else{
					pageSize = 10;
					startIndex = start;
					OtcInstitutionGuoSheng.this.requestInstitutions();
				}
				
			}

			@Override
			public final void onRefresh() {
				// Refresh restarts at offset 0; queryType stays "1", so only the table is
				// reloaded.
				pageSize = 20;
				startIndex = 0;
				OtcInstitutionGuoSheng.this.requestInstitutions();
			}
        	
        });

        this.institutionTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			public void onRowClick(TableLayoutGroup.TableRow2 row) {

			}

			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 row, int extra) {

			}

			@Override
			public void onRowLongClick(TableLayoutGroup.TableRow2 row, int extra) {

			}

			@Override
			public final void onColumnClick(int column) {

			}
        	
        });
        // The first query runs with queryType "2", which fills the spinner and then triggers the
        // table query.
        this.requestInstitutions();
	}
	
	final void requestInstitutions() {
        // Without a trade login nothing is sent and the screen stays empty.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // "1011" carries the current queryType, which selects which of the two result sets comes
        // back.
        TradeResult result = TradeSession.newRequest("12898").put("1011", queryType).put("2315", "2");
        if(markType){
			result.put("1026", "1");
		} else{
			result.put("1026", "2");
		}
        Packet2[] packets = {new Packet2(result.getData())};
		this.queryRequest = new TradeRequest2(packets);
		this.registRequestListener(this.queryRequest);
		this.sendRequest(this.queryRequest);
	}

	@Override
	public void handleResponse(RequestHandle requestId, Response response) {
		super.handleResponse(requestId, response);
        // Query and open responses are checked in two separate ifs, so each is matched against its
        // own stored request.
        if (requestId == this.queryRequest) {
            TradeResponse2 resp = (TradeResponse2) response;
            Packet2 packet = resp.packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    this.recordCount = result.getRowCount();
                    // Spinner phase: fill codes and names, then chain into the table query.
                    if(this.queryType.equals("2")){
                    	if(this.recordCount > 0) {
                            // The previous array is replaced as a whole, so old codes never mix
                            // with new ones.
                            this.institutionCodes = null;
                            this.institutionCodes = new String[recordCount];
                            String[] institutionNames = new String[recordCount];
                            for(int i = 0; i < recordCount; ++i) {
                                // Missing values become "" so the array and the adapter never hold
                                // null.
                                institutionCodes[i] = result.getString(i, "6110");
                                if((institutionCodes)[i] == null) {
                                    (institutionCodes)[i] = "";
                                }
                                institutionNames[i] = result.getString(i, "3195");
                                if(institutionNames[i] == null) {
                                    institutionNames[i] = "";
                                }
                            }
                            ArrayAdapter<String> brachAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,institutionNames);
                            brachAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            institutionSpinner.setAdapter(brachAdapter);
                    	}
                        // Switches to the table phase and queries again even when this response
                        // had no rows.
                        queryType = "1";
                        requestInstitutions();
                    }else {
                        totalCount = result.getInt("1289");
                        // The empty-state background appears only when this response is empty and
                        // the table has no rows yet.
                        if (this.recordCount == 0 && institutionTable.getDataModel().size() == 0) {
                            institutionTable.setBackgroundResource(R.drawable.norecord);
                        }else if(this.recordCount > 0) {
                            List<TableLayoutGroup.TableRow2> listData = new ArrayList<TableLayoutGroup.TableRow2>();
                            for (int j = 0; j < this.recordCount; j++) {
                                TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                                // Builds one row per record, with one value and one colour per
                                // dictionary column.
                                String[] tempStr = new String[headerTitles.length];
                                int[] tempColor = new int[headerTitles.length];
                                for (int i = 0; i < headerTitles.length; i++) {
                                    // A missing field or failed read becomes "--" instead of
                                    // stopping the row.
                                    try{
                                        tempStr[i] = result.getString(j, columnKeys[i]).trim();
                                        if(tempStr[i] ==  null){
                                            tempStr[i] = "--";
                                        }
                                    }catch(Exception e){
                                        tempStr[i] = "--";
                                    }
                                    // Each value is formatted according to its column key before
                                    // display.
                                    tempStr[i] = TradeSession.formatValue(columnKeys[i], tempStr[i]);
                                    tempColor[i] = getResources().getColor(R.color.list_header_text_color);
                                }
                                tableRow.values = tempStr;
                                tableRow.colors = tempColor;
                                listData.add(tableRow);
                            }
                            // startIndex puts the new rows after those already loaded, or at 0 on
                            // refresh.
                            institutionTable.refreshData(listData, startIndex);
                        }
                    }             
                }
            }
        }
        if (requestId == this.openRequest) {
            TradeResponse2 resp = (TradeResponse2) response;
            Packet2 packet = resp.packet;
            boolean connected = Packet2.checkConnected(packet, this);
            // Cleared even when the connection check fails, so the user can try again.
            requesting = false;
            if (connected) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    String returnMessage = result.getString(0, "1208");
                    // Status 0 leads to the warning dialog with the risk-evaluation step; any
                    // other value only shows the returned message.
                    int status = result.getInt(0, "1580");
                    final String otcCode = Functions.nonNull(result.getString(0, "6110"));

                    if(status == 0){
                		final BaseDialog dialog = new BaseDialog();
    					dialog.setTitle(getResources().getString(R.string.warn));
    					dialog.content = returnMessage;
    					dialog.setConfirmButton(getResources().getString(R.string.confirm),
    							new BaseDialog.DialogListener() {
    								@Override
    								public void onListener() {
    									//风险测评
    									Bundle bundle = new Bundle();
    									bundle.putInt("type", 7);
    									// Under the new appropriateness rules the code comes from
    									// the response; otherwise the code selected in the spinner
    									// is used.
    									if(AppConfig.isNewAppropriateness()){
	                                    	bundle.putString("otcinstitutioncode", otcCode);
	                                    }else{
	                                    	int index = OtcInstitutionGuoSheng.this.selectedIndex;
	                                    	bundle.putString("otcinstitutioncode", OtcInstitutionGuoSheng.this.institutionCodes[index]);
	                                    }
	                                    OtcInstitutionGuoSheng.this.startActivity(RiskEvaluationNew.class, bundle);
	                                    // This screen closes once the evaluation screen has been
	                                    // started.
	                                    OtcInstitutionGuoSheng.this.finish();        	
    								}        								
    							});
    					dialog.setCancelButton(getResources().getString(R.string.cancel), null);
    					dialog.showIfAttached(this);						
                	}else{
                		this.showMessage(returnMessage, true);
                	}
                	
                } else {
                    // On failure, the text of field "21009" is shown as the prompt.
                    this.promptTrade(result.getString("21009"));
                }
            }
        }
	}

	@Override
	public final boolean onHeaderClick(View button) {
		// Only the button tagged 0 closes the screen; false is returned for every button.
		if (((Integer) button.getTag()).intValue() == 0) {
            this.finish();
        }
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// The header's flag bits are fixed here, and markType picks the title.
		config.flags = 16424;
		if(this.markType){
			config.title = getResources().getString(R.string.Financial_LCKH);
		}else{
			config.title = "登记机构开户";
		}				
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	@Override
    protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
        // The header follows the new look along with the base activity.
        this.header.refreshLookFace();
    }
	
	@Override
	public void handleTimeout(RequestHandle requestId) {
		super.handleTimeout(requestId);
		// Only the open request resets the flag; query timeouts leave it untouched.
		if (requestId == openRequest) requesting = false;
		// UI feedback appears only while this activity is the current one.
		if (this == AppContext.getInstance().getCurrentActivity()) {
			if(requestId == openRequest){
				Toast toast = Toast.makeText(OtcInstitutionGuoSheng.this, "　　开户请求委托超时，请检查网络。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				// Query timeouts get the generic network error dialog, not the open-request toast.
				showNetErrorDialog(1);
			}
		}
	}

	@Override
	public void netException(RequestHandle requestId, Exception e) {
		super.netException(requestId, e);
		// As in handleTimeout, only the open request resets the flag.
		if (requestId == openRequest) requesting = false;
		if (this == AppContext.getInstance().getCurrentActivity()) {
			if(requestId == openRequest){
				Toast toast = Toast.makeText(OtcInstitutionGuoSheng.this, "　　网络异常，请检查网络。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				// Exceptions on any other request show the generic error dialog.
				showNetErrorDialog(9);
			}
		}
	}
}
