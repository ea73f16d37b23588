/*
 * Inflates the pos_remind_fragment layout as the position-reminder page and keeps only its root
 * view.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseFragment;

public class PosRemindFragment extends NewTradeBaseFragment{
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is returned unattached, since the fragment manager places it into the
		// container.
		rootView = inflater.inflate(R.layout.pos_remind_fragment, container,
				false);
	
		return rootView;
	}
	
	
	
	
}
