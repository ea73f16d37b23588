/*
 * Shows the signing state of one protocol for each account and lets the user sign or cancel it
 * account by account. init reads four strings from the intent extras (account type, protocol id,
 * protocol name, rights codes) and sends query "12476"; for account type "1" the query also
 * carries the comma-joined codes and names of the account types the rights codes allow.
 * handleResponse copies each result row into accountRows and attaches ProtocolAdapter. Each row's
 * button opens a confirm dialog that sends "12478" for that row, and the cancelRequest branch
 * shows the reply.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.lang.reflect.Array;

public class ProtocolDetailScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * One row per query result, in six columns: 0 is field 1019, 1 is 1021, 2 is 1043, 3 is 1208
     * (the dialog text), 4 is 1863 (the state, where "1" means opened) and 5 is 1925 (the protocol
     * id sent back).
     */
    String[][] accountRows;
    String accountType;
    /**
     * Handle for the sign or cancel request; each confirm replaces it, so handleResponse matches
     * only the latest one.
     */
    TradeRequest2 cancelRequest;
    ListView listView;
    String protocolId;
    String protocolName;
    String rightsCodes;
    private DzhHeader header;
    private TradeRequest2 queryRequest;
    private String titleText;

    @Override
    public void init(Bundle bundle) {
        Bundle extras = getIntent().getExtras();
        // The extras must hold a string array of at least four items under the key given by the
        // TradeRightSet string resource; the same resource also supplies the header title.
        String[] rights = extras.getStringArray(getString(R.string.TradeRightSet));
        accountType = rights[0];
        protocolId = rights[1];
        protocolName = rights[2];
        rightsCodes = rights[3];
        setContentView(R.layout.protocol_detail_screen);
        titleText = getString(R.string.TradeRightSet);
        header = (DzhHeader) findViewById(R.id.customHeader);
        header.setup(this, this);
        listView = (ListView) findViewById(R.id.listview_func);
        TradeResult session = TradeSession.createRequest("12476");
        String accCodes = "";
        String accNames = "";
        // Only account type "1" sends a list of account types; for any other type, fields 1021 and
        // 1019 are sent as empty strings.
        if (accountType.equals("1")) {
            accCodes = "";
            accNames = "";
            int type = 0;
            while (type < TradeConstants.accountTypeTable.length) {
                int allowed = 1;
                // A null or empty rightsCodes allows every table row; otherwise a row is allowed
                // only if its code exactly equals one of the comma-separated entries.
                if (rightsCodes != null && rightsCodes.length() != 0) {
                    String[] rightArray = rightsCodes.split(",");
                    allowed = 0;
                    int k = 0;
                    while (true) {
                        if (k >= rightArray.length) {
                            break;
                        }
                        if (rightArray[k].equals(TradeConstants.accountTypeTable[type][0])) {
                            allowed = 1;
                            break;
                        }
                        k++;
                    }
                }
                if (allowed != 0) {
                    // Codes and names are appended in table order with a comma after each; for
                    // example, allowed rows with codes c1 and c2 give "c1,c2," here, which is
                    // trimmed to "c1,c2" below.
                    accCodes += TradeConstants.accountTypeTable[type][0];
                    accNames += TradeConstants.accountTypeTable[type][1];
                    accCodes += ",";
                    accNames += ",";
                }
                type++;
            }
            // The trailing comma is removed only if something was appended; with no allowed rows,
            // both strings stay empty.
            if (accCodes.endsWith(",")) {
                accCodes = accCodes.substring(0, accCodes.length() - 1);
            }
            if (accNames.endsWith(",")) {
                accNames = accNames.substring(0, accNames.length() - 1);
            }
        }
        session.put("1925", protocolId).put("1021", accCodes).put("1019", accNames);
        Packet2[] sessionPackets = {new Packet2(session.build())};
        queryRequest = new TradeRequest2(sessionPackets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        if (packet == null) {
            return;
        }
        // One parse serves both request branches; a reply for any other handle is parsed and then
        // ignored.
        TradeResult parse = TradeResult.parse(packet.payload);
        if (requestHandle == queryRequest) {
            if (!parse.isSuccess()) {
                showMessage(parse.getField("21009"), true);
                return;
            }
            int count = parse.getRowCount();
            // An empty result shows a message and leaves the list without an adapter.
            if (count == 0) {
                showMessage("无相关可用权限", true);
                return;
            }
            // Every query reply allocates a new table of count rows by six columns, replacing any
            // earlier one.
            accountRows = (String[][]) Array.newInstance(String.class, count, 6);
            int row = 0;
            while (row < count) {
                accountRows[row][0] = parse.getString(row, "1019");
                accountRows[row][1] = parse.getString(row, "1021");
                accountRows[row][2] = parse.getString(row, "1043");
                accountRows[row][3] = parse.getString(row, "1208");
                accountRows[row][4] = parse.getString(row, "1863");
                accountRows[row][5] = parse.getString(row, "1925");
                row += 1;
            }
            // The adapter is attached only after accountRows is filled, because getCount reads its
            // length.
            listView.setAdapter(new ProtocolAdapter());
            listView.setDividerHeight(0);
        } else if (requestHandle == cancelRequest) {
            if (!parse.isSuccess()) {
                showMessage(parse.getField("21009"), true);
                return;
            }
            showMessage(parse.getString(0, "1208"), true);
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = titleText;
        headerConfig.clickListener = this;
    }

    @Override
    protected void changeLookFace(LookFace value) {
        super.changeLookFace(value);
        header.changeLookFace();
    }

    /**
     * Binds accountRows to list rows by position and opens the sign or cancel dialog from each
     * row's button.
     */
    public final class ProtocolAdapter extends BaseAdapter {
        @Override
        public final View getView(final int position, View view, ViewGroup viewGroup) {
            View rowView;
            final ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row view is first inflated.
            if (view == null) {
                rowView = getLayoutInflater().inflate(R.layout.protocol_detail_item_layout, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) rowView.findViewById(R.id.account_name);
                holder.codeText = (TextView) rowView.findViewById(R.id.account_code);
                holder.stateText = (TextView) rowView.findViewById(R.id.state);
                holder.signButton = (Button) rowView.findViewById(R.id.sign_btn);
                rowView.setTag(holder);
            } else {
                rowView = view;
                holder = (ViewHolder) view.getTag();
            }
            // Type "1" labels each row with the account type name looked up from column 1, and
            // other types use a fixed label; in both cases column 0 is shown as the code.
            if (accountType.equals("1")) {
                holder.nameText.setText(TradeSession.getAccountTypeName(accountRows[position][1]));
                holder.codeText.setText(accountRows[position][0]);
            } else {
                holder.nameText.setText("资金账号");
                holder.codeText.setText(accountRows[position][0]);
            }
            // A column 4 value of "1" marks the protocol as opened and offers to cancel; any other
            // value marks it unopened and offers to open it.
            if (accountRows[position][4].equals("1")) {
                holder.stateText.setTextColor(getResources().getColor(R.color.gray));
                holder.stateText.setText("已开通");
                holder.signButton.setText("注销");
            } else {
                holder.stateText.setTextColor(getResources().getColor(R.color.tomato));
                holder.stateText.setText("未开通");
                holder.signButton.setText("开通");
            }
            // Each bind sets a new listener, so a recycled button always acts on the position it
            // currently shows.
            holder.signButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle(protocolName + "提示内容");
                    baseDialog.content = accountRows[position][3];
                    // The confirm label is "注销" for an opened row and "签署" otherwise, while the
                    // row button itself reads "开通" in that case.
                    baseDialog.setConfirmButton(accountRows[position][4].equals("1") ? "注销" : "签署", new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            String[] row = accountRows[position];
                            TradeResult session = TradeSession.createRequest("12478");
                            // Sends back the row's protocol id, column 1 and column 0, with 1026
                            // set to "1" to cancel an opened protocol or "0" to sign an unopened
                            // one.
                            session.put("1925", row[5]).put("1021", row[1]).put("1019", row[0])
                                    .put("1026", row[4].equals("1") ? "1" : "0");
                            Packet2[] sessionPackets = {new Packet2(session.build())};
                            cancelRequest = new TradeRequest2(sessionPackets);
                            registRequestListener(cancelRequest);
                            sendRequest(cancelRequest, true);
                        }
                    });
                    // The cancel button's listener is empty, so it sends no request.
                    baseDialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                        }
                    });
                    baseDialog.showIfAttached(ProtocolDetailScreen.this);
                }

            });
            return rowView;
        }

        @Override
        public final int getCount() {
            return accountRows.length;
        }

        @Override
        public final Object getItem(int i) {
            return null;
        }

        @Override
        public final long getItemId(int i) {
            return 0L;
        }

        private final class ViewHolder {
            TextView nameText;
            TextView codeText;
            TextView stateText;
            Button signButton;
        }
    }
}
