/*
 * Shows a table of registration institutions that a radio pair switches between unopened and
 * opened, and lets the user open an account at the institution picked in a drop-down.
 * prepareRequest and getExtraParams are base-class overrides: the first fills query parameters
 * from the checked radio, the second tags the request "Unopen" or "Open". onResponseParsed fills
 * the drop-down only from "Unopen" responses. The add button asks for confirmation and then sends
 * a "12900" request kept in openRequest. The requesting flag blocks a second send and is cleared
 * by handleResponse, handleTimeout or netException.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

public class OtcInstitution extends TradeTableBaseFragment {
	@Override
	public final void initTableView() {
		View contentView = layoutInflater.inflate(R.layout.trade_otc_institution, null);
		setContentView(contentView);
		this.accountEdit = (EditText) contentView.findViewById(R.id.et_zczh);
		// The account field cannot take focus, so it only displays the preset
		// TradeConstants.value1 value and is never typed into.
		this.accountEdit.setFocusable(false);
		accountEdit.setText(TradeConstants.value1);
		this.radioGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup);
		this.unopenRadio = (RadioButton) contentView.findViewById(R.id.rb_unopen);
		this.openRadio = (RadioButton) contentView.findViewById(R.id.rb_open);
		this.addButton = (Button) contentView.findViewById(R.id.btn_add);
		
		this.institutionDropDown = (DropDownEditTextView) contentView.findViewById(R.id.dd_djjg);
		// Not editable, so the selection can only come from the list built in onResponseParsed or
		// set by onRowSelected.
		this.institutionDropDown.setEditable(false);
		//委托请求添加按钮
		this.addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// Opening needs a non-empty code list and a non-null code at the selected
				// position; otherwise only the "parameter empty" message is shown.
				if(!(institutionCodes.size() <= 0) && institutionCodes.get(institutionDropDown.getSelectedItemPosition()) != null){
 		            DialogModel model = DialogModel.create();
 		            model.add("客户代码:", accountEdit.getText().toString());
 		            model.add("登记机构:", institutionDropDown.getCurrentItem());
 		            final BaseDialog dialog = new BaseDialog();
 		            dialog.setTitle("开户确认");
 		            dialog.setListItems(model.getTableList());
 		            dialog.content = "是否开户？";
 		            dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
 		                public void onListener() {
 		                		//发送请求
 		                        if (OtcInstitution.this.requesting) {
 		                            Toast toast = Toast.makeText(OtcInstitution.this.getActivity(), "　　委托请求正在发送中，请稍后点击。", Toast.LENGTH_SHORT);
 		                            toast.setGravity(Gravity.CENTER, 0, 0);
 		                            toast.show();
 		                            return;
 		                        }
 		                        // The position is read again at confirm time, so the code sent is
 		                        // the one selected when the user confirms.
 		                        int index = institutionDropDown.getSelectedItemPosition();
 		                        TradeResult result = TradeSession.newRequest("12900").put("6110", institutionCodes.get(index)).put("1010", "1").put("2315", "2");
 		                        Packet2[] packets = {new Packet2(result.getData())};
 		            			// Stored in a field so the response, timeout and exception
 		            			// callbacks can recognise this request by identity.
 		            			openRequest = new TradeRequest2(packets);
 		            			OtcInstitution.this.registRequestListener(openRequest);
 		            			sendRequest(openRequest, true);
 		            			// Set only after sending, and cleared again by any of the three
 		            			// callbacks below.
 		            			requesting = true;
 		                }
 		            });
 		            dialog.setCancelButton("取消", null);
 		            dialog.showIfAttached(OtcInstitution.this.getActivity());
 		        }else{
 		        	showMessage("登记机构参数为空！");
 		        }        
 		    }					

 		});
		//单选按钮监听事件
		this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        @Override
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
		        	// Switching radios clears the table and queries again for the newly checked
		        	// mode.
		        	resetTable();
		            requestData(true);
					//清空集合
			    	institutionCodes.clear();
			    	institutionNames.clear();
			    	//清空下拉框数据
			    	institutionDropDown.setDataList(institutionNames, -1, false);
		        }
		    });
	}
	
	@Override
	public final TradeResult prepareRequest(TradeResult tradeResult) {
		//设置参数
		if(unopenRadio.isChecked()){
			// "1011" gets "2" for unopened and "1" for opened; if neither radio is checked, the
			// key is not put at all.
			tradeResult.put("1011", "2");
		} else if (openRadio.isChecked()){
			tradeResult.put("1011", "1");
		}
		
		tradeResult.put("2315", "2");
		return tradeResult;
	}

	@Override
	public final Object getExtraParams() {
		//修改解析集名
		if(unopenRadio.isChecked()){
			// This tag is compared in onResponseParsed; any state other than unopened yields
			// "Open", so those responses never touch the drop-down.
			return "Unopen";
		}else{
			return "Open";	
		}
	}

	/**
	 * Parallel lists: the entry at index i of institutionCodes belongs to the name at index i of
	 * institutionNames.
	 */
	ArrayList<String> institutionCodes = new ArrayList<String>();
	ArrayList<String> institutionNames = new ArrayList<String>();
	DropDownEditTextView institutionDropDown;
	EditText accountEdit;
	private RadioGroup radioGroup;
	private RadioButton unopenRadio;
	private RadioButton openRadio;

	private Button addButton;
	boolean requesting = false;
	TradeRequest2 openRequest = null;

	@Override
	public void handleResponse(RequestHandle requestId, Response r) {
		super.handleResponse(requestId, r);
		TradeResponse2 response = (TradeResponse2) r;
		Packet2 pack = response.packet;
		boolean connected = Packet2.checkConnected(pack, getActivity());
        // Cleared on every response, including table queries, not only for openRequest.
        requesting = false;
		// Only the open request's reply is handled here; table responses are left to the base
		// class.
		if (connected && requestId == openRequest) {
			TradeResult result = TradeResult.parse(pack.payload);
			if (result.isSuccess()) {
                String returnMessage = Functions.nonNull(result.getString(0, "1208"));
                this.showMessage(returnMessage, true);
			} else {
                this.showMessage(result.getString("21009"));
			}
		}
	}
	
	@Override
	public final void onResponseParsed(TradeResult tradeResult, RequestHandle handle) {
		//解析返回的参数
			if(((TradeRequest2) handle).extraParams != null ){
		    	if(("Unopen").equals(((TradeRequest2) handle).extraParams)) {
		            // Rows are appended; the lists are emptied only in the radio listener, so a
		            // second "Unopen" response adds to the existing entries.
		            if (tradeResult.isSuccess() && tradeResult.getRowCount() > 0) {
		            	//登记机构
			    		int total = tradeResult.getRowCount();
			    		for (int i = 0; i < total; ++i) {
			    			// The flag value picks which pair of field keys holds the code and the
			    			// name.
			    			if(AppConfig.getFlag() == 8662){
   			    				institutionCodes.add(Functions.nonNull(tradeResult.getString(i, "6110")));
   			    				institutionNames.add(Functions.nonNull(tradeResult.getString(i, "3195")));
   			    			}else{
   			    				institutionCodes.add(Functions.nonNull(tradeResult.getString(i, "1115")));
   			    				institutionNames.add(Functions.nonNull(tradeResult.getString(i, "1089")));
   			    			}								
		    			}
			    		// Selects the first entry once the list is filled.
			    		institutionDropDown.setDataList(institutionNames,0,false);
		            }
		    	}
	        }
	}

	@Override
	public final void onRowSelected(TableLayoutGroup.TableRow2 row, int selectedId,String[] selectedTexts, String[] selectedIds) {
		// Only in unopened mode does clicking a row move the drop-down selection.
		if(unopenRadio.isChecked()){
			int position = -1;
			Hashtable<String, String> clickData = this.getRowData(selectedId);
			// A missing "1089" value becomes "", which is then compared after trimming against
			// each drop-down entry.
			String jgmc = (clickData.get("1089") == null) ? "" : clickData.get("1089");
			//遍历登记机构下拉框的值
			for(int i = 0; i < institutionDropDown.getDataList().size();i++){
				 // The first matching entry wins; if nothing matches, position stays -1 and the
				 // selection is left as it was.
				 if(jgmc.trim().equals(institutionDropDown.getDataList().get(i))){	 
					 position = i;
					 break;
				 }
			}
			if(position != -1){
				institutionDropDown.setDataList(institutionDropDown.getDataList(),position,true);
			}
		}
	}

	@Override
	public final void fetchData() {
		requestData(true);
	}

	@Override
	public void handleTimeout(RequestHandle requestId) {
		super.handleTimeout(requestId);
		if (requestId == openRequest) {
			requesting = false;
		}
		// Messages are shown only while this fragment's activity is the current one; otherwise
		// only the flag is reset.
		if (OtcInstitution.this.getActivity() == AppContext.getInstance().getCurrentActivity()) {
			if(requestId == openRequest){
				Toast toast = Toast.makeText(OtcInstitution.this.getActivity(), "　　开户请求委托超时，请检查网络。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				// Any timeout other than the open request goes to the generic error dialog.
				showNetErrorDialog(1);
			}
		}
	}

	@Override
	public void netException(RequestHandle requestId, Exception e) {
		super.netException(requestId, e);
		if (requestId == openRequest) {
			requesting = false;
		}
		// Same rule as handleTimeout: UI only when this fragment's activity is current.
		if (OtcInstitution.this.getActivity() == AppContext.getInstance().getCurrentActivity()) {
			if(requestId == openRequest){
				Toast toast = Toast.makeText(OtcInstitution.this.getActivity(), "　　网络异常，请检查网络。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				showNetErrorDialog(9);
			}
		}
	}
	
}
