/*
 * Queries fund records through the shared trade-query fragment, shaping request and display by the
 * category argument. Categories 1 and 5 map the table type to 11908 and 11912, use date key 1039
 * and config type 2, and send the same getDate(0) value as both 1022 and 1023. Categories 11908
 * and 11912 get config type 16. Adapter settings are reapplied on resume and after every data
 * refresh.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.os.Bundle;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

public class FundQueryFragment extends TradeNormalQueryFragment {
	@Override
	public void onInitTop() {
		isRowCodeMode=true;
	}

	@Override
	public void readArguments() {
		Bundle arg = getArguments();
		if (arg != null) {
			// Defaults to 0 when absent; the "filter" argument becomes the fallback sort field.
			category = arg.getInt("category", 0);
			fallbackSortField = arg.getString("filter");
		}
	}

	@Override
	public int mapTableType(int tableType) {
		int type = tableType;
		// Example: category 5 gives 11912, category 1 gives 11908, and any other category keeps
		// the table type it was given.
		if (category == 5) {
			type = 11912;
		} else if (category == 1) {
			type = 11908;
		}
		return type;
	}

	@Override
	public void onBindRow(TableLayoutGroup.TableRow2 row, int position, String[] keys, String[] infos) {
		bindDetailRow(row, position, keys, infos);
	}

	@Override
	public void onAdapterReady(InfoQueryAdapter query) {
		super.onAdapterReady(query);
		query.showIcon = true;
		query.queryType = 4;
		query.showDate = true;
		if (this.category==1||this.category==5) {
			query.dateKey = "1039";
		}else {
			query.dateKey="1038";
		}
	}

	public void onResume() {
		super.onResume();
		InfoQueryAdapter infoQuery = tableAdapter;
		// Reapplies the icon, query type and date settings whenever the fragment resumes and an
		// adapter exists.
		if (infoQuery != null) onAdapterReady(infoQuery);
	}

	@Override
	public void onDataRefresh() {
		super.onDataRefresh();
		if (tableLayout == null)
			return;
		refreshTable();
		InfoQueryAdapter infoQuery = tableAdapter;
		if (infoQuery != null) onAdapterReady(infoQuery);
	}

	@Override
	public TradeNormalQueryFragment.QueryConfig createConfig(TradeNormalQueryFragment.QueryConfig config) {
		if (category==1||category==5) {
			config.type=2;
		}else if (category==11908||category==11912) {
			config.type=16;
		}
		// Only under this flag value are the three period labels replaced.
		if (AppConfig.getFlag() == 8661) {
			setQueryLabels("近一周", "近半月", "近一月");
		}
		return config;
	}

	@Override
	public TradeResult decorateRequest(TradeResult pr) {
		if (category==1||category==5) {
			// Start and end dates (1022, 1023) get the same getDate(0) value.
			pr.put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0));
		}
		return pr;
	}
}
