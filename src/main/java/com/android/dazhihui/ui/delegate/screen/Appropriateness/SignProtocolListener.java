/*
 * Picks the next screen when the user acts on the dialog and flags the manager as waiting for that
 * screen to return. A non-blank retestUrl takes priority and opens in the browser. Otherwise
 * dialogType decides: 5 and 7 open SignProtocol with Protocol 0 or 1, 0 and 10 start the risk
 * evaluation, and 12 opens the contract screen. Any other type does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.delegate.screen.trade.SignProtocol;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

final class SignProtocolListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;

	SignProtocolListener(AppropriatenessManager mgr) {
		manager = mgr;
	}

	@Override
	public void onListener() {
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		// retestUrl is tested before dialogType, so while an activity is present a manager with
		// both set always goes to the browser.
		if(Functions.nonNull(manager.retestUrl).trim().length() > 0 && manager.activity != null) {
			bundle.putString("nexturl", manager.retestUrl);
			mIntent.setClass(manager.activity, BrowserActivity.class);
			mIntent.putExtras(bundle);
			manager.activity.startActivity(mIntent);
			manager.waitingForReturn = true;
			return;
		}

		// Here, as in the types 7, 0 and 10 branches, the flag is set before the launch; for type
		// 12 it is set after.
		if(manager.dialogType == 5) {
			manager.waitingForReturn = true;
			// Under flag 8627, types 5 and 7 both open the same special business page in the
			// browser instead of SignProtocol.
			if(AppConfig.getFlag() == 8627) {
				bundle.putString("nexturl", AppConfig.getSpecialBusinessUrl());
				mIntent.setClass(manager.activity, BrowserActivity.class);
				mIntent.putExtras(bundle);
				manager.activity.startActivity(mIntent);
				return;
			} else {
				bundle.putInt("Protocol", 0);
				mIntent.setClass(manager.activity, SignProtocol.class);
				mIntent.putExtras(bundle);
				manager.activity.startActivity(mIntent);
				return;
			}
		}
		else if(manager.dialogType == 7) {
			manager.waitingForReturn = true;
			if(AppConfig.getFlag() == 8627) {
				bundle.putString("nexturl", AppConfig.getSpecialBusinessUrl());
				mIntent.setClass(manager.activity, BrowserActivity.class);
				mIntent.putExtras(bundle);
				manager.activity.startActivity(mIntent);
				return;
			} else {
				bundle.putInt("Protocol", 1);
				mIntent.setClass(manager.activity, SignProtocol.class);
				mIntent.putExtras(bundle);
				manager.activity.startActivity(mIntent);
				return;
			}
		}
		else if(manager.dialogType == 0 ||
				manager.dialogType == 10) {
			manager.waitingForReturn = true;
			AppropriatenessManager.openRiskEvaluation(manager);
		} else if(manager.dialogType == 12) {
			// Flag 8646 opens FundsCommitment with a title; any other flag opens CashBaoQuirys
			// with id 12382 and a name; both pass appropriatenessCode along.
			if(AppConfig.getFlag() == 8646) {
				bundle.putString("title", "电子合同签署");
				bundle.putString("approriateness_code_mark", manager.appropriatenessCode);
				mIntent.setClass(manager.activity, FundsCommitment.class);
			} else {
				bundle.putInt("id_Mark", 12382);
				bundle.putString("name_Mark", "电子合同签署");
				bundle.putString("approriateness_code_mark", manager.appropriatenessCode);
				mIntent.setClass(manager.activity, CashBaoQuirys.class);
			}
			mIntent.putExtras(bundle);
			manager.activity.startActivity(mIntent);
			manager.waitingForReturn = true;
		}
	}
}
