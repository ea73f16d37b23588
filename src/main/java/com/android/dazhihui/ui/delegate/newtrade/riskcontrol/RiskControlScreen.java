/*
 * Shows a trading account's risk-control screen: its holdings sorted by market value, the account
 * total with a derived ratio, and three read-only percentage bars loaded from the server. Requests
 * chain through handleResponse. init sends the account query, and its response triggers the
 * positions query. The positions response then sends the settings query, whose result moves the
 * seek bars. Holdings are kept as string rows in rows, with a parallel colors vector that
 * RiskItemAdapter reads by the same position, so both must be filled together and in sorted order.
 * Tapping a holding opens StopLossAndLimit with that holding's details.
 */
package com.android.dazhihui.ui.delegate.newtrade.riskcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class RiskControlScreen extends NewTradeBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    TextView lossPercentText;
    TextView profitPercentText;
    TextView posPercentText;
    private String[] columnTitles = {"名称", "市值", "盈亏", "收益率", "成本", "现价"};
    /**
     * Field ids read into row columns 0 to 5 in this order. Only the column filled from 1320 gets
     * a percent sign appended.
     */
    private String[] fieldIds = {"1037", "1065", "1064", "1320", "1062", "1181"};
    private DzhHeader header;
    private ListView listView;
    private RiskItemAdapter adapter;
    private SeekBar lossBar;
    private SeekBar profitBar;
    private SeekBar posBar;
    private TradeRequest2 positionRequest = null;
    private TradeRequest2 settingsRequest = null;
    private TradeRequest2 submitRequest = null;
    private TradeRequest2 accountRequest = null;
    private TextView accountNumText;
    private TextView accountUnitText;
    private TextView yieldText;
    /**
     * Each entry has nine elements: six field values, two slots left empty (indexes 6 and 7) and
     * the market code at index 8. The item listener and the adapter read rows by list position.
     */
    Vector<String[]> rows;
    /**
     * Text color for the row at the same index in rows. It is appended only after rows has been
     * sorted, so index i colors sorted row i.
     */
    private Vector<Integer> colors;
    private int count;
    private int totalValue;

    /**
     * Used by Collections.sort in handleResponse to order holdings before their colors are
     * computed.
     */
    public static final Comparator<String[]> valueDescComparator = new Comparator<String[]>() {
        @Override
        public final int compare(String[] lhs, String[] rhs) {
            // A null or short lhs is placed first without looking at rhs. The rhs check only runs
            // once lhs is known to be usable.
            if (lhs == null || lhs.length < 2) {
                return -1;
            }
            if (rhs == null || rhs.length < 2) {
                return 1;
            }
            // An empty value in column 1 sorts ahead of valid rows, like a short row.
            boolean lhsEmpty = TextUtils.isEmpty(lhs[1]);
            boolean rhsEmpty = TextUtils.isEmpty(rhs[1]);
            if (lhsEmpty || rhsEmpty) {
                return lhsEmpty == rhsEmpty ? 0 : (lhsEmpty ? -1 : 1);
            }
            // rhs and lhs are swapped so rows sort by column 1 (market value) in descending order.
            // A non-numeric value in column 1 makes Double.valueOf throw, and the sort fails with
            // it.
            return Double.compare(Double.valueOf(rhs[1]), Double.valueOf(lhs[1]));
        }
    };

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.riskcontrol_main_layout);
        this.header = (DzhHeader) findViewById(R.id.main_header);
        this.lossBar = (SeekBar) findViewById(R.id.lossSeekBar);
        this.profitBar = (SeekBar) findViewById(R.id.profitSeekBar);
        this.posBar = (SeekBar) findViewById(R.id.posSeekbar);
        this.lossPercentText = (TextView) findViewById(R.id.lossEndPercent);
        this.profitPercentText = (TextView) findViewById(R.id.profitEndPercent);
        this.posPercentText = (TextView) findViewById(R.id.posEndPercent);
        this.listView = (ListView) findViewById(R.id.xc_listView);
        this.accountNumText = (TextView) findViewById(R.id.accountNum);
        this.accountUnitText = (TextView) findViewById(R.id.accountUnit);
        this.yieldText = (TextView) findViewById(R.id.yieldNum);
        // The click position indexes rows directly, because the adapter serves rows in the same
        // order with no filtering.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String name = rows.get(position)[0];
                String code = rows.get(position)[8];
                String costPrice = rows.get(position)[4];
                // Index 3 holds the yield text with its appended percent sign, for example "5.2%",
                // and it is passed under the key profitAndLoss.
                String profitAndLoss = rows.get(position)[3];

                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putString("name", name);
                data.putString("code", code);
                data.putString("costPrice", costPrice);
                data.putString("profitAndLoss", profitAndLoss);

                intent.setClass(RiskControlScreen.this, StopLossAndLimit.class);
                intent.putExtras(data);
                startActivity(intent);
            }
        });
        // The three bars are display-only. Their listeners copy each progress value into its
        // percent label, so calling setProgress from the settings response also updates the
        // labels.
        this.lossBar.setEnabled(false);
        this.lossBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lossPercentText.setText(progress + "%");
            }
        });
        this.profitBar.setEnabled(false);
        this.profitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                profitPercentText.setText(progress + "%");
            }
        });
        this.posBar.setEnabled(false);
        this.posBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                posPercentText.setText(progress + "%");
            }
        });
        this.header.setup(this, this);
        this.rows = new Vector<>();
        this.colors = new Vector<>();
        this.adapter = new RiskItemAdapter(this);
        this.listView.setAdapter(this.adapter);
        // Mode 0 is MODE_PRIVATE. The notice shows while isfirst is missing or true, and commit
        // writes false synchronously, so the notice appears on the first visit only.
        SharedPreferences pref = getSharedPreferences("risktool", 0);
        if (pref.getBoolean("isfirst", true)) {
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle("风险工具须知");
            dialog.content = "风控工具是根据用户期待的利润和能承担损失计算得出用户的能承担的风险程度，并根据设置做出预警和提示";
            dialog.setConfirmButton("恩，我知道了", null);
            dialog.showIfAttached(this);
            pref.edit().putBoolean("isfirst", false).commit();
        }
        // The account query starts the whole request chain. When no session is logged in, nothing
        // is sent and the list and bars stay at their layout defaults.
        if (TradeSession.isLoggedIn()) {
            TradeResult para = TradeSession.createRequest("11104").put("1028", "0").put("1234", "1");
            Packet2[] vPacks = new Packet2[]{new Packet2(para.getPacketData())};
            this.accountRequest = new TradeRequest2(vPacks);
            registRequestListener(this.accountRequest);
            sendRequest(this.accountRequest, false);
        }
    }

    /**
     * Sends the holdings query with four empty filter fields. It is called from both the account
     * response and the submit response, and the reply is handled in the positionRequest branch.
     */
    private void requestPositions() {
        if (TradeSession.isLoggedIn()) {
            TradeResult para = TradeSession.createRequest("11146").put("1019", "").put("1036", "").put("1206", "").put("1277", "");
            Packet2[] vPacks = new Packet2[]{new Packet2(para.getPacketData())};
            this.positionRequest = new TradeRequest2(vPacks);
            registRequestListener(this.positionRequest);
            sendRequest(this.positionRequest, false);
        }
    }

    @Override
    public final boolean onHeaderClick(View btn) {
        // Tag 0 closes the screen and tag 3 opens MsgRemindScreen. Every other tag is still
        // reported as handled. A tag that is not an Integer makes the cast fail, and a null tag
        // throws on unboxing.
        switch (((Integer) btn.getTag()).intValue()) {
            case 0:
                finish();
                return true;
            case 3:
                startActivity(MsgRemindScreen.class);
                return true;
            default:
                return true;
        }
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 16424;
        config.rightText = "保存";
        config.title = "风控工具";
        config.clickListener = this;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // The early return is needed because a switch on a null enum throws NullPointerException.
        if (face == null) {
            return;
        }
        switch (face) {
            case BLACK:
                if (this.header != null) {
                    this.header.changeLookFace(LookFace.BLACK);
                    return;
                }
                return;
            case WHITE:
                if (this.header != null) {
                    this.header.changeLookFace(LookFace.WHITE);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Binds rows and colors from the enclosing screen into riskcontrol_item views, reusing
     * recycled views through ViewHolder.
     */
    final class RiskItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        int totalValue;

        public RiskItemAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return rows.size();
        }

        @Override
        public final Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            // A new view is inflated and its eight text views are looked up once and cached in the
            // tag. Recycled views reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.riskcontrol_item, null);
                holder.nameText = (TextView) v.findViewById(R.id.xcData0name);
                holder.valueText = (TextView) v.findViewById(R.id.xcData0value);
                holder.profitText1 = (TextView) v.findViewById(R.id.xcData1value1);
                holder.profitText2 = (TextView) v.findViewById(R.id.xcData1value2);
                holder.costText1 = (TextView) v.findViewById(R.id.xcData2value1);
                holder.costText2 = (TextView) v.findViewById(R.id.xcData2value2);
                holder.priceText1 = (TextView) v.findViewById(R.id.xcData3value1);
                holder.priceText2 = (TextView) v.findViewById(R.id.xcData3value2);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            holder.nameText.setText(rows.get(position)[0]);
            holder.valueText.setText(rows.get(position)[1]);
            holder.profitText1.setText(rows.get(position)[2]);
            holder.profitText2.setText(rows.get(position)[3]);
            holder.costText1.setText(rows.get(position)[4]);
            holder.costText2.setText(rows.get(position)[5]);
            // Rows built in handleResponse keep columns 6 and 7 empty, so these two views show
            // "--".
            if (!TextUtils.isEmpty(rows.get(position)[6])) {
                holder.priceText1.setText(rows.get(position)[6]);
            } else {
                holder.priceText1.setText("--");
            }
            if (!TextUtils.isEmpty(rows.get(position)[7])) {
                holder.priceText2.setText(rows.get(position)[7]);
            } else {
                holder.priceText2.setText("--");
            }
            // colors.get(position) requires colors to hold at least as many entries as rows, or it
            // throws ArrayIndexOutOfBoundsException.
            holder.nameText.setTextColor(colors.get(position));
            holder.valueText.setTextColor(colors.get(position));
            holder.profitText1.setTextColor(colors.get(position));
            holder.profitText2.setTextColor(colors.get(position));
            holder.costText1.setTextColor(colors.get(position));
            holder.costText2.setTextColor(colors.get(position));
            holder.priceText1.setTextColor(colors.get(position));
            holder.priceText2.setTextColor(colors.get(position));

            return v;
        }

        final class ViewHolder {
            TextView costText1;
            TextView costText2;
            TextView nameText;
            TextView priceText1;
            TextView priceText2;
            TextView profitText1;
            TextView profitText2;
            TextView valueText;

            ViewHolder() {
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle request) {
        super.handleTimeout(request);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        // A null response is ignored for every request.
        if (response != null) {
            if (request == this.positionRequest) {
                // The settings query is sent before the positions reply is checked, so the bars
                // still load when the holdings reply fails or is empty.
                TradeResult para = TradeSession.createRequest("18830");
                Packet2[] securePacks = new Packet2[]{new Packet2(para.getSecureData())};
                this.settingsRequest = new TradeRequest2(securePacks);
                registRequestListener(this.settingsRequest);
                sendRequest(this.settingsRequest, false);
                Packet2 packet = ((TradeResponse2) response).packet;
                if (Packet2.checkConnected(packet, this)) {
                    TradeResult result = TradeResult.parse(packet.payload);
                    if (!result.isOk()) {
                        // On an error reply, the server message in field 21009 is toasted at
                        // screen center, and rows and the list are left unchanged.
                        Toast toast = Toast.makeText(this, result.getValue("21009"), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    this.count = result.getRowCount();
                    this.totalValue = result.getInt("1289");
                    this.adapter.totalValue = this.totalValue;
                    // With no holdings, the list shows the norecord drawable and the adapter is
                    // not notified.
                    if (this.count == 0) {
                        this.listView.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                    this.listView.setBackgroundColor(getResources().getColor(R.color.white));
                    if (this.count > 0) {
                        for (int i = 0; i < this.count; i++) {
                            // field columns, two empty display slots and the stock code
                            String[] row = new String[(this.fieldIds.length + 3)];
                            for (int j = 0; j < this.fieldIds.length; j++) {
                                if (this.fieldIds[j].equals("1320")) {
                                    // For example, a yield value "5.2" is stored as "5.2%", and a
                                    // missing value is stored as "" with no sign.
                                    row[j] = result.getRowValue(i, this.fieldIds[j]) == null ? "" : result.getRowValue(i, this.fieldIds[j]) + "%";
                                } else {
                                    row[j] = result.getRowValue(i, this.fieldIds[j]) == null ? "" : result.getRowValue(i, this.fieldIds[j]);
                                }
                            }
                            row[6] = "";
                            row[7] = "";
                            // The quote code (SH600000) of the holding, as its 止盈止损 screen asks the quotes and reads the market from it
                            row[8] = Functions.buildMarketCode(result.getRowValue(i, "1036"), result.getRowValue(i, "1021"));
                            this.rows.add(row);
                        }
                        // Sorting happens before the color loop so that colors line up with the
                        // sorted rows the adapter draws.
                        Collections.sort(this.rows, valueDescComparator);
                        for (int i = 0; i < this.rows.size(); i++) {
                            String yk = this.rows.get(i)[2];
                            // A missing, empty or "--" profit counts as zero and is drawn black.
                            // Any other non-numeric text throws in parseDouble.
                            if (yk == null || yk.isEmpty() || yk.equals("--")) {
                                yk = "0";
                            }
                            // For example, "-12.50" parses to -12.5 and is drawn in bule_color,
                            // while "3" parses to 3.0 and is drawn red.
                            double ykValue = Double.parseDouble(yk);
                            // A positive profit is red and a negative one uses bule_color.
                            int color = Color.BLACK;
                            if (ykValue == 0.0d) {
                                color = Color.BLACK;
                            } else if (ykValue > 0.0d) {
                                color = Color.RED;
                            } else {
                                color = getResources().getColor(R.color.bule_color);
                            }
                            this.colors.add(new Integer(color));
                        }
                    }
                    this.adapter.notifyDataSetChanged();
                }
            } else if (request == this.settingsRequest) {
                Packet2 pack = ((TradeResponse2) response).packet;
                if (Packet2.checkConnected(pack, this)) {
                    TradeResult result = TradeResult.parse(pack.payload);
                    if (result.isOk()) {
                        // Only the first result row is read: 9030 sets the profit bar, 9031 the
                        // loss bar and 9032 the position bar.
                        int profitPercent = result.getRowInt(0, "9030");
                        int lossPercent = result.getRowInt(0, "9031");
                        int posPercent = result.getRowInt(0, "9032");
                        this.lossBar.setProgress(lossPercent);
                        this.profitBar.setProgress(profitPercent);
                        this.posBar.setProgress(posPercent);
                    }
                }
            } else if (request == this.submitRequest) {
                Packet2 packet = ((TradeResponse2) response).packet;
                boolean connected = Packet2.checkConnected(packet, this);
                // Positions are reloaded before the reply is checked, so the list refreshes even
                // if the submit reply is rejected. On success, the message in field 1208 is
                // prompted.
                requestPositions();
                if (connected) {
                    TradeResult result = TradeResult.parse(packet.payload);
                    if (result.isOk()) {
                        promptTrade(result.getValue("1208"));
                    }
                }
            } else if (request == this.accountRequest) {
                // Positions are requested first, so the holdings list loads even when this account
                // reply is not OK or has no rows.
                requestPositions();
                Packet2 packet2 = ((TradeResponse2) response).packet;
                if (Packet2.checkConnected(packet2, this)) {
                    TradeResult result = TradeResult.parse(packet2.payload);
                    if (!result.isOk()) {
                        return;
                    }
                    if (result.getRowCount() > 0) {
                        String cost = result.getRowValue(0, "1064");
                        String account = result.getRowValue(0, "1087");
                        String tmp = Functions.formatNumber(account);
                        // suffix is the character before the last one of the formatted string. For
                        // example, a formatted string of length 7 gives suffix at index 5 and a
                        // number made of characters 0 to 4. A formatted string shorter than two
                        // characters makes substring throw.
                        String suffix = tmp.substring(tmp.length() - 2, tmp.length() - 1);
                        if (suffix.equals("万") || suffix.equals("亿")) {
                            this.accountUnitText.setVisibility(View.VISIBLE);
                            this.accountUnitText.setText(suffix);
                            // The number shown is the formatted string tmp without its last two
                            // characters.
                            this.accountNumText.setText(tmp.substring(0, tmp.length() - 2));
                        } else {
                            this.accountUnitText.setVisibility(View.GONE);
                            this.accountNumText.setText(account);
                        }
                        // The ratio is cost / (account - cost), shown as a percentage with two
                        // decimals. For example, cost 200 and account 1200 give 200 / 1000 = 0.2,
                        // which displays as "20.00". When account equals cost, float division
                        // gives infinity or NaN instead of throwing. A null or non-numeric value
                        // throws from parseFloat.
                        Float yieldNum = Float.parseFloat(cost) / (Float.parseFloat(account) - Float.parseFloat(cost));
                        String yieldString = new DecimalFormat("0.00").format(yieldNum.floatValue() * 100.0f);
                        this.yieldText.setText(yieldString);
                    }
                }
            }
        }
    }
}
