/*
 * Changes one of two credit limits, financing or securities lending, chosen in the type spinner.
 * requestLimit queries the current limits (12352), and handleResponse shows the one that matches
 * the type selected when the reply arrives. submitChange sends the new value (12420) in the field
 * for that type. The buttons, the type spinner and the dialog buttons are wired to listener
 * classes that receive this screen. Both requests use the same request id, so replies are told
 * apart only by their function ids, 12353 and 12421.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetworkRequest;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeDataHelper;
import com.android.dazhihui.trade.data.TradePacket;
import com.android.dazhihui.trade.data.TradeRequestItem;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.R;

/**
 * 授信变更
 * 
 */
public class CreditChanges extends WindowsManager {
	// 控件声明
	// 客户号输入框
	EditText accountEdit;
	// 变更授信类型
	Spinner changeTypeSpinner;
	// “变更后新额度”输入框
	EditText newLimitEdit;
	// “当前额度”输入框
	EditText currentLimitEdit;
	// 确认按钮
	private Button confirmButton;
	// 重置按钮
	private Button resetButton;

	/**
	 * Request function ids and the reply ids that handleResponse matches; each reply id is its
	 * request id plus one.
	 */
	final static int CREDIT_QUERY_REQUEST = 12352;
	final static int CREDIT_QUERY_RETURN = 12353;
	final static int CREDIT_COMMIT_REQUEST = 12420;
	final static int CREDIT_COMMIT_RETURN = 12421;
	/**
	 * Request id used for both the limit query and the commit.
	 */
	final static int PENDING_ASSIST_INIT = 2;

	/**
	 * Confirmation text lists customer number, change type, current limit and new limit, taken
	 * from the on-screen fields.
	 */
	static void showConfirmDialog(CreditChanges changes) {
		String info = "" + "客户号:"
				+ changes.accountEdit.getText().toString() + "\n";
		info = info + "变更授信类型:"
				+ changes.changeTypeSpinner.getSelectedItem().toString() + "\n";
		info = info + "当前额度:"
				+ changes.currentLimitEdit.getText().toString() + "\n";
		info = info + "变更后新额度:"
				+ changes.newLimitEdit.getText().toString() + "\n";
		new AlertDialog.Builder(changes).setTitle("授信变更").setMessage(info)
				.setPositiveButton("确认", new CreditDialogConfirmListener(changes))
				.setNegativeButton(R.string.cancel, new CreditDialogCancelListener(changes))
				.show();
	}

	/**
	 * Returns the form to the first type and an empty new limit; the current-limit box and
	 * customer number are left as they are.
	 */
	public final void resetInputs() {
		this.changeTypeSpinner.setSelection(0);
		this.newLimitEdit.setText("");
	}

	public final void requestLimit() {
		// Cleared first so a stale limit is not shown while the 12352 query is outstanding.
		this.currentLimitEdit.setText("");
		TradePacket tp = TradeDataHelper.createPacket(String
				.valueOf(CREDIT_QUERY_REQUEST));
		TradeRequestItem[] items = new TradeRequestItem[1];
		items[0] = new TradeRequestItem(tp.toData());
		NetworkRequest request = new NetworkRequest(items, 21000, screenId);
		sendRequest(request, PENDING_ASSIST_INIT);
	}

	public final void submitChange() {
		String ls_new1 = "";
		String ls_new2 = "";
		// Spinner position 0 (financing) fills field 1475 and position 1 (lending) fills 1485; the
		// other field is sent empty. The same two keys carry the limits in the 12353 reply.
		int changeType = (int) changeTypeSpinner.getSelectedItemId();
		if (changeType == 0) {
			ls_new1 = newLimitEdit.getText().toString();
		} else if (changeType == 1) {
			ls_new2 = newLimitEdit.getText().toString();
		}
		TradePacket tp = TradeDataHelper.createPacket(String.valueOf(CREDIT_COMMIT_REQUEST))
				.set("1475", ls_new1).set("1485", ls_new2);
		TradeRequestItem[] items = new TradeRequestItem[1];
		items[0] = new TradeRequestItem(tp.toData());
		NetworkRequest request = new NetworkRequest(items, 21000, screenId);
		sendRequest(request, PENDING_ASSIST_INIT);
		// Cleared only after the packet is built, so the value sent is unaffected.
		newLimitEdit.setText("");
	}
	
