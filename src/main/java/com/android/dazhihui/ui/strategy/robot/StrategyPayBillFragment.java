/*
 * Lets a logged-in trading user view, set, modify and cancel an automatic new-share subscription
 * appointment, and shows the subscription quota and the upcoming issues it covers. onCreateView
 * sends a signed HTTPS GET for the current appointment and, when a trade session is logged in, a
 * trade request for the quota. Every HTTPS callback posts its raw reply to MessageHandler with a
 * what code from 0 to 3, which updates the fragment on the main thread; the quota reply comes back
 * separately through handleResponse. The fields validity and endDate and the text of showTimeTv
 * carry the chosen window and period between the pickers, the confirm dialog and the server
 * replies. An unexpired appointment, or a successful set, leads to queryStocks, whose result
 * refills stocks for PayBillAdapter.
 */
package com.android.dazhihui.ui.strategy.robot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.ListPickerPopup;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.crypto.CryptoHelper;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.FundPageHelper;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.strategy.callback.StrategyCallback;
import com.android.dazhihui.ui.strategy.model.StrategyDetail;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.HttpsClient;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.RequestParamUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/** 自动申购 */
public class StrategyPayBillFragment extends DelegateBaseFragment implements OnClickListener {
    private PayBillAdapter adapter;
    private View rootView;
    private TextView summaryTv;
    /**
     * Package-private so MessageHandler can write the server's time frame into it; its text is
     * also what confirmOrder validates and sends as applyTimeFrame.
     */
    TextView showTimeTv;
    private ImageView selTimeIv;
    /**
     * Shows either the placeholder prompt or the highlighted period and end date; confirmOrder
     * treats the placeholder text as "nothing chosen".
     */
    private TextView showValidityTv;
    private ImageView selValidityIv;
    /**
     * Container shown when there is no active appointment; setOrderVisible toggles it against
     * setOrderRl, so exactly one of the two is visible after each call.
     */
    private LinearLayout setOrderLl;
    private RelativeLayout setOrderRl;
    private ImageView edIv;
    private Button setOrderBtn;
    private ListView stockListView;
    /**
     * Backing list for PayBillAdapter; it is cleared and refilled only by a successful, non-empty
     * stock-list reply in MessageHandler.
     */
    private List<StrategyDetail> stocks;
    private Button cancelOrderBtn;
    private Button modifySetBtn;
    private TextView tipTv;
    private TextView secondTipTv;
    private ImageView tipIv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the inflater does not apply the layout root's layout
        // parameters.
        rootView = inflater.inflate(R.layout.strategy_paybill_layout, null);
        stocks = new ArrayList<>();
        // The handler must exist before any request below is sent, because the HTTPS callbacks
        // post straight to it.
        handler = new MessageHandler(this);
        summaryTv = (TextView) rootView.findViewById(R.id.ed_tv);
        showTimeTv = (TextView) rootView.findViewById(R.id.show_time_tv);
        selTimeIv = (ImageView) rootView.findViewById(R.id.sel_time_iv);
        showValidityTv = (TextView) rootView.findViewById(R.id.show_validity_tv);
        selValidityIv = (ImageView) rootView.findViewById(R.id.sel_validity_iv);
        edIv = (ImageView) rootView.findViewById(R.id.ed_iv);
        setOrderLl = (LinearLayout) rootView.findViewById(R.id.set_order_ll);
        setOrderBtn = (Button) rootView.findViewById(R.id.set_order_btn);
        setOrderRl = (RelativeLayout) rootView.findViewById(R.id.set_order_rl);
        stockListView = (ListView) rootView.findViewById(R.id.stock_listview);
        modifySetBtn = (Button) rootView.findViewById(R.id.modify_set_btn);
        cancelOrderBtn = (Button) rootView.findViewById(R.id.cancel_order_btn);
        secondTipTv = (TextView) rootView.findViewById(R.id.tip_tv0);
        tipTv = (TextView) rootView.findViewById(R.id.tip_tv);
        tipIv = (ImageView) rootView.findViewById(R.id.tip_iv);

