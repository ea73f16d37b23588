/*
 * Hosts three message tabs (profit-and-loss, account reminders and position reminders) and swaps
 * the matching fragment into R.id.main_content when a tab label is tapped. Each fragment is added
 * under its tab index as a string tag, so later visits find and show the existing instance instead
 * of creating another. Switching calls stopRequests on the previous fragment and hides it, then
 * calls startRequests on the incoming one before the transaction commits. init must assign the
 * fragment manager before the first showTab call, and the header view tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.MsgProfitAndLoss;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.MsgRemindFragment;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.PosRemindFragment;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MyMessageScreen extends NewTradeBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
	private DzhHeader header;
	private FragmentManager fragmentManager;
	/**
	 * The fragment shown last; showTab hides it and stops its requests before showing the next
	 * one.
	 */
	private BaseFragment currentFragment;
	/**
	 * Index of the selected tab, 0 to 2; onClick ignores a tap on the tab that is already
	 * selected.
	 */
	private int currentTab;
	private TextView profitAndLossTab;
	private TextView accountRemindTab;
	private TextView posRemindTab;
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		this.setContentView(R.layout.mymessage_screen);
		this.header = (DzhHeader) findViewById(R.id.main_header);
		profitAndLossTab = (TextView)findViewById(R.id.tv_profitandloss);
		accountRemindTab = (TextView)findViewById(R.id.tv_accountRemind);
		posRemindTab = (TextView)findViewById(R.id.tv_posRemind);
		profitAndLossTab.setOnClickListener(this);
		accountRemindTab.setOnClickListener(this);
		posRemindTab.setOnClickListener(this);
        this.header.setup(this, this);
        this.fragmentManager = getSupportFragmentManager();
        // Opens tab 0 only now, because showTab does nothing past recording the index while
        // fragmentManager is still null.
        showTab(0);
    }
	private void showTab(int num) {
		BaseFragment oldFragment = this.currentFragment;
		currentTab = num;
        if(this.fragmentManager == null){
        	return;
        }
        BaseFragment showFragment = (BaseFragment)this.fragmentManager.findFragmentByTag(String.valueOf(num));
        if(showFragment == null){
        	switch(num){
        	case 0:
        		showFragment = new MsgProfitAndLoss();
        		break;
        	case 1 :
        		showFragment = new MsgRemindFragment();
        		break;
        	case 2:
        		showFragment = new PosRemindFragment();
        		break;
        	default: 
        		// An unknown index falls back to the profit-and-loss page, but that page is still
        		// tagged with the unknown index.
        		showFragment = new MsgProfitAndLoss(); 
        		break;
        	}
        }
        this.currentFragment = showFragment;
        //显示当前Fragment
        FragmentTransaction ft = this.fragmentManager.beginTransaction();
        // Hiding keeps the old fragment added, so its view and state are reused when its tab is
        // chosen again.
        if(oldFragment != null){
        	oldFragment.stopRequests();
        	ft.hide(oldFragment);
        }
        // The first visit adds the fragment under its tag; later visits only show it again.
        if(!showFragment.isAdded()){
        	ft.add(R.id.main_content,showFragment,String.valueOf(num));
        }else{
        	ft.show(showFragment);
        }
        if(this.currentFragment != null){
        	this.currentFragment.startRequests();
        }
        ft.commit();
	}
	@Override
	public final boolean onHeaderClick(View v) {
		if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 16424;
        config.title = "我的消息";
        config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader dzhHeader) {
		
	}
	@Override
	protected void changeLookFace(LookFace type) {
		super.changeLookFace(type);
		// Only WHITE and BLACK are forwarded to the header; other values get the base-class
		// handling alone.
		if(type != null){
			switch(type){
			case WHITE:
				if (header != null) {
					header.changeLookFace(type);
				}
				break;
			case BLACK:
				if (header != null) {
					header.changeLookFace(type);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
        if (id == R.id.tv_profitandloss) {//损益
        	if (currentTab == 0) {
                return;
            }
        	// The tapped tab gets the underline drawable and the other two get the plain
        	// background color, then its page is shown; each branch repeats this pattern.
        	profitAndLossTab.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
			accountRemindTab.setBackgroundResource(R.color.change_pos_button_bg);
			posRemindTab.setBackgroundResource(R.color.change_pos_button_bg);
            showTab(0);
        } else if (id == R.id.tv_accountRemind) {//账户
        	if (currentTab == 1) {
               return;
            }
        	 profitAndLossTab.setBackgroundResource(R.color.change_pos_button_bg);
 			accountRemindTab.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
 			posRemindTab.setBackgroundResource(R.color.change_pos_button_bg);
            showTab(1);
        } else if (id == R.id.tv_posRemind) {//持仓
        	if (currentTab == 2) {
            	return;
	        }
        	profitAndLossTab.setBackgroundResource(R.color.change_pos_button_bg);
 			accountRemindTab.setBackgroundResource(R.color.change_pos_button_bg);
 			posRemindTab.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
	        showTab(2);
        }
	}
	
	

}
