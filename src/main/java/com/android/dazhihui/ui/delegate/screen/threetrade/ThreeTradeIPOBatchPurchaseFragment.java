/*
 * Runs a screen where the user places orders for several new-issue stocks in one batch.
 * ThreeTradeStockQuery loads the stock list, and BatchPurchaseStockListCallback writes it into the
 * package-private stocks, adapter and list fields. For type 4097 with a logged-in session, a
 * second request reads the available funds. Rows are checked and filled in through edit texts and
 * plus/minus buttons, and all of them write into the shared ThreeTradeNewStock objects by list
 * position. The action button validates the checked rows and opens a confirm dialog, which sends
 * one table request. handleResponse maps the result rows back to stocks and shows a coloured
 * summary.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class ThreeTradeIPOBatchPurchaseFragment extends DelegateBaseFragment implements View.OnClickListener {
    private Button actionButton;
    private LayoutInflater inflater;
    /**
     * listView, adapter, noDataView and stocks are package-private because
     * BatchPurchaseStockListCallback assigns and toggles them from outside this class.
     */
    ListView listView;
    private View rootView;
    StockAdapter adapter;
    View noDataView;
    private ImageView selectAllIcon;
    private RelativeLayout selectAllLayout;
    /**
     * Stays null until the first non-empty list arrives, so the helper methods check for null
     * before looping. The adapter, text watchers and row listeners all read this list by position.
     */
    List<ThreeTradeNewStock> stocks;
    /**
     * Defaults to 4097 when no arguments are given. The value picks the button and dialog labels,
     * whether the fund query runs and whether totals are checked, and the "1026" row value sent
     * with the order.
     */
    private int type = 4097;
    /**
     * Filled only by the fund query's response; it remains null when that query is not sent or has
     * not answered yet.
     */
    private String availableFunds;
    private ThreeTradeStockQuery loader;
    /**
     * Both request handles are kept so handleResponse can tell the two responses apart by
     * identity.
     */
    private TradeRequest2 queryRequest;
    private TradeRequest2 purchaseRequest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.threetrade_ipo_batch_purchase, container, false);
        this.listView = (ListView) this.rootView.findViewById(R.id.listview);
        this.noDataView = this.rootView.findViewById(R.id.view_nodata);
        this.selectAllIcon = (ImageView) this.rootView.findViewById(R.id.all_iv);
        this.selectAllLayout = (RelativeLayout) this.rootView.findViewById(R.id.all_rl);
        this.actionButton = (Button) this.rootView.findViewById(R.id.btn);
        // The adapter's getView uses this activity-based inflater for every row.
        this.inflater = LayoutInflater.from(getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.type = arguments.getInt("type");
        }
        this.loader = new ThreeTradeStockQuery();
        // The callback must be attached before requestStocks is called so that onStart and the
        // result reach this fragment.
        this.loader.listener = new BatchPurchaseStockListCallback(this);
        this.loader.requestStocks(this.type);

        if(type == 4097){
            actionButton.setText(getResources().getString(R.string.btn_onekey_sg));
        }else{
            actionButton.setText(getResources().getString(R.string.btn_onekey_xj));
        }
        this.selectAllLayout.setOnClickListener(this);
        this.actionButton.setOnClickListener(this);
        // The fund query is sent only for type 4097 with an active session; without it
        // availableFunds stays null when the confirm dialog compares the order total.
        if (this.type == 4097 && TradeSession.isLoggedIn()) {
            TradeResult request = TradeSession.createRequest("11104").put("1028", "0");
            Packet2[] params = new Packet2[]{new Packet2(request.getData())};
            this.queryRequest = new TradeRequest2(params);
            // Registering before sending lets the response be routed back to handleResponse.
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, false);
        }
        return this.rootView;
    }

    


    /**
     * Used after a successful result. It clears each row's check flag, price and count. uncheckAll
     * also refreshes the adapter and resets the select-all icon.
     */
    private void clearInputs() {
        if (this.stocks != null && this.stocks.size() != 0) {
            for (int i = 0; i < this.stocks.size(); i++) {
                uncheckAll();
                this.stocks.get(i).setPriceInput("");
                this.stocks.get(i).setCountInput("");
            }
        }
    }

    /**
     * Does nothing when no row is checked. Otherwise it builds a dialog with one summary row per
     * checked stock and, for type 4097, a funds warning. Its confirm button builds and sends the
     * batch request.
     */
    private void showConfirmDialog() {
        if (hasCheckedStock()) {
            int i;
            BaseDialog baseDialog = new BaseDialog();
            baseDialog.setTitle(this.type == 4097 ? getResources().getString(R.string.btn_sgqr) : getResources().getString(R.string.btn_jxqr));
            LinearLayout customViewLayout = new LinearLayout(getActivity());
            customViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            customViewLayout.setOrientation(LinearLayout.VERTICAL);
            // Sum of price times count over the checked rows, counted for type 4097 only. For
            // example, rows of 10.5 x 200 and 8 x 100 give 2100 + 800 = 2900.
            float totalRequired = 0.0f;
            for (i = 0; i < this.stocks.size(); i++) {
                if (this.stocks.get(i).isChecked()) {
                    LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.three_trade_xj_dialog_item, null);
                    ((TextView) itemLayout.findViewById(R.id.tv_name)).setText(this.stocks.get(i).getStockName());
                    ((TextView) itemLayout.findViewById(R.id.tv_code)).setText(this.stocks.get(i).getStockCode());
                    ((TextView) itemLayout.findViewById(R.id.tv_price)).setText(this.stocks.get(i).getPriceInput());
                    ((TextView) itemLayout.findViewById(R.id.tv_count)).setText(this.stocks.get(i).getCountInput());
                    // Type 4098 rows use their own price and count captions; all other types use
                    // the alternate pair.
                    if(this.type == 4098){
                        ((TextView) itemLayout.findViewById(R.id.tv_price_hz)).setText(getResources().getString(R.string.btn_jx_price));
                        ((TextView) itemLayout.findViewById(R.id.tv_count_hz)).setText(getResources().getString(R.string.btn_jx_count));
                    }else{
                        ((TextView) itemLayout.findViewById(R.id.tv_price_hz)).setText(getResources().getString(R.string.btn_sg_price));
                        ((TextView) itemLayout.findViewById(R.id.tv_count_hz)).setText(getResources().getString(R.string.btn_sg_count));
                    }

                    customViewLayout.addView(itemLayout);
                    if (this.type == 4097) {
                        totalRequired += Functions.multiply(this.stocks.get(i).getPriceInput(), this.stocks.get(i).getCountInput()).floatValue();
                    }
                }
            }
            // The warning is only added to the dialog and does not block submission; the user can
            // still confirm.
            if (this.type == 4097 && totalRequired > Functions.toFloat(this.availableFunds)) {
                TextView insufficientFundsWarning = new TextView(getActivity());
                insufficientFundsWarning.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                insufficientFundsWarning.setText("您当前的可用资金不足，可能会导致申购失败！");
                insufficientFundsWarning.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                insufficientFundsWarning.setTextColor(getResources().getColor(R.color.dialog_warn));
                int paddingH = (int) getResources().getDimension(R.dimen.dip15);
                int paddingV = (int) getResources().getDimension(R.dimen.dip10);
                insufficientFundsWarning.setPadding(paddingH, paddingV, 0, 0);
                customViewLayout.addView(insufficientFundsWarning);
            }
            baseDialog.customView = customViewLayout;
            baseDialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    // The check is repeated when confirm is pressed, so an empty selection sends
                    // no request.
                    if(ThreeTradeIPOBatchPurchaseFragment.this.hasCheckedStock()){
                        // Remember which list positions were submitted so the result rows can be mapped back to stocks
                        ArrayList<Integer> purchaseIndices = new ArrayList();
                        // Each checked stock becomes one table row, and beginRow/endRow receive
                        // the list position i. Unchecked positions are skipped, while the table is
                        // opened and closed with the full list size.
                        TradeResult request = TradeSession.createRequest("22100");
                        request.beginTable(ThreeTradeIPOBatchPurchaseFragment.this.stocks.size());

                        for(int i = 0; i < ThreeTradeIPOBatchPurchaseFragment.this.stocks.size(); ++i) {
                            if(ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(i).isChecked()) {
                                purchaseIndices.add(Integer.valueOf(i));
                                String market = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(i).getMarket();
                                // Each row carries the account that TradeSession holds for that
                                // stock's own market, so one batch can span markets.
                                String shareCode = TradeSession.getAccountForMarket(market);
                                String code = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(i).getStockCode();
                                String count = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(i).getCountInput();
                                String price = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(i).getPriceInput();
                                request.beginRow(i);
                                // Field "1026" gets "111" for type 4098 and "112" for any other
                                // type; price and count are sent as the raw strings the user
                                // entered.
                                request.putRowValue("1021", market).putRowValue("1019", shareCode).putRowValue("1026",ThreeTradeIPOBatchPurchaseFragment.this.type==4098?"111":"112").putRowValue("1036", code).putRowValue("1041", price).putRowValue("1040", count);
                                request.endRow(i);
                            }
                        }

                        request.endTable(ThreeTradeIPOBatchPurchaseFragment.this.stocks.size());

                        ThreeTradeIPOBatchPurchaseFragment.this.purchaseRequest = new TradeRequest2(new Packet2[]{new Packet2(request.getTableData())});
                        // The submitted positions travel with the request, so the response handler
                        // can recover which stock each result row belongs to.
                        ThreeTradeIPOBatchPurchaseFragment.this.purchaseRequest.extra = purchaseIndices;
                        ThreeTradeIPOBatchPurchaseFragment.this.registRequestListener(ThreeTradeIPOBatchPurchaseFragment.this.purchaseRequest);
                        ThreeTradeIPOBatchPurchaseFragment.this.sendRequest(ThreeTradeIPOBatchPurchaseFragment.this.purchaseRequest, true);

                    }


                }
            });
            baseDialog.setCancelButton(getResources().getString(R.string.cancel), null);
            baseDialog.setCancelable(false);
            baseDialog.showIfAttached(getActivity());
        }
    }

    /**
     * Returns false for a null or empty list, true as soon as any row is checked.
     */
    private boolean hasCheckedStock() {
        if (this.stocks == null || this.stocks.size() == 0) {
            return false;
        }
        for (int i = 0; i < this.stocks.size(); i++) {
            if (this.stocks.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a null or empty list. This means a select-all click on an empty list goes
     * to the check-all branch, which then finds nothing to do.
     */
    private boolean isAllChecked() {
        if (this.stocks == null || this.stocks.size() == 0) {
            return false;
        }
        for (int i = 0; i < this.stocks.size(); i++) {
            if (!this.stocks.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    private void uncheckAll() {
        if (this.stocks != null && this.stocks.size() > 0) {
            for (int i = 0; i < this.stocks.size(); i++) {
                this.stocks.get(i).setChecked(false);
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            // The select-all icon is reset only when there were rows to uncheck.
            this.selectAllIcon.setImageResource(R.drawable.check_unselect);
        }
    }

    /**
     * Responses are matched against the two stored handles; any other response only reaches the
     * superclass. The payload is parsed first, but nothing is used when checkConnected reports
     * failure.
     */
    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        boolean success = Packet2.checkConnected(packet, getActivity());
        TradeResult result = TradeResult.parse(packet.payload);
        if (!success) {
            return;
        }
        if (request == this.queryRequest) {
            if (result.isSuccess()) {
                int count = result.getRowCount();
                if (count > 0) {
                    // Use the first row whose 1415 field is "1", otherwise the first row
                    int index = 0;
                    int i = 0;
                    // Scans for the first row whose "1415" value is "1". For rows with values
                    // null, "0", "1" the index becomes 2. When no row has "1", the loop ends and
                    // index keeps 0.
                    while (i < count) {
                        String value = result.getString(i, "1415");
                        if (value == null || !value.equals("1")) {
                            i++;
                        } else {
                            index = i;
                            break;
                        }
                    }
                    // A missing "1078" field leaves availableFunds as an empty string rather than
                    // null.
                    this.availableFunds = result.getStringOrDefault(index, "1078", "");
                }
            }
        } else if (request == this.purchaseRequest) {

            // The action word goes into every result line and the dialog title, chosen the same
            // way as in onClick.
            String actionType = this.type == 4098 ? "询价" : "申购";
            String content;
            BaseDialog baseDialog;
            String msg;
            int index;
            SpannableStringBuilder colorText;

            if (result.isSuccess()) {
                int count = result.getRowCount();
                // A success with no rows shows no dialog and keeps the user's inputs.
                if(count==0)return;

                // Result row i is read as the answer for the i-th submitted position, so the rows
                // are taken in submission order.
                ArrayList<Integer> indices = (ArrayList) purchaseRequest.extra;
                content = "";
                colorText = new SpannableStringBuilder(content);

                for(int i = 0; i < count; ++i) {
                    String code = this.stocks.get(indices.get(i).intValue()).getStockCode();
                    String name = this.stocks.get(indices.get(i).intValue()).getStockName();
                    String statusCode = result.getString(i, "6146");
                    String message = result.getString(i, "6147");
                    // Status "0" adds a red failure line with the reason, and "1" adds a line in
                    // the fixed success colour with the order number. Any other status adds
                    // nothing.
                    if(statusCode.equals("0")) {
                        String failText = name + "(" + code + ")"+actionType+"失败\n原因："+message+"\n";
                        colorText.append(failText);
                        // The span runs from the old text length to the old length plus the new
                        // line, which colours only the line just appended.
                        colorText.setSpan(new ForegroundColorSpan(Color.RED), content.length(), content.length() + failText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        // content mirrors the builder's plain text, so its length is where the
                        // next span starts. For example, a 20-character first line spans 0–20, and
                        // the next line starts at 20.
                        content = content + failText;
                    } else if(statusCode.equals("1")) {
                        String successText = name + "(" + code + ") "+actionType+"成功\n委托编号：" + message + "\n";
                        colorText.append(successText);
                        colorText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4691ee")), content.length(), content.length() + successText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        content = content + successText;
                    }
                }
                
                baseDialog = new BaseDialog();
                baseDialog.setTitle(actionType+"结果");
                baseDialog.spannableContent = colorText;
                baseDialog.setCancelable(false);
                baseDialog.setConfirmButton("好的", null);
                baseDialog.showIfAttached(getActivity());
                // Inputs and checks are cleared only on the success path; a failed batch keeps
                // them for another try.
                clearInputs();
            } else {
                // On failure, the header message "21009" is shown as a single red line. Because
                // content equals msg, indexOf returns 0 and the span covers the whole text.
                msg = result.getHeaderString("21009");
                content = "";
                content = content + msg;
                index = content.indexOf(msg);
                colorText = new SpannableStringBuilder(content);
                colorText.setSpan(new ForegroundColorSpan(Color.RED), index, msg.length() + index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                baseDialog = new BaseDialog();
                baseDialog.setTitle(actionType+"结果");
                baseDialog.spannableContent = colorText;
                baseDialog.setCancelable(false);
                baseDialog.setConfirmButton("好的", null);
                baseDialog.showIfAttached(getActivity());
            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean checkValid = false;
        // The select-all row toggles: when every row is checked it unchecks all, otherwise it
        // checks every row and shows the selected icon.
        if (v.getId() == R.id.all_rl) {
            if (isAllChecked()) {
                uncheckAll();
            } else if (this.stocks != null && this.stocks.size() > 0) {
                for (int i = 0; i < this.stocks.size(); i++) {
                    this.stocks.get(i).setChecked(true);
                }
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                this.selectAllIcon.setImageResource(R.drawable.check_select);
            }
        } else if (v.getId() == R.id.btn) {
            // Validation runs only when rows exist and at least one is checked. checkValid ends
            // true only if every checked row has both a price and a count.
            if (this.stocks == null || this.stocks.size() == 0) {
                showMessage(getResources().getString(R.string.nodata));
            } else {
                String actionType = this.type == 4098 ? "询价" : "申购";
                if (hasCheckedStock()) {
                    String errorMsg = "请输入\n";
                    checkValid = true;
                    for (int i = 0; i < this.stocks.size(); i++) {
                        ThreeTradeNewStock stock = this.stocks.get(i);
                        if (stock.isChecked()) {
                            // A field counts as missing when its parsed value equals 0. For
                            // example, price "0" with count "500" lists only the price for that
                            // stock, and the three branches never report the same row twice.
                            if (Functions.toFloat(Functions.nonNull(stock.getPriceInput())) == 0.0f
                                    && Functions.toFloat(Functions.nonNull(stock.getCountInput())) == 0.0f) {
                                errorMsg = errorMsg + stock.getStockName() + "(" + stock.getStockCode() + ")的"+actionType+"价格、"+actionType+"数量\n";
                                checkValid = false;
                            } else if (Functions.toFloat(Functions.nonNull(stock.getPriceInput())) == 0.0f) {
                                errorMsg = errorMsg + stock.getStockName() + "(" + stock.getStockCode() + ")的"+actionType+"价格\n";
                                checkValid = false;
                            } else if (Functions.toFloat(Functions.nonNull(stock.getCountInput())) == 0.0f) {
                                errorMsg = errorMsg + stock.getStockName() + "(" + stock.getStockCode() + ")的"+actionType+"数量\n";
                                checkValid = false;
                            }
                        }
                    }
                    // One dialog lists every incomplete row at once, and the confirm flow does not
                    // start.
                    if (!checkValid) {
                        BaseDialog baseDialog = new BaseDialog();
                        baseDialog.setTitle(getResources().getString(R.string.title_wxts));
                        baseDialog.content = errorMsg;
                        baseDialog.setConfirmButton(getResources().getString(R.string.confirm), null);
                        baseDialog.setCancelable(false);
                        baseDialog.showIfAttached(getActivity());
                    }
                } else {
                    showMessage("请先勾选"+actionType+"的股票");
                }
            }

            // After a valid check, type 4098 first shows a tip dialog whose button opens the
            // confirm dialog; any other type goes straight to showConfirmDialog.
            if(checkValid){
               if(this.type==4098){
                   BaseDialog baseDialog = new BaseDialog();
                   baseDialog.setTitle(getResources().getString(R.string.title_wxts));
                   baseDialog.content = getResources().getString(R.string.three_trade_xj_tip);
                   baseDialog.setConfirmButton(getResources().getString(R.string.btn_jxxj), new BaseDialog.DialogListener() {
                       @Override
                       public final void onListener() {
                           ThreeTradeIPOBatchPurchaseFragment.this.showConfirmDialog();
                       }
                   });
                   baseDialog.setCancelable(false);
                   baseDialog.showIfAttached(getActivity());
               }else{
                   showConfirmDialog();
               }

            }

            
        }
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById. It is stored as the row
     * view's plain tag.
     */
    final class ViewHolder {
        ImageView checkImage;
        ImageView flagImage;
        TextView nameText;
        TextView codeText;
        EditText priceEdit;
        EditText countEdit;
        ImageView pricePlusImage;
        ImageView priceReduceImage;
        ImageView countPlusImage;
        ImageView countReduceImage;
        TextView priceLabelText;
        TextView priceSectionText;
        TextView countSectionText;
        LinearLayout priceLayout;
        LinearLayout countLayout;
        RelativeLayout checkLayout;
    }

    /**
     * Copies each edit of the price field into the stock at position. position is reassigned
     * whenever getView binds the row to a new stock.
     */
    final class PriceWatcher implements TextWatcher {
        int position;

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(this.position).setPriceInput(s.toString());
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }

    /**
     * Same as PriceWatcher but for the count field; it is reassigned in getView the same way.
     */
    final class CountWatcher implements TextWatcher {
        int position;

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(this.position).setCountInput(s.toString());
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }

    /**
     * Reads the fragment's stocks list live. It is only created after a list was stored, so
     * getCount does not see null there.
     */
    final class StockAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return ThreeTradeIPOBatchPurchaseFragment.this.stocks.size();
        }

        @Override
        public final Object getItem(int position) {
            return ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            RowClickListener listener;
            PriceWatcher priceWatcher;
            CountWatcher countWatcher;
            // A new row view gets one click listener and two watchers. They are stored as keyed
            // tags, so a recycled row reuses them instead of adding another watcher on each bind.
            if (convertView == null) {
                convertView = ThreeTradeIPOBatchPurchaseFragment.this.inflater.inflate(R.layout.three_trade_ipo_batch_purchase_item, null);
                holder = new ViewHolder();
                holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_check);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
                holder.flagImage = (ImageView) convertView.findViewById(R.id.img_flag);
                holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.ll_price);
                holder.countLayout = (LinearLayout) convertView.findViewById(R.id.ll_count);
                holder.priceSectionText = (TextView) convertView.findViewById(R.id.tv_price_section);
                holder.countSectionText = (TextView) convertView.findViewById(R.id.tv_count_section);
                holder.priceEdit = (EditText) convertView.findViewById(R.id.et_price);
                holder.countEdit = (EditText) convertView.findViewById(R.id.et_count);
                holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.ll_price);
                holder.pricePlusImage = (ImageView) convertView.findViewById(R.id.img_price_plus);
                holder.priceReduceImage = (ImageView) convertView.findViewById(R.id.img_price_reduce);
                holder.countPlusImage = (ImageView) convertView.findViewById(R.id.img_count_plus);
                holder.countReduceImage = (ImageView) convertView.findViewById(R.id.img_count_reduce);
                holder.priceLabelText = (TextView) convertView.findViewById(R.id.tv_price_qj);
                listener = new RowClickListener();
                priceWatcher = new PriceWatcher();
                countWatcher = new CountWatcher();
                listener.position = position;
                holder.checkLayout.setOnClickListener(listener);
                holder.pricePlusImage.setOnClickListener(listener);
                holder.priceReduceImage.setOnClickListener(listener);
                holder.countPlusImage.setOnClickListener(listener);
                holder.countReduceImage.setOnClickListener(listener);
                priceWatcher.position = position;
                holder.priceEdit.addTextChangedListener(priceWatcher);
                countWatcher.position = position;
                holder.countEdit.addTextChangedListener(countWatcher);
                convertView.setTag(holder);
                // setTag with a key needs an app resource id, so the child views' ids serve as the
                // keys.
                convertView.setTag(holder.checkImage.getId(), listener);
                convertView.setTag(holder.priceEdit.getId(), priceWatcher);
                convertView.setTag(holder.countEdit.getId(), countWatcher);
            } else {
                holder = (ViewHolder) convertView.getTag();
                listener = (RowClickListener) convertView.getTag(holder.checkImage.getId());
                priceWatcher = (PriceWatcher) convertView.getTag(holder.priceEdit.getId());
                countWatcher = (CountWatcher) convertView.getTag(holder.countEdit.getId());
            }
            // Positions must be updated before any setText below. setText fires the watchers, and
            // a recycled row would otherwise write the new text into the stock it showed before.
            listener.position = position;
            priceWatcher.position = position;
            countWatcher.position = position;
            ThreeTradeNewStock stock = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(position);
            holder.nameText.setText(stock.getStockName());
            holder.codeText.setText(stock.getStockCode());
            // Shows the allowed quantity range as "limit-cap" from the stock's purchase bounds.
            holder.countSectionText.setText(stock.getPurchaseLimit() + "-" + stock.getPurchaseCap());
            if (stock.isChecked()) {
                holder.checkImage.setImageResource(R.drawable.check_select);
            } else {
                holder.checkImage.setImageResource(R.drawable.check_unselect);
            }
            // Type 4098 always shows a price range. Other types show a single fixed price when cap
            // and limit match and are not empty.
            if (ThreeTradeIPOBatchPurchaseFragment.this.type == 4098) {
                holder.priceEdit.setHint("请输入询价价格");
                holder.countEdit.setHint("请输入询价数量");
                holder.priceLabelText.setText("价格区间(元)");
                holder.priceSectionText.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
            } else {
                holder.priceEdit.setHint("请输入申购价格");
                holder.countEdit.setHint("请输入申购数量");
                // Example: limit "5.00", cap "5.00" and an empty input. setText("5.00") fires
                // PriceWatcher, which stores "5.00" in the stock, so the check below finds a price
                // and writes the same text back.
                if (Functions.nonNull(stock.getPriceCap()).equals(Functions.nonNull(stock.getPriceLimit())) && Functions.nonNull(stock.getPriceCap()).length() > 0) {
                    holder.priceLabelText.setText("申购价格(元)");
                    if (Functions.nonNull(stock.getPriceInput()).length() == 0) {
                        holder.priceEdit.setText(Functions.nonNull(stock.getPriceCap()));
                    }
                    holder.priceSectionText.setText(stock.getPriceLimit());
                } else {
                    holder.priceLabelText.setText("价格区间(元)");
                    holder.priceSectionText.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
                }
            }
            // Refills both edits from the model on every bind. The empty case also clears text
            // left in a recycled row, and the watcher then stores "" for that stock.
            if (Functions.nonNull(stock.getPriceInput()).length() > 0) {
                holder.priceEdit.setText(stock.getPriceInput());
            } else {
                holder.priceEdit.setText("");
            }
            if (Functions.nonNull(stock.getCountInput()).length() > 0) {
                holder.countEdit.setText(stock.getCountInput());
            } else {
                holder.countEdit.setText("");
            }
            return convertView;
        }
    }

    /**
     * One instance per row view, with position updated on each bind. It handles the check toggle
     * and the four step buttons, and each branch refreshes the adapter so getView writes the new
     * value into the edit text.
     */
    final class RowClickListener implements View.OnClickListener {
        int position;

        @Override
        public final void onClick(View v) {
            int id = v.getId();
            // Flips this row's check flag, then sets the select-all icon from isAllChecked so it
            // matches the list.
            if (id == R.id.rl_check) {
                boolean checked = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(this.position).isChecked();
                ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(this.position).setChecked(!checked);
                ThreeTradeIPOBatchPurchaseFragment.this.adapter.notifyDataSetChanged();
                if (!ThreeTradeIPOBatchPurchaseFragment.this.isAllChecked()) {
                    ThreeTradeIPOBatchPurchaseFragment.this.selectAllIcon.setImageResource(R.drawable.check_unselect);
                    return;
                }
                ThreeTradeIPOBatchPurchaseFragment.this.selectAllIcon.setImageResource(R.drawable.check_select);
                return;
            }
            // Steps the price by 0.01. An empty or "." input starts at the price limit when that
            // is above 0.01, otherwise at "0.01". For example, from 9.99 with cap 10 the step
            // gives 10.00 and keeps it, and one more step gives 10.01, so the cap string is
            // stored. Each bound applies only when its parsed value is above 0.
            if (id == R.id.img_price_plus) {
                ThreeTradeNewStock stock = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(this.position);
                String priceInput = stock.getPriceInput();
                if (Functions.nonNull(priceInput).length() != 0 && !Functions.nonNull(priceInput).equals(".")) {
                    String newPrice = Functions.add(priceInput, "0.01").toString();
                    if (Functions.toFloat(stock.getPriceCap()) > 0.0f && Functions.toFloat(newPrice) > Functions.toFloat(stock.getPriceCap())) {
                        stock.setPriceInput(stock.getPriceCap());
                    } else if (Functions.toFloat(stock.getPriceLimit()) > 0.0f && Functions.toFloat(newPrice) < Functions.toFloat(stock.getPriceLimit())) {
                        stock.setPriceInput(stock.getPriceLimit());
                    } else {
                        stock.setPriceInput(newPrice);
                    }
                } else {
                    stock.setPriceInput(Functions.toFloat(stock.getPriceLimit()) > 0.01 ? stock.getPriceLimit() : "0.01");
                }
                ThreeTradeIPOBatchPurchaseFragment.this.adapter.notifyDataSetChanged();
                return;
            }
            // Steps the price down by 0.01 and checks the limit first, with a >= 0 test so a limit
            // of 0 still applies. For example, from 5.00 with limit 5 the result 4.99 is below it,
            // so the limit string is stored.
            if (id == R.id.img_price_reduce) {
                ThreeTradeNewStock stock = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(this.position);
                String priceInput = stock.getPriceInput();
                if (Functions.nonNull(priceInput).length() != 0 && !Functions.nonNull(priceInput).equals(".")) {
                    String newPrice = Functions.subtract(priceInput, "0.01").toString();
                    if (Functions.toFloat(stock.getPriceLimit()) >= 0.0f && Functions.toFloat(newPrice) < Functions.toFloat(stock.getPriceLimit())) {
                        stock.setPriceInput(stock.getPriceLimit());
                    } else if (Functions.toFloat(stock.getPriceCap()) >= 0.0f && Functions.toFloat(newPrice) > Functions.toFloat(stock.getPriceCap())) {
                        stock.setPriceInput(stock.getPriceCap());
                    } else {
                        stock.setPriceInput(newPrice);
                    }
                } else {
                    stock.setPriceInput(Functions.toFloat(stock.getPriceLimit()) > 0.01 ? stock.getPriceLimit() : "0.01");
                }
                ThreeTradeIPOBatchPurchaseFragment.this.adapter.notifyDataSetChanged();
                return;
            }
            // Steps the count by 100, and an empty input starts at the purchase limit when that
            // exceeds 100, otherwise at "100". For example, with limit 500 and cap 1000, 900
            // becomes 1000, and the next step gives 1100, so the cap is stored.
            if (id == R.id.img_count_plus) {
                ThreeTradeNewStock stock = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(this.position);
                String countInput = stock.getCountInput();
                if (Functions.nonNull(countInput).length() == 0) {
                    stock.setCountInput(Functions.toFloat(stock.getPurchaseLimit()) > 100.0f ? stock.getPurchaseLimit() : "100");
                } else {
                    String newCount = Functions.add(countInput, "100").toString();
                    if (Functions.toFloat(stock.getPurchaseCap()) > 0.0f && Functions.toFloat(newCount) > Functions.toFloat(stock.getPurchaseCap())) {
                        stock.setCountInput(stock.getPurchaseCap());
                    } else if (Functions.toFloat(stock.getPurchaseLimit()) > 0.0f && Functions.toFloat(newCount) < Functions.toFloat(stock.getPurchaseLimit())) {
                        stock.setCountInput(stock.getPurchaseLimit());
                    } else {
                        stock.setCountInput(newCount);
                    }
                }
                ThreeTradeIPOBatchPurchaseFragment.this.adapter.notifyDataSetChanged();
                return;
            }
            // Steps the count down by 100, and an empty input gets the same start value as the
            // plus button. For example, with limit 500, 600 becomes 500, and the next step gives
            // 400, so the limit string is stored again.
            if (id == R.id.img_count_reduce) {
                ThreeTradeNewStock stock = ThreeTradeIPOBatchPurchaseFragment.this.stocks.get(this.position);
                String countInput = stock.getCountInput();
                if (Functions.nonNull(countInput).length() == 0) {
                    stock.setCountInput(Functions.toFloat(stock.getPurchaseLimit()) > 100.0f ? stock.getPurchaseLimit() : "100");
                } else {
                    String newCount = Functions.subtract(countInput, "100").toString();
                    if (Functions.toFloat(stock.getPurchaseLimit()) >= 0.0f && Functions.toFloat(newCount) < Functions.toFloat(stock.getPurchaseLimit())) {
                        stock.setCountInput(stock.getPurchaseLimit());
                    } else if (Functions.toFloat(stock.getPurchaseCap()) >= 0.0f && Functions.toFloat(newCount) > Functions.toFloat(stock.getPurchaseCap())) {
                        stock.setCountInput(stock.getPurchaseCap());
                    } else {
                        stock.setCountInput(newCount);
                    }
                }
                ThreeTradeIPOBatchPurchaseFragment.this.adapter.notifyDataSetChanged();
            }
        }
    }
}