        selTimeIv.setOnClickListener(this);
        selValidityIv.setOnClickListener(this);
        edIv.setOnClickListener(this);
        setOrderBtn.setOnClickListener(this);
        modifySetBtn.setOnClickListener(this);
        cancelOrderBtn.setOnClickListener(this);
        secondTipTv.setOnClickListener(this);
        tipIv.setOnClickListener(this);
        // Lets the tip text scroll inside its own bounds instead of growing the layout.
        tipTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        adapter = new PayBillAdapter();
        stockListView.setAdapter(adapter);
        // Query for the existing appointment: base parameters plus the account, with a sign header
        // built from the entries in sorted order; the same sign pattern is used by every HTTPS
        // call in this class.
        Map<String, String> map = RequestParamUtil.createBaseParams();
        map.put("userAcct", AccountLoginManager.getInstance().currentRequest.text3);

        List<Entry<String, String>> encryKey = RequestParamUtil.sortEntries(map);
        Map<String, String> header = new HashMap<String, String>(); // Header
        header.put("sign", RequestParamUtil.buildSignString(encryKey));

        // The reply is handed to MessageHandler as what 0, which decides between the set-up and
        // existing-appointment layouts.
        HttpsClient.requestHttps("https://203.0.113.10:9443/v1/newstock/appointment?", map, header, "GET", new StrategyCallback() {
            @Override
            public final void onResult(String result) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });

        //额度查询
        if (TradeSession.isLoggedIn()) {
            // The quota query uses function number 12558 when tradeType is 1 and 12556 otherwise;
            // the request is kept in the request field so handleResponse can tell its reply apart.
            final TradeResult q = TradeSession.createRequest(TradeSession.tradeType == 1 ? "12558" : "12556");
            Packet2[] p = new Packet2[1];
            p[0] = new Packet2(q.getData());
            request = new TradeRequest2(p);
            registRequestListener(request);
            sendRequest(request, true);
        }

