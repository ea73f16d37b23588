/*
 * Shows a diagnosis report screen. onCreateView inflates the layout, keeps the header and the
 * expandable list, and registers this fragment with the header. The header then takes its title
 * and flags from configureHeader and sends clicks to onHeaderClick.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class ClinicReportFragment extends NewTradeBaseFragment implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	private View rootView;
	private DzhHeader header;
	private ExpandableListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.clinic_report_fragment, container,
				false);
		header = (DzhHeader) rootView.findViewById(R.id.main_header);
		listView = (ExpandableListView) rootView.findViewById(R.id.listView);
		header.setup(getActivity(), this);
		return rootView;
	}

	@Override
	public boolean onHeaderClick(View view) {
		// The tag is unboxed from an Integer, so a header view with no tag, or with a tag that is
		// not an Integer, throws here. Tag 0 closes the host activity, and every click is reported
		// as handled.
		int tag = (int) view.getTag();
		if (tag == 0) {
			getActivity().finish();
		}
		return true;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		headerConfig.flags = 16424;
		headerConfig.title = "诊断报告";
		headerConfig.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
	}
}
