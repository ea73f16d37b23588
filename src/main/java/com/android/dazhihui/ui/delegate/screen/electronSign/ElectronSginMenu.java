/*
 * Shows a list of agreements fetched from the trade server and opens the signing screen for the
 * one the user picks. init reads the mark id, name and action from the launching intent. onStart,
 * when a trade session is logged in, sends one TradeRequest2 built from the mark id.
 * handleResponse turns the returned rows into list labels and keeps the rows in records, which the
 * item click listener and startSignActivity read by list position. When exactly one row comes
 * back, signing starts at once without a tap.
 */
package com.android.dazhihui.ui.delegate.screen.electronSign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

public class ElectronSginMenu extends DelegateBaseActivity implements  DzhHeader.HeaderClickListener,
        DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private ListView listView;
    private ExpandableChildAdapter adapter;
    /**
     * Read from the intent extras; stays 0 when extras are absent, and onStart then sends no
     * request.
     */
    private int markId;
    private String markName;
    /**
     * Chooses the value of field "1026" in the request: 1 gives "8", 2 gives "1", and any other
     * value leaves the field unset. With 1, a single-row response also closes this screen.
     */
    private int markAction;
    private String[] codes;
    private String[] names;
    /**
     * Response rows, kept in the same order as the list labels, so a list position maps straight
     * to its row.
     */
    private Hashtable<String, String>[] records;
    /**
     * Held so handleResponse can tell the reply to this request apart from other responses passed
     * through the base activity.
     */
    TradeRequest2 request;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            markId = extras.getInt("mark_id");
            markName = extras.getString("mark_name");
            markAction = extras.getInt("mark_action");
        }
        setContentView(R.layout.trademenu_layout);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        listView = (ListView) findViewById(R.id.TradeMenu_ListView);
        listView.setOnItemClickListener(itemClickListener);
        // The dictionary is loaded into codes and names only for mark id 12376, the same id
        // onStart is limited to.
        if(markId == 12376) {
            String[][] dict = DictionaryLoader.loadDictionary("12377");
            codes = dict[0];
            names = dict[1];
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores clicks that arrive before a response has filled records, or that fall
            // outside it.
            if (records == null || position >= records.length)
                return;
            Hashtable<String, String> dataRow = records[position];
            startSignActivity(dataRow);
        }
    };

    /**
     * Checks two fields in order before anything is started: a row whose "1863" is "1" only gets
     * the first prompt, and a row whose "1871" is "0" only gets the second. Any other row has its
     * fields copied into a bundle for CashBaoElectronSign.
     */
    private void startSignActivity(Object row) {
        Hashtable<String, String> dataRow = (Hashtable<String, String>)row;
        if(Functions.nonNull(dataRow.get("1863")).equals("1")) {
            promptTrade("\t\t已签署");
        }else if(Functions.nonNull(dataRow.get("1871")).equals("0")) {
            promptTrade("不允许签约");
        }else {
            String account_type = Functions.nonNull(dataRow.get("1021"));
            String document_id = Functions.nonNull(dataRow.get("1862"));
            String child_account_type = Functions.nonNull(dataRow.get("1043"));
            String sign_type = Functions.nonNull(dataRow.get("1819"));
            String fundCode = Functions.nonNull(dataRow.get("1090"));
            String FundCompany = Functions.nonNull(dataRow.get("1115"));
            String protocoldId = Functions.nonNull(dataRow.get("1864"));
            String textContent = Functions.nonNull(dataRow.get("1865"));
            String contractType = Functions.nonNull(dataRow.get("1866"));
            String printText = Functions.nonNull(dataRow.get("1867"));
            String callARG = Functions.nonNull(dataRow.get("1800"));

            String quotaLow = Functions.nonNull(dataRow.get("6007"));
            String quotaHig = Functions.nonNull(dataRow.get("6008"));
            // These keys are what CashBaoElectronSign receives. The low and high quota go under
            // "id_limits" and "id_captial", and markId is passed on as "id_Mark".
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", markId);
            bundle.putString("id_fundcode", fundCode);//基金代码
            bundle.putString("id_fundcompany", FundCompany);//基金公司
            bundle.putString("id_document", printText);
            bundle.putString("id_callARG", callARG);
            bundle.putString("id_protocol", protocoldId);
            bundle.putString("id_prompttext", textContent);
            bundle.putString("id_signtype", sign_type);
            bundle.putString("id_accounttype", account_type);
            bundle.putString("id_limits", quotaLow);
            bundle.putString("id_captial", quotaHig);
            startActivity(CashBaoElectronSign.class, bundle);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Without a logged-in session nothing is requested, and the list stays empty.
        if (TradeSession.isLoggedIn()) {
            TradeResult param = null;
            // Only 12376 builds a parameter; for any other markId, param stays null and no
            // request is sent.
            switch (markId) {
                case 12376:
                    param = TradeSession.buildRequest(String.valueOf(markId));
                    if (1 == markAction)
                        param.set("1026", "8");
                    else if (2 == markAction)
                        param.set("1026", "1");
                    break;
                default:
                    break;
            }
            if (param == null)
                return;
            // The whole request travels as a single packet.
            Packet2 pkg = new Packet2(param.toBytes());
            request = new TradeRequest2(new Packet2[] {pkg});
            // Registered before sending so that its response reaches handleResponse.
            registRequestListener(request);
            sendRequest(request, true);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // If checkConnected fails, the response is not examined further.
        if (Packet2.checkConnected(packet, this)) {
            if (requestHandle == request) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    // On failure the text of field "21009" is shown, and records keeps whatever it
                    // held before.
                    String message = result.get("21009");
                    promptTrade(message);
                    return;
                }
                int dataRows = result.getRowCount();
                // A reply with zero rows leaves both records and the list unchanged.
                if (dataRows > 0) {
                    records = result.rows;
                    if (records != null) {
						int length = records.length;
						String[] menuData = new String[length];
						for (int i = 0; i < length; i++) {
							Hashtable<String, String> dataRow = records[i];
							// Each label is field "1862" of its row, so label i always belongs to
							// records[i].
							menuData[i] = Functions.nonNull(dataRow.get("1862"));
						}
						// Example: one row returned with markAction 1 opens the signing screen and
						// finishes this menu. With markAction 2 the menu stays open, showing that
						// single row so it can be tapped again.
						if (length == 1) {
							startSignActivity(records[0]);
							if (1 == markAction) {
								finish();
							}
						}
						adapter = new ExpandableChildAdapter(this, menuData);
						listView.setAdapter(adapter);
					}
                }
            }
        }
    }

    @Override
    public void onOptionMenuSelect(int optionId) {
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Tag 0 closes the screen; any other tag just returns true.
        int index = (Integer) view.getTag();
        if(index == 0){
            finish();
        }
        return true;
    }
    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        // Comes from the mark_name extra, so it is null when that extra was absent.
        config.title = markName;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // The header is refreshed after the base class has applied the new look.
        header.changeLookFace();
    }
}
