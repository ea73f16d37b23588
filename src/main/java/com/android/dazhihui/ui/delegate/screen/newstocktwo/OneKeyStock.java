/*
 * Lets a logged-in trading user subscribe to several new stock offerings in one batch. onLazyLoad
 * sends the limit query first. Its response fills the three quota labels and maxHint, then calls
 * queryQuota, whose response rebuilds entrustList with pre-filled quantities and auto-checks every
 * row that has a positive one. The list adapter and its per-row check listener and text watcher
 * write the user's edits back into entrustList. Submitting records the checked rows in
 * selectedIndexes and shows a confirmation; confirming sends the batch either directly or, when a
 * new appropriateness assessment is in use, from onSuccess once the assessment passes.
 * handleResponse matches the batch result rows back to entries through selectedIndexes.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Serves as the click listener for the header controls and as the appropriateness listener, whose
 * onSuccess callback resumes a batch stashed in pendingList.
 */
public class OneKeyStock extends TradeTabViewBaseFragment implements View.OnClickListener, AppropriatenessManager.AppropriatenessListener {

    private TextView buyHelpView;
    private ImageView questionView;
    private RelativeLayout allLayout;
    private TextView timeTipView;
    private TextView shValue;
    private TextView tipView;
    private TextView szValue;
    private TextView techValue;
    private ListView listView;
    private ImageView allCheckIcon;
    private Button sendButton;
    private TextView remindView;
    private LinearLayout noView;
    private TextView checkView;

    /**
     * Mirrors the select-all icon; flipped by the header click, set by checkAll and recomputed by
     * ItemCheckListener after every row change.
     */
    private boolean allChecked;
    private EntrustAdapter adapter;
    /**
     * handleResponse and handleTimeout tell responses apart by comparing the handle with these
     * three fields, so each field must hold the request just sent.
     */
    private TradeRequest2 quotaRequest;
    private TradeRequest2 entrustRequest;
    TradeRequest2 limitRequest;
    /**
     * The last quota response that had rows; sendEntrustBatch reads each entry's account type from
     * it by the entry's index, so it must belong to the same response that built entrustList.
     */
    private TradeResult quotaResult;

    /**
     * Built only from a successful limit response, and prefixed to every batch result message;
     * until then the prefix shows the text null.
     */
    private String maxHint;

    /**
     * Backing data for the adapter, replaced on every successful quota response even when it has
     * no rows.
     */
    private ArrayList<StockBatchEntrust> entrustList;

    /**
     * Positions in entrustList of the checked rows, captured in list order at submit time; row i
     * of the batch result is mapped back through selectedIndexes[i].
     */
    private int[] selectedIndexes;

