/*
 * Lets the user pick one held product and either repurchase it early or book an early repurchase
 * for a chosen date. Two radio-style choices decide which holding query code is sent; every switch
 * clears the list and asks again. handleResponse matches each reply to the stored request field
 * that sent it: holding replies fill holdList and showList, and trade replies show the result and
 * reload holdings. Intent extras or a tapped list row fill the shared product fields, and the
 * confirm dialog sends them on.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.BirthdayPickerPopup;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Holding rows are Hashtables keyed by the server's numeric field ids, for example "1036" for the
 * code that identifies the product.
 */
public class OfferRepurchaseAdvanceActivity extends DelegateBaseActivity implements
		View.OnClickListener, DzhHeader.HeaderClickListener,DzhHeader.HeaderConfigListener {
	/** 标题栏 */
	private DzhHeader header;
	/**持仓查询请求*/
	private TradeRequest2 holdRequest;
	/**预约提前赎回*/
	TradeRequest2 queryDateRequest;
	/**提前赎回*/
	TradeRequest2 repurchaseRequest;
	/**产品选择*/
	private RelativeLayout productLayout;
	/**产品*/
	TextView productText;
	/**展开*/
	private ImageView showIcon;
	/**提前赎回利率*/
	private TextView advanceRateText;
	/**可赎回数量或金额*/
	private TextView labelText;
	/**赎回金额*/
	private TextView amountText;
	/**提前赎回*/
	private RelativeLayout selectLayout;
	private ImageView checkIcon;
	/**预约提前赎回*/
	private RelativeLayout orderSelectLayout;
	private ImageView orderCheckIcon;
	/**日期选择*/
	private RelativeLayout selectDateLayout;
	/**预约日期*/
	TextView orderDateText;
	/**确定*/
	private Button confirmButton;
	/**没有持仓图片*/
	private ImageView emptyImage;
	/**持仓列表*/
	private ListView holdListView;
	private LinearLayout listLayout;
	private LinearLayout clickLayout;
	
	private Calendar calendar;
	/**所有持仓*/
	ArrayList<Hashtable<String, String>> holdList;
	/**展示列表*/
	ArrayList<Hashtable<String, String>> showList;
	/**持仓适配器*/
	HoldAdapter holdAdapter;
	/**
	 * Function code of the holding query: 12198 while early repurchase is chosen and 12202 while
	 * booking is chosen.
	 */
	private int requestCode;
	/**
	 * offerSelected and orderSelected are kept mutually exclusive by onClick and together decide
	 * both the query code and which trade request confirm sends.
	 */
	boolean offerSelected;
	boolean orderSelected;
	/**普通跳转到本界面*/
	private boolean hasExtras = false;
	private String title;
	String startDate;
	private String endDate;
	//是否是数量赎回
	private boolean quantityMode;
	private String repurchaseAmount;
	private String amountLabel = "";
	private String amountColumnName = "";
	/**
	 * Column read from a holding row as the redeemable amount: "1040" in quantity mode and "1044"
	 * otherwise.
	 */
	private String amountFieldId = "";
	/**传下来的参数*/
	private String productName;
	String productCode;
	String markRate;
	String holdNum;
	String account;
	String tradeId;
	String dealDate;
	String dealId;
	String dealNum;
	String entrustDate;
	String xiweiId;
	String callback;
	
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * The configuration flag is read once per instance: flag 8661 or 8635 switches the label,
	 * dialog column name and amount field to the quantity variant, and any other flag uses the
	 * amount-in-yuan variant.
	 */
	public OfferRepurchaseAdvanceActivity(){
		if(AppConfig.getFlag()==8661||AppConfig.getFlag()==8635){
			amountLabel = "可购回数量";
			amountColumnName = "数量";
			amountFieldId = "1040";
			quantityMode = true;
		}else{
			amountLabel = "可购回金额(元)";
			amountColumnName = "金额";
			amountFieldId = "1044";
			quantityMode = false;
		}
	}
	
	/**
	 * Reads the extras before the views exist, so showProduct at the end can show them.
	 * refreshSelection runs after the listeners are set, so the first holding request goes out
	 * with code 12198.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_advance_layout);
		// With no extras, every passed-in field stays null and hasExtras stays false.
		Bundle data =getIntent().getExtras();
		if(data!=null){
			title = data.getString("title","");
			productName = data.getString("name_Mark","");
			productCode = data.getString("code_mark","");
			markRate = data.getString("mark_rate","");
			startDate = data.getString("mark_start_date","");
			endDate = data.getString("mark_end_date","");
			repurchaseAmount = data.getString("repurchase_amount", "");
			holdNum = data.getString("num", "");
			account = data.getString("account", "");
			tradeId = data.getString("tradeid", "");
			dealDate = data.getString("cjdate", "");
			dealId = data.getString("cjid", "");
			dealNum = data.getString("tradenum", "");
			entrustDate = data.getString("owtdate", "");
			xiweiId = data.getString("xiweiid", "");
			callback = data.getString("callback", "");
			hasExtras = true;
		}
		requestCode = 12198;
		holdList = new ArrayList<Hashtable<String,String>>();
		showList =new ArrayList<Hashtable<String,String>>();
		holdAdapter = new HoldAdapter();
		calendar=Calendar.getInstance();
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		productLayout = (RelativeLayout) findViewById(R.id.product_rl);
		productText = (TextView) findViewById(R.id.product_tv);
		showIcon = (ImageView) findViewById(R.id.show_iv);
		advanceRateText = (TextView) findViewById(R.id.advance_rate_tv);
		labelText = (TextView) findViewById(R.id.all_tv0);
		amountText = (TextView) findViewById(R.id.all_tv);
		selectLayout = (RelativeLayout) findViewById(R.id.select_rl);
		checkIcon = (ImageView) findViewById(R.id.check_iv);
		orderSelectLayout = (RelativeLayout) findViewById(R.id.order_select_rl);
		orderCheckIcon = (ImageView) findViewById(R.id.order_check_iv);
		selectDateLayout = (RelativeLayout) findViewById(R.id.select_date_rl);
		orderDateText = (TextView) findViewById(R.id.order_date_tv);
		if (quantityMode) {
			((TextView) findViewById(R.id.advance_tip_tv)).setText(getResources().getString(R.string.offerrepurchase_advance_tip3));
		}else{
			((TextView) findViewById(R.id.advance_tip_tv)).setText(getResources().getString(R.string.offerrepurchase_advance_tip));
		}
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		emptyImage = (ImageView) findViewById(R.id.img_nothing);
		holdListView = (ListView) findViewById(R.id.hold_list);
		listLayout = (LinearLayout) findViewById(R.id.list_ll);
		clickLayout = (LinearLayout) findViewById(R.id.click_ll);
		
		showIcon.setOnClickListener(this);
		selectLayout.setOnClickListener(this);
		orderSelectLayout.setOnClickListener(this);
		offerSelected=true;
		orderSelected=false;
		// This already sends the first holding query and clears both lists.
		refreshSelection();
		selectDateLayout.setVisibility(View.GONE);
		selectDateLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		clickLayout.setOnClickListener(this);
		holdListView.setAdapter(holdAdapter);
		labelText.setText(amountLabel);
		//产品文本改变监听
		productText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// With no holdings loaded, showList is left as it is.
				if (holdList==null||holdList.size()==0) {
					return;
				}
				// Both branches rebuild showList as a full copy of holdList, so each text change
				// shows every holding again.
				if (TextUtils.isEmpty(productText.getText().toString())) {
					showList.clear();
					for (Hashtable<String, String> temp : holdList) {
						showList.add(temp);
					}
				} else {
					showList.clear();
					for (Hashtable<String, String> temp : holdList) {
						showList.add(temp);
					}
				}
				holdAdapter.notifyDataSetChanged();
			}
		});
		// Called after refreshSelection, so values passed in the extras end up on screen whatever
		// clearFields did before.
		showProduct(productName, productCode, repurchaseAmount, markRate);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Toggles the drop-down, and refreshes the adapter when it opens so it shows the current
		// showList.
		if (id == R.id.show_iv) {
			if (listLayout.getVisibility()!=View.VISIBLE) {
				listLayout.setVisibility(View.VISIBLE);
				holdAdapter.notifyDataSetChanged();
			}else{
				listLayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.select_rl) {
			// Choosing early repurchase always clears the booking choice; refreshSelection then
			// resets the code and reloads holdings.
			orderSelected=false;
			if(!offerSelected){
				offerSelected=true;
			}
			refreshSelection();
		} else if (id == R.id.order_select_rl) {
			// Mirror of the branch above: choosing booking clears the early repurchase choice and
			// shows the date row.
			offerSelected=false;
			if(!orderSelected){
				orderSelected=true;
			}
			refreshSelection();
		} else if (id == R.id.confirm_btn) {
			// Checks run in order (product, then operation, then a date only when booking), and
			// the first failure shows a toast and stops.
			if (TextUtils.isEmpty(productText.getText().toString())) {
				showShortToast("请选择产品");
				return;
			}
			if(offerSelected==false&&orderSelected==false){
				showShortToast("请选择操作");
	    		return;
			}
			if(orderSelected&&TextUtils.isEmpty(orderDateText.getText().toString())){
				showShortToast("请选择日期");
	    		return;
			}
			// Only the booking dialog gets a table of product, amount, date and rate; the early
			// repurchase dialog shows only its text.
			final BaseDialog dialog =new BaseDialog();
			if(offerSelected){
				dialog.setTitle("温馨提示");
				dialog.content = "是否仍需要提前购回?";
			}else if(orderSelected){
				dialog.setTitle("确认预约购回");
				dialog.content = "是否仍需要预约提前购回?";
				DialogModel model=DialogModel.create();
				model.add("产品：", productText.getText().toString());
				model.add(amountColumnName + "：", amountText.getText().toString());
				model.add("预约时间：", orderDateText.getText().toString());
				model.add("提前购回利率：", NumberUtils.formatPercent(markRate));
				dialog.setListItems(model.getTableList());
			}
			dialog.mainContent = getResources().getString(R.string.offerrepurchase_advance_tip2);
			dialog.contentGravity = Gravity.CENTER;
			dialog.highlightTextColorEnabled = true;
			dialog.setConfirmButton(getResources().getString(R.string.confirm),new BaseDialog.DialogListener() {
				
				@Override
				public void onListener() {
					// The choice is read again when the user confirms, because the dialog's
					// listener runs later than the click that built it.
					if(offerSelected){//提前赎回
						String name=productCode;
						Hashtable<String, String> productInfo=null;
						// The 12200 request is sent only if a loaded holding row has code "1036"
						// equal to productCode; with no match, nothing is sent, but the fields
						// below are still cleared.
						if (holdList!=null&&holdList.size()>0) {
							for (Hashtable<String, String> temp : holdList) {
								if (temp.get("1036").equals(name)) {
									productInfo=temp;
									break;
								}
							}
						}
						if (productInfo!=null) {
							TradeResult result = TradeSession.buildRequest("12200").set("1038", startDate).set("1221", holdNum)
									.set("1036", productCode).set("1019", account).set("1684", markRate).set("1042", tradeId).set("1046", dealDate).set("1050", dealId).set("1040", dealNum).set("1800", callback);
							Packet2[] p={new Packet2(result.getData())};
							repurchaseRequest = new TradeRequest2(p);
							registRequestListener(repurchaseRequest);
							sendRequest(repurchaseRequest, true);
						}
					}else if(orderSelected){//预约提前赎回
						// The shown date is split on "-" into year, month and day parts, which
						// NumberUtils.formatDateParts joins into the "yyyyMMdd" form used in field
						// "1287".
						String selectedDate = orderDateText.getText().toString();
						String[] stringArray = selectedDate.split("-");
						TradeResult result = TradeSession.buildRequest("12204").set("1038", startDate).set("1221", holdNum).set("1039", entrustDate)
								.set("1059", xiweiId).set("1287", NumberUtils.formatDateParts(stringArray,"yyyyMMdd")).set("1800", callback);
						Packet2[] p={new Packet2(result.getData())};
						queryDateRequest = new TradeRequest2(p);
						registRequestListener(queryDateRequest);
						sendRequest(queryDateRequest, true);
					}
					// Clears the product, amount, date and rate right after the send, so a second
					// confirm fails the "select a product" check until a product is chosen again.
					clearFields(true,false);
				}
			});
			dialog.setCancelButton(getResources().getString(R.string.cancel), null);
			dialog.showIfAttached(OfferRepurchaseAdvanceActivity.this);
		} else if (id == R.id.select_date_rl) {
			// Without an end date from the extras or a tapped row, the picker is not opened.
			if (TextUtils.isEmpty(endDate)) {
							showShortToast("到期日期为空");
							return;
						}
						final BirthdayPickerPopup picker=new BirthdayPickerPopup(OfferRepurchaseAdvanceActivity.this);
						picker.setTips("设置日期");
						picker.enableDim();
						String date=orderDateText.getText().toString();
						// The picker's minimum date is the date already shown; with no date,
						// setMinDate is skipped.
						if(!TextUtils.isEmpty(date)){
							String[] dateString=date.split("-");
							if(dateString.length>=3){
							// The month is lowered by one because Calendar months count from zero.
							// The calendar field keeps its value between openings, so text with
							// fewer than three parts reuses the previous date.
							calendar .set(NumberUtils.toInt(dateString[0]), NumberUtils.toInt(dateString[1])-1, NumberUtils.toInt(dateString[2]));
							}
							picker.setMinDate(calendar);
						}
						Calendar eDate=NumberUtils.toCalendar("",1);
						picker.setMaxDate(eDate);
						// Restores full window alpha on close, undoing the dimming that enableDim
						// turned on.
						picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								picker.setWindowAlpha(1f);
							}
						});
						// The chosen text goes straight into orderDateText, which both this
						// handler and the confirm handler later split on "-".
						picker.listener=new BirthdayPickerPopup.OnDateSelectedListener() {
							@Override
							public void onDateSelected(String date) {
								orderDateText.setText(date);
							}
						};
						picker.show(orderDateText);
		} else if (id == R.id.click_ll) {
			// Tapping the area outside the list closes it without picking a product.
			listLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 刷新选中状态并重新请求持仓
	 */
	private void refreshSelection() {
		// Display fields are blanked only when the product did not come from extras, and the
		// holding lists are always emptied before the new query.
		clearFields(!hasExtras, true);
		// When neither choice is set, requestCode keeps its previous value.
		if (offerSelected) {
			requestCode = 12198;
			checkIcon.setImageResource(R.drawable.point_sel);
		}else{
			checkIcon.setImageResource(R.drawable.point_nor);
		}
		if(orderSelected){
			requestCode = 12202;
			orderCheckIcon.setImageResource(R.drawable.point_sel);
			selectDateLayout.setVisibility(View.VISIBLE);
		}else{
			orderCheckIcon.setImageResource(R.drawable.point_nor);
			selectDateLayout.setVisibility(View.GONE);
		}
		// Shows the progress dialog, so the user sees each reload that follows a switch.
		sendRequest(true);
	}
	
	private void sendRequest(boolean showDialog){
		// When there is no trade login, nothing is sent and the list keeps the rows from
		// clearFields.
		if(!TradeSession.isLoggedIn()){
			return;
		}
		TradeResult result = TradeSession.buildRequest(String.valueOf(requestCode));
		Packet2 []p = {new Packet2(result.getData())};
		// Stored in holdRequest so handleResponse can tell this reply apart by identity; a newer
		// query replaces the field, so a reply to an older query matches none of the branches.
		holdRequest = new TradeRequest2(p);
		registRequestListener(holdRequest);
		sendRequest(holdRequest, showDialog);
	}
	
	@Override
	public void handleResponse(RequestHandle handle, Response response) {
		super.handleResponse(handle, response);
		if (!(handle instanceof TradeRequest2)) {
			return;
		}
		// A reply without a packet only shows a centred toast and changes no state.
		Packet2 packet = ((TradeResponse2) response).packet;
		if (packet == null) {
			Toast toast = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		} else if(Packet2.checkConnected(packet, this)){
			if(handle==holdRequest){
				TradeResult result = TradeResult.parse(packet.payload);
				// On failure, the server's message from field "21009" is shown and the lists stay
				// as they were.
				if (result.isSuccess() == false) {
					promptTrade(result.getString("21009"));
				} else {
					int count = result.getRowCount();
					// An empty result swaps in the empty image and returns before the lists are
					// rebuilt.
					if(count==0){
						emptyImage.setVisibility(View.VISIBLE);
						holdListView.setVisibility(View.GONE);
						return;
					}else{
						emptyImage.setVisibility(View.GONE);
						holdListView.setVisibility(View.VISIBLE);
					}
					holdList.clear();
					showList.clear();
					if (count > 0) {
						String[] cols = result.getColumns();
						for (int i = 0; i < count; i++) {
							Hashtable<String, String> map = new Hashtable<String, String>();
							for (int j = 0; j < cols.length; j++) {
								// Every column of the row is stored with its value made non-null
								// and trimmed. The same map object goes into both lists, so
								// showList entries are not separate copies.
								map.put(cols[j], Functions.nonNull(result.getCell(i, cols[j])).trim());
							}
							holdList.add(map);
							showList.add(map);
						}
						holdAdapter.notifyDataSetChanged();
					}
				}
			}else if(handle==repurchaseRequest){
				// On failure, the display is cleared but the holdings stay; on success, the
				// entrust id from row 0, column "1042", is shown, and holdings are cleared and
				// reloaded without a progress dialog.
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess() == false) {
					promptTrade(result.getString("21009"));
					clearFields(true,false);
				} else {
					promptTrade("赎回成功,委托编号为:"+Functions.nonNull(result.getCell(0,"1042")));
					clearFields(true,true);
					sendRequest(false);
				}
			}else if(handle == queryDateRequest){
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess() == false) {
					promptTrade(result.getString("21009"));
					clearFields(true,false);
				}else{
					// The booking result text comes from column "1208" of row 0.
					promptTrade(Functions.nonNull(result.getCell(0, "1208")));
					clearFields(true,true);
					sendRequest(false);
				}
			}
		}
	}
	/**
	 * 重置状态
	 * @param reset 是否清空界面显示
	 * @param requsetData 是否清空持仓列表
	 */
	private void clearFields(boolean reset,boolean requsetData) {
		// reset blanks the four text fields, and requsetData empties both lists and refreshes the
		// adapter; the two are independent.
		if(reset){
			productText.setText("");
			amountText.setText("");
			orderDateText.setText("");
			advanceRateText.setText("");
		}
		if(requsetData){
			holdList.clear();
			showList.clear();
			holdAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 显示产品信息,限定页面内赋值操作
	 */
	private void showProduct(String name, String code,String amount, String rate){
		// The product text is written only when both name and code are non-empty, as "name code"
		// with one space. Amount and rate are always overwritten, even when empty.
		if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(code)) {
			productText.setText(name+" "+code);
		}
		amountText.setText(amount);
		advanceRateText.setText(NumberUtils.formatPercent(rate));
	}
	/**持仓Item*/
	final class HoldItemHolder{
		/**产品名称*/
		TextView productNameText;
		/**产品代码*/
		TextView codeText;
		/**购回利率 */
		CustomTextView rateText;
		/**提前赎回利率*/
		CustomTextView rateText2;
		/**天*/
		CustomTextView dayText;
	}
	/**
	 * Reads showList only; holdList is the source that the text watcher and response handler copy
	 * into it.
	 */
	final class HoldAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return showList.size();
		}
		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldItemHolder itemHolder=null;
			// A new row view is inflated and its holder stored as the tag; recycled views get
			// their holder back from the tag.
			if(convertView==null){
				convertView=LayoutInflater.from(OfferRepurchaseAdvanceActivity.this).inflate(R.layout.hold_item, null);
				itemHolder=new HoldItemHolder();
				itemHolder.productNameText=(TextView)convertView.findViewById(R.id.name_tv);
				itemHolder.codeText=(TextView)convertView.findViewById(R.id.code_tv);
				itemHolder.rateText=(CustomTextView)convertView.findViewById(R.id.rate_tv);
				itemHolder.rateText2=(CustomTextView)convertView.findViewById(R.id.rate_tv2);
				itemHolder.dayText=(CustomTextView)convertView.findViewById(R.id.day_tv);
				// The day text size is set only when the row is inflated, since recycled views
				// keep it.
				itemHolder.dayText.setTextSize(16f);
				convertView.setTag(itemHolder);
			}else{
				itemHolder=(HoldItemHolder)convertView.getTag();
			}
			final Hashtable<String, String> temp=showList.get(position);
			// The early repurchase rate comes from the product table held by the main fragment,
			// not from the holding row; if the product is unknown the rate cell is cleared.
			final Hashtable<String, String> productInfo=OfferRepurchaseMainFragment.findProductInfo(temp.get("1036"));
			if (productInfo!=null) {
				itemHolder.rateText2.setText(Functions.formatText(NumberUtils.formatPercent(productInfo.get("1684"))));
			}else{
				itemHolder.rateText2.setText("");
			}
			// Name, code, rate and day are read from columns "1037", "1036", "1683" and "1598" of
			// the holding row.
			itemHolder.productNameText.setText(Functions.formatText((temp.get("1037"))));
			itemHolder.codeText.setText(Functions.formatText((temp.get("1036"))));
			itemHolder.rateText.setText(Functions.formatText(NumberUtils.formatPercent(temp.get("1683"))));
			itemHolder.dayText.setText(Functions.formatText((temp.get("1598"))));
			// A fresh listener is attached on each bind, so a recycled view always acts on the row
			// it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Setting hasExtras to false means later selection switches blank the display,
					// since the product now comes from the list.
					hasExtras=false;
					productName=Functions.formatText(temp.get("1037"));
					productCode=Functions.formatText((temp.get("1036")));
					startDate=temp.get("1038");
					// With flag 8661 the end date comes from column "1598", the same column shown
					// as the day count; otherwise it comes from "1691".
					if (AppConfig.getFlag() == 8661) {
						endDate=temp.get("1598");
					} else {
						endDate=temp.get("1691");
					}
					// Reads the amount column chosen in the constructor.
					repurchaseAmount=temp.get(amountFieldId);
					holdNum = Functions.nonNull(temp.get("1221"));
					account =  Functions.nonNull(temp.get("1019"));
					tradeId = Functions.nonNull(temp.get("1042"));
					dealDate =  Functions.nonNull(temp.get("1046"));
					dealId = Functions.nonNull(temp.get("1050"));
					dealNum = Functions.nonNull(temp.get("1040"));
					entrustDate = Functions.nonNull(temp.get("1039"));
					xiweiId = Functions.nonNull(temp.get("1059"));
					callback = Functions.nonNull(temp.get("1800"));
					// Without product info, all the fields above are updated but the display and
					// markRate keep their old values.
					if (productInfo!=null) {
						markRate=(productInfo.get("1684"));
						showProduct(productName, productCode,repurchaseAmount, productInfo.get("1684"));
					}
					listLayout.setVisibility(View.GONE);
				}
			});
			return convertView;
		}
		
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	public boolean onHeaderClick(View v) {
		// Action tag 0 closes the screen; every other action is ignored, and false is returned in
		// every case.
		int action = ((Integer) v.getTag()).intValue();
		if (action == 0) {
			finish();
		}
		return false;
	}
	
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// The title comes only from the extras, so it is null when the screen opens without them.
		config.title = title;
		config.flags = 40;
		config.clickListener = this;	
	}
	
	@Override
	protected void changeLookFace(LookFace select) {
		super.changeLookFace(select);
		// Passes the theme change on to the header, which the base class does not redraw here.
		header.changeLookFace();
	}	
	
}
