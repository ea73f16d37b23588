/*
 * Inflates the msg_profit_andloss layout as the profit-and-loss page and keeps a reference to the
 * ListView found in it.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseFragment;

public class MsgProfitAndLoss extends NewTradeBaseFragment{
	private View rootView;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is not attached here; the fragment manager adds it to the container itself.
		rootView = inflater.inflate(R.layout.msg_profit_andloss, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		return rootView;
	}
	
	
	
	
}