    /**
     * Code scanned from the batch result rows inside the result dialog, kept in a field so the
     * nested confirm listener can pass it to the sign flow.
     */
    String cdrCode = null;
    /**
     * Inflates and binds the layout, shows or hides the tech column, wires the click listeners and
     * starts with select-all off. Some AppConfig flag values hide the time tip, add
     * preference-supplied text to it or reveal the remind view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments();
        View root = inflater.inflate(R.layout.trade_new_stock_onekey,null);
        tipView = (TextView) root.findViewById(R.id.tv_tip_for_guoyuan);
        shValue = (TextView) root.findViewById(R.id.shStockValue);
        szValue = (TextView) root.findViewById(R.id.szStockValue);
        techValue = (TextView) root.findViewById(R.id.techStockValue);
        listView = (ListView) root.findViewById(R.id.listview);
        allLayout = (RelativeLayout) root.findViewById(R.id.all_rl);
        allCheckIcon = (ImageView) root.findViewById(R.id.all_iv);
        sendButton = (Button) root.findViewById(R.id.sendEntrust);
        buyHelpView = (TextView) root.findViewById(R.id.buyHelp);
        questionView = (ImageView) root.findViewById(R.id.question);
        noView = (LinearLayout) root.findViewById(R.id.linear_no);
        checkView = (TextView) root.findViewById(R.id.check);
        timeTipView = (TextView) root.findViewById(R.id.entrustTimeTip);
        remindView = (TextView) root.findViewById(R.id.tv_remind);
        // 判断是否支持科创板
        if (AppConfig.isSupportTechnology()) {
            root.findViewById(R.id.vLine).setVisibility(View.VISIBLE);
            root.findViewById(R.id.llTech).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.vLine).setVisibility(View.GONE);
            root.findViewById(R.id.llTech).setVisibility(View.GONE);
        }
        buyHelpView.setOnClickListener(this);
        questionView.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkView.setOnClickListener(this);
        // Reset together with the icon so the state and the picture agree on a freshly created
        // view.
        allChecked=false;
        allCheckIcon.setImageResource(R.drawable.check_unselect);
        timeTipView.setText("上海股市和深圳股市申购的时间：\n上海：上午9:30-11:30；下午13:00-15:00\n" +
                "深圳：上午9:15-11:30；下午13:00-15:00 ");
        // 隐藏申购时间提示
        if (AppConfig.getFlag() == 8610) {
            timeTipView.setVisibility(View.GONE);
        } else if (AppConfig.getFlag() == 8635) {	// 申购界面增加备注
        	timeTipView.setText("上海股市和深圳股市申购的时间：\n上海：上午9:30-11:30；下午13:00-15:00\n深圳：上午9:15-11:30；下午13:00-15:00\n"+getTipText());
        }
        if(AppConfig.getFlag() == 8627){
            remindView.setVisibility(View.VISIBLE);
        }
        super.notifyViewCreated();
        return root;
    }

    /**
     * Calls super first, then resumes a pending assessment only if this fragment is the one bound
     * to the manager and the manager is waiting for the user to come back from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 判断是否需要继续适当性测评流程
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this)) {
            if (AppropriatenessManager.getInstance().waitingForReturn) {
                AppropriatenessManager.getInstance().proceed();
            }
        }
    }

    /**
     * First request of the load chain; the limit response handler issues queryQuota, so the two
     * queries always run one after the other. The function id depends on whether tradeType is 1.
     */
    @Override
    public final void onLazyLoad() {
        TradeResult result = null;
        if (TradeSession.tradeType == 1) {
            result = TradeSession.create("12558");
        } else {
            result = TradeSession.create("12556");
        }
        Packet2[] packet2 = new Packet2[]{new Packet2(result.toBytes())};
        limitRequest = new TradeRequest2(packet2);
        registRequestListener(limitRequest);
        sendRequest(limitRequest, true);
    }

    @Override
    public final void onFailure() {
    }

