/*
 * Configures the shared table query screen for each query command, chosen by category.
 * readArguments takes the command and gotoFlag, createConfig picks the display type and offsets,
 * decorateRequest adds the fields each command sends, and onRowClick acts on a tapped row. On a
 * contract query, a tap copies the row into XwrEntrustBczy's static fields and closes the
 * activity. On a product query, a tap shows a confirmation that opens the financing screen.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.AppConfig;

import java.util.Hashtable;

/**
 * 小微融查询的通用Fragment
 */
public class XwrQueryFragment extends TradeNormalQueryFragment {

	/**
	 * 是否跳转的标志,默认不跳转
	 */
	private boolean gotoFlag = false;
	
	
	@Override
	public final void readArguments() {
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			category = bundle.getInt("category", 0);
			// gotoFlag is set by the menu's pledge-financing entry. For categories 12730 and 12738
			// it switches the display type from 2 to 3.
			gotoFlag = bundle.getBoolean("gotoFlag", false);	
		}
	}

	@Override
	public final void refresh() {
		super.refresh();
		// tableLayout is null until the base fragment builds its table, so data is reloaded only
		// after that.
		if (tableLayout == null) {
			return;
		}
		refreshTable();
	}
	
    //设置数据显示的请求类型
	@Override
	public final QueryConfig createConfig(QueryConfig qryCfg) {
		switch (category) {
		case 12730:
			if(gotoFlag){
				qryCfg.type = 3;
			}else{
				qryCfg.type = 2;
			}
			break;

		case 12732:// 小微融标的证券查询
			qryCfg.type = 4;
			break;
			
		case 12734:// 小微融当日申请查询
			qryCfg.type = 2;
			break;
			
		case 12736:
			qryCfg.type = 8;
			// Only category 12736 sets start and end offsets (-6 and 0). Every other case leaves
			// them as the base class set them.
			qryCfg.startOffset = -6;
			qryCfg.endOffset = 0;
			break;
			
		case 12738:// 小微融合约查询
			if(gotoFlag){
				qryCfg.type = 3;
			}else{
				qryCfg.type = 2;
			}
			break;
			
		case 12740:
			qryCfg.type = 2;
			break;
		default:
			qryCfg.type = 2;
			break;
		}
		// For this app flag value, the period labels are replaced whatever the category is.
		if (AppConfig.getFlag() == 8661) {
			setQueryLabels("近一周","近半月","近一月");
		}
		return qryCfg;
	}

	//请求的命令字
	@Override
	public final TradeResult decorateRequest(TradeResult request) {
		// A category that matches no case is sent without any added fields.
		switch (category) {
		case 12730:
			request.put("1878", "");
			break;
		case 12732:// 小微融标的证券查询
			request.put("1021", "").put("2427", "")
			.put("2428", "");
			break;
			
		case 12734:// 小微融当日申请查询
			request.put("1021", "").put("1036", "").put("1878", "");
			break;

		case 12736:
			request.put("1021", "").put("1036", "")
					.put("1382", "").put("1966", "").put("1955", "3");
			break;
			
		case 12738:// 小微融合约查询
			request.put("1021", "").put("1036", "")
					.put("1382", "").put("1966", "").put("1022", "").put("1023", "").put("1955", "1");
			break;
		case 12740:
			request.put("1021", "").put("1036", "").put("1771", "")
			.put("1022", "").put("1023", "");
			break;
		}
		return request;
	}
	

	@Override
	public final int mapTableType(int tableIndex) {
		// Category 12736 maps to the table type of 12738 for every table index.
		if (category == 12736) {
			return 12738;
		}
		return super.mapTableType(tableIndex);
	}

	@Override
	public final void onRowClick(TableRow2 row, int pos, String[] records,
			String[] fields) {
		super.onRowClick(row, pos, records, fields);
		switch (category) {
		case 12738: // 合约查询
			// values is declared in the 12738 case and reused in 12730, because all cases of a
			// switch share one scope.
			Hashtable<String, String> values = getRowData(pos);
			XwrEntrustBczy.agreementNo = values.get("1771");
			XwrEntrustBczy.stockName = values.get("1878");
			XwrEntrustBczy.stockCode = values.get("1021");
			XwrEntrustBczy.extraCode = values.get("1800");
			// The activity closes right after the static fields are written, so the chosen
			// contract is left in XwrEntrustBczy for whichever screen reads it next.
			getActivity().finish();
			break;
		case 12730:
			values = getRowData(pos);
			String  productCode 	= values.get("1878");
			String  productName	 	= values.get("1879");
			String  productDays 	= values.get("1880");
			String  startDate 		= values.get("2432");
			String  rateNormal 		= values.get("1683");
			String 	rateUnnormal    =	values.get("1684");
			
			// Each append returns the same buffer, so all the named buffers are one object that
			// ends up holding the whole message.
			StringBuffer bufferBuffer = new StringBuffer();
			StringBuffer productCodeBuffer = bufferBuffer.append("产品代码：" + productCode+"\n");
			StringBuffer productNameBuffer = productCodeBuffer.append("产品名称：" + productName+"\n");
			StringBuffer productDaysBuffer = productNameBuffer.append("产品天数：" + productDays+"\n");
			// The due date is computed by XwrAuthHelper.shiftDate from the start date and the
			// product's day count.
			StringBuffer dueDateBuffer = productDaysBuffer.append("到期日期：" + XwrAuthHelper.shiftDate(startDate, productDays) +"\n");
			StringBuffer dueRedeemRateBuffer = dueDateBuffer.append("到期购回利率：" + rateNormal+"\n");
			StringBuffer earlyRedeemRateBuffer = dueRedeemRateBuffer.append("提前购回利率：" + rateUnnormal + "\n") ;
			StringBuffer finalintroduceBuffer = earlyRedeemRateBuffer.append("\t\t是否融资？" );
			
			showConfirmDialog("委托确认",
					finalintroduceBuffer.toString(),
					"进行融资", "取消",
					new BaseDialog.DialogListener() {
						@Override
						public void onListener() {

							// Confirming opens XwrFragmentActivity on command 12770 with mark type
							// 4001 and the chosen product code. This completes the menu path where
							// pledge financing first lists products through category 12730.
							Bundle bundle = new Bundle();
							bundle.putString("code", productCode);
							bundle.putInt("id_Mark", 12770);
							bundle.putInt("mark_type", 4001);
							bundle.putString("name_Mark", getResources()
									.getString(R.string.XWRMenu_ZYRZ));
							startActivity(XwrFragmentActivity.class, bundle);
						}
					}, null);
			break;
		}
	}
}