        return rootView;
    }

    /**
     * True shows the set-up area and resets both pickers to their placeholder prompts, which
     * confirmOrder then rejects until the user picks again; false shows the existing-appointment
     * area with the modify and cancel buttons.
     */
    private void setOrderVisible(boolean isShowSetBtn) {
        if (isShowSetBtn) {
            setOrderLl.setVisibility(View.VISIBLE);
            setOrderRl.setVisibility(View.GONE);
            showTimeTv.setText("请选择时间段");
            showValidityTv.setText("请选择申购有效期");
        } else {
            setOrderLl.setVisibility(View.GONE);
            setOrderRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
        // The cast assumes every reply routed here is a TradeResponse2.
        final TradeResponse2 response0 = (TradeResponse2) response;
        final TradeResult t = TradeResult.parse(response0.packet.payload);
        if (requestHandle == request) {
            if (!t.isSuccess()) {
                // On failure, the text in field 21009 of the reply is shown as a centred short
                // toast.
                final Toast toast = Toast.makeText(StrategyPayBillFragment.this.getActivity(), t.getValue("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // Each row carries a holder type in field 1021: type "3" fills the 沪市 quota from
                // 1060 and the 科创板 quota from 6288, type "2" fills the 深市 quota from 1060. A later
                // row of the same type overwrites an earlier one, and any quota without a row
                // stays "0".
                int recordCount = t.getRowCount();
                String shResult = "0";
                String szResult = "0";
                String kcbResult = "0";
                if (recordCount > 0) {
                    for (int i = 0; i < recordCount; i++) {
                        // Defaults to an empty string, so the equals checks below never see null.
                        String stockHolder = t.getString(i, "1021", "");
                        if (!TextUtils.isEmpty(stockHolder)) {
                            stockHolder = stockHolder.trim();
                        }
                        if (stockHolder.equals("3")) {
                            shResult = t.getString(i, "1060", "0");
                            if (!TextUtils.isEmpty(shResult)) {
                                shResult = shResult.trim();
                            }
                            kcbResult = Functions.formatNumber(t.getString(i, "6288", "0")).trim();
                        } else if (stockHolder.equals("2")) {
                            szResult = t.getString(i, "1060", "0");
                            if (!TextUtils.isEmpty(szResult)) {
                                szResult = szResult.trim();
                            }
                        }
                    }
                }
                // For rows {1021="3", 1060=" 5000 ", 6288 missing} and {1021="2", 1060="3000"}
                // this gives "申购额度：沪市5000股；深市3000股", with the 科创板 part appended only when that
                // board is supported.
                String temp = "申购额度：沪市" + shResult + "股；深市" + szResult + "股";
                if (AppConfig.isSupportTechnology()) {
                    temp = temp + "；科创板" + kcbResult + "股";
                }
                summaryTv.setText(temp);
            }
        }
    }

    /**
     * Label of the chosen period, set by the period picker or by the server reply; confirmOrder
     * maps it back to a numeric code.
     */
    String validity;
    /**
     * End date as yyyy-MM-dd, computed by the period picker or taken from the server's
     * applyEndDate; queryStocks sends it in compact form.
     */
    String endDate;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Offers 48 five-minute windows, 24 from 9:30 to 11:30 and 24 from 13:00 to 15:00; the
        // chosen string is shown as is and later sent unchanged as applyTimeFrame.
        if (id == R.id.sel_time_iv) {
            List<String> times = new ArrayList<String>();
            times.add("9:30-9:35");
            times.add("9:35-9:40");
            times.add("9:40-9:45");
            times.add("9:45-9:50");
            times.add("9:50-9:55");
            times.add("9:55-10:00");
            times.add("10:00-10:05");
            times.add("10:05-10:10");
            times.add("10:10-10:15");
            times.add("10:15-10:20");
            times.add("10:20-10:25");
            times.add("10:25-10:30");
            times.add("10:30-10:35");
            times.add("10:35-10:40");
            times.add("10:40-10:45");
            times.add("10:45-10:50");
            times.add("10:50-10:55");
            times.add("10:55-11:00");
            times.add("11:00-11:05");
            times.add("11:05-11:10");
            times.add("11:10-11:15");
            times.add("11:15-11:20");
            times.add("11:20-11:25");
            times.add("11:25-11:30");
            times.add("13:00-13:05");
            times.add("13:05-13:10");
            times.add("13:10-13:15");
            times.add("13:15-13:20");
            times.add("13:20-13:25");
            times.add("13:25-13:30");
            times.add("13:30-13:35");
            times.add("13:35-13:40");
            times.add("13:40-13:45");
            times.add("13:45-13:50");
            times.add("13:50-13:55");
            times.add("13:55-14:00");
            times.add("14:00-14:05");
            times.add("14:05-14:10");
            times.add("14:10-14:15");
            times.add("14:15-14:20");
            times.add("14:20-14:25");
            times.add("14:25-14:30");
            times.add("14:30-14:35");
            times.add("14:35-14:40");
            times.add("14:40-14:45");
            times.add("14:45-14:50");
            times.add("14:50-14:55");
            times.add("14:55-15:00");
            final ListPickerPopup listPickerPopup = new ListPickerPopup(getActivity(), times);
            listPickerPopup.setTips("选择时间段");
            listPickerPopup.enableDimming();
            // Puts the window alpha back to fully opaque when the popup closes, after
            // enableDimming darkened it.
            listPickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    listPickerPopup.setWindowAlpha(1.0f);
                }
            });
            listPickerPopup.listener = new ListPickerPopup.OnSelectListener() {
                @Override
                public final void onItemSelected(String title) {
                    // Only the displayed text changes; there is no separate field, so the text
                    // view is the single source of the chosen window.
                    showTimeTv.setText(title);
                }
            };
            listPickerPopup.showAt(selTimeIv);
        } else if (id == R.id.sel_validity_iv) {
            // The five labels here must match the switch cases below, in confirmOrder and in
            // MessageHandler exactly, or the end date and the code sent to the server fall through
            // unchanged.
            List<String> termValidity = new ArrayList<String>();
            termValidity.add("一周");
            termValidity.add("半个月");
            termValidity.add("一个月");
            termValidity.add("三个月");
            termValidity.add("六个月");
            final ListPickerPopup listPickerPopup = new ListPickerPopup(getActivity(), termValidity);
            listPickerPopup.setTips("选择申购有效期");
            listPickerPopup.enableDimming();
            listPickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    listPickerPopup.setWindowAlpha(1.0f);
                }
            });
            listPickerPopup.listener = new ListPickerPopup.OnSelectListener() {
                @Override
                public final void onItemSelected(String title) {
                    validity = title;
                    // The end date counts from today. Calendar is lenient, so setting an
                    // overflowing day or month rolls forward: the 28th of a 31-day month plus 7
                    // gives day 35, which becomes the 4th of the next month, and January 31 plus
                    // one month becomes February 31, which rolls into early March.
                    Calendar c = Calendar.getInstance();
                    switch (title) {
                        case "一周":
                            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 7);
                            break;
                        case "半个月":
                            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 15);
                            break;
                        case "一个月":
                            c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
                            break;
                        case "三个月":
                            c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 3);
                            break;
                        case "六个月":
                            c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 6);
                            break;
                    }
                    endDate = DateFormat.format("yyyy-MM-dd", c).toString();
                    // Refreshes the period text view with the new label and date.
                    highlightEndDate();
                }
            };
            listPickerPopup.showAt(selValidityIv);
        } else if (id == R.id.ed_iv) {
            // Explains the 最优额度 figure shown in the stock list; the confirm button has no
            // listener, so it only closes the dialog.
            BaseDialog baseDialog = new BaseDialog();
            baseDialog.setTitle("什么是最优额度");
            baseDialog.content = "在实际申购当日，将根据新股申购上限及市值配售额度两者的最小值，进行申购委托。";
            baseDialog.setConfirmButton(getResources().getString(R.string.confirm), null);
            baseDialog.showIfAttached(getActivity());
        } else if (id == R.id.set_order_btn) {
            // Setting and modifying go through the same POST; only the dialog title and prompt
            // differ.
            confirmOrder(false);
        } else if (id == R.id.modify_set_btn) {
            confirmOrder(true);
        } else if (id == R.id.cancel_order_btn) {
            BaseDialog baseDialog = new BaseDialog();
            baseDialog.setTitle(getResources().getString(R.string.warn));
            baseDialog.content = "是否取消设置预约?";
            // Only a confirmed dialog sends the DELETE; the reply arrives in MessageHandler as
            // what 3, which restores the set-up layout on success.
            baseDialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    // The delete carries just the base parameters and the account, signed the same
                    // way as the query.
                    Map<String, String> map = RequestParamUtil.createBaseParams();
                    map.put("userAcct", AccountLoginManager.getInstance().currentRequest.text3);

                    List<Entry<String, String>> encryKey = RequestParamUtil.sortEntries(map);
                    Map<String, String> header = new HashMap<String, String>(); // Header
                    header.put("sign", RequestParamUtil.buildSignString(encryKey));

                    HttpsClient.requestHttps("https://203.0.113.10:9443/v1/newstock/appointment", map, header, "DELETE", new StrategyCallback() {
                        @Override
                        public final void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    });
                }
            });
            baseDialog.setCancelButton(getResources().getString(R.string.cancel), null);
            baseDialog.showIfAttached(getActivity());
        } else if (id == R.id.tip_tv0 || id == R.id.tip_iv) {
            BaseDialog baseDialog = new BaseDialog();
            baseDialog.setTitle(getResources().getString(R.string.warn));
            baseDialog.content = getResources().getString(R.string.strategy_paybill_tip);
            baseDialog.setConfirmButton(getResources().getString(R.string.confirm), null);
            baseDialog.showIfAttached(getActivity());
        }
    }

    /**
     * Builds "<validity>\n截止至<endDate>" and colours from 截止至 to the end. For validity "一周" the
     * marker starts at index 3 (two characters plus the newline), so the span runs from 3 to the
     * string length and the label stays uncoloured.
     */
    final void highlightEndDate() {
        String showEndDate = validity + "\n截止至" + endDate;
        // 截止日期部分高亮显示
        int start = showEndDate.indexOf("截止至");
        int end = showEndDate.length();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(showEndDate);
        spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4B7BEE)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showValidityTv.setText(spanBuilder);
    }

    /**
     * 设置预约
     *
     * @param isModify 是否是修改预约
     */
    private void confirmOrder(final boolean isModify) {
        // Rejects the request while either picker is empty or still shows its placeholder prompt,
        // so both a window and a period must have been chosen or loaded from the server.
        if (TextUtils.isEmpty(showTimeTv.getText().toString()) || showTimeTv.getText().toString().equals("请选择时间段")) {
            showMsg("请选择时间段");
        } else if (TextUtils.isEmpty(showValidityTv.getText().toString()) || showValidityTv.getText().toString().equals("请选择申购有效期")) {
            showMsg("请选择申购有效期");
        } else {
            BaseDialog baseDialog = new BaseDialog();
            final DialogModel dialogModel = DialogModel.create();
            // The confirm dialog lists the window and the period label exactly as they will be
            // sent.
            dialogModel.add("预约时间段:", showTimeTv.getText().toString());
            dialogModel.add("申购有效期:", validity);
            baseDialog.setListItems(dialogModel.getTableList());
            if (isModify) {
                baseDialog.setTitle("修改预约");
                baseDialog.content = ("是否修改预约？");
            } else {
                baseDialog.setTitle("设置预约");
                baseDialog.content = ("是否设置预约？");
            }
            baseDialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    Map<String, String> params = RequestParamUtil.createBaseParams();
                    params.put("userAcct", AccountLoginManager.getInstance().currentRequest.text3);
                    params.put("applyTimeFrame", showTimeTv.getText().toString());
                    // Maps the period label to code 1 to 5 in picker order; an unmatched label
                    // leaves 0. MessageHandler reverses this same mapping when it loads an
                    // appointment.
                    int applyTermValidity = 0;
                    switch (validity) {
                        case "一周":
                            applyTermValidity = 1;
                            break;
                        case "半个月":
                            applyTermValidity = 2;
                            break;
                        case "一个月":
                            applyTermValidity = 3;
                            break;
                        case "三个月":
                            applyTermValidity = 4;
                            break;
                        case "六个月":
                            applyTermValidity = 5;
                            break;
                    }
                    params.put("applyTermValidity", String.valueOf(applyTermValidity));

                    // The ue parameter is the account JSON encrypted by CryptoHelper with the
                    // fixed key and IV below and then encoded by FundPageHelper.encode; extra
                    // carries client details as plain JSON.
                    JSONObject jsonEnc = new JSONObject();
                    JSONObject paramExtra = new JSONObject();
                    String paramEnc = "";
                    try {
                        // ue
                        jsonEnc.put("userAcct", AccountLoginManager.getInstance().currentRequest.text3);
                        jsonEnc.put("pass", AccountLoginManager.getInstance().currentRequest.text4);
                        jsonEnc.put("acctType", AccountLoginManager.getInstance().currentRequest.text5);
                        CryptoHelper aesKey = new CryptoHelper();
                        aesKey.key = org.bouncycastle.util.encoders.Hex.decode("64796b6579402324252a267465737431");
                        aesKey.iv = org.bouncycastle.util.encoders.Hex.decode("30393837363534333231717765727479");

                        byte[] paramEncry = aesKey.encrypt(jsonEnc.toString().getBytes());
                        paramEnc = FundPageHelper.encode(paramEncry);
                        // extra{clientinfo}
                        JSONObject clientinfoObject = new JSONObject();
                        clientinfoObject.put("telphone", AccountLoginManager.getInstance().currentRequest.text1);
                        clientinfoObject.put("clientOs", "Android" + android.os.Build.VERSION.RELEASE);
                        clientinfoObject.put("clientVersion", String.valueOf(AppConfig2.getInstance().getVersion()));
                        clientinfoObject.put("clientIp", TradeSession.getIpAddress(getActivity()));
                        paramExtra.put("clientInfo", clientinfoObject);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    params.put("ue", paramEnc);
                    params.put("extra", paramExtra.toString());

                    // The sign is computed over the final parameter set including ue and extra,
                    // and the same sorted entries are posted as the body, so signature and body
                    // cover the same fields.
                    List<Entry<String, String>> encryKey = RequestParamUtil.sortEntries(params);
                    Map<String, String> header = new HashMap<String, String>(); // Header
                    header.put("sign", RequestParamUtil.buildSignString(encryKey));

                    // The reply arrives in MessageHandler as what 1, which on success refreshes
                    // the stock list.
                    HttpsClient.postHttps("https://203.0.113.10:9443/v1/newstock/appointment", encryKey, header, new StrategyCallback() {
                        @Override
                        public final void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    });
                }
            });
            baseDialog.setCancelButton(getResources().getString(R.string.cancel), null);
            baseDialog.showIfAttached(getActivity());
        }
    }

    TradeRequest2 request;
    MessageHandler handler;

    /**
     * Holds the fragment weakly so that queued network replies do not keep it alive; once it has
     * been collected, messages are dropped.
     */
    static final class MessageHandler extends Handler {
        private final WeakReference<StrategyPayBillFragment> fragmentRef;

        public MessageHandler(StrategyPayBillFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            StrategyPayBillFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // Reply to the appointment query. Code "0" with no result object, or with an
                    // empty applyEndDate, means there is nothing to show and selects the set-up
                    // layout; any other code shows the mapped error message.
                    case 0:
                        String result = (String) msg.obj;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                String code = resultObject.optString("code", "");
                                if (code.equals("0")) {
                                    JSONObject resObject = resultObject.optJSONObject("result");
                                    if (resObject == null) {
                                        fragment.setOrderVisible(true);
                                        break;
                                    }
                                    fragment.endDate = resObject.optString("applyEndDate");
                                    if (TextUtils.isEmpty(fragment.endDate)) {
                                        fragment.setOrderVisible(true);
                                        break;
                                    }
                                    // The end date parses to midnight at the start of that day, so
                                    // comparing with the current time treats the appointment as
                                    // ended from the first moment of its end date.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    java.util.Date date = sdf.parse(fragment.endDate);
                                    java.util.Date newDate = new java.util.Date();
                                    long timeT = newDate.getTime();
                                    long timeK = date.getTime();
                                    if (timeT > timeK) {// 没有预约单
                                        fragment.setOrderVisible(true);
                                    } else {// 有预约单
                                        // For a live appointment the server values are loaded into
                                        // the same fields the pickers use, so modifying without
                                        // picking again resends the stored window and period.
                                        fragment.setOrderVisible(false);
                                        String applyTimeFrame = resObject.optString("applyTimeFrame");
                                        String applyTermValidity = resObject.optString("applyTermValidity");
                                        fragment.showTimeTv.setText(applyTimeFrame);
                                        String termValidity = "";
                                        // Reverses the period codes used in confirmOrder; an
                                        // unknown code leaves the label empty, and the highlight
                                        // then starts with the newline.
                                        switch (NumberUtils.toInt(applyTermValidity)) {
                                            case 1:
                                                termValidity = "一周";
                                                break;
                                            case 2:
                                                termValidity = "半个月";
                                                break;
                                            case 3:
                                                termValidity = "一个月";
                                                break;
                                            case 4:
                                                termValidity = "三个月";
                                                break;
                                            case 5:
                                                termValidity = "六个月";
                                                break;
                                        }
                                        fragment.validity = termValidity;
                                        fragment.highlightEndDate();
                                        // Fetches the issues that fall before endDate, which the
                                        // server has just set.
                                        fragment.queryStocks();
                                    }
                                } else {// 失败
                                    fragment.showMsg(RequestParamUtil.getErrorMessage(code));
                                }
                            } catch (Exception e) {
                                // Malformed JSON or an unparsable date is only printed, leaving
                                // the layout as it was.
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                        break;
                    // On success it records the current account in AccountCache, raises both
                    // appointment flags in AppConfig2 and reloads the stock list; the layout
                    // switch happens when that list reply arrives.
                    case 1:// 设置预约
                        String strResult = (String) msg.obj;
                        try {
                            JSONObject resultObject = new JSONObject(strResult);
                            String code = resultObject.optString("code");
                            if (code.equals("0")) {
                                fragment.showMsg("设置成功");
                                AccountCache.currentAccount = AccountLoginManager.getInstance().currentRequest.text3;
                                AccountCache.getInstance().update(58);
                                AppConfig2.getInstance().setAppointmentFlag(true);
                                AppConfig2.getInstance().setAppointmentNotice(true);
                                fragment.queryStocks();
                            } else {
                                fragment.showMsg(RequestParamUtil.getErrorMessage(code));
                            }
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        break;
                    // Stock-list reply. The existing-appointment layout is shown before parsing,
                    // so it appears even when the list fails or is empty.
                    case 2:
                        String stockStr = (String) msg.obj;
                        fragment.setOrderVisible(false);
                        try {
                            JSONObject resultObject = new JSONObject(stockStr);
                            String code = resultObject.optString("code");
                            if (code.equals("0")) {
                                JSONArray jsonArray = resultObject.getJSONArray("result");
                                if (jsonArray != null) {
                                    // An empty array leaves the previous rows in place rather than
                                    // clearing them.
                                    if (jsonArray.length() > 0) {
                                        fragment.stocks.clear();
                                        for (int k = 0; k < jsonArray.length(); k++) {
                                            JSONObject stockJson = jsonArray.getJSONObject(k);
                                            // StrategyDetail fields are reused as slots: title
                                            // holds the stock name, remark the subscription code,
                                            // type the issue price, url the best quota, name the
                                            // issue date and code the exchange; PayBillAdapter
                                            // reads them with the same mapping.
                                            StrategyDetail strategyDetail = new StrategyDetail();
                                            strategyDetail.code = stockJson.optString("exchange", "");   //交易所
                                            strategyDetail.name = stockJson.optString("issueBeginDate", "");   //日期
                                            strategyDetail.type = stockJson.optString("issuePrice", "");   //发售价格
                                            strategyDetail.title = stockJson.optString("stockName", "");   //申购新股
                                            strategyDetail.url = stockJson.optString("subMaxQtx", "");   //最优申购额度
                                            strategyDetail.remark = stockJson.optString("subStockCode", "");   //申购代码
                                            fragment.stocks.add(strategyDetail);
                                        }
                                        fragment.adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                fragment.showMsg(RequestParamUtil.getErrorMessage(code));
                            }
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        break;
                    // Delete reply: only code "0" with a true result clears both appointment flags
                    // and returns to the set-up layout; code "0" with a false or missing result
                    // just reports the failure.
                    case 3:
                        String del = (String) msg.obj;
                        if (!TextUtils.isEmpty(del)) {
                            try {
                                JSONObject resultObject = new JSONObject(del);
                                String code = resultObject.optString("code", "");
                                if (code.equals("0")) {
                                    boolean deleted = resultObject.optBoolean("result");
                                    if (deleted) {
                                        fragment.showToast("删除成功");
                                        AppConfig2.getInstance().setAppointmentFlag(false);
                                        AppConfig2.getInstance().setAppointmentNotice(false);
                                        fragment.setOrderVisible(true);
                                    } else {
                                        fragment.showToast("删除失败");
                                    }
                                } else {// 失败
                                    fragment.showMsg(RequestParamUtil.getErrorMessage(code));
                                }
                            } catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                        break;
                }

            }
        }
    }

    /**
     * Asks for the issues up to endDate, converted from yyyy-MM-dd to yyyyMMdd; unlike the other
     * calls it sends no account parameter. The reply arrives as what 2.
     */
    private void queryStocks() {
        Map<String, String> map = RequestParamUtil.createBaseParams();
        map.put("endDate", RequestParamUtil.convertDate(endDate, "yyyy-MM-dd", "yyyyMMdd"));

        List<Entry<String, String>> encryKey = RequestParamUtil.sortEntries(map);
        Map<String, String> header = new HashMap<String, String>(); // Header
        header.put("sign", RequestParamUtil.buildSignString(encryKey));

        HttpsClient.requestHttps("https://203.0.113.10:9443/v1/newstock/stocks?", map, header, "GET", new StrategyCallback() {
            @Override
            public final void onResult(String result) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Lists the entries of stocks, one row per issue.
     */
    final class PayBillAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // An empty or null list reports zero rows, so getView is never called with an index
            // into an empty list.
            if (stocks != null && stocks.size() > 0) {
                return stocks.size();
            }
            return 0;
        }

        @Override
        public final Object getItem(int position) {
            if (stocks != null && stocks.size() > 0) {
                return stocks.get(position);
            }
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused through a ViewHolder kept in the view's tag, so the child lookups
            // happen only when a row is first inflated.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(StrategyPayBillFragment.this.getActivity()).inflate(R.layout.strategy_paybill_content_item, null);
                viewHolder.stockNameTv = (TextView) convertView.findViewById(R.id.stockname_tv);
                viewHolder.stockCodeTv = (TextView) convertView.findViewById(R.id.stockcode_tv);
                viewHolder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
                viewHolder.upperLimitTv = (TextView) convertView.findViewById(R.id.upperlimit_tv);
                viewHolder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Odd positions get the tab background and even ones stay transparent; both branches
            // must set a colour because recycled rows keep their old background.
            if (position % 2 == 1) {
                convertView.setBackgroundColor(StrategyPayBillFragment.this.getResources().getColor(R.color.trade_tab_background));
            } else {
                convertView.setBackgroundColor(StrategyPayBillFragment.this.getResources().getColor(R.color.transparent));
            }

            if ((stocks != null) && (stocks.size() > 0)) {
                StrategyDetail item = stocks.get(position);
                // Reads the slot fields with the same mapping as the stock-list parser: name,
                // code, price, best quota and date.
                viewHolder.stockNameTv.setText(item.title);
                viewHolder.stockCodeTv.setText(item.remark);
                viewHolder.priceTv.setText(item.type);
                viewHolder.upperLimitTv.setText(item.url);
                viewHolder.dateTv.setText(item.name);
            }

            return convertView;
        }

        final class ViewHolder {
            TextView stockNameTv;
            TextView stockCodeTv;
            TextView priceTv;
            TextView upperLimitTv;
            TextView dateTv;
        }
    }
}