    /**
     * Dispatches on the clicked view id; the help text and the check link both open the same
     * browser page.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.buyHelp) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            // An empty stored URL falls back to the URL bundled in resources.
            String newStockUrl = PreferenceStore.getInstance(getActivity()).getString("NEW_STOCK_URL");
            bundle.putString("nexturl", TextUtils.isEmpty(newStockUrl) ? getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL) : newStockUrl);
            bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        } else if (resId == R.id.question) {
            BaseDialog question = new BaseDialog();
            question.content = "申购额度由您同一个身份证名下的账户在申购前第22个交易日至申购前2个交易日的平均持仓市值计算所得：一万元市值=沪市1个申购单位=深市2个申购单位=1000股（科创板1万市值=2个申购单位=1000股）";
            question.setConfirmButton("确定", null);
            question.showIfAttached(getActivity());
        } else if (resId == R.id.all_rl) {
            // The toggle is ignored while there is nothing to select, so the icon never flips on
            // an empty list.
            if (entrustList != null && entrustList.size() > 0) {
                allChecked = !allChecked;
                if (allChecked) {
                    checkAll(entrustList);
                } else {
                    uncheckAll();
                }
            }
        } else if (resId == R.id.sendEntrust) {
            submitSelected();
        } else if (resId == R.id.check) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            String newStockUrl = PreferenceStore.getInstance(getActivity()).getString("NEW_STOCK_URL");
            bundle.putString("nexturl", TextUtils.isEmpty(newStockUrl) ? getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL): newStockUrl);
            bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Shows a non-cancelable confirmation of the selected rows. Confirming either starts the
     * assessment, with the send deferred to onSuccess, or sends the batch straight away with no
     * extra assessment data.
     */
    private void showConfirmDialog(ArrayList<String[]> listItems, String content, final List<StockBatchEntrust> selectedList) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("批量申购信息确认");
        dialog.setListItems(listItems);
        dialog.content = content;
        dialog.setConfirmButton("申购", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8650) {
                    // 先进行适当性测评
                    pendingList = selectedList;
                    AppropriatenessManager.getInstance().begin(getActivity(), OneKeyStock.this, "", null, null, "30", "1", "0");
                    return;
                }
                sendEntrustBatch(selectedList, null);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.showIfAttached(getActivity());
    }

    /**
     * 汇总勾选的新股并弹出确认框
     */
    private void submitSelected() {
        // Nothing happens when no quota list has loaded yet.
        if (entrustList == null || entrustList.size() <= 0) {
            return;
        }
        final List<StockBatchEntrust> selectedList = new ArrayList<StockBatchEntrust>();
        for (int i = 0; i < entrustList.size(); i++) {
            if (entrustList.get(i).ischecked()) {
                selectedList.add(entrustList.get(i));
            }
        }
        // Filled in a second pass in the same order as selectedList, so both line up; for example,
        // checked rows 0, 2 and 3 give {0, 2, 3}.
        selectedIndexes = new int[selectedList.size()];
        int index = 0;
        for (int i = 0; i < entrustList.size(); i++) {
            if (entrustList.get(i).ischecked()) {
                selectedIndexes[index] = i;
                index++;
            }
        }
        // selectedIndexes has already been overwritten here, even when the selection is empty.
        if (selectedList.size() == 0) {
            return;
        }
        final DialogModel model = DialogModel.create();
        for (int i = 0; i < selectedList.size(); i++) {
            StockBatchEntrust entrust = selectedList.get(i);
            // Each confirmation row shows the name, then the code and the current quantity
            // separated by spaces.
            model.add(entrust.getName(), entrust.getCode() + "    " + entrust.getNum());
        }
        // The special tip is prepended only under flag 8659; otherwise the prompt is the plain
        // question.
        String content = (AppConfig.getFlag() == 8659 ? getString(R.string.trade_newstock_special_tip) : "")
                + "确认是否申购?";
        // Under flag 8621 a two-button notice comes first, and continuing opens the normal
        // confirmation, always with the plain prompt.
        if (AppConfig.getFlag() == 8621) {
            showConfirmDialog("特别提示",
                    "1、请于T+2日（T日是指新股申购日，下同）及时查询中签结果。\n2、如果您中签，请您依据中签结果履行资金交收义务，确保您的账户在T+2日16：00有足够的新股认购资金。新股认购资金不足的，不足部分视为放弃认购，由此产生 的后果及相关法律责任，由您自行承担。根据新股申购规定，如果您连续12个月内累计出现3次中签但未足额缴纳款的情形时，6个月内不得参与网上新股申购。\n3、如果您在同一日中签多只新股，您可于T+2日16:00前自行设置缴款顺序。\n若T+2日16：00，您的资金不足够缴付新股认购款总额，我公司将按照您设置的缴款顺序进行多只中签新股扣款；若您于T+2日16:00前未自行设置缴款顺序，我公司 将按照中签新股待缴款金额从小到大的顺序依次扣款，不足部分视为放弃认购，由此产生的后果及相关法律责任，由您自行承担。",
                    "继续申购", "取消申购",
                    new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            showConfirmDialog(model.getTableList(), "确认是否申购?", selectedList);
                        }
                    }, null);
            return;
        }
        showConfirmDialog(model.getTableList(), content, selectedList);
    }

    /**
     * Selection held across the assessment flow so that onSuccess can send it.
     */
    private List<StockBatchEntrust> pendingList;

    /**
     * Null messages are dropped rather than passed to the base implementation.
     */
    @Override
    public final void showMessage(String message) {
        if (message != null) {
            super.showMessage(message);
        }
    }

    /**
     * Called when the assessment passes; the tip it supplies is written to field 6225 of every row
     * in the batch.
     */
    @Override
    public final void onSuccess(String tip) {
        sendEntrustBatch(pendingList, tip);
    }

    /**
     * Static helper used by getView after the text is rebound, so the caret lands near where the
     * user last tapped. It returns early on empty text.
     */
    public static void setSelectionByX(float touchX, EditText editText) {
        if (editText.getText() == null || editText.getText().toString().equals(""))
            return;
        int measureTextWidth = DrawUtils.measureTextWidthBySize(editText.getText().toString(), editText.getTextSize());
        // Maps a touch x position to a character index by assuming evenly wide characters, e.g.
        // touch 60px, padding 10px, text width 100px, 4 chars gives index 2; the result is capped
        // at the text length and floored at 0.
        int index = (int) ((touchX - editText.getPaddingLeft()) / measureTextWidth * editText.getText().toString().length());
        editText.setSelection(Math.max(0, index > editText.getText().toString().length() ? editText.getText().toString().length() : index));
    }

    /**
     * 查询可申购的新股列表
     */
    private void queryQuota() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult tradeResult = null;
        if (TradeSession.tradeType == 1) {
            tradeResult = TradeSession.create("12938");
        } else {
            tradeResult = TradeSession.create("12924");
        }
        tradeResult = tradeResult.setValue("1036", "")// 股票代码
                .setValue("1022", "")
                .setValue("1023", "")
                .setValue("1206", "")
                .setValue("1277", "")
                .setValue("2315", "4")
                .setValue("1972", "");
        Packet2[] pkt = new Packet2[]{new Packet2(tradeResult.toBytes())};
        quotaRequest = new TradeRequest2(pkt);
        registRequestListener(quotaRequest);
        sendRequest(quotaRequest, true);
    }

    /**
     * 发送委托请求
     */
    private void sendEntrustBatch(List<StockBatchEntrust> selectedList, String exts) {
        String functionId = "18400";
        if (TradeSession.tradeType == 1) {
            functionId = "18402";
        }
        // Scans the cached account entries whose first column equals tradeType; a match whose
        // second column equals the current account makes each row's holder code come from
        // getSpecialHolderCode instead of getAccountForMarket.
        boolean isShanghai = false;
        if (AccountCache.entries != null) {
            for (int i = 0; i < AccountCache.entries.length; i++) {
                if (AccountCache.entries[i][0].equals(TradeSession.tradeType + "")) {
                    AccountCache.refresh();
                    if (AccountCache.entries[i][1].equals(TradeConstants.currentAccount)) {
                        isShanghai = true;
                    }
                }

            }
        }
        TradeResult tradeResult = TradeSession.create(functionId);

        // Batch framing: beginBatch with the count, beginRow and endRow around each row, endBatch,
        // and then toBatchBytes rather than toBytes.
        tradeResult.beginBatch(selectedList.size());

        for (int i = 0; i < selectedList.size(); i++) {
            // The account type comes from quotaResult through the entry's stored index, not from
            // the account type field set on the entry.
            String accountType = quotaResult.getRowValue(selectedList.get(i).getIndex(), "1021");
            String holdAccount = "";
            if (isShanghai) {
                holdAccount = TradeSession.getSpecialHolderCode(accountType);
            } else {
                holdAccount = TradeSession.getAccountForMarket(accountType);
            }
            tradeResult.beginRow(i);
            tradeResult.setRowValue("1021", accountType)//账户类别
                    .setRowValue("1019", holdAccount)//股东代码
                    .setRowValue("1036", selectedList.get(i).getCode())//证券代码
                    .setRowValue("1041", selectedList.get(i).getPrice())//委托价格
                    .setRowValue("1040", selectedList.get(i).getNum())//委托数量
                    .setRowValue("2315", "4");
            // 附带适当性测评返回的信息
            if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8650) {
                tradeResult.setRowValue("6225", exts);
            }
            tradeResult.endRow(i);
        }
        tradeResult.endBatch(selectedList.size());
        Packet2[] pkt = new Packet2[]{new Packet2(tradeResult.toBatchBytes())};
        entrustRequest = new TradeRequest2(pkt);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    /**
     * A batch timeout gets its own message telling the user to check the order query, since the
     * orders may still have been placed; every other timeout gets a generic one.
     */
    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (requestHandle == entrustRequest) {
            postMessage("请求超时，请查看委托查询，确认是否成功提交 。");
            return;
        }
        postMessage("请求超时。");
    }

    /**
     * Posts through runOnUiThread so showMessage runs on the UI thread whichever thread calls
     * this; it needs the fragment to be attached, because getActivity() is dereferenced.
     */
    private void postMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
    }

    /**
     * Parses the payload as a TradeResponse2 packet and dispatches by comparing the handle with
     * the three request fields; a null response is ignored.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
        final TradeResult tradeResult = TradeResult.parse(((TradeResponse2) response).packet.payload);
        if (requestHandle == quotaRequest) {
            if (tradeResult.isOk()) {
                int len = tradeResult.getRowCount();
                // The list is replaced even when the result has no rows, in which case only the
                // empty view is shown and quotaResult keeps its old value.
                entrustList = new ArrayList<StockBatchEntrust>();
                if (len == 0) {
                    noView.setVisibility(View.VISIBLE);
                } else {
                    noView.setVisibility(View.GONE);
                    quotaResult = tradeResult;
                    for (int i = 0; i < len; i++) {
                        StockBatchEntrust entrust = new StockBatchEntrust();
                        entrust.setIndex(i);
                        entrust.setName(tradeResult.getRowValue(i, "1037") == null ? "" : tradeResult.getRowValue(i, "1037").trim());
                        entrust.setCode(tradeResult.getRowValue(i, "1036") == null ? "" : tradeResult.getRowValue(i, "1036").trim());
                        entrust.setPrice(tradeResult.getRowValue(i, "1116") == null ? "" : tradeResult.getRowValue(i, "1116").trim());
                        entrust.setAccountType(tradeResult.getRowValue(i, "1021") == null ? "" : tradeResult.getRowValue(i, "1021").trim());
                        // Missing available and maximum counts default to 0; the unit goes through
                        // toSafeString and only matters when it parses above zero.
                        String avaNumber =  tradeResult.getRowValue(i, "2323")==null ? "0" : tradeResult.getRowValue(i, "2323").trim();
                        String maxConsignNumber = tradeResult.getRowValue(i, "6138") == null ? "0" : tradeResult.getRowValue(i, "6138").trim();
                        String avaSingleNumber = Functions.toSafeString(tradeResult.getRowValue(i, "6281"));
                        // The pre-filled quantity is the smaller of the available and maximum
                        // counts, or 0 when either is empty or unparseable.
                        String minCount = minNumeric(avaNumber, maxConsignNumber);
                        if (minCount == null) {
                            minCount = "0";
                        } else {
                            // 最小申购数除以申购单位向下取整
                            if (NumberUtils.toDouble(avaSingleNumber) > 0) {
                                // Both values are truncated to int before integer division; for
                                // example, a minimum of 2700 with a unit of 1000 gives
                                // 2700/1000*1000 = 2000, while 2500 with a unit of 500 stays 2500.
                                int count = (int) NumberUtils.toDouble(minCount);
                                int unit = (int) NumberUtils.toDouble(avaSingleNumber);
                                minCount = String.valueOf((count / unit * unit));
                            }
                        }
                        entrust.setAvanum(minCount);
                        // The quantity starts at the allowed amount, so each row is pre-filled
                        // with the most it can buy.
                        entrust.setNum(entrust.getAvanum());
                        entrustList.add(entrust);
                    }
                    // The adapter is created on the first non-empty list; later refreshes notify
                    // it and scroll back to the top.
                    if (adapter == null) {
                        adapter = new EntrustAdapter();
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                        listView.scrollTo(0, 0);
                    }
                    // Auto-checks every row whose pre-filled quantity is positive, without
                    // changing the select-all icon.
                    checkAvailable(entrustList);
                }
            } else {
                // A failed query shows the server message from field 21009 as a centered toast.
                Toast toast = Toast.makeText(getActivity(), tradeResult.getValue("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (requestHandle == entrustRequest) {
            String tip = "您当前申购额度为：" + maxHint + "\n";
            if (tradeResult.isOk()) {
                int len = tradeResult.getRowCount();
                // A successful batch reply with no rows shows no dialog at all.
                if (len == 0) {
                    return;
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
                for (int i = 0; i < len; i++) {
                    // Result row i is read as the i-th submitted entry, so this relies on the
                    // reply listing rows in submission order.
                    String code = entrustList.get(selectedIndexes[i]).getCode();
                    String name = entrustList.get(selectedIndexes[i]).getName();
                    String status = tradeResult.getRowValue(i, "6146");
                    String reason = tradeResult.getRowValue(i, "6147");
                    // Status 0 appends a red failure line with the reason, and status 1 appends a
                    // blue success line in which field 6147 is shown as the order number; any
                    // other status adds nothing. tip grows with ssb, so each span starts at the
                    // old length, for example at 20 and ending at 35 for a 15-character line.
                    if (status.equals("0")) {
                        String s = name + "(" + code + ") 申购失败" + "\n" + "原因：" + reason + "\n";
                        ssb.append(s);
                        ssb.setSpan(new ForegroundColorSpan(Color.RED), tip.length(), tip.length() + s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        tip += s;
                    } else if (status.equals("1")) {
                        String s = name + "(" + code + ") 申购成功" + "\n" + "委托编号：" + reason + "\n";
                        ssb.append(s);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4691ee")), tip.length(), tip.length() + s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        tip += s;
                    }
                }
                // Every row is unchecked once results are shown, so a second submit needs a fresh
                // selection.
                uncheckAll();
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("申购结果");
                dialog.spannableContent = ssb;
                dialog.setCancelable(false);
                dialog.setConfirmButton("好的", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // 根据申购结果做判断
                        if (AppConfig.hasCdrTradeMenu()) {
                            String showText = null;
                            cdrCode = null;
                            // Checks rows in order for the two sign codes and stops at the first
                            // match, leaving cdrCode equal to that code; with no match, showText
                            // stays empty and no follow-up dialog appears.
                            for (int i = 0; i < tradeResult.getRowCount(); i++) {
                                cdrCode = tradeResult.getRowValue(i, "6274");// cdr签约状态
                                if ("251240".equals(cdrCode)) {
                                    showText = getResources().getString(R.string.trade_cdr_sign_depository_voucher_tip);
                                    break;
                                } else if ("251241".equals(cdrCode)) {
                                    showText = getResources().getString(R.string.trade_cdr_sign_innovate_stock_tip);
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(showText)) {
                                BaseDialog dialog = new BaseDialog();
                                dialog.content = showText;
                                dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        // Confirming the follow-up starts the sign flow with the
                                        // matched code.
                                        if (!TextUtils.isEmpty(cdrCode)) {
                                            TradeSession.startCdrSign(cdrCode, getActivity());
                                        }
                                    }
                                });
                                dialog.showIfAttached(getActivity());
                            }
                        }
                    }
                });
                dialog.showIfAttached(getActivity());
            } else {
                String error = tradeResult.getValue("21009");
                String content = tip + error;
                // The red span covers the server message, which is located by indexOf inside the
                // combined text.
                int index = content.indexOf(error);
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                ssb.setSpan(new ForegroundColorSpan(Color.RED), index, index + error.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("申购结果");
                dialog.spannableContent = ssb;
                dialog.setCancelable(false);
                dialog.setConfirmButton("好的", null);
                dialog.showIfAttached(getActivity());
            }

        } else if (requestHandle == limitRequest) {
            // Issued before the result is checked, so the stock list loads even when the limit
            // query fails.
            queryQuota();
            if (tradeResult.isOk()) {
                int size = tradeResult.getRowCount();
                String sh = "";
                String sz = "";
                String tech = "";
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        // Rows whose trimmed 1021 is 3 set the sh value and the tech value, and
                        // rows where it is 2 set the sz value; a later row of the same type
                        // overwrites an earlier one.
                        String accountType = tradeResult.getRowValue(i, "1021");
                        if( !TextUtils.isEmpty(accountType) ){
                            accountType = accountType.trim();
                        }
                        if ("3".equals(accountType)) {
                            sh = tradeResult.getRowValue(i, "1060");
                            if (!TextUtils.isEmpty(sh)) {
                                sh = sh.trim();
                            }
                            tech = tradeResult.getRowValue(i, "6288");
                            tech = Functions.toSafeString(tech).trim();
                        } else if ("2".equals(accountType)) {
                            sz = tradeResult.getRowValue(i, "1060");
                            if (!TextUtils.isEmpty(sz)) {
                                sz = sz.trim();
                            }
                        }
                    }
                }
                // An empty value is shown as 0 shares rather than a blank label.
                shValue.setText(TextUtils.isEmpty(sh) ? "0股" : (sh + "股"));
                szValue.setText(TextUtils.isEmpty(sz) ? "0股" : (sz + "股"));
                techValue.setText(TextUtils.isEmpty(tech) ? "0股" : (tech + "股"));

                // 判断是否支持科创板
                if (AppConfig.isSupportTechnology()) {
                    maxHint = getResources().getString(R.string.new_stock_apply_max_hint_with_technology,
                            TextUtils.isEmpty(sh) ? "0" : sh, TextUtils.isEmpty(sz) ? "0" : sz, TextUtils.isEmpty(tech) ? "0" : tech);
                } else {
                    maxHint = getResources().getString(R.string.new_stock_apply_max_hint,
                            TextUtils.isEmpty(sh) ? "0" : sh, TextUtils.isEmpty(sz) ? "0" : sz);
                }
            } else {
                Toast toast = Toast.makeText(getActivity(), tradeResult.getValue("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Checks rows with a positive quantity and refreshes the list; it needs the adapter to exist,
     * which the quota handler guarantees by creating it first.
     */
    private void checkAvailable(List<StockBatchEntrust> selectedList) {
        if (selectedList == null || selectedList.size() == 0) {
            return;
        }
        for (StockBatchEntrust s : selectedList) {
            if (Functions.toFloat(s.getNum()) > 0) {
                s.setIschecked(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 全选
     */
    private void checkAll(List<StockBatchEntrust> selectedList) {
        if (selectedList == null || selectedList.size() == 0) {
            return;
        }
        for (StockBatchEntrust s : selectedList) {
            s.setIschecked(true);
        }
        allChecked = true;
        allCheckIcon.setImageResource(R.drawable.check_select);
        adapter.notifyDataSetChanged();
    }

    /**
     * 取消全选
     */
    private void uncheckAll() {
        for (int i = 0; i < entrustList.size(); i++) {
            entrustList.get(i).setIschecked(false);
        }
        allCheckIcon.setImageResource(R.drawable.check_unselect);
        adapter.notifyDataSetChanged();
    }
    /**
     * Reads TIP_JSON from preferences and returns info from the first xgsg entry under data in the
     * first array element; empty input or any parse failure yields an empty string.
     */
    private String getTipText(){
    	String tipJson = PreferenceStore.getInstance(getActivity()).getString("TIP_JSON");
    	if(TextUtils.isEmpty(tipJson)){
    		return "";
    	}
    	String text = "";
    	try {
			JSONArray tipJsonArr = new JSONArray(tipJson);
			JSONArray xgsgArr = tipJsonArr.getJSONObject(0).getJSONObject("data")
					.getJSONArray("xgsg");
			text = xgsgArr.getJSONObject(0).getString("info");
		} catch (Exception e) {
			Functions.logError();
		}
		return text;
    }
    /**
     * touchedPosition and touchedX remember the last tap on a quantity field, so that when
     * notifyDataSetChanged rebinds the rows, that row gets its focus and caret back.
     */
    final class EntrustAdapter extends BaseAdapter {
        private int touchedPosition = -1;
        private float touchedX = -1;
        @Override
        public int getCount() {
            return entrustList.size();
        }
        @Override
        public Object getItem(int position) {
            return entrustList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            ItemCheckListener checkListener = null;
            NumTextWatcher numWatcher = null;
            LayoutInflater inflater = getLayoutInflater(null);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.onekey_item, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkItem);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.avaNumView = (TextView) convertView.findViewById(R.id.tv_avanum);
                holder.numEdit = (EditText) convertView.findViewById(R.id.et_num);
                checkListener = new ItemCheckListener();
                holder.checkBox.setOnCheckedChangeListener(checkListener);
                numWatcher = new NumTextWatcher();
                holder.numEdit.addTextChangedListener(numWatcher);
                convertView.setTag(holder);
                convertView.setTag(holder.checkBox.getId(), checkListener);
                convertView.setTag(holder.numEdit.getId(), numWatcher);
                // changed starts false so that the watcher treats the first text change, which
                // comes from setText during binding, as programmatic and only marks the row as
                // changed.
                holder.changed = false;
            } else {
                holder = (ViewHolder) convertView.getTag();
                checkListener = (ItemCheckListener) convertView.getTag(holder.checkBox.getId());
                numWatcher = (NumTextWatcher) convertView.getTag(holder.numEdit.getId());
                holder.changed = false;
            }

            if (entrustList == null || entrustList.size() <= position) {
                return convertView;
            }
            holder.nameView.setText(entrustList.get(position).getName());
            holder.codeView.setText(entrustList.get(position).getCode());
            holder.priceView.setText(entrustList.get(position).getPrice());
            holder.avaNumView.setText(entrustList.get(position).getAvanum());
            // Retargeted before setText, because setText fires afterTextChanged, which writes into
            // the row at this position.
            numWatcher.position = position;
            // The watcher normalizes zeros only when it holds a holder, which is assigned only
            // under flag 8678.
            if (AppConfig.getFlag() == 8678) {
                numWatcher.holder = holder;
            }
            // Records only ACTION_UP and returns false, so the EditText still handles the touch
            // normally.
            holder.numEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchedPosition = position;
                        touchedX = event.getX();
                    }
                    return false;
                }
            });
            // Focus is cleared first so that a recycled view never keeps focus for a different
            // row; only the last tapped row asks for it again.
            holder.numEdit.clearFocus();
            if (touchedPosition != -1 && touchedPosition == position) {
                holder.numEdit.requestFocus();
            }
            holder.numEdit.setText(entrustList.get(position).getNum());
            if (touchedPosition != -1 && touchedPosition == position) {
                setSelectionByX(touchedX, holder.numEdit);
            }
            // Retargeted before setChecked, because changing a recycled checkbox's state fires the
            // listener, which writes to the row at this position.
            checkListener.position = position;
            holder.checkBox.setChecked(entrustList.get(position).ischecked());
            // The quantity can be edited only while its row is checked.
            holder.numEdit.setEnabled(entrustList.get(position).ischecked());
            return convertView;
        }
    }


    private final class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView avaNumView;
        EditText numEdit;
        /**
         * Set once the first text change after binding has been seen; NumTextWatcher normalizes
         * zeros only after that.
         */
        boolean changed;
    }

    /**
     * Stores the row's new state, then sets select-all only if every row is checked; with two of
     * three rows checked, the icon shows unchecked.
     */
    final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            entrustList.get(position).setIschecked(isChecked);
            boolean flag = true;
            for (StockBatchEntrust s : entrustList) {
                if (!s.ischecked()) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                allChecked = true;
                allCheckIcon.setImageResource(R.drawable.check_select);
            } else {
                allChecked = false;
                allCheckIcon.setImageResource(R.drawable.check_unselect);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One instance per row view, retargeted through position and holder each time the row is
     * bound.
     */
    final class NumTextWatcher implements TextWatcher {
        int position;
        ViewHolder holder;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Without a holder the zero normalization is skipped, and only afterTextChanged runs.
            if (holder == null) {
                return;
            }
            int selectionIndex = holder.numEdit.getSelectionStart();
            if (holder.changed) {
                // With the caret at 0, a lone 0 is cleared; empty text is refilled with 0 and
                // changed reset first, so the callback fired by that setText only marks the row as
                // changed and does not clear it again.
                if (selectionIndex == 0) {
                    if (s.toString().equals("0")) {
                        holder.numEdit.setText("");
                        return;
                    } else if (s.toString().equals("")) {
                        holder.changed = false;
                        holder.numEdit.setText("0");
                        holder.numEdit.setSelection(holder.numEdit.getText().toString().length());
                        return;
                    }
                } else if (holder.numEdit.getText().toString().startsWith("0")) {
                    holder.numEdit.setText(s.toString().substring(1, s.toString().length()));
                    holder.numEdit.setSelection(holder.numEdit.getText().toString().length());
                    return;
                }
            } else {
                holder.changed = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is stored as 0, so an entry never holds an empty quantity.
            if (s.toString().equals("")) {
                entrustList.get(position).setNum("0");
            } else {
                entrustList.get(position).setNum(s.toString());
            }

        }
    }

    /**
     * Returns whichever string holds the smaller number, first on a tie; null when either is empty
     * or cannot be parsed.
     */
    private static String minNumeric(String first, String second) {
        // Returns the original string unchanged; for example, 3000 and 2000 give 2000.
        if (first == null || first.equals("")
                || second == null || second.equals("")) {
            return null;
        } else {
            try {
                double d1 = Double.parseDouble(first);
                double d2 = Double.parseDouble(second);
                if (d1 > d2) {
                    return second;
                } else {
                    return first;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
}
