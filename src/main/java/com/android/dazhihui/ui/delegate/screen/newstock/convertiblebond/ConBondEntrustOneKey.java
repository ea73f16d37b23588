/*
 * Lists the convertible bonds open for subscription, lets the user tick them, and submits every
 * ticked bond in one batch order. View creation, lazy load and each show call dispatchLoadIfReady,
 * whose response refills entrustList and chains a second request, queryAccounts. That request's
 * response builds or updates the list adapter and ticks every row. The confirm button goes through
 * an optional extra tip dialog and the agreement check, then a confirmation dialog. It then
 * submits either directly or after AppropriatenessManager calls onSuccess. The submit response is
 * shown as a coloured per-bond result dialog, followed by a refresh.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可转债一键申购
 */

public class ConBondEntrustOneKey extends
		TradeTabViewBaseFragment implements AppropriatenessManager.AppropriatenessListener{

	private View rootView = null;
	private LinearLayout contentLayout = null;
	private LinearLayout emptyLayout = null;
	private ListView listView = null;
	private RelativeLayout allRow = null;
	ImageView allIcon = null;
	private Button confirmButton = null;

	/**
	 * Rows of the current query result; cleared and refilled on each successful query response,
	 * and read by queryAccounts, hasCheckedSpecialType and confirmSubscribe.
	 */
	ArrayList<StockBatchEntrust> entrustList= new ArrayList<StockBatchEntrust>();
	BatchEntrustAdapter adapter = null;
	
	/**
	 * The entries of the last batch sent; the submit response pairs its row i with entry i to get
	 * each bond's name and code.
	 */
	private  List<StockBatchEntrust>submittedEntrusts = null;
	/**
	 * handleResponse tells responses apart by comparing the handle with these three fields, so
	 * each must keep the latest request sent of its kind.
	 */
	private TradeRequest2 queryRequest;
	private TradeRequest2 accountRequest;
	private TradeRequest2 submitRequest;
	boolean allChecked;// 是否全选的标识
	private TextView remindView; // 申购须知

	private TextView tipView; // 提示信息

	// 申购提示
	private LinearLayout kcbzzTipLayout;
	/**
	 * Acts as a tick box when the tip config asks for one: agreementChecked then starts false and
	 * blocks confirmSubscribe until the icon or the hint text is tapped.
	 */
	private ImageView kcbzzHintIcon;
	/**
	 * 是否已勾选阅读提示的标识
	 */
	boolean agreementChecked = true;
	private TextView kcbzzHintView;
	String tipTitle = null;
	String tipContent = null;
	boolean tipConfigFlag = false;// 提示内容是否为链接
	boolean tipRadioChecked = false;// 是否显示选择的标识
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.trade_con_entrust_onekey, null);
		
		tipView = (TextView) rootView.findViewById(R.id.tv_tip_for_guoyuan);
		contentLayout = (LinearLayout)rootView.findViewById(R.id.llContent);
		emptyLayout = (LinearLayout)rootView.findViewById(R.id.ll_none);
		listView = (ListView) rootView.findViewById(R.id.listview);
		allRow = (RelativeLayout) rootView.findViewById(R.id.all_rl);
		allIcon = (ImageView) rootView.findViewById(R.id.all_iv);
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
		kcbzzTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_kcbzztip);
		kcbzzHintIcon = (ImageView) rootView.findViewById(R.id.img_kcbzz_hint);
		kcbzzHintView = (TextView) rootView.findViewById(R.id.tv_kcbzz_hint);
		remindView = (TextView) rootView
				.findViewById(R.id.tv_remind);
		
		// Does nothing until the account response has created the adapter, because before that
		// there are no rows to toggle.
		allRow.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(adapter == null){
					return;
				}
				// 切换全选状态
				allChecked = !allChecked;
				if (allChecked) {
					allIcon.setImageResource(R.drawable.check_select);
					adapter.checkAll();
				} else {
					allIcon.setImageResource(R.drawable.check_unselect);
					// Unticking clears each entry one by one, since only checkAll exists for the
					// opposite direction.
					for (StockBatchEntrust entrust : adapter.entrusts) {
						entrust.setIschecked(false);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extra tip dialog appears only when a ticked row has type "3" and the app
				// flag is 8627; its confirm button leads into the same confirmSubscribe.
				boolean flag = hasCheckedSpecialType();
				if(flag && AppConfig.getFlag() == 8627){
					showExtraTipDialog();
				}else{
					confirmSubscribe();
				}
			}
		});
		
		// The select-all icon starts unticked; it is ticked once the account response arrives and
		// checkAll runs.
		allChecked = false;
		allIcon.setImageResource(R.drawable.check_unselect);
		
		if (AppConfig.getFlag() == 8627) {
			remindView.setVisibility(View.VISIBLE);
		}
		
		// 隐藏全选并修改按钮文字
		if(AppConfig.getFlag() == 8638){
			allRow.setVisibility(View.GONE);
			confirmButton.setText("申购");
		}
		
		// The query is sent at view creation and again on every show or lazy load through
		// refresh.
		dispatchLoadIfReady();

		// Reports view creation to the base fragment only after the first query has been
		// dispatched.
		super.notifyViewCreated();
		return rootView;
	}
	
	
	/**
	 * Builds one batch request with an item per entry, holding account type, type name, code,
	 * price and quantity. levelOneAnswer is written only on the appropriateness path and is null
	 * otherwise.
	 */
	private void submitEntrust(List<StockBatchEntrust> entrusts, String levelOneAnswer){

		String funcNo="18400";
		if (TradeSession.tradeType == 1){
			funcNo="18402";
		}

		// Set when a row of the account table matches both the current trade type (column 0) and
		// the current account (column 1); it picks which type-name lookup fills field 1019.
		boolean has13Type = false;
		
		if (AccountCache.accountTable != null) {
			for (int i = 0; i < AccountCache.accountTable.length; i++){
				if (AccountCache.accountTable[i][0].equals(""+TradeSession.tradeType)){
					AccountCache.refresh();

					if(AccountCache.accountTable[i][1].equals(TradeConstants.currentAccount)) {
						has13Type = true;
					}
				}
			}
		}

		TradeResult tRequest = TradeSession.newRequest(funcNo);
		tRequest.beginBatch(entrusts.size());
		for (int i = 0; i < entrusts.size(); i++) {
			String acctType = entrusts.get(i).getAccountType();   // 买入的账户类别
			String acctName;
			if(has13Type){
				acctName = TradeSession.getTypeName(acctType); // 买入的账户类别名称
			}else{
				acctName = TradeSession.getAccountTypeName(acctType); // 买入的账户类别名称
			}
			tRequest.beginItem(i);
			tRequest.putItemValue("1021", acctType); // 买入的账户类别
			tRequest.putItemValue("1019", acctName); // 买入的账户类别名称
			tRequest.putItemValue("1036", entrusts.get(i).getCode()); // 证券代码
			tRequest.putItemValue("1041", entrusts.get(i).getPrice()); // 委托价格
			tRequest.putItemValue("1040", entrusts.get(i).getNum()); // 委托数量
			tRequest.putItemValue("2315", "4");
			// 二级适当性
			if(AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8650){
				// Sent only under the same condition that makes confirmSubscribe go through
				// AppropriatenessManager, so a null answer from the direct path is never written.
				tRequest.putItemValue("6225", levelOneAnswer);
			}
			tRequest.endItem(i);
		}
		tRequest.endBatch(entrusts.size());

		// Stored before sending so the response handler can label each result row with the bond it
		// belongs to.
		submittedEntrusts = entrusts;
		Packet2 packet2 = new Packet2(tRequest.buildBytes());
		submitRequest = new TradeRequest2(new Packet2[]{ packet2 });
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}
	
	/**
	 * The rootView check skips refreshes that arrive before onCreateView has built the views the
	 * response handler writes to.
	 */
	@Override
	public final void onLazyLoad() {
		if (rootView != null) {
			refresh();
		}
	}

	@Override
	public final void onFragmentShow() {
		super.onFragmentShow();
		if (rootView != null) {
			refresh();
		}
	}
	@Override
	public final void refresh() {
		super.refresh(); 
		dispatchLoadIfReady();
	}

	/**
	 * 若交易账号成功登录则执行查询操作
	 */
	private void dispatchLoadIfReady() {
		// Sends nothing when not logged in, so the list keeps whatever it last showed.
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		String funcNo;
		
		if (TradeSession.tradeType == 1){
			funcNo = "12938";
		}else{
			funcNo = "12924";
		}
		TradeResult tRequest = TradeSession.newRequest(funcNo);
		// The empty code and filter values leave the query unfiltered; the function number depends
		// only on TradeSession.tradeType.
		tRequest.putValue("1036", ""); // 证券代码
		tRequest.putValue("1022", "");
		tRequest.putValue("1023", "");

		tRequest.putValue("1206", "");
		tRequest.putValue("1277", "");
		tRequest.putValue("2315", "4");
		tRequest.putValue("1972", "");

		tRequest.putValue("1026", "2");
		
		queryRequest = new TradeRequest2(new Packet2[] { new Packet2(tRequest.build()) });
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	
	}
	/**
	 * Sends the account types and codes of all query rows as two comma-joined strings in the same
	 * order. For example, types "1","2" and codes "A","B" become "1,2" and "A,B".
	 */
	private void queryAccounts(){
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		String codeSets = "";
		String typeSets = "";
		for(int i = 0; i < entrustList.size(); i++){
			if(i == 0){
				typeSets = entrustList.get(i).getAccountType();
				codeSets = entrustList.get(i).getCode();
			}else{
				typeSets = typeSets + "," + entrustList.get(i).getAccountType();
				codeSets = codeSets + "," +entrustList.get(i).getCode();
			}
		}
		
		TradeResult tResponse = TradeSession.newRequest("22028");
		tResponse.putValue("1021", typeSets);
		tResponse.putValue("1036", codeSets);
		tResponse.putValue("1026", "1");
		Packet2 requestPacket = new Packet2(tResponse.build());
		accountRequest = new TradeRequest2(new Packet2[]{requestPacket});
		registRequestListener(accountRequest);
		sendRequest(accountRequest, false);	
	}
	
	/**
	 * Dispatches on the handle. A query response rebuilds the rows and starts queryAccounts. An
	 * account response feeds the adapter. A submit response shows the result dialog.
	 */
	@Override
	public void handleResponse(RequestHandle handle, Response response) {
		super.handleResponse(handle, response);
		if (response == null) {
			return;
		}
		// 得到返回结果
		TradeResponse2 tResponse = (TradeResponse2) response;
		// 得到paket
		Packet2 packet2 = tResponse.packet;
		// 得到函数结果集
		TradeResult tradeResult = TradeResult.parse(packet2.payload);
		
		if(handle == queryRequest){
			if (tradeResult.isSuccess()) {
				int count = tradeResult.getCount();
				// Zero rows means no bond to subscribe: the empty layout is shown and no account
				// query follows.
				if(count == 0){ //无新债发行
					showEmptyState();
					return;
				}else if(callback != null){
					if(TradeSession.getConfigInt(TradeSession.tradeType+"", TradeConstants.currentAccount)==1){
						callback.onComplete();
					}
				}
				contentLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				// Tip settings are reloaded on every non-empty query, and this reload resets
				// agreementChecked.
				if(AppConfig.isSupportKcbkzzTip()){
					loadTipConfig();
				}
				
				// Each row starts ticked, with its quantity set to the available quantity from
				// field 2323, so a plain confirm subscribes to everything offered.
				entrustList.clear();
				for (int i = 0; i < count; i++) {
					StockBatchEntrust entrust = new StockBatchEntrust();
					// 类别
					String type = tradeResult.getValue(i,"6001");
					entrust.setType(Functions.nonNull(type));
					// 股票名称
					String name = tradeResult.getValue(i,"1037");
					entrust.setName(Functions.nonNull(name));
					// 股票代码
					String code = tradeResult.getValue(i,"1036");
					entrust.setCode(Functions.nonNull(code));
					// 申购价格
					String price = tradeResult.getValue(i,"1116");
					entrust.setPrice(Functions.nonNull(price));
					// 账号类型
					entrust.setAccountType(Functions.nonNull(tradeResult.getValue(i,"1021")));

					// 可申购数量
					String canBuyNum = tradeResult.getValue(i,"2323");
					entrust.setAvanum(Functions.nonNull(canBuyNum));
					String upperLimit = tradeResult.getValue(i,"2420");
					entrust.setUpperLimit(Functions.nonNull(upperLimit));
					String lowerLimit = tradeResult.getValue(i,"2418");
					entrust.setLowerLimit(Functions.nonNull(lowerLimit));

					// 申购数量为可申购数量
					entrust.setNum(entrust.getAvanum());

					// 是否选中
					entrust.setIschecked(true);

					entrustList.add(entrust);
				}
				// The adapter is created or updated only in the account response, so the list
				// changes on screen only after this second round trip.
				queryAccounts();
			}else{
				String error = tradeResult.getValue("21009");
				showMessage(error);
				showEmptyState();
			}
		}else if(handle == accountRequest){
			// Field 6203 of the first result row is split on commas into per-row extra values; an
			// empty or missing value yields a one-element array holding "".
			String extraValString = tradeResult.getValue(0,"6203");
			extraValString = Functions.nonNull(extraValString);
			final String [] tmpArr = extraValString.split(",");
			// The adapter is created once and reused afterwards, so later refreshes only swap
			// extraValues and notify.
			if(adapter == null){
				adapter = new BatchEntrustAdapter(entrustList, getActivity());
				// The adapter reports through this listener when its rows become all ticked or
				// not; the icon and allChecked follow it.
				adapter.checkListener = new BatchEntrustAdapter.OnAllCheckedListener() {
					
					@Override
					public void onAllChecked(boolean allchecked) {
						allChecked = allchecked;
						if (allChecked) {
							allIcon.setImageResource(R.drawable.check_select);
							adapter.checkAll();
						} else {
							allIcon.setImageResource(R.drawable.check_unselect);
						}
					}
				};
				adapter.extraValues = tmpArr;
				listView.setAdapter(adapter);
			}else{
				adapter.extraValues = tmpArr;
				adapter.notifyDataSetChanged();
			}
			// Every account response re-ticks all rows, undoing any unticking made since the
			// previous refresh.
			allChecked = true;
			adapter.checkAll();
		}else if(handle == submitRequest){
			// Only flags "0" (failed, with reason) and "1" (succeeded, with entrust number) add
			// text; rows with any other flag are left out of the dialog.
			if(tradeResult.isSuccess()){
				int count = tradeResult.getCount();
				if(count == 0){
					return;
				}
				String mess = "";
				SpannableStringBuilder spannable = new SpannableStringBuilder(mess);
				for (int i = 0; i < count; i++) {
					String code = submittedEntrusts.get(i).getCode();
					String name = submittedEntrusts.get(i).getName();
					String flag = tradeResult.getValue(i, "6146");
					String entustCode = tradeResult.getValue(i, "6147");
					if(flag.equals("0")){//失败
						String tMess = name +"(" + code + ") 申购失败\n原因："+entustCode+"\n";
						spannable.append(tMess);
						// The span starts at mess's length before appending. With a first message
						// of 20 chars it covers 0..20, and a second of 25 covers 20..45.
						spannable.setSpan(new ForegroundColorSpan(Color.RED), mess.length(), mess.length()+tMess.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						mess += tMess;
					}else if(flag.equals("1")){
						String tMess = name + "(" + code + ") 申购成功\n委托编号："+ entustCode+"\n";
						spannable.append(tMess);
						spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4691ee")), mess.length(), mess.length()+tMess.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						mess += tMess;
					}
				}
				showResultDialog(spannable);
				// Refreshing after a successful submit re-queries, so quantities and rows reflect
				// the new orders.
				refresh();
			}else {
				String errorInfo = tradeResult.getValue("21009");
				String mess = "" + errorInfo;
				// mess holds just the error text, so offset is 0 and the red span covers the whole
				// message.
				int offset = mess.indexOf(errorInfo);
				final SpannableStringBuilder spannable = new SpannableStringBuilder(mess);
				spannable.setSpan(new ForegroundColorSpan(Color.RED), offset, offset+errorInfo.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				
				showResultDialog(spannable);
			}
		}
		
	}
	/**
	 * The dialog cannot be cancelled by back or outside taps, only closed by its single button.
	 */
	private void showResultDialog(final SpannableStringBuilder spannable){
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle("申购结果");
		dialog.spannableContent = spannable;
		dialog.setCancelable(false);
		dialog.setConfirmButton("好的", null);
		dialog.showIfAttached(getActivity());
	}
	/**
	 * 显示无数据状态
	 */
	private void showEmptyState(){
		contentLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Reads the tip config from the stored "TIP_JSON" string. An entry with flag "xzsg" inside
	 * data.kcbkzz of the array's first object supplies info, value, config and rb; if several
	 * match, the last one wins. Any parse or lookup error falls back to the string resources with
	 * both flags false.
	 */
	private void loadTipConfig(){
		String tipCfg = PreferenceStore.getInstance(getActivity()).getString("TIP_JSON");

		// The same resource defaults as the catch branch.
		if(TextUtils.isEmpty(tipCfg)){
			tipContent = getResources().getString(R.string.kcbkzz_sg_tip);
			tipTitle = getResources().getString(R.string.kcbkzz_title);
			tipConfigFlag = false;
			tipRadioChecked = false;
		}

		try {
			JSONArray data = new JSONArray(tipCfg);
			JSONObject retObj = data.getJSONObject(0);
			JSONObject tipObj = retObj.getJSONObject("data");
			JSONArray tipArray = tipObj.getJSONArray("kcbkzz");
			for (int i = 0; i < tipArray.length(); i++) {
				if (tipArray.getJSONObject(i).getString("flag").equals("xzsg")) {
					tipContent = tipArray.getJSONObject(i).getString("info");
					tipTitle = tipArray.getJSONObject(i).getString("value");
					tipConfigFlag = tipArray.getJSONObject(i).getString("config").equals("1");
					tipRadioChecked = tipArray.getJSONObject(i).getString("rb").equals("1");
				}
			}
		} catch (Exception e) {
			tipContent = getResources().getString(R.string.kcbkzz_sg_tip);
			tipTitle = getResources().getString(R.string.kcbkzz_title);
			tipConfigFlag = false;
			tipRadioChecked = false;
			Functions.logException();
		}

		// The tip row is shown whenever this runs; tipRadioChecked decides whether its icon is a
		// tick box or a plain icon.
		kcbzzTipLayout.setVisibility(View.VISIBLE);
		if(tipRadioChecked){
			kcbzzHintIcon.setBackgroundResource(R.drawable.check_unselect);
			agreementChecked = false;
			if (agreementChecked) {
				kcbzzHintIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_select));
			} else {
				kcbzzHintIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_unselect));
			}
			// Tapping the icon toggles agreementChecked and its image, which confirmSubscribe
			// checks before doing anything else.
			kcbzzHintIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (agreementChecked){
						agreementChecked = false;
						kcbzzHintIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_unselect));
					} else {
						agreementChecked = true;
						kcbzzHintIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_select));
					}

				}
			});
		}
		else{
			// Without a tick box the agreement counts as given, so confirmSubscribe is never
			// blocked.
			agreementChecked = true;
			kcbzzHintIcon.setBackgroundResource(R.drawable.gantanhao);
		}
		kcbzzHintView.setText(tipTitle);
		// When config is "1", tipContent is passed as a URL with type "1"; otherwise title and
		// content are passed as text with type "0".
		kcbzzHintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tipConfigFlag){
					Intent intent = new Intent(getActivity(), FullScreenDialogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", "1");
					bundle.putString("nexturl", tipContent);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
				else{
					Intent intent = new Intent(getActivity(), FullScreenDialogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", "0");
					bundle.putString("title", tipTitle);
					bundle.putString("content", tipContent);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
				// Opening the tip counts as reading it, so it ticks the agreement box when one is
				// shown.
				if(tipRadioChecked){
					agreementChecked = true;
					kcbzzHintIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_select));
				}
			}
		});
	}
	@Override
	public final void showMessage(final String error) {

	}

	/**
	 * Set by the host; it may stay null, which handleResponse checks before calling it.
	 */
	public OneKeyCallback callback;

	// 查询到新债时的回调接口
	public interface OneKeyCallback {
		void onComplete();
	}

	@Override
	public final void onFailure() {
		showMessage("网络或接口异常，适当性检查中断");
	}

	/**
	 * Called by AppropriatenessManager after a passed check; it submits the list saved in
	 * pendingEntrusts with the returned answer.
	 */
	@Override
	public final void onSuccess(String levelOneAnswer) {
		submitEntrust(pendingEntrusts, levelOneAnswer);
	}
	/**
	 * Set just before AppropriatenessManager.begin so the asynchronous onSuccess knows which
	 * entries to submit.
	 */
	List<StockBatchEntrust> pendingEntrusts;
	/**
	 * Returns true as soon as one ticked row has type "3"; an empty list gives false.
	 */
	private boolean hasCheckedSpecialType(){
		for (int i = 0; i < entrustList.size(); i++) {
			StockBatchEntrust item = entrustList.get(i);
			if(item.ischecked() && "3".equals(item.getType())){
				return true;
			}
		}
		return false;
	}
	/**
	 * The tip from TradeSession may be a String, shown as padded content, or a four-element String
	 * array passed to setProtocol with its last two elements compared with "1". Other shapes leave
	 * the dialog with empty content.
	 */
	private void showExtraTipDialog(){
		BaseDialog dialog = new BaseDialog();
		String content = "";
		Object tipObj = TradeSession.getKcbkzzTip(getActivity());
		if(tipObj instanceof String){
			String tipString = (String)tipObj;
			if(!TextUtils.isEmpty(tipString)){
				content = "\n"+tipString+"\n";	
			}
		}else if(tipObj instanceof String []){
			String [] tempstr = (String [])tipObj;
			if(tempstr.length == 4){
				dialog.setProtocol(tempstr[0], tempstr[1], tempstr[2].equals("1"), tempstr[3].equals("1"));
			}
		}

		dialog.setTitle("提示信息");
		dialog.content = content;
		dialog.warnTextColorEnabled = true;
		dialog.setConfirmButton(getString(R.string.confirm), new DialogListener() {
			@Override
			public void onListener() {
				confirmSubscribe();
			}
		});
		dialog.setCancelButton(getString(R.string.cancel),null);
		dialog.setCancelable(false);
		dialog.showIfAttached(getActivity());
	}
	/**
	 * Collects the ticked rows, then asks for confirmation in a dialog listing each as name with
	 * code and quantity. On confirm it submits directly or first runs the appropriateness check.
	 */
	private void confirmSubscribe(){
		// Stops here while the tip tick box is shown but unticked.
		if(!agreementChecked){
			BaseDialog dialog = new BaseDialog();
			dialog.setTitle("提示");
			dialog.content = "请阅读协议并打勾";
			dialog.setConfirmButton("确认", null);
			dialog.showIfAttached(getActivity());
			return;
		}
		// The list is final so the confirm listener submits exactly the rows ticked when this
		// dialog was built, even if ticks change later.
		final List<StockBatchEntrust> entrusts = new ArrayList<StockBatchEntrust>();
		DialogModel dialogModel = DialogModel.create();
		StringBuilder tipBuilder = new StringBuilder();
		for (int i = 0; i <entrustList.size(); i++) {
			if(entrustList.get(i).ischecked()){
				entrusts.add(entrustList.get(i));
				dialogModel.add(entrustList.get(i).getName(),entrustList.get(i).getCode() +"    "+entrustList.get(i).getNum());
			}
		}
		// Nothing is submitted when no row is ticked.
		if (entrusts.size() == 0) {
			showMessage("请勾选申购项！");
			return;
		}
		
		// Flag 8659 puts an extra resource text above the closing question.
		if(AppConfig.getFlag() == 8659){
			tipBuilder.append(getString(R.string.trade_newstock_special_tip));
			tipBuilder.append("\n");
		}
		tipBuilder.append("\n是否确认申购?");
		

		String content = tipBuilder.toString();
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle("可转债申购信息确认");
		dialog.setListItems(dialogModel.getTableList());
		dialog.content = content;
		dialog.setConfirmButton("申购", new DialogListener() {

			@Override
			public void onListener() {
				// On this path submission waits for onSuccess; onFailure only calls showMessage,
				// so no order is sent.
				if(AppConfig.isNewAppropriateness() && AppConfig.getFlag()== 8650){
					pendingEntrusts = entrusts;
					AppropriatenessManager.getInstance().begin(getActivity(), ConBondEntrustOneKey.this, null,
							null, null, "31", "1", "0");

				}else{
					submitEntrust(entrusts, null);
				}
			}
		});
		dialog.setCancelButton(getString(R.string.cancel),null);
		dialog.setCancelable(false);
		dialog.showIfAttached(getActivity());
	}
}