	@Override
	public final void init() {
		// screenId is set before any request is built, since each NetworkRequest here carries it.
		screenId = 3159;
		
		setContentView(R.layout.trade_credit_changes);

		// titlebar资源管理
		CustomTitle titleBar = (CustomTitle)findViewById(R.id.mainmenu_upbar);
		titleBar.setTitleText("授信变更");
		
		// 资源管理
		this.accountEdit = (EditText) this.findViewById(R.id.khh_et);
		// Customer number is prefilled from the logged-in session.
		this.accountEdit.setText(TradeLogin.customerId);
		this.changeTypeSpinner = (Spinner) this.findViewById(R.id.bgsxlx_sp);
		String[] changeTypes = new String[] { "融资额度", "融券额度" };
		ArrayAdapter changeTypeAdapter = new ArrayAdapter(CreditChanges.this,
				android.R.layout.simple_spinner_item, changeTypes);
		changeTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		changeTypeSpinner.setAdapter(changeTypeAdapter);
		this.changeTypeSpinner.setOnItemSelectedListener(
				new CreditChangeTypeSelectListener(this));
		this.newLimitEdit = (EditText) this.findViewById(R.id.bghxed_et);
		this.currentLimitEdit = (EditText)this.findViewById(R.id.dqed_et);
		this.confirmButton = (Button) this.findViewById(R.id.qr_btn);
		this.confirmButton
				.setOnClickListener(new CreditConfirmClickListener(this));
		this.resetButton = (Button) this.findViewById(R.id.cz_btn);
		this.resetButton.setOnClickListener(new CreditResetClickListener(this));
	}

	@Override
	public final void handleResponse(NetworkResponse response) {
		TradeRequestItem[] items = response.getItems();
		if (response.getRequestId() != -1369 && items != null) {
			TradePacket tp = TradePacket.parse(items[0].getData());

			// Any failure shows the server message; only successful replies reach the function-id
			// dispatch.
			if (!tp.isSuccess()) {
				showError(tp.getMessage());
			} else {
				String ls_functionID = tp.getFunctionId();
				if (ls_functionID != null) {
					if (ls_functionID.equals(String
							.valueOf(CREDIT_QUERY_RETURN))) {
						// Reads the limit for the type selected when the reply arrives; a missing
						// field shows an empty box.
						int changeType = (int)changeTypeSpinner.getSelectedItemId();
						if (changeType == 0) {
							String ls_credit1 = tp.getString(0, "1475");
							if (ls_credit1 == null) ls_credit1 = "";
							this.currentLimitEdit.setText(ls_credit1);
						} else if (changeType == 1) {
							String ls_credit2 = tp.getString(0, "1485");
							if (ls_credit2 == null) ls_credit2 = "";
							this.currentLimitEdit.setText(ls_credit2);
						}
					} else if (ls_functionID.equals(String
							.valueOf(CREDIT_COMMIT_RETURN))) {
						// Field 1042 is the order number reported to the user.
						String ls_temp = tp.getString(0, "1042");
						showMessage("　　委托请求提交成功。委托编号为：" + ls_temp);
					}
				}
			}
		}
	}

	@Override
	public final void onUiUpdate() {

	}

	@Override
	public final void onRefresh() {

	}

	@Override
	public final void onTimeout() {

	}

	@Override
	public final void handleMenuItem(int menuID) {

	}

	@Override
	public final void setupMenu(Menu menu) {

	}

}
