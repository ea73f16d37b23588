/*
 * Shows a margin-trading menu screen: a summary panel of up to five label/value pairs, fixed
 * action views, and a stack of list views built from string arrays. onCreateView finds the views,
 * builds the lists, resets the values, writes the labels, binds listeners and sends the main
 * query. handleResponse tells replies apart by comparing the request against the stored request
 * fields. A successful main reply fills the value views and, on channel 8662, starts the new-stock
 * query, whose successful reply in turn starts the sign query. Z() and v() repeat the clear, fill,
 * query and scroll cycle, and v() is gated by the visibleFlag and viewCreated fields.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.app.AppConfig;
import com.android.dazhihui.net.packet.BaseRequest;
import com.android.dazhihui.net.packet.BaseResponse;
import com.android.dazhihui.net.packet.ModelRequest;
import com.android.dazhihui.net.packet.StockResponse;
import com.android.dazhihui.ui.delegate.tradedata.DelegateDataSource;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.QueryBuilder;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.ResponsePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.resource.values.ResArray;
import com.resource.values.ResColor;
import com.resource.values.ResDimen;
import com.resource.values.ResId;
import com.resource.values.ResLayout;

public class MarginMenuMainFragment extends DelegateBaseFragment {
	/**
	 * Each array is indexed in step with listViews, adapters and itemIds, with one entry per name
	 * in MarginMenuMainIds.
	 */
	private LinearLayout.LayoutParams[] itemParams;
	private NoScrollListView[] listViews;

	/**
	 * itemIds[i] holds the menu item strings for list i, read from the array resource whose name
	 * is the i-th entry of MarginMenuMainIds.
	 */
	private String[][] itemIds;
    private MarginMenuAdapter[] adapters;
	/**
	 * summaryValues and fieldKeys are parallel: entry n of summaryValues is the label shown in
	 * textViewN, and entry n of fieldKeys is the response column whose value goes into the
	 * matching double-digit view.
	 */
	private String[] summaryValues;
	private String[] fieldKeys;

	/**
	 * Holds the last value passed to b(); v() skips its refresh while it is true.
	 */
	private boolean visibleFlag = false;

	/**
	 * Set at the end of onCreateView and cleared at the end of every v(), so the first v() after
	 * the view is built does not repeat the query onCreateView already sent.
	 */
	private boolean viewCreated;

	private LinearLayout tipLayout;

	/**
	 * Each send replaces its field, and handleResponse matches replies by reference, so a reply to
	 * an older request of the same kind matches no branch and is ignored.
	 */
	private ModelRequest requestMain = null;
	private ModelRequest requestNewStock = null;
	private ModelRequest requestSign = null;

	private TextView xgsgMsgView;
	private TextView xgsgPayView;

	LayoutInflater inflater;
	/**
	 * Set to the "1036" value of the first row of a successful new-stock reply.
	 */
	String firstStockCode;

	/**
	 * Single-digit views show labels and double-digit views show values; clearValues empties only
	 * the value views.
	 */
	private TextView textView1;
	private TextView textView11;
	private TextView textView2;
	private TextView textView22;
	private TextView textView3;
	private TextView textView33;
	private TextView textView4;
	private TextView textView44;
	private TextView textView5;
	private TextView textView55;

	private Button  yzzzButton;

	private LinearLayout dbpmrLayout;//担保品买入
	private LinearLayout dbpmcLayout;//担保品卖出
	private LinearLayout rzmrLayout;//融资买入
	private LinearLayout rqmcLayout;//融券卖出
	private LinearLayout cancelLayout;

	private ScrollView scrollView;
	private LinearLayout listContainer;
	private View rootView;

	/**
	 * Needs rootView already inflated, and must run before initListViews and bindListeners, which
	 * dereference these fields.
	 */
	private void findViews() {
		textView1 = (TextView) rootView.findViewById(ResId.tv_1);
		textView11 = (TextView) rootView.findViewById(ResId.tv_11);
		textView2 = (TextView) rootView.findViewById(ResId.tv_2);
		textView22 = (TextView) rootView.findViewById(ResId.tv_22);
		textView3 = (TextView) rootView.findViewById(ResId.tv_3);
		textView33 = (TextView) rootView.findViewById(ResId.tv_33);
		textView4 = (TextView) rootView.findViewById(ResId.tv_4);
		textView44 = (TextView) rootView.findViewById(ResId.tv_44);
		textView5 = (TextView) rootView.findViewById(ResId.tv_5);
		textView55 = (TextView) rootView.findViewById(ResId.tv_55);

		yzzzButton= (Button) rootView.findViewById(ResId.btn_yzzz);
		dbpmrLayout= (LinearLayout) rootView.findViewById(ResId.ll_dbpmr);
		dbpmcLayout= (LinearLayout) rootView.findViewById(ResId.ll_dbpmc);
		rzmrLayout= (LinearLayout) rootView.findViewById(ResId.ll_rzmr);
		cancelLayout= (LinearLayout) rootView.findViewById(ResId.ll_cancel);
		rqmcLayout= (LinearLayout) rootView.findViewById(ResId.ll_rqmc);

		scrollView = (ScrollView) rootView.findViewById(ResId.scroll);
		listContainer = (LinearLayout) rootView.findViewById(ResId.ll_listview);
		tipLayout = (LinearLayout) rootView.findViewById(ResId.tip);
		xgsgMsgView = (TextView) rootView.findViewById(ResId.xgsgMsg);
		xgsgPayView = (TextView) rootView.findViewById(ResId.xgsgPay);
	}

	/**
	 * Builds one list view per name in MarginMenuMainIds and appends each to listContainer. For
	 * example, two names give two lists, and only the second gets the 10dip top margin. It then
	 * loads the summary labels and keys from getFields("12133").
	 */
	private void initListViews() {
		inflater = LayoutInflater.from(j());
		//动态加载listview
		String[] dynamicName = k().getStringArray(ResArray.MarginMenuMainIds);//ids
		int length = dynamicName.length;
		listViews = new NoScrollListView[length];
		itemIds = new String[length][];
		adapters = new MarginMenuAdapter[length];
		itemParams = new LinearLayout.LayoutParams[length];
		for (int i = 0; i < length; i++) {
			// Each name must match an array resource in the app package, because getIdentifier
			// yields 0 when no such resource exists.
			int id = k().getIdentifier(dynamicName[i], "array", j().getPackageName());
			itemIds[i] = k().getStringArray(id);
			adapters[i] = new MarginMenuAdapter(this);
			adapters[i].setItems(itemIds[i]);
			listViews[i] = new NoScrollListView(j());
			listViews[i].setAdapter(adapters[i]);
			listViews[i].setBackgroundColor(Color.WHITE);
			listViews[i].setDivider(k().getDrawable(ResColor.margin_main_menu_divider));
			listViews[i].setDividerHeight((int) k().getDimension(ResDimen.dip1));
			listViews[i].setPadding((int) k().getDimension(ResDimen.dip15), 0, 0, 0);
			itemParams[i] = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//LayoutParams基类的构造函数，第一个参数定义LayoutParams的宽度，第二个参数的高度。
			if (i != 0) {
				//除第一个listview外，都设置上外边距
				itemParams[i].setMargins(0, (int) k().getDimension(ResDimen.dip10), 0, 0);//参数的意思：(1)左边外边距，(2)上边外边距，(3)右边外边距，(4)下边外边距
			}
			listContainer.addView(listViews[i], itemParams[i]);
		}
		// Row 0 supplies the labels and row 1 the response keys, and the two are kept aligned by
		// index.
		String[][] result = DelegateDataSource.getFields("12133");
		summaryValues = result[0];//查询服务有用的值的数组
		fieldKeys = result[1];//查询服务有用域的key数组
	}

	/**
	 * Only the first five labels have views, so any further entries are not shown. When either
	 * array is null, both become one-element arrays holding "". handleResponse then makes one
	 * pass, reading the column "" into textView11.
	 */
	private void fillSummary() {
		if (summaryValues != null && fieldKeys != null) {
			//最多设置5个值
			if (summaryValues.length > 0) {
				textView1.setText(summaryValues[0]);
			}
			if (summaryValues.length > 1) {
				textView2.setText(summaryValues[1]);
			}
			if (summaryValues.length > 2) {
				textView3.setText(summaryValues[2]);
			}
			if (summaryValues.length > 3) {
				textView4.setText(summaryValues[3]);
			}
			if (summaryValues.length > 4) {
				textView5.setText(summaryValues[4]);
			}
		} else {
			summaryValues = new String[] { "" };
			fieldKeys = new String[] { "" };
		}
	}

	/**
	 * One MenuClickListener instance serves all eight clickable views, and one
	 * MenuItemClickListener serves every list, so each click reaches the same handler whichever
	 * view fires it.
	 */
	private void bindListeners() {
		MenuClickListener clickListener = new MenuClickListener(this);
		dbpmrLayout.setOnClickListener(clickListener);
		dbpmcLayout.setOnClickListener(clickListener);
		rzmrLayout.setOnClickListener(clickListener);
		rqmcLayout.setOnClickListener(clickListener);
		cancelLayout.setOnClickListener(clickListener);
		yzzzButton.setOnClickListener(clickListener);

		MenuItemClickListener itemClickListener = new MenuItemClickListener(this);
		for (int i = 0; i < listViews.length; i++) {
			listViews[i].setOnItemClickListener(itemClickListener);
		}
		xgsgMsgView.setOnClickListener(clickListener);
		xgsgPayView.setOnClickListener(clickListener);
	}

	/**
	 * Sends nothing unless logged in, so the value views stay cleared. The request is registered
	 * before it is sent and is kept in requestMain so its reply can be recognised.
	 */
	public void queryMain() {
		if(QueryBuilder.isLoggedIn()) {
			//1、创建查询协议
			QueryResult q = QueryBuilder.createQuery("12132")
					.putString("1028", "0")
					.putString("1234", "1");
			//2、用查询返回的字节流创建数据包
			ResponsePacket []responses = {
					new ResponsePacket(q.toBytes())
			};
			//3、发送请求
			requestMain = new ModelRequest(responses);
			registRequestListener(requestMain);
			sendRequest(requestMain, true);
		}
	}

	/**
	 * Only called from a successful main reply on channel 8662. It asks with "1277" set to 20 and
	 * empty "1022" and "1023" values.
	 */
	public void queryNewStock(){
		//新股申购查询
		if(QueryBuilder.isLoggedIn()) {
			QueryResult q = QueryBuilder.createQuery(String.valueOf("12938"))
					.putInt("1206", 0)
					.putString("1022", "")
					.putString("1023", "")
					.putInt("1277", 20)
					.putString("2315", "4")
					.putString("1972", "");
			ResponsePacket []responses = {
					new ResponsePacket(q.toBytes())
			};
			requestNewStock = new ModelRequest(responses);
			registRequestListener(requestNewStock);
			sendRequest(requestNewStock, true);
		}
	}

	/**
	 * Only called after a successful new-stock reply. "1022" and "1023" both take getDateValue(0).
	 */
	public void querySign(){
		//新股中签查询
		if(QueryBuilder.isLoggedIn()) {
			QueryResult q = QueryBuilder.createQuery(String.valueOf("12522"))
					.putInt("1206", 0)
					.putInt("1277", 20)
					.putString("1022", QueryBuilder.getDateValue(0))
					.putString("1023", QueryBuilder.getDateValue(0));
			ResponsePacket []responses = {
					new ResponsePacket(q.toBytes())
			};
			requestSign = new ModelRequest(responses);
			registRequestListener(requestSign);
			sendRequest(requestSign, true);
		}
	}

	@Override
	public void Z() {
		// Unlike v(), this refresh is not gated by viewCreated or visibleFlag. It is skipped only
		// when the view has not been inflated yet.
		super.Z();
		if (rootView != null) {
			//清空当前值
			clearValues();
			//1、显示查询的那个结果值
			fillSummary();
			//2、查询服务
			queryMain();
			//3、滚动到页面顶部
			scrollView.scrollTo(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		rootView = inflater.inflate(ResLayout.margin_menu_main, parent, false);
		//1、找到控件
		findViews();
		//2、根据MarginMenuMainIds中ids动态添加listView
		initListViews();
		//3、清空当前值
		clearValues();
		//4、显示查询的那个结果值
		fillSummary();
		//5、绑定相关监听事件
		bindListeners();
		//6、查询服务
		queryMain();
		viewCreated = true;
		return rootView;
	}

	/**
	 * Labels are left as they are, and any text colour set for the "1064" column stays until the
	 * next reply recolours it.
	 */
	public void clearValues() {
		textView11.setText("");
		textView22.setText("");
		textView33.setText("");
		textView44.setText("");
		textView55.setText("");
	}

	@Override
	public void b(boolean visible) {
		super.b(visible);
		visibleFlag = visible;
	}


	/**
	 * Makes the view visible before setting its text, replacing any earlier message.
	 */
	public void showXgsgMsg(String str){
		xgsgMsgView.setVisibility(View.VISIBLE);
		xgsgMsgView.setText(str);
	}

	public void showXgsgPay(String str){
		xgsgPayView.setVisibility(View.VISIBLE);
		xgsgPayView.setText(str);
	}

	@Override
	public void handleResponse(BaseRequest request, BaseResponse response) {
		super.handleResponse(request, response);
		if (response != null) {
			if (request == requestMain) {
				//1、取出响应包
				ResponsePacket responsePacket = ((StockResponse)response).getPacket();
				//2、检验该响应包是正确的
				if (ResponsePacket.isValid(responsePacket, j())) {
					//3、解析该返回包产生相应的值QueryResult
					QueryResult qr = QueryResult.parse(responsePacket.getData());
					//4、判断返回的包是否有错
					if (!qr.isOk()) {
						//5、产生错误时弹出错误信息
						Toast toast = Toast.makeText(j(), qr.getMessage(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						int rowCount = qr.getRowCount();
						if (rowCount > 0) {
							//取1415为"1"的第一行，没有则取第一行
							int rowIndex = 0;
							for (int row = 0; row < rowCount; row++) {
								String isSby = qr.getString(row, "1415");
								if (isSby != null && isSby.equals("1")) {
									rowIndex = row;
									break;
								}
							}
							// Column n goes to the n-th value view, so keys past the fifth are
							// formatted but not displayed. A null formatted value is shown as "".
							for (int col = 0; col < fieldKeys.length; col++) {
								String value = qr.getString(rowIndex, fieldKeys[col]);
								String text = QueryBuilder.formatValue(fieldKeys[col], value);
								if (col == 0) {
									textView11.setText(text == null ? "" : text);
								}
								if (col == 1) {
									textView22.setText(text == null ? "" : text);
								}
								if (col == 2) {
									textView33.setText(text == null ? "" : text);
								}
								if (col == 3) {
									textView44.setText(text == null ? "" : text);
								}
								if (col == 4) {
									textView55.setText(text == null ? "" : text);
								}
								//将1064字段的值颜色单独设置
								if(fieldKeys[col].equals("1064")) {
									if(text != null && !text.equals("") && Double.parseDouble(text) > 0) {
										switch (col) {
											case 0:
												textView11.setTextColor(Color.RED);
												break;
											case 1:
												textView22.setTextColor(Color.RED);
												break;
											case 2:
												textView33.setTextColor(Color.RED);
												break;
											case 3:
												textView44.setTextColor(Color.RED);
												break;
											case 4:
												textView55.setTextColor(Color.RED);
												break;
										}
									} else if(text != null && !text.equals("") && Double.parseDouble(text) < 0) {
										switch (col) {
											case 0:
												textView11.setTextColor(k().getColor(ResColor.bule_color));
												break;
											case 1:
												textView22.setTextColor(k().getColor(ResColor.bule_color));
												break;
											case 2:
												textView33.setTextColor(k().getColor(ResColor.bule_color));
												break;
											case 3:
												textView44.setTextColor(k().getColor(ResColor.bule_color));
												break;
											case 4:
												textView55.setTextColor(k().getColor(ResColor.bule_color));
												break;
										}
									} else{
										switch (col) {
											case 0:
												textView11.setTextColor(Color.BLACK);
												break;
											case 1:
												textView22.setTextColor(Color.BLACK);
												break;
											case 2:
												textView33.setTextColor(Color.BLACK);
												break;
											case 3:
												textView44.setTextColor(Color.BLACK);
												break;
											case 4:
												textView55.setTextColor(Color.BLACK);
												break;
										}
									}
								}
							}
						}
						// Checked only on an ok reply, whether or not it had rows. A failed main
						// reply therefore stops the new-stock and sign chain.
						if (AppConfig.getChannel() == 8662) {
							//查询新股申购
							queryNewStock();
						}
					}
				}
			} else if (request == requestNewStock) {
				ResponsePacket responsePacket = ((StockResponse)response).getPacket();
				//2、检验该响应包是正确的
				if (ResponsePacket.isValid(responsePacket, j())) {
					//3、解析该返回包产生相应的值QueryResult
					QueryResult qr = QueryResult.parse(responsePacket.getData());
					//4、判断返回的包是否有错
					if (!qr.isOk()) {
						//5、产生错误时弹出错误信息
						Toast toast = Toast.makeText(j(), qr.getMessage(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// Every row adds one "name/code" segment to a single message. With zero
						// rows the message view is left unchanged, but querySign is still sent.
						int rowCount = qr.getRowCount();
						String text=""; //新股申购要显示的内容
						if (rowCount > 0) {
							//取第一条股票
							firstStockCode=qr.getString(0,"1036");
							for (int row = 0; row < rowCount; row++) {
								String stockName=qr.getString(row,"1037");
								String stockCode=qr.getString(row,"1036");
								text+="今日有新股   股票名称:"+stockName+"   股票代码:"+stockCode+"   ";
							}
							showXgsgMsg(text);
						}
						// Reached only when the new-stock reply is ok.
						querySign();
					}
				}
			} else if (request == requestSign) {
				ResponsePacket responsePacket = ((StockResponse)response).getPacket();
				//2、检验该响应包是正确的
				if (ResponsePacket.isValid(responsePacket, j())) {
					//3、解析该返回包产生相应的值QueryResult
					QueryResult qr = QueryResult.parse(responsePacket.getData());
					//4、判断返回的包是否有错
					if (!qr.isOk()) {
						//5、产生错误时弹出错误信息
						Toast toast = Toast.makeText(j(), qr.getMessage(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// Every row adds a name, code and "1219" quantity segment. " 详情" is
						// appended once after the last row, and the text is shown only when there
						// is at least one row.
						int rowCount = qr.getRowCount();
						String text=""; //新股中签要显示的内容
						if (rowCount > 0) {
							for (int row = 0; row < rowCount; row++) {
								String stockName=qr.getString(row,"1037");//股票名称
								String stockCode=qr.getString(row,"1036");
								String stockNum=qr.getString(row,"1219");
								text+="恭喜您中签啦！  "+stockName+" ("+stockCode
										+" )"+stockNum+"股  ";
							}
							text+=" 详情";
							showXgsgPay(text);
						}
					}
				}
			}
		}
	}


	@Override
	public void v() {
		super.v();
		// Refreshes only when s() is false, the fragment is not flagged visible, the view was not
		// just created, the account is not blocked, and the user is logged in.
		if (!s() && !visibleFlag && !viewCreated && !AccountManager.getInstance(j()).isBlocked()) {
			if (QueryBuilder.isLoggedIn()) {
				//清空当前值
				clearValues();
				//1、显示查询的那个结果值
				fillSummary();
				//2、查询服务
				queryMain();
				//3、滚动到页面顶部
				scrollView.scrollTo(0, 0);
			}
		}
		// Cleared on every call, so only the first v() after onCreateView is skipped.
		viewCreated = false;
	}
}
