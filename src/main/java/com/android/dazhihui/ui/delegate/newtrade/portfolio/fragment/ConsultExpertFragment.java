/*
 * Hosts an advisor consultation web page under the shared header. onCreateView inflates the
 * layout, hooks the header to this fragment, then loads the page with the session's app sign as a
 * query parameter. The header's back button first walks back through the web view's history and
 * closes the activity only when none is left.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;

public class ConsultExpertFragment extends NewTradeBaseFragment implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	private View rootView;
	private DzhHeader header;
	private MyWebVeiw webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.consult_expert_fragment,
				container, false);
		header = (DzhHeader) rootView.findViewById(R.id.main_header);
		webView = (MyWebVeiw) rootView.findViewById(R.id.myWeb);
		header.setup(getActivity(), this);
		webView.loadUrl("http://advisor.example:8412/index?appSign=" + TradeSession.getAppSign());
		return rootView;
	}

	@Override
	public boolean onHeaderClick(View view) {
		int tag = (int) view.getTag();
		if (tag == 0) {
			// Tag 0 is the back action. Going back inside the page first keeps the user within the
			// consultation pages until their history is empty.
			if (webView.canGoBack()) {
				webView.goBack();
			}else {
				getActivity().finish();
			}
		}
		return true;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		headerConfig.flags = 16424;
		headerConfig.title = "投顾专家";
		headerConfig.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
	}
}
