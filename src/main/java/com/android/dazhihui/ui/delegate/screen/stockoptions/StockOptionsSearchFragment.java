/*
 * Table screen for picking an option contract: the user types a six-character code and chooses
 * between two markets, and each change reloads the table through refreshTable. prepareRequest adds
 * the typed code, or an empty string, and the chosen market to every data request. Tapping a
 * loaded row puts that row's 2285 value into the activity result as the "code" extra and closes
 * the activity.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

public class StockOptionsSearchFragment extends TradeTableBaseFragment implements View.OnClickListener {

	EditText searchEdit;
	String searchCode;

	@Override
	public void initTableView() {
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.stockoptions_searchfragment, null);
		setContentView(layout);
		searchEdit = (EditText) layout.findViewById(R.id.edit);
		shLayout = (LinearLayout) layout.findViewById(R.id.lay_sh);
		szLayout = (LinearLayout) layout.findViewById(R.id.lay_sz);
		shIndicator = layout.findViewById(R.id.v_sh);
		szIndicator = layout.findViewById(R.id.v_sz);
		shLabel = (TextView) layout.findViewById(R.id.tv_sh);
		szLabel = (TextView) layout.findViewById(R.id.tv_sz);

		shLayout.setOnClickListener(this);
		szLayout.setOnClickListener(this);
		// The length filter caps input at six characters, so the watcher's check for exactly 6
		// fires once the code is complete.
		searchEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A full code triggers a reload and hides the keyboard; any shorter text clears
				// searchCode so the next request sends an empty code.
				if (s.length() == 6) {
					searchCode = s.toString();
					refreshTable();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				} else {
					searchCode = null;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	@Override
	public void fetchData() {
		requestData(false);
	}

	@Override
	public void onInitBottom() {
		isOptionsMode = true;
	}

	@Override
	public TradeResult prepareRequest(TradeResult res) {
		res.put("2285", "").put("2287", searchCode == null ? "" : searchCode).put("2288", selectedMarket);
		return res;
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int idx, String[] fields, String[] values) {
		// The index is checked against the loaded data model before the row is read, so taps
		// outside the loaded data do nothing.
		if (idx >= 0 && idx < this.tableLayout.getDataModel().size()) {
			Hashtable<String, String> rowData = this.getRowData(idx);
			String selectCode = rowData.get("2285");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("code", selectCode);
			intent.putExtras(bundle);
			// The result, with result code 0, is set before finish so the calling screen receives
			// the chosen code.
			getActivity().setResult(0, intent);
			getActivity().finish();
		}
	}

	/**
	 * 1 or 2 for the two market tabs, sent as field 2288; starts on 1, matching the early return
	 * on the first tab.
	 */
	private int selectedMarket = 1;// 市场

	private LinearLayout shLayout;
	private LinearLayout szLayout;
	private TextView shLabel;
	private TextView szLabel;
	private View shIndicator;
	private View szIndicator;

	@Override
	public void onClick(View v) {
		// Tapping the market already selected returns without reloading. Switching swaps indicator
		// visibility and label colours, updates selectedMarket, then reloads through refreshTable.
		switch (v.getId()) {
		case R.id.lay_sh:
			if (selectedMarket == 1) {
				return;
			}
			shIndicator.setVisibility(View.VISIBLE);
			szIndicator.setVisibility(View.GONE);
			szLabel.setTextColor(Color.parseColor("#ff999999"));
			shLabel.setTextColor(Color.parseColor("#ff508cee"));
			selectedMarket = 1;
			break;
		case R.id.lay_sz:
			if (selectedMarket == 2) {
				return;
			}
			shIndicator.setVisibility(View.GONE);
			szIndicator.setVisibility(View.VISIBLE);
			shLabel.setTextColor(Color.parseColor("#ff999999"));
			szLabel.setTextColor(Color.parseColor("#ff508cee"));
			selectedMarket = 2;
			break;
		}
		refreshTable();
	}
}
