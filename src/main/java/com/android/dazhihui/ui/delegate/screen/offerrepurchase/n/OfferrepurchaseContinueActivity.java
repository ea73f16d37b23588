/*
 * Shows a logged-in trading user a list of held products and lets them submit either a
 * continuation or a continuation change (or cancel-reservation) with an end date. init reads
 * optional intent extras, wires the views and issues a list query whose type follows the selected
 * option. handleResponse fills holdRows for HoldAdapter, and a tapped row copies its fields into
 * the shared product, account and date fields. The send button checks the input and shows a
 * confirmation dialog, whose confirm handler picks one of three submit methods. Each submit stores
 * its TradeRequest2 in a field so handleResponse can tell replies apart by identity; a successful
 * submit clears the screen and queries the list again.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.BirthdayPickerPopup;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Implements its own click, header-click and header-config listeners, so one instance handles view
 * taps, the header buttons and the header setup.
 */
public class OfferrepurchaseContinueActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private final String[] headerTitles = {"名称/代码", "起始日期", "终止日期", "委托金额"};
    private final String[] headerKeys = {"1037", "1036", "1022", "1023", "1044"};
    private boolean loaded = false;
    /**
     * True when the screen was opened with intent extras. It stops updateCheckState from clearing
     * the preset product and date, and becomes false once the user taps a list row.
     */
    private boolean fromExtras = false;
    private String modifyLabel = "";
    String markStartDate;
    private DzhHeader header;
    private TradeRequest2 queryRequest;
    TradeRequest2 continueRequest;
    TradeRequest2 changeRequest;
    TradeRequest2 cancelRequest;
    TextView productTv;
    private LinearLayout repurchaseLayout;
    private RelativeLayout openCloseLayout;
    private ImageView openCloseIcon;
    private TextView openCloseText;
    private RelativeLayout modifyContinueLayout;
    private ImageView modifyCheckIcon;
    private TextView modifyContinueText;
    private RelativeLayout selectDateLayout;
    private TextView modifyDateText;
    TextView orderDateText;
    Button sendButton;
    private ImageView emptyImage;
    private ListView holdList;
    private LinearLayout listLayout;
    private TextView tv4;
    /**
     * Reused Calendar that holds the minimum date offered by the date picker, filled from the
     * current end-date text.
     */
    private Calendar titleText;
    /**
     * Request types for the change option's list query and for its submit. The constructor sets
     * them as a pair, and the confirm handler tests submitRequestType to choose between
     * cancel-reservation and change.
     */
    private int modifyRequestType;
    int submitRequestType;
    private String amountLabel;
    /**
     * Row key read for the amount column and for the amount in the confirmation dialog; its value
     * depends on the AppConfig flag.
     */
    private String amountKey;
    private String title;
    private String hasExtras;
    String productCode;
    String account;
    String accountType;
    String continueLabel;
    String callback;
    private String markRate;
    private String markEndDate;
    /**
     * Amount shown in the confirmation dialog, taken from the repurchase_amount extra or from the
     * tapped row's amountKey value.
     */
    private String scrip_content;
    /**
     * List query type used by queryHoldList. updateCheckState must set it before any query, since
     * its default is zero.
     */
    private int requestType;
    private String[] openCloseFields;
    private String[] modifyFields;
    /**
     * Rows from the last successful list query, one Hashtable per row, read by both HoldAdapter
     * and RowClickListener.
     */
    private ArrayList<Hashtable<String, String>> holdRows;
    private HoldAdapter adapter;
    /**
     * Row last tapped by the user; the date picker refuses to open while this is null and the
     * screen did not come from extras.
     */
    private Hashtable<String, String> selectedRow;
    /**
     * These two flags work as a radio pair: onClick sets one and clears the other before calling
     * updateCheckState.
     */
    boolean openCloseChecked;
    boolean modifyChecked;

    /**
     * Confirm handler of the send dialog. With the first option it submits a continuation; with
     * the change option it sends cancel-reservation when submitRequestType is 12250 and the change
     * request otherwise.
     */
    class dialog implements BaseDialog.DialogListener {
        @Override
        public void onListener() {
            if (openCloseChecked) {
                submitContinue();
            } else if (modifyChecked) {
                if (submitRequestType == 12250) {
                    submitCancelReservation();
                } else {
                    submitContinueChange();
                }
            }
        }
    }

    class ProductTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the view's full text rather than the changed span, so the send button is
            // enabled exactly while a product is shown; the empty text set by clearData disables
            // it.
            String scrip_content = productTv.getText().toString();
            if (TextUtils.isEmpty(scrip_content) || scrip_content.length() == 0) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    class RowClickListener implements View.OnClickListener {
        final int position;

        RowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Marks the selection as coming from the list, so later option switches clear the
            // product and date again.
            fromExtras = false;
            selectedRow = holdRows.get(this.position);
            hasExtras = Functions.nullToEmpty(selectedRow.get("1037"));
            productCode = Functions.nullToEmpty(selectedRow.get("1036"));
            account = Functions.nullToEmpty(selectedRow.get("1019"));
            accountType = Functions.nullToEmpty(selectedRow.get("1021"));
            continueLabel = Functions.nullToEmpty(selectedRow.get("1221"));
            callback = Functions.nullToEmpty(selectedRow.get("1800"));
            markStartDate = Functions.nullToEmpty(selectedRow.get("1038"));
            // Setting this text fires ProductTextWatcher, which enables the send button.
            productTv.setText(hasExtras + " " + productCode);
            scrip_content = selectedRow.get(amountKey);
        }
    }

    class HoldAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return holdRows.size();
        }

        @Override
        public Object getItem(int position) {
            return holdRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches child views only for a new row view; recycled views reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(OfferrepurchaseContinueActivity.this).inflate(R.layout.hold_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
                holder.codeText = (TextView) convertView.findViewById(R.id.code_tv);
                holder.rateText = (CustomTextView) convertView.findViewById(R.id.rate_tv);
                holder.rateText2 = (CustomTextView) convertView.findViewById(R.id.rate_tv2);
                holder.dayText = (CustomTextView) convertView.findViewById(R.id.day_tv);
                holder.dayText.setText("金额");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row fields: 1037 name, 1036 code, 1598 second rate, and amountKey amount. The first
            // rate comes from the mark info for the code and is cleared when no mark exists.
            Hashtable<String, String> hashtable = holdRows.get(position);
            String code = Functions.nullToEmpty(hashtable.get("1036"));
            Hashtable<String, String> marks = OfferRepurchaseMainFragment.findProductInfo(code);
            holder.nameText.setText(Functions.nullToEmpty(hashtable.get("1037")));
            holder.codeText.setText(code);
            if (marks != null) {
                holder.rateText.setText(NumberUtils.formatDecimal(NumberUtils.formatPercent(marks.get("1683"))));
            } else {
                holder.rateText.setText("");
            }
            holder.rateText2.setText(NumberUtils.formatDecimal(hashtable.get("1598")));
            holder.dayText.setText((CharSequence) hashtable.get(amountKey));
            // Installs a fresh listener on every bind, because a recycled view would otherwise
            // keep the position of the row it showed before.
            convertView.setOnClickListener(new RowClickListener(position));
            return convertView;
        }
    }

    final class ViewHolder {
        TextView codeText;
        CustomTextView dayText;
        TextView nameText;
        CustomTextView rateText;
        CustomTextView rateText2;
    }

    public OfferrepurchaseContinueActivity() {
        // Two flag values select the cancel-reservation variant: modify query 12248, submit 12250
        // and amount key 1892. Any other flag gets 12402, 12404 and key 1044. The return skips the
        // default assignments below.
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8635) {
            this.amountLabel = "金额";
            this.modifyLabel = "预约不再续作";
            this.modifyRequestType = 12248;
            this.submitRequestType = 12250;
            this.amountKey = "1892";
            return;
        }
        this.amountLabel = "金额";
        this.modifyLabel = "续作变更";
        this.modifyRequestType = 12402;
        this.submitRequestType = 12404;
        this.amountKey = "1044";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_continue_layout);
        // Extras preset the product, account, dates and amount; each missing key becomes an empty
        // string.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.title = bundle.getString("title", "");
            this.hasExtras = bundle.getString("name_Mark", "");
            this.productCode = bundle.getString("code_mark", "");
            this.account = bundle.getString("account", "");
            this.accountType = bundle.getString("account_type", "");
            this.continueLabel = bundle.getString("num", "");
            this.callback = bundle.getString("callback", "");
            this.markRate = bundle.getString("mark_rate", "");
            this.markStartDate = bundle.getString("mark_start_date", "");
            this.markEndDate = bundle.getString("mark_end_date", "");
            this.scrip_content = bundle.getString("repurchase_amount", "");
            this.fromExtras = true;
        }
        // Takes the second element of the loaded dictionary and substitutes an empty array when it
        // is null, so the field is never null.
        this.openCloseFields = DictionaryLoader.loadDictionary("12195")[1];
        if (this.openCloseFields == null) {
            this.openCloseFields = new String[0];
        }
        // Loads the dictionary for the type after the modify query: for example, 12403 for the
        // default 12402, or 12249 for 12248.
        this.modifyFields = DictionaryLoader.loadDictionary(String.valueOf(this.modifyRequestType + 1))[1];
        if (this.modifyFields == null) {
            this.modifyFields = new String[0];
        }
        this.holdRows = new ArrayList<>();
        this.adapter = new HoldAdapter();
        this.loaded = false;
        this.titleText = Calendar.getInstance();
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.productTv = (TextView) findViewById(R.id.product_tv);
        this.repurchaseLayout = (LinearLayout) findViewById(R.id.repurchase_ll2);
        this.openCloseLayout = (RelativeLayout) findViewById(R.id.open_close_rl);
        this.openCloseIcon = (ImageView) findViewById(R.id.open_close_iv);
        this.openCloseText = (TextView) findViewById(R.id.open_close_tv);
        this.modifyContinueLayout = (RelativeLayout) findViewById(R.id.modify_continue_rl);
        this.modifyCheckIcon = (ImageView) findViewById(R.id.modify_check_iv);
        this.modifyContinueText = (TextView) findViewById(R.id.modify_continue_tv);
        this.selectDateLayout = (RelativeLayout) findViewById(R.id.select_date_rl);
        this.modifyDateText = (TextView) findViewById(R.id.modify_date_tv);
        this.orderDateText = (TextView) findViewById(R.id.order_date_tv);
        this.sendButton = (Button) findViewById(R.id.send_btn);
        this.emptyImage = (ImageView) findViewById(R.id.img_nothing);
        this.holdList = (ListView) findViewById(R.id.hold_list);
        this.listLayout = (LinearLayout) findViewById(R.id.list_ll);
        this.tv4 = (TextView) findViewById(R.id.tv_4);
        this.productTv.addTextChangedListener(new ProductTextWatcher());
        this.openCloseLayout.setOnClickListener(this);
        this.modifyContinueLayout.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.modifyContinueText.setText(this.modifyLabel);
        // Starts with the first option selected, so updateCheckState sets requestType to 12194. It
        // must run before queryHoldList, which reads that type.
        this.modifyChecked = false;
        this.openCloseChecked = true;
        updateCheckState();
        this.selectDateLayout.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.holdList.setAdapter(this.adapter);
        // Shows the product from extras only when both name and code are present. It runs after
        // updateCheckState, so that method's clearData cannot wipe it.
        if (!TextUtils.isEmpty(this.hasExtras) && !TextUtils.isEmpty(this.productCode)) {
            this.productTv.setText(this.hasExtras + " " + this.productCode);
        }
        // The first query is sent without a progress indicator.
        queryHoldList(false);
    }

    // Picks the query type for the selected option; the date row is only shown for the change option.
    private void updateCheckState() {
        // Rows are cleared on every switch, so rows from the other query type never stay visible.
        // Inputs are kept only while the selection still comes from extras.
        clearData(!this.fromExtras, true);
        if (this.openCloseChecked) {
            this.requestType = 12194;
            this.openCloseIcon.setImageResource(R.drawable.point_sel);
        } else {
            this.openCloseIcon.setImageResource(R.drawable.point_nor);
        }
        // This branch runs second, so if both flags were set the change type would win; onClick
        // keeps only one set.
        if (this.modifyChecked) {
            this.requestType = this.modifyRequestType;
            this.modifyCheckIcon.setImageResource(R.drawable.point_sel);
            this.selectDateLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.modifyCheckIcon.setImageResource(R.drawable.point_nor);
        this.selectDateLayout.setVisibility(View.GONE);
    }

    /**
     * Sends nothing when no trade session is logged in, leaving the list as it is. Otherwise it
     * builds a one-packet request of the current requestType and stores it in queryRequest so
     * handleResponse can recognise the reply.
     */
    private void queryHoldList(boolean showProgress) {
        if (TradeSession.isLoggedIn()) {
            TradeResult result = TradeSession.createRequest(String.valueOf(this.requestType));
            Packet2[] requests = new Packet2[1];
            requests[0] = new Packet2(result.getData());
            this.queryRequest = new TradeRequest2(requests);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, showProgress);
        }
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (request instanceof TradeRequest2) {
            Packet2 packet2 = ((TradeResponse2) response).packet;
            // A response without a packet is reported as a connection failure in a centred toast.
            if (packet2 == null) {
                Toast toast = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (Packet2.checkConnected(packet2, this)) {
                TradeResult result;
                int count;
                String[] titles;
                Hashtable<String, String> values;
                int i;
                // Replies are matched by object identity with the latest request of each kind. A
                // reply to an earlier request whose field has since been replaced falls through
                // every branch and is ignored.
                if (request == this.queryRequest) {
                    result = TradeResult.parse(packet2.payload);
                    if (result.isOk()) {
                        count = result.getRowCount();
                        // With no rows, the list is hidden and the empty image is shown. holdRows
                        // is not cleared here because each query in this class is issued right
                        // after clearData has emptied it.
                        if (count == 0) {
                            this.holdList.setVisibility(View.GONE);
                            this.emptyImage.setVisibility(View.VISIBLE);
                            return;
                        }
                        this.holdList.setVisibility(View.VISIBLE);
                        this.emptyImage.setVisibility(View.GONE);
                        this.holdRows.clear();
                        titles = result.getKeys();
                        // Copies every returned key for each row, trimming values and turning
                        // nulls into empty strings.
                        for (i = 0; i < count; i++) {
                            values = new Hashtable<>();
                            for (String key : titles) {
                                values.put(key, Functions.nullToEmpty(result.getValue(i, key)).trim());
                            }
                            // Overwrites the trimmed 1800 value with the raw one when present, so
                            // the submit requests send that value back exactly as received.
                            if (!TextUtils.isEmpty(result.getValue(i, "1800"))) {
                                values.put("1800", result.getValue(i, "1800"));
                            }
                            // Stores 1221 as the text of the integer that getInt reads, rather
                            // than the raw string.
                            values.put("1221", String.valueOf(result.getInt(i, "1221")));
                            this.holdRows.add(values);
                        }
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    // On a failed query, the 21009 field of the result is shown to the user.
                    promptTrade(result.getField("21009"));
                } else if (request == this.continueRequest) {
                    // All three submit replies follow one pattern. On success, the 1208 value of
                    // row 0 is shown, inputs and rows are cleared, and the list is queried again
                    // without a progress indicator.
                    result = TradeResult.parse(packet2.payload);
                    if (result.isOk()) {
                        promptTrade(Functions.nullToEmpty(result.getValue(0, "1208")));
                        clearData(true, true);
                        queryHoldList(false);
                        return;
                    }
                    // On failure, the 21009 text is shown in a dialog whose confirm clears only
                    // the inputs and leaves the list in place.
                    promptTrade(null, result.getField("21009"), "确定", null, new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            clearData(true, false);
                        }
                    });
                } else if (request == this.changeRequest) {
                    result = TradeResult.parse(packet2.payload);
                    if (result.isOk()) {
                        promptTrade(Functions.nullToEmpty(result.getValue(0, "1208")));
                        clearData(true, true);
                        queryHoldList(false);
                        return;
                    }
                    promptTrade(null, result.getField("21009"), "确定", null, new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            clearData(true, false);
                        }
                    });
                } else if (request == this.cancelRequest) {
                    result = TradeResult.parse(packet2.payload);
                    if (result.isOk()) {
                        promptTrade(Functions.nullToEmpty(result.getValue(0, "1208")));
                        clearData(true, true);
                        queryHoldList(false);
                        return;
                    }
                    promptTrade(null, result.getField("21009"), "确定", null, new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            clearData(true, false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Selecting the first option clears the second, recomputes the query type and queries
        // again with progress shown. Tapping the option that is already selected still clears the
        // rows and queries again.
        if (id == R.id.open_close_rl) {
            this.modifyChecked = false;
            if (!this.openCloseChecked) {
                this.openCloseChecked = true;
            }
            updateCheckState();
            queryHoldList(true);
        } else if (id == R.id.modify_continue_rl) {
            this.openCloseChecked = false;
            if (!this.modifyChecked) {
                this.modifyChecked = true;
            }
            updateCheckState();
            queryHoldList(true);
        } else if (id == R.id.select_date_rl) {
            // An end date can only be picked once a product is known, either from extras or from a
            // tapped row.
            if (!this.fromExtras && this.selectedRow == null) {
                showShortToast("请先选择产品");
                return;
            }
            final BirthdayPickerPopup picker = new BirthdayPickerPopup(this);
            picker.setTips("设置日期");
            picker.enableDim();
            String start_date = this.orderDateText.getText().toString();
            if (!TextUtils.isEmpty(start_date)) {
                // The current text is split on "-" into year, month and day. Calendar months count
                // from zero, so a month part of 5 becomes Calendar value 4. Text with fewer than
                // three parts leaves titleText unchanged, and it is still used as the minimum
                // date.
                String[] date = start_date.split("-");
                if (date.length >= 3) {
                    this.titleText.set(NumberUtils.toInt(date[0]), NumberUtils.toInt(date[1]) - 1, NumberUtils.toInt(date[2]));
                }
                picker.setMinDate(this.titleText);
            }
            picker.setMaxDate(NumberUtils.toCalendar("", 1));
            picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full window opacity on dismiss, undoing the dim enabled above.
                    picker.setWindowAlpha(1.0f);
                }
            });
            picker.listener = new BirthdayPickerPopup.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String date) {
                    // The picked date goes into orderDateText, which the change and cancel submits
                    // later read and split on "-".
                    orderDateText.setText(date);
                }
            };
            picker.show(this.orderDateText);
        } else if (id == R.id.send_btn) {
            // A product is always required; an end date is required only for the change option.
            if (TextUtils.isEmpty(this.productTv.getText().toString())) {
                showShortToast("请选择续作产品");
            } else if (this.modifyChecked && TextUtils.isEmpty(this.orderDateText.getText().toString())) {
                showShortToast("请选择续作结束日期");
            } else {
                DialogModel model = DialogModel.create();
                model.add("产品：", this.productTv.getText().toString());
                // The amount row may be empty when neither extras nor a tapped row supplied an
                // amount.
                model.add("委托" + this.amountLabel + "：", this.scrip_content);
                if (this.openCloseChecked) {
                    model.add("续作设置：", this.openCloseText.getText().toString());
                } else {
                    model.add("续作设置：", this.modifyContinueText.getText().toString());
                    model.add("续作结束日期：", this.orderDateText.getText().toString());
                }
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("确认续作设置");
                dialog.setListItems(model.getTableList());
                dialog.content = "是否确认续作设置?";
                dialog.warnTextColorEnabled = true;
                // Confirm runs the dialog handler class above; cancel has no listener and only
                // closes the dialog.
                dialog.setConfirmButton(getResources().getString(R.string.confirm), new dialog());
                dialog.setCancelButton(getResources().getString(R.string.cancel), null);
                dialog.showIfAttached(this);
            }
        }
    }

    /**
     * Builds request 12196 from the start date and the 1221 and 1800 values of the current
     * selection. Like the other submits, it stores the request in its field before sending so
     * handleResponse can match the reply.
     */
    private void submitContinue() {
        TradeResult result = TradeSession.createRequest("12196").set("1038", this.markStartDate)
                .set("1221", this.continueLabel).set("1800", this.callback);
        Packet2[] requests = new Packet2[1];
        requests[0] = new Packet2(result.getData());
        this.continueRequest = new TradeRequest2(requests);
        registRequestListener(this.continueRequest);
        sendRequest(this.continueRequest, true);
    }

    private void submitCancelReservation() {
        // Sends the end date twice: the raw text under 1039, and its "-" parts passed to
        // NumberUtils.formatDateParts with pattern yyyyMMdd under 1287.
        String endDate = this.orderDateText.getText().toString();
        String[] parts = endDate.split("-");
        TradeResult result = TradeSession.createRequest("12250").set("1039", endDate)
                .set("1221", this.continueLabel).set("1287", NumberUtils.formatDateParts(parts, "yyyyMMdd"))
                .set("1800", this.callback);
        Packet2[] requests = new Packet2[1];
        requests[0] = new Packet2(result.getData());
        this.cancelRequest = new TradeRequest2(requests);
        registRequestListener(this.cancelRequest);
        sendRequest(this.cancelRequest, true);
    }

    private void submitContinueChange() {
        // Always uses type 12404. It sends the account, account type and code of the current
        // selection, the reformatted end date and the 1800 value.
        String[] parts = this.orderDateText.getText().toString().split("-");
        TradeResult result = TradeSession.createRequest("12404").set("1019", this.account)
                .set("1021", this.accountType).set("1036", this.productCode)
                .set("1287", NumberUtils.formatDateParts(parts, "yyyyMMdd")).set("1800", this.callback);
        Packet2[] requests = new Packet2[1];
        requests[0] = new Packet2(result.getData());
        this.changeRequest = new TradeRequest2(requests);
        registRequestListener(this.changeRequest);
        sendRequest(this.changeRequest, true);
    }

    /**
     * The first flag clears the product and end-date inputs; the second clears the cached rows
     * and notifies the adapter.
     */
    private void clearData(boolean clearInputs, boolean clearRows) {
        if (clearInputs) {
            this.productTv.setText("");
            this.orderDateText.setText("");
        }
        if (clearRows) {
            this.holdRows.clear();
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header found in init with the one passed in by the header.
        this.header = header;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // A tag of 0 closes the screen; the method returns false for every tag.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // The title comes from the title extra and stays null when the screen was opened without
        // extras.
        headerConfig.title = this.title;
        headerConfig.flags = 40;
        headerConfig.clickListener = this;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        // The base class applies the new look first, then the header is refreshed to match.
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }
}
