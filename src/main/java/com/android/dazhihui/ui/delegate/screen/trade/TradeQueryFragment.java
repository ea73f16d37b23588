/*
 * Configures a shared trade-query table by a numeric `category` and lets the user cancel listed
 * entrusts, optionally followed by a buy or sell screen. The setup hooks readArguments, onInitTop,
 * onInitData, createConfig and decorateRequest each switch on `category` (and sometimes `title`)
 * to pick the mode, sort key, date window and extra request fields. processRows and
 * onAdapterReady/onBindRow then shape and wire the rows, routing taps into showCancelDialog,
 * showDetailDialog or showConfirmDialog. Those dialogs call requestCancel, and handleResponse
 * matches the reply against `cancelRequest`. The secondary "cancel and buy/sell" buttons must
 * store stockCode, entrustPrice, specialFlag and entrustNo, and the dialog must set `direction`,
 * before requestCancel, because handleResponse reads those fields later to open the follow-up
 * screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferConfig;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeFragmentActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Behaviour is driven almost entirely by the inherited `category`, so a new category usually needs
 * matching cases in several of the switches below, and these must be kept consistent with each
 * other.
 */
public class TradeQueryFragment extends TradeNormalQueryFragment{

	/**
	 * Compared against a fixed cancel title and R.string.HZ_CD to switch categories 12344 and
	 * 12912 between a cancel-style flow and a plain detail-row flow.
	 */
	private String title;
	/**
	 * Kept so handleResponse can tell the cancel reply apart from other replies by identity; each
	 * requestCancel call replaces it.
	 */
	private TradeRequest2 cancelRequest;// 撤单请求
	/**
	 * Set whenever a cancel dialog is built, from qp.stockCode or row field 1026. "0" offers
	 * cancel-and-buy and "1" offers cancel-and-sell, and handleResponse reads it again to choose
	 * the buy or sell screen.
	 */
	private String direction;// 买卖方向
	/**
	 * These four values are copied from the row by a secondary dialog button just before
	 * requestCancel(fields, true), then handed to the follow-up trade screen in handleResponse.
	 */
	String stockCode;// 证券代码
	String entrustPrice;// 委托价格
	String specialFlag;
	String entrustNo;
	/** Category 12692 under the special flag keeps only the rows whose 6013 equals this (argument "filter"). */
	private String filter;
	/**
	 * Cached from AppConfig2 on resume and on refresh, then handed to onDialog.
	 */
	private ViewMode viewMode;


	@Override
	public final void readArguments() {
		// With no arguments, category, filter and title keep their field defaults. A category of 0
		// falls through to the default branch of every switch.
		Bundle args = getArguments();
		if (args != null) {
			category = args.getInt("category", 0);
			filter = args.getString("filter");
			title = args.getString("title", "");
		}
	}

	@Override
	public final void initTableView() {
		super.initTableView();
		// The fee tip header is added only for flag 8661 and category 11150. It is inflated
		// without a parent and installed as the top view before its text is filled.
		if (AppConfig.getFlag() == 8661 && category == 11150) {
			LinearLayout tipLayout = (LinearLayout) layoutInflater.inflate(R.layout.zjls_tip_layout, null);
			setTopView(tipLayout);
			((TextView) tipLayout.findViewById(R.id.tip_tv))
					.setText("“手续费”=“佣金”+“交易所规费”，客户实际支付的手续费以“佣金”+“交易所规费”之和为准");
		}
	}

