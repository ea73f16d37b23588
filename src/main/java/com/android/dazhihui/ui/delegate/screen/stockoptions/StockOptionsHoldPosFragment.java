/*
 * Shows a stock-option position screen: a five-row summary of labels and values sits above a trade
 * table supplied by TradeTableBaseFragment. initTableView inflates the layout, takes the labels
 * and field keys from dictionary "12579", fills the left column, and, if the user is logged in,
 * sends a 12578 query. handleResponse fills the right column from one row of that reply, colouring
 * field 1064 by sign. Table rows come from the base class through fetchData, with prepareRequest
 * adding the extra fields. onRowClick opens a dialog listing every title and value of the tapped
 * row.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

public class StockOptionsHoldPosFragment extends TradeTableBaseFragment {

    private Button btnQuickAction;

    /**左边控件*/
    private TextView tvRow1Left, tvRow2Left, tvRow3Left, tvRow4Left,
            tvRow5Left;
    /**右边控件*/
    private TextView tvRow1Right, tvRow2Right, tvRow3Right, tvRow4Right,
            tvRow5Right;

    /**标题*/
    private String[] labels;
    /**key值*/
    private String[] fieldKeys;

    /**
     * Holds the handle of the summary query so handleResponse can tell its reply apart from the
     * base class's table replies.
     */
    private TradeRequest2 queryRequest = null;

    @Override
    public final void initTableView() {
        LinearLayout layout = (LinearLayout) layoutInflater
                .inflate(R.layout.stockoptions_holdpos, null);
        setContentView(layout);

        tvRow1Left = (TextView) layout.findViewById(R.id.tv_1);
        tvRow1Right = (TextView) layout.findViewById(R.id.tv_11);
        tvRow2Left = (TextView) layout.findViewById(R.id.tv_2);
        tvRow2Right = (TextView) layout.findViewById(R.id.tv_22);
        tvRow3Left = (TextView) layout.findViewById(R.id.tv_3);
        tvRow3Right = (TextView) layout.findViewById(R.id.tv_33);
        tvRow4Left = (TextView) layout.findViewById(R.id.tv_4);
        tvRow4Right = (TextView) layout.findViewById(R.id.tv_44);
        tvRow5Left = (TextView) layout.findViewById(R.id.tv_5);
        tvRow5Right = (TextView) layout.findViewById(R.id.tv_55);

        btnQuickAction = (Button) layout.findViewById(R.id.btn_yzzz);
        // The button opens the TransferMenuNew screen through the hosting BaseActivity, so the
        // fragment must be attached to a BaseActivity.
        btnQuickAction.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
            }
        });

        // 加载字段标题和key值
        String[][] mData = DictionaryLoader.loadDictionary("12579");
        // Row 0 of the dictionary holds the titles and row 1 holds the matching field keys, index
        // for index.
        labels = mData[0];  // 标题
        fieldKeys = mData[1];  // key值

        // Only the first five labels are shown because there are five rows; shorter arrays leave
        // the remaining rows at their layout text.
        if (labels != null && fieldKeys != null) {
            if(labels.length > 0) tvRow1Left.setText(labels[0]);
            if(labels.length > 1) tvRow2Left.setText(labels[1]);
            if(labels.length > 2) tvRow3Left.setText(labels[2]);
            if(labels.length > 3) tvRow4Left.setText(labels[3]);
            if(labels.length > 4) tvRow5Left.setText(labels[4]);
        } else {
            // If either array is missing, both become a single empty entry. This keeps fieldKeys
            // non-null, so the later loop runs once with key "".
            labels = new String[]{""};
            fieldKeys = new String[]{""};
        }

        // With no login, no summary query is sent and the right column keeps its layout text.
        if (TradeSession.isLoggedIn())//是否登录
        {
            TradeResult db = TradeSession.createRequest("12578").put("1028", "0");
            Packet2 pkt = new Packet2(db.getData());
            queryRequest = new TradeRequest2(new Packet2[]{pkt});
            registRequestListener(queryRequest);
            sendRequest(queryRequest, true);
        }
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int position,
                               String[] titles, String[] keys) {
        // Each value is labelled with the title at the same index, so titles needs at least as
        // many entries as the row has values. A null value is shown as "-".
        String[] fields = row.values;
        DialogModel model = DialogModel.create();
        for (int i = 0; i < fields.length; i++) {
            String value = fields[i];
            if (value == null) {
                value = "-";
            }
            model.add(titles[i] + ":", value);
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("详细信息");
        dialog.setListItems(model.getTableList());
        dialog.setConfirmButton("确定", null);
        // The dialog is shown only if the fragment is still attached to an activity.
        dialog.showIfAttached(getActivity());
    }

    @Override
    public final void fetchData() {
        // Passes false to the base class's requestData.
        requestData(false);
    }

    @Override
    public final TradeResult prepareRequest(TradeResult db) {
        String s = "";
        // Every table query from the base class carries empty values for fields 2285 and 2286.
        db.put("2285", s).put("2286", s);
        return db;
    }

    @Override
    public final void onInitBottom() {
        // Sets the base class's isOptionsMode flag when the bottom area is initialized.
        isOptionsMode = true;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        if (requestHandle == queryRequest) {
            TradeResponse2 menu = (TradeResponse2) response;
            Packet2 packet = menu.packet;
            // When checkConnected rejects the packet, the method returns without touching the
            // summary rows.
            if (!Packet2.checkConnected(packet, getActivity())) {
                return;
            }
            TradeResult db = TradeResult.parse(packet.payload);
            if (!db.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(), db.getHeaderValue("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            int count = db.getRowCount();
            if (count > 0) {
                // 取第一条1415为"1"的记录，没有则取第一条
                int inx_row = 0;
                for (int i = 0; i < count; i++) {
                    String s = db.getString(i, "1415");
                    if (s == null || !s.equals("1")) {
                        continue;
                    }
                    inx_row = i;
                    break;
                }

                // All keys are looked up and formatted, but only indexes 0 to 4 have a text view.
                // Keys beyond the fifth change nothing on screen, and a null formatted value is
                // shown as an empty string.
                for (int r=0; r<fieldKeys.length; r++) {
                    String value = db.getString(inx_row, fieldKeys[r]);
                    String value1 = TradeSession.formatValue(fieldKeys[r], value);
                    if (r==0) this.tvRow1Right.setText(value1 == null ? "" : value1);
                    if (r==1) this.tvRow2Right.setText(value1 == null ? "" : value1);
                    if (r==2) this.tvRow3Right.setText(value1 == null ? "" : value1);
                    if (r==3) this.tvRow4Right.setText(value1 == null ? "" : value1);
                    if (r==4) this.tvRow5Right.setText(value1 == null ? "" : value1);
                    // Field 1064 is colored by sign: red above zero, blue below, black at zero;
                    // a missing or non-numeric value1 counts as zero.
                    if (fieldKeys[r].equals("1064")) {
                        if (Functions.parseDouble(value1) > 0) {
                            switch (r) {
                                case 0: this.tvRow1Right.setTextColor(Color.RED); break;
                                case 1: this.tvRow2Right.setTextColor(Color.RED); break;
                                case 2: this.tvRow3Right.setTextColor(Color.RED); break;
                                case 3: this.tvRow4Right.setTextColor(Color.RED); break;
                                case 4: this.tvRow5Right.setTextColor(Color.RED); break;
                            }
                        } else if (Functions.parseDouble(value1) < 0) {
                            switch (r) {
                                case 0: this.tvRow1Right.setTextColor(getResources().getColor(R.color.bule_color)); break;
                                case 1: this.tvRow2Right.setTextColor(getResources().getColor(R.color.bule_color)); break;
                                case 2: this.tvRow3Right.setTextColor(getResources().getColor(R.color.bule_color)); break;
                                case 3: this.tvRow4Right.setTextColor(getResources().getColor(R.color.bule_color)); break;
                                case 4: this.tvRow5Right.setTextColor(getResources().getColor(R.color.bule_color)); break;
                            }
                        } else {
                            switch (r) {
                                case 0: this.tvRow1Right.setTextColor(Color.BLACK); break;
                                case 1: this.tvRow2Right.setTextColor(Color.BLACK); break;
                                case 2: this.tvRow3Right.setTextColor(Color.BLACK); break;
                                case 3: this.tvRow4Right.setTextColor(Color.BLACK); break;
                                case 4: this.tvRow5Right.setTextColor(Color.BLACK); break;
                            }
                        }
                    }
                }
            }
        }
    }
}