	@Override
	public final void onInitTop() {
		// At most one mode flag is set, with priority special, then trade, then delegate. Category
		// 12886 sets none of them and keeps whatever the base class has.
		if (category == 12912
				|| category == 12914
				|| category == 12918
				|| category == 12920
				|| category == 11140
				|| category == 11134
				|| category == 11142
				|| category == 11136
				|| category == 12344
				|| category == 12346) {
			isSpecialMode = true;
		} else if (category == 11150
				|| category == 11152) {
			isTradeMode = true;
		} else if (category != 12886) {
			isDelegateMode = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, not cached once, so onDialog sees the current global view mode.
		viewMode = AppConfig2.getInstance().viewMode;
		onDialog(viewMode);
	}

	@Override
	public final void refresh() {
		super.refresh();
		// A null tableLayout means the table view is not built yet, so the refresh stops before
		// refreshTable and onDialog.
		if (tableLayout == null) {
			return;
		}
		refreshTable();
		viewMode = AppConfig2.getInstance().viewMode;
		onDialog(viewMode);
	}

	@Override
	public final void onInitData() {
		// Categories not listed keep the inherited sortField. For 11134 and 11140 these keys match
		// the date keys chosen in onAdapterReady.
		if (category == 11140
				|| category == 22066) {
			sortField = "1046";
		} else if (category == 11134
				|| category == 22064) {
			sortField = "1039";
		}
	}

	@Override
	public final QueryConfig createConfig(QueryConfig config) {
		// Categories not listed leave config untouched. type selects the query layout, and every
		// group that sets offsets uses the -6 to 0 window, except 11124 when TransferConfig.mode
		// is not "1".
		switch (category) {
		case 1:
		case 2:
		case 11132:
			config.type = 3;
			break;
		case 3:
		case 4:
		case 11136:
		case 11142:
		case 11148:
		case 11150:
		case 11164:
		case 12024:
		case 12346:
		case 12916:
		case 12918:
		case 12920:
			config.type = 16;
			config.startOffset = -6;
			config.endOffset = 0;
			break;
		case 11134:
		case 11140:
		case 12344:
		case 12410:
		case 12692:
		case 12886:
		case 12912:
		case 12914:
		case 22064:
		case 22066:
			// For these categories, the two cancel titles pick type 3, the same type as the cancel
			// lists 1, 2 and 11132. Any other title picks type 2.
			if (title.equals("分级基金撤单") || title.equals(getResources().getString(R.string.HZ_CD))) {
				config.type = 3;
			} else {
				config.type = 2;
			}
			break;
		case 11152:
			// With sharedText "1" the type is 17, and decorateRequest then leaves out the 1028 =
			// "9" field.
			if (TradeConfig.sharedText.equals("1")) {
				config.type = 17;
			} else {
				config.type = 16;
			}
			config.startOffset = -6;
			config.endOffset = 0;
			break;
		case 11124:
			config.type = 18;
			// Mode "1" uses the -6..0 window. Any other mode uses 0..0, and decorateRequest pins
			// 1022 and 1023 to today to match.
			if (TransferConfig.mode.equals("1")) {
				config.startOffset = -6;
				config.endOffset = 0;
			} else {
				config.startOffset = 0;
				config.endOffset = 0;
			}
			break;
		default:
			break;
		}
		// Applied after the switch, so under flag 8661 every category gets these three range
		// labels.
		if (AppConfig.getFlag() == 8661) {
			setQueryLabels("近一周", "近半月", "近一月");
		}
		return config;
	}

	@Override
	public final TradeResult decorateRequest(TradeResult tr) {
		// Adds per-category fields to the outgoing query and returns the same chained result.
		// Categories 2, 3, 4, 22064 and 22066 also pass through appendSpecialFlag. Categories 2,
		// 22064 and 22066 pin both 1022 and 1023 to TradeSession.getDate(0).
		switch (category) {
		case 1:
			tr.put("1036", "").put("1026", "4");
			break;
		case 2:
			tr.put("1036", "").put("1214", "1").put("1026", "2").put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0));
			tr = appendSpecialFlag(tr);
			break;
		case 3:
			tr.put("1036", "").put("1026", "2");
			tr = appendSpecialFlag(tr);
			break;
		case 4:
			tr.put("1036", "").put("1026", "2").put("1217", 1);
			tr = appendSpecialFlag(tr);
			break;
		case 11124:
			// Mirrors createConfig: only a non-"1" transfer mode restricts the query to today.
			if (!TransferConfig.mode.equals("1")) {
				tr.put("1022", TradeSession.today()).put("1023", TradeSession.today());
			}
			if(getActivity() instanceof TransferMenuNew){
	            TransferMenuNew menu = (TransferMenuNew) getActivity();
	            // The spinner position is checked against both arrays. A position past either
	            // array's end sends no 1186 or 1028 instead of throwing.
	            if (menu. currencyIndexes != null && menu. accountIds != null && bankSpinner.getSelectedItemPosition() < menu. currencyIndexes.length && bankSpinner.getSelectedItemPosition() < menu.accountIds.length) {
            		int moneyType = menu. currencyIndexes[bankSpinner.getSelectedItemPosition()];
            		tr.put("1186", menu.accountIds[bankSpinner.getSelectedItemPosition()]).put("1028", moneyType);
	            }

			}
			break;
		case 11132:
			tr.put("1036", "").put("1026", "");
			break;
		case 11134:
			tr.put("1036", "").put("1026", "2").put("1206", "").put("1277", "");
			break;
		case 11140:
			tr.put("1036", "").put("1026", "2").put("1217", 1).put("1206", "").put("1277", "");
			break;
		case 11150:
			// Flag 8647 sends an empty 1028; every other flag sends "0".
			if (AppConfig.getFlag() == 8647) {
				tr.put("1028", "");
			} else {
				tr.put("1028", "0");
			}
			break;
		case 11152:
			if (!TradeConfig.sharedText.equals("1")) {
				tr.put("1028", "9");
			}
			break;
		case 11164:
			tr.put("1028", "0");
			break;
		case 12344:
			tr.put("1206", "").put("1277", "");
			if (title.equals(getResources().getString(R.string.HZ_CD))) {
				tr.put("1214", "1");
			}
			break;
		case 12692:
			// The same isSpecialFlag condition gates the 6013 filter in processRows, so the extra
			// fields and the filtering apply together.
			if (AppConfig.isSpecialFlag()) {
				tr.put("1206", 0).put("1277", 0).put("2315", "2");
			}
			break;
		case 12886:
			tr.put("2315", 0);
			break;
		case 12912:
			tr.put("1972", "");
			// 1214 is "1" for the two cancel titles and "0" otherwise, consistent with the type
			// chosen in createConfig.
			if (!title.equals("分级基金撤单") && !title.equals(getResources().getString(R.string.HZ_CD))) {
				tr.put("1214", "0");
			} else {
				tr.put("1214", "1");
			}
			break;
		case 22064:
			tr.put("1036", "").put("1026", "2").put("1022", TradeSession.getDate(0))
					.put("1023", TradeSession.getDate(0)).put("1206", "").put("1277", "");
			tr = appendSpecialFlag(tr);
			break;
		case 22066:
			tr.put("1036", "").put("1026", "2").put("1217", 1)
					.put("1022", TradeSession.getDate(0))
					.put("1023", TradeSession.getDate(0)).put("1206", "").put("1277", "");
			tr = appendSpecialFlag(tr);
			break;
		default:
			break;
		}
		return tr;
	}

	/**
	 * Reads int "special_flag" from the activity's intent extras, or from the fragment arguments
	 * when the extras are null, defaulting to 2. It swaps values: 2 sends 1021 = "3", 3 sends 1021
	 * = "2", and any other value adds nothing. Example: an absent key gives 2, so 1021 = "3". A
	 * null intent skips both sources and returns tr unchanged.
	 */
	private TradeResult appendSpecialFlag(TradeResult tr) {

		if(getActivity().getIntent()!=null){
			Bundle bundle = getActivity().getIntent().getExtras();
			if (null == bundle) {
				bundle = getArguments();
			}
			if (bundle != null) {
				String specialflag = null;
				int sf = bundle.getInt("special_flag", 2);
				if(sf == 2){
					specialflag = "3";
				}else if(sf == 3){
					specialflag = "2";
				}
				if(specialflag!=null){
					tr.put("1021", specialflag);
				}
			}
		}
		return tr;
	}

	@Override
	public final void onBindRow(TableLayoutGroup.TableRow2 row, int index, String[] fields, String[] keys) {
		super.onBindRow(row, index, fields, keys);
		switch (category) {
			case 1:
			case 2:
			case 11132:
				showDetailDialog(index, fields, keys);
				break;
			case 11134:
			case 11136:
			case 11140:
			case 11142:
			case 11150:
			case 11152:
			case 11164:
			case 12346:
			case 12914:
			case 12918:
			case 12920:
				bindDetailRow(row, index, fields, keys);
				break;
            case 12344:
                if (title.equals(getResources().getString(R.string.HZ_CD))) {
                    showDetailDialog(index, fields, keys);
                } else {
                    bindDetailRow(row, index, fields, keys);
                }
                break;
			case 12912:
				if (title.equals("分级基金撤单") || title.equals(getResources().getString(R.string.HZ_CD))) {
					showDetailDialog(index, fields, keys);
				} else {
					bindDetailRow(row, index, fields, keys);
				}
				break;
			default:
				break;
			}
	}

	@Override
	public final void onAdapterReady(InfoQueryAdapter queryAdapter) {
		super.onAdapterReady(queryAdapter);
		// Branch order matters because each early return skips the rest. The fixed cancel title
		// with 12912 is checked before the general 12912 branch, so it gets queryType 5 and a
		// text-click cancel dialog instead of type 4 with dates.
		queryAdapter.showIcon = true;
		if (category == 11150 || category == 12916) {
			queryAdapter.queryType = 2;
			return;
		} else if (category == 11132 || category == 1 || category == 2) {
			queryAdapter.queryType = 3;
			// A text tap hands that row's QueryParams to showCancelDialog, which reads direction
			// from qp.stockCode.
			queryAdapter.textClickListener = new InfoQueryAdapter.TextClickListener() {

				@Override
				public void onTextClick(QueryParams qp, String[] titles, String[] keys) {
					showCancelDialog(qp, titles, keys);
				}
			};
			return;
		} else if (title.equals("分级基金撤单") && category == 12912) {
			queryAdapter.queryType = 5;
			queryAdapter.textClickListener = new InfoQueryAdapter.TextClickListener() {

				@Override
				public void onTextClick(QueryParams qp, String[] titles, String[] keys) {
					showCancelDialog(qp, titles, keys);
				}
			};
			return;
		} else if (category == 12912 || category == 12914 || category == 12918 || category == 12920
				|| category == 12344 || category == 12346) {
			// 12344 and 12346 use queryType 0; 12912, 12914, 12918 and 12920 use 4.
			if (category != 12344 && category != 12346) {
				queryAdapter.queryType = 4;
			} else {
				queryAdapter.queryType = 0;
			}
			// For HZ_CD with 12344, an action icon opens a confirm dialog built from the tapped
			// row. Otherwise the row shows a date from 1039 for 12912, 12914 and 12344, and from
			// 1038 for 12918, 12920 and 12346.
			if (title.equals(getResources().getString(R.string.HZ_CD)) && category == 12344) {
				queryAdapter.actionIcon = R.drawable.fund_chedan;
				queryAdapter.iconClickListener = new InfoQueryAdapter.IconClickListener() {
					@Override
					public void onIconClick(QueryParams qp, String[] titles, String[] keys) {
						Hashtable<String, String> fields = qp.fields;
						DialogModel dm = DialogModel.create();
						String value;
						for (int i = 0; i < keys.length; i++) {
							// Titles and keys are paired by index; a missing value shows as an
							// empty string instead of being formatted.
							value = fields.get(keys[i]) == null ? "" : TradeSession.formatValue(keys[i], fields.get(keys[i]));
							dm.add(titles[i] + ":", value);
						}
						showConfirmDialog(dm.getTableList(), fields);
					}
				};
			} else {
                queryAdapter.showDate = true;
                if (category == 12912 || category == 12914 || category == 12344) {
                    queryAdapter.dateKey = "1039";
                } else {
                    queryAdapter.dateKey = "1038";
                }
            }
            return;
		} else if (category == 11152) {
			queryAdapter.queryType = 2;
		} else if (category == 11124) {
			queryAdapter.queryType = 12;
		} else if (category == 11134 || category == 11140) {
			queryAdapter.queryType = 0;
			queryAdapter.showDate = true;
			if (category == 11134) {
				// Same keys that onInitData sets as sortField for these two categories.
				queryAdapter.dateKey = "1039";
			} else {
				queryAdapter.dateKey = "1046";
			}
		}
	}

	/**
	 * Lists each title with its formatted value and adds a plain confirm, which cancels without a
	 * follow-up. Direction "0" or "1" adds a secondary button that stores the code (1036, or 1090
	 * when empty), price 1041, flag 1021 and 1019, then cancels with refresh true. Any other or
	 * empty direction shows only confirm and cancel.
	 */
	private void showCancelDialog(QueryParams qp, String[] titles, String[] keys) {
		final Hashtable<String, String> fields = qp.fields;
		DialogModel
				dm = DialogModel.create();
		String value;
		for (int i = 0; i < keys.length; i++) {
			value = fields.get(keys[i]) == null ? "" : TradeSession.formatValue(keys[i], fields.get(keys[i]));
			dm.add(titles[i] + ":", value);
		}

		BaseDialog dlg = new BaseDialog();
		dlg.setTitle(getString(R.string.confirmcancel));
		dlg.setListItems(dm.getTableList());
		dlg.content = getString(R.string.ifwantcancel);
		dlg.style = 2;
		dlg.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				requestCancel(fields, false);
			}
		});

		// Stored in the field, not a local, because handleResponse needs it after the cancel reply
		// arrives.
		direction = qp.stockCode;
		if (!TextUtils.isEmpty(direction)) {
			if (direction.equals("0")) {
				dlg.setSecondaryButton(getString(R.string.cancelandbuy), new BaseDialog.DialogListener() {

					@Override
					public void onListener() {
						stockCode = Functions.nonNull(fields.get("1036"));
						if (TextUtils.isEmpty(stockCode)) {
							stockCode = Functions.nonNull(fields.get("1090"));
						}
						entrustPrice = Functions
								.nonNull(fields.get("1041"));
						specialFlag = Functions
								.nonNull(fields.get("1021"));
						entrustNo = Functions
								.nonNull(fields.get("1019"));

						requestCancel(fields, true);
					}
				});
			} else if (direction.equals("1")) {
				dlg.setSecondaryButton(getString(R.string.cancelandsell), new BaseDialog.DialogListener() {

					@Override
					public void onListener() {
						stockCode = Functions.nonNull(fields.get("1036"));
						if (TextUtils.isEmpty(stockCode)) {
							stockCode = Functions.nonNull(fields.get("1090"));
						}
						entrustPrice = Functions
								.nonNull(fields.get("1041"));
						specialFlag = Functions
								.nonNull(fields.get("1021"));
						entrustNo = Functions
								.nonNull(fields.get("1019"));
						requestCancel(fields, true);
					}
				});
			}
		}
		dlg.setCancelButton(getString(R.string.cancel), null);
		// Only this dialog overrides the confirm colour; showConfirmDialog keeps the default.
		dlg.confirmColorOverride = getActivity().getResources().getColor(R.color.dialog_blue);
		dlg.showIfAttached(getActivity());
	}

	@Override
	public final void arrangeDualColumns() {
		super.arrangeDualColumns();
		// Only 12912 rebuilds the table when the query is confirmed.
		if (category == 12912) {
			refreshTable();
		}
	}

	@Override
	public final void onDialog(ViewMode viewMode) {
		if (category == 11124) {
			if (tableLayout != null) tableLayout.setVisibility(View.GONE);
			if (refreshListView != null) refreshListView.setVisibility(View.VISIBLE);
		}else{
			super.onDialog(viewMode);
		}
	}

	@Override
    public final List<TableLayoutGroup.TableRow2> processRows(List<TableLayoutGroup.TableRow2> rows, TradeResult result) {
		// 只保留 6013 字段与 filter 相同的行
		if (AppConfig.isSpecialFlag() && category == 12692) {
			// The indexes of result rows whose 6013 equals filter are collected, then rows at the
			// same positions are kept in order, so rows.get(i) must correspond to result row i.
			// Example: 6013 values A, B, A with filter A give s = [0, 2], which keeps rows 0 and
			// 2. No match sets the no-record background and returns an empty list.
			List<TableLayoutGroup.TableRow2> list = new ArrayList<>();
			ArrayList<Integer> s = new ArrayList<Integer>();
			String stockname;
			for (int i = 0; i < result.getRowCount(); i++) {
				stockname = result.getField(i, "6013");
				if (filter.equals(stockname)) {
					s.add(i);
				}
			}
			if (s.isEmpty()) {
				tableLayout.setBackgroundResource(R.drawable.norecord);
			} else {
				for (int j = 0; j < rows.size(); j++) {
					for (int k = 0; k < s.size(); k++) {
						if (s.get(k) == j) {
							list.add(rows.get(j));
						}
					}
				}
			}
			rows = list;
		}
		return rows;
	}

	@Override
	public final int mapTableType(int id) {
		if (category == 2 || category == 3) {
			return 22064;
		} else if (category == 4) {
			return 22066;
		} else if (category == 1) {
			return 11132;
		}
		return super.mapTableType(id);
	}

    private void showDetailDialog(int index, String[] fields, String[] keys) {
        // The row values come from getRowData(index), while fields here holds the column titles.
        // titles and keys are paired by position, so they must be the same length.
        final Hashtable<String, String> fieldss = getRowData(index);
        // The raw row map, not the formatted values, is passed on, so requestCancel sends
        // unformatted field values.
        DialogModel dm = DialogModel.create();
        String value;
        for (int i = 0; i < keys.length; i++) {
            value = fieldss.get(keys[i]) == null ? "" : TradeSession.formatValue(keys[i], fieldss.get(keys[i]));
            dm.add(fields[i] + ":", value);
		}
		showConfirmDialog(dm.getTableList(), fieldss);
	}

	/**
	 * Same layout as showCancelDialog, but direction comes from row field 1026 and the code has no
	 * 1090 fallback. Under NationalDebtMain with flag 8627, no secondary buttons are offered and
	 * direction is left as it was. That only matters when refresh is true, which only the
	 * secondary buttons pass.
	 */
	private void showConfirmDialog(ArrayList<String[]> dm, final Hashtable<String, String> fields) {
		BaseDialog dlg = new BaseDialog();
		dlg.setTitle(getString(R.string.ifwantcancel));
		dlg.setListItems(dm);
		dlg.style = 2;
		dlg.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				requestCancel(fields, false);
			}
		});
		if (!(getActivity() instanceof NationalDebtMain &&
				AppConfig.getFlag() == 8627)) {
			direction = fields.get("1026");
			if (!TextUtils.isEmpty(direction)) {
				if (direction.equals("0")) {
					dlg.setSecondaryButton(getString(R.string.cancelandbuy), new BaseDialog.DialogListener() {

						@Override
						public void onListener() {
							stockCode = Functions.nonNull(fields.get("1036"));
							entrustPrice = Functions.nonNull(fields.get("1041"));
							specialFlag = Functions.nonNull(fields.get("1021"));
							entrustNo = Functions.nonNull(fields.get("1019"));

							requestCancel(fields, true);
						}
					});
				} else if (direction.equals("1")) {
					dlg.setSecondaryButton(getString(R.string.cancelandsell), new BaseDialog.DialogListener() {

						@Override
						public void onListener() {
							stockCode = Functions.nonNull(fields.get("1036"));
							entrustPrice = Functions.nonNull(fields.get("1041"));
							specialFlag = Functions.nonNull(fields.get("1021"));
							entrustNo = Functions.nonNull(fields.get("1019"));

							requestCancel(fields, true);
						}
					});
				}
			}
		}
		dlg.setCancelButton(getString(R.string.cancel), null);
		dlg.showIfAttached(getActivity());
	}

	// 请求撤单
	public final void requestCancel(Hashtable<String, String> fields, boolean refresh) {
		// tr stays null, and nothing is sent, when the session is logged out or no category/title
		// branch matches. Missing row fields become empty strings. Category 2 sends 22068 with
		// only 1800. Categories 1 and 11132 send 11114 with 1212 = "1". 12912 with a cancel title
		// sends 12910 with 2315 = "0". 12344 with HZ_CD sends 12348.
		TradeResult tr = null;
		if (TradeSession.isLoggedIn()) {
			if (2 == category) {
				String chedanDate = Functions.nonNull(fields.get("1800"));
				tr = TradeSession.newRequest("22068").put("1800", chedanDate);
			} else if (category == 11132 || category == 1) {
				String markercode = Functions.nonNull(fields.get("1036"));
				String code = Functions.nonNull(fields.get("1037"));
				String chedanType = Functions.nonNull(fields.get("1026"));
				String chedanID = Functions.nonNull(fields.get("1042"));
				String hth = Functions.nonNull(fields.get("1019"));
				String dwc = Functions.nonNull(fields.get("1003"));
				String chedanDate = Functions.nonNull(fields.get("1800"));
				tr = TradeSession.newRequest("11114").put("1212", "1").put("1036", markercode).put("1037", code).put("1026", chedanType)
						.put("1042", chedanID).put("1019", hth).put("1003", dwc).put("1800", chedanDate);
			} else if ((title.equals("分级基金撤单") || title.equals(getResources().getString(R.string.HZ_CD))) && category == 12912) {
				String wtlsh = Functions.nonNull(fields.get("1042"));
				String chedanDate = Functions.nonNull(fields.get("1800"));
				tr = TradeSession.newRequest("12910").put("1042", wtlsh).put("1800", chedanDate).put("2315", "0");
			} else if (title.equals(getResources().getString(R.string.HZ_CD)) && category == 12344) {
                String code = fields.get("1036") == null ? "" : fields.get("1036");
                String wtlsh = fields.get("1042") == null ? "" : fields.get("1042");
                String hth = fields.get("1019") == null ? "" : fields.get("1019");
                String entrustDirection = fields.get("1021") == null ? "" : fields.get("1021");
                String chedanDate = fields.get("1800") == null ? "" : fields.get("1800");
                tr = TradeSession.newRequest("12348");
                tr.put("1036", code == null ? "" : code)
                        .put("1042", wtlsh == null ? "" : wtlsh)
                        .put("1019", hth == null ? "" : hth)
                        .put("1021", entrustDirection == null ? "" :entrustDirection)
                        .put("1800", chedanDate == null ? "" : chedanDate);
            }
		}
		if (tr != null) {
			// The request travels as a single packet. refresh rides on the request object so
			// handleResponse knows whether to open a follow-up screen, and the listener is
			// registered before sending so the reply comes back here.
			Packet2[] request = new Packet2[1];
			request[0] = new Packet2(tr.getBytes());
			cancelRequest = new TradeRequest2(request);
			cancelRequest.refresh = refresh;
			registRequestListener(cancelRequest);
			sendRequest(cancelRequest, true);
		}
	}

	@Override
	public void handleResponse(RequestHandle request, Response response_) {
		// The base class handles its own requests first; only the reply whose handle is
		// cancelRequest is processed below.
		super.handleResponse(request, response_);
		Packet2 result = ((TradeResponse2) response_).packet;
		if (request == cancelRequest) {
			TradeResult tr = TradeResult.parse(result.payload);
			// Captured as a final local so the dialog listener can still use it after
			// cancelRequest is replaced by a later cancel.
			final boolean refresh = cancelRequest.refresh.booleanValue();
			// On success, field 1208 of the first row is shown as the message. On failure, field
			// 21009 is shown and the table is not refreshed.
			if (tr.isSuccess()) {
				BaseDialog dlg = new BaseDialog();
				dlg.setTitle(getResources().getString(R.string.warn));
				dlg.content = tr.getField(0, "1208");
				dlg.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {

					@Override
					public void onListener() {
						// The follow-up screen opens only for the cancel-and-buy/sell paths.
						// specialFlag, parsed from row field 1021, chooses the destination: 2 to 5
						// and default open the common stock screen, 9 and 10 the three-trade
						// activity, and 17 and 21 GgtEntrust with sh_sz_type 0 or 1.
						if (refresh && !TextUtils.isEmpty(direction)) {
							if (direction.equals("0")) {
								int specialFlag_int = Functions.parseInt(specialFlag);
								Bundle bundle = new Bundle();
								Resources res = getActivity().getResources();
								switch (specialFlag_int) {
									case 2:
									case 3:
									case 4:
									case 5:
										// 查看是否有对应已开启的activity
										if (getActivity() instanceof TradeCommonStock) {
											((TradeCommonStock) getActivity()).stockCode = stockCode;
											((TradeCommonStock) getActivity()).account = entrustNo;
											((TradeCommonStock) getActivity()).selectTab(0);
										} else if (getActivity() instanceof TradeCommonStock) { // 普通交易页面
											((TradeCommonStock) getActivity()).stockCode = stockCode;
											((TradeCommonStock) getActivity()).account = entrustNo;
											((TradeCommonStock) getActivity()).selectTab(0);
										} else {
											bundle.putInt("type", 0);
											bundle.putString("scode", stockCode);
											bundle.putString("saccount", entrustNo);
											startActivity(TradeCommonStock.class, bundle);
										}
										break;
									case 9:
									case 10:
										// With support for the newer rules, the screen gets
										// id_Mark 22032 and mark_type 9; otherwise it gets 11146
										// and 2. screenId 0 is the buy side.
										if (AppConfig.isSupportNewThreeBan()) {
											if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
												bundle.putInt("screenId", 0);
												bundle.putInt("id_Mark", 22032);
												bundle.putInt("mark_type", 9);
												bundle.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMR));
												bundle.putString("scode", stockCode);
												bundle.putString("saccount", entrustNo);
												startActivity(ThreeTradeFragmentActivity.class, bundle);
											} else {
												bundle.putInt("screenId", 0);
												bundle.putInt("id_Mark", 11146);
												bundle.putInt("mark_type", 2);
												bundle.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMR));
												bundle.putString("scode", stockCode);
												bundle.putString("saccount", entrustNo);
												startActivity(ThreeTradeFragmentActivity.class, bundle);
											}
										} else {
											showMessage("现有交易功能暂不支持新三板交易");
										}
										break;
									case 17:
										if (AppConfig.isSupportTradeGgt()) {
											bundle.putString("codes", stockCode);
											bundle.putString("saccount", entrustNo);
											bundle.putInt("type", 0);// 买入
											bundle.putInt("sh_sz_type", 0);
											startActivity(GgtEntrust.class, bundle);
										} else {
											showMessage("现有交易功能暂不支持沪港通交易");
										}
										break;
									case 21:
										if (AppConfig.isSupportTradeSgt()) {
											bundle.putString("codes", stockCode);
											bundle.putString("saccount", entrustNo);
											bundle.putInt("type", 0);// 买入
											bundle.putInt("sh_sz_type", 1);
											startActivity(GgtEntrust.class, bundle);
										} else {
											showMessage("现有交易功能暂不支持深港通交易");
										}
										break;
									default:
										// 查看是否有对应已开启的activity
										if (getActivity() instanceof TradeCommonStock) {
											((TradeCommonStock) getActivity()).stockCode = stockCode;
											((TradeCommonStock) getActivity()).account = entrustNo;
											((TradeCommonStock) getActivity()).price = entrustPrice;
											((TradeCommonStock) getActivity()).selectTab(0);
										} else if (getActivity() instanceof TradeCommonStock) { // 普通交易页面
											((TradeCommonStock) getActivity()).stockCode = stockCode;
											((TradeCommonStock) getActivity()).account = entrustNo;
											((TradeCommonStock) getActivity()).price = entrustPrice;
											((TradeCommonStock) getActivity()).selectTab(0);
										} else {
											bundle.putInt("type", 0);
											bundle.putString("sprice", entrustPrice);
											bundle.putString("scode", stockCode);
											bundle.putString("saccount", entrustNo);
											startActivity(TradeCommonStock.class, bundle);
										}
										break;
								}

							} else if (direction.equals("1")) {
								// Mirror of the buy branch with tab 1, type 1 and screenId 1. Here
								// even the default case passes no price.
								int specialFlag_int = Functions.parseInt(specialFlag);
								Bundle bundle = new Bundle();
								Resources res = getActivity().getResources();

								switch (specialFlag_int) {
									case 2:
									case 3:
									case 4:
									case 5:
										// 查看是否有对应已开启的activity
										if (getActivity() instanceof TradeCommonStock) {
											((TradeCommonStock) getActivity()).stockCode = stockCode;
											((TradeCommonStock) getActivity()).account = entrustNo;
											((TradeCommonStock) getActivity()).selectTab(1);
										} else if (getActivity() instanceof TradeCommonStock) { // 普通交易页面
											((TradeCommonStock) getActivity()).stockCode = stockCode;
											((TradeCommonStock) getActivity()).account = entrustNo;
											((TradeCommonStock) getActivity()).selectTab(1);
										} else {
											bundle.putInt("type", 1);
											bundle.putString("scode", stockCode);
											bundle.putString("saccount", entrustNo);
											startActivity(TradeCommonStock.class, bundle);
										}
										break;
									case 9:
									case 10:
										if (AppConfig.isSupportNewThreeBan()) {
											if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
												bundle.putInt("screenId", 1);
												bundle.putInt("id_Mark", 22032);
												bundle.putInt("mark_type", 9);
												bundle.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMC));
												bundle.putString("scode", stockCode);
												bundle.putString("saccount", entrustNo);
												startActivity(ThreeTradeFragmentActivity.class, bundle);
											} else {
												bundle.putInt("screenId", 1);
												bundle.putInt("id_Mark", 11146);
												bundle.putInt("mark_type", 2);
												bundle.putString("scode", stockCode);
												bundle.putString("saccount", entrustNo);
												bundle.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMC));
												startActivity(ThreeTradeFragmentActivity.class, bundle);
											}
										} else {
											showMessage("现有交易功能暂不支持新三板交易");
										}
										break;
									case 17:
										if (AppConfig.isSupportTradeGgt()) {
											bundle.putString("codes", stockCode);
											bundle.putString("saccount", entrustNo);
											bundle.putInt("type", 1);// 卖出
											bundle.putInt("sh_sz_type", 0);
											startActivity(GgtEntrust.class, bundle);
										} else {
											showMessage("现有交易功能暂不支持沪港通交易");
										}
										break;
									case 21:
										if (AppConfig.isSupportTradeSgt()) {
											bundle.putString("codes", stockCode);
											bundle.putString("saccount", entrustNo);
											bundle.putInt("type", 1);// 卖出
											bundle.putInt("sh_sz_type", 1);
											startActivity(GgtEntrust.class, bundle);
										} else {
											showMessage("现有交易功能暂不支持深港通交易");
										}
										break;
									default:
										if (getActivity() instanceof TradeCommonStock) {
											((TradeCommonStock) getActivity()).stockCode = stockCode;
											((TradeCommonStock) getActivity()).account = entrustNo;
											((TradeCommonStock) getActivity()).selectTab(1);
										} else if (getActivity() instanceof TradeCommonStock) {
											((TradeCommonStock) getActivity()).stockCode = stockCode;
											((TradeCommonStock) getActivity()).account = entrustNo;
											((TradeCommonStock) getActivity()).selectTab(1);
										} else {
											bundle.putInt("type", 1);
											bundle.putString("scode", stockCode);
											bundle.putString("saccount", entrustNo);
											startActivity(TradeCommonStock.class, bundle);
										}
										break;
								}
							}
						}
					}
				});

				// The dialog cannot be dismissed without pressing confirm, which is the only way
				// the follow-up screen opens.
				dlg.setCancelable(false);
				dlg.showIfAttached(getActivity());
				// Runs as soon as the dialog is shown, without waiting for the button, so the list
				// reloads behind the dialog.
				refreshTable();
			} else {
				showMessage(tr.getField("21009"));
			}
		}
	}
}
