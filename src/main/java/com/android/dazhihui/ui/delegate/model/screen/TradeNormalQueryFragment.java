/*
 * Builds a trade query screen whose layout, request fields and row-click behaviour are all chosen
 * by the integer type in a QueryConfig that subclasses supply through createConfig. initTableView
 * runs once to inflate the layout for that type and wire its widgets. Date pickers, quick-range
 * tabs, the date-selection activity and the code box all write the shared fields startDate,
 * endDate and queryCode. prepareRequest later copies those fields into each outgoing request.
 * Hooks such as decorateRequest, onBindRow and arrangeDualColumns are empty here so subclasses can
 * extend the screen without replacing the type dispatch.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.bank.TransferConfig;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 交易查询类页面的Fragment。
 */
public class TradeNormalQueryFragment extends TradeTableBaseFragment {

    // 代码搜索布局
    private RelativeLayout searchLayout;
    // 代码输入框
    EditText codeEdit;
    // 删除按钮
    ImageView deleteImage;
    // 代码搜索按钮
    private Button codeSearchButton;
    // 查询按钮
    private Button queryButton;
    // 开始时间
    private TextView startDateView;
    // 结束时间
    private TextView endDateView;
    // 开始日期布局
    private LinearLayout startDateLayout;
    // 结束日期布局
    private LinearLayout endDateLayout;
    // 币种布局
    private LinearLayout currencyLayout;
    // 币种
    private DropDownEditTextView currencySpinner;
    /**
     * Set only in initTableView from createConfig, and read by nearly every method here, so those
     * methods must not run before initTableView or they will dereference null.
     */
    protected QueryConfig config = null;
    /**
     * Compact date string that prepareRequest sends. Every parser here reads it as eight
     * characters (four-digit year, two-digit month, two-digit day), and the range checks compare
     * it as a string.
     */
    private String startDate = "";
    private String endDate = "";
    private String weekText;
    private String oneMonthText;
    private String threeMonthText;
    /**
     * Zero means no custom offset, so the quick-range tabs fall back to -6, -30 and -90 days.
     * setQueryLabels replaces all three offsets with non-zero values.
     */
    private int weekOffset = 0;
    private int oneMonthOffset = 0;
    private int threeMonthOffset = 0;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Code filter sent with type 4 and 6 requests. The empty string means no filter, and it is
     * reset to empty whenever the code box is cleared.
     */
    String queryCode = "";

    // 输入框提示类型：0-证券代码  1-基金代码
    protected int codeType = -1;

    /**
     * DatePicker reports months from 0, so one is added before storing. The compact string is
     * year*10000 + month*100 + day, which writes month and day as two digits each because both
     * stay below 100.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            startYear = year;
            startMonth = month + 1;
            startDay = day;
            startDateView.setText(startYear + "-" + startMonth + "-" + startDay);
            startDate = String.valueOf(startYear * 10000 + startMonth * 100 + startDay);
        }
    };

    /**
     * Mirrors the start listener for the end date, so the end fields keep the same one-based month
     * and compact-string format.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endYear = year;
            endMonth = month + 1;
            endDay = day;
            endDateView.setText(endYear + "-" + endMonth + "-" + endDay);
            endDate = String.valueOf(endYear * 10000 + endMonth * 100 + endDay);
        }
    };

    /**
     * 直接查询页面初始化
     */
    private void initDirectQueryLayout() {
        // Used by types 2, 3 and 7, which have no input controls. Their request relies only on
        // what prepareRequest and decorateRequest add.
        RelativeLayout directLayout = (RelativeLayout) layoutInflater.inflate(R.layout.trade_base_direct_query_layout, null);
        setContentView(directLayout);
    }

    /**
     * 交易查询Fragment初始化。
     */
    @Override
    public void initTableView() {
        RelativeLayout rootView = null;
        // createConfig is called exactly once here, so a subclass must set the type and offsets
        // inside that override. The type then selects one of the layouts below.
        config = createConfig(new QueryConfig());
        // Types not listed in this switch inflate no layout at all, and every view field stays
        // null for them.
        switch (config.type) {
            case 1:
            case 5:
            case 8:
                rootView = (RelativeLayout) layoutInflater.inflate(R.layout.trade_base_history_query_layout, null);
                setContentView(rootView);
                currencyLayout = (LinearLayout) rootView.findViewById(R.id.ll_bz);
                // Only type 5 shows the currency dropdown. Position 0 is selected by default, and
                // prepareRequest later converts the current item into a currency code.
                if (config.type == 5) {
                    currencySpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_bz);
                    currencyLayout.setVisibility(View.VISIBLE);
                    currencySpinner.setEditable(false);
                    ArrayList<String> data = new ArrayList<String>();
                    data.add("人民币");
                    data.add("美元");
                    data.add("港币");
                    currencySpinner.setDataList(data, 0, false);
                } else {
                    currencyLayout.setVisibility(View.GONE);
                }
                startDateLayout = (LinearLayout) rootView.findViewById(R.id.ll_start_date);
                endDateLayout = (LinearLayout) rootView.findViewById(R.id.ll_end_date);
                queryButton = (Button) rootView.findViewById(R.id.btn_query);
                startDateView = (TextView) rootView.findViewById(R.id.tv_start_date);
                endDateView = (TextView) rootView.findViewById(R.id.tv_end_date);
                // The offsets come from the config and are counted from the current day. The
                // eight-character date is split into year, month and day so the picker can open on
                // the same day.
                startDate = TradeSession.getDateByOffset(config.startOffset);
                startYear = Integer.parseInt(startDate.substring(0, 4));
                startMonth = Integer.parseInt(startDate.substring(4, 6));
                startDay = Integer.parseInt(startDate.substring(6, 8));
                startDateView.setText(startYear + "-" + startMonth + "-" + startDay);

                endDate = TradeSession.getDateByOffset(config.endOffset);
                endYear = Integer.parseInt(endDate.substring(0, 4));
                endMonth = Integer.parseInt(endDate.substring(4, 6));
                endDay = Integer.parseInt(endDate.substring(6, 8));
                endDateView.setText(endYear + "-" + endMonth + "-" + endDay);

                // All three controls share clickListener, which tells them apart by view id.
                queryButton.setOnClickListener(clickListener);
                startDateLayout.setOnClickListener(clickListener);
                endDateLayout.setOnClickListener(clickListener);
                break;
            case 2:
            case 3:
                initDirectQueryLayout();
                break;
            case 4:
            case 6:
                rootView = (RelativeLayout) layoutInflater.inflate(R.layout.trade_base_subject_query_layout, null);
                setContentView(rootView);
                searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_rl);
                codeEdit = (EditText) rootView.findViewById(R.id.et_code);
                deleteImage = (ImageView) rootView.findViewById(R.id.del_iv);
                codeSearchButton = (Button) rootView.findViewById(R.id.btn_codesearch);
                deleteImage.setOnClickListener(clickListener);
                codeSearchButton.setOnClickListener(clickListener);
                // Handles the keyboard search action. With an empty box it clears the filter and
                // reloads. Otherwise it requires a full-length code first: five characters for
                // type 6, six for the others.
                codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if(actionId == EditorInfo.IME_ACTION_SEARCH){
                            if(codeEdit.getText().toString().length()==0) {
                                resetTable();
                                queryCode = "";
                                requestData(false);
                                return false;
                            } else {
                                if(config.type == 6){
                                    if(codeEdit.getText().toString().length()<5){
                                        showCodeLengthError(1);
                                        return false;
                                    }
                                } else{
                                    if(codeEdit.getText().toString().length()<6){
                                        showCodeLengthError(0);
                                        return false;
                                    }
                                }
                            }
                            resetTable();
                            queryCode = codeEdit.getText().toString();
                            // pageSize is set back to 1 before every new code query so the result
                            // paging starts again from the beginning.
                            pageSize = 1;
                            requestData(true);
                        }
                        // Returning false leaves the event unconsumed, so the platform still
                        // applies its default handling for the action.
                        return false;
                    }
                });
                codeEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only shows or hides the clear icon. afterTextChanged repeats the same
                        // toggle and also performs the reload.
                        if (TextUtils.isEmpty(s)) {
                            deleteImage.setVisibility(View.GONE);
                        } else {
                            deleteImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString();
                        // Emptying the box, including through the clear icon, resets the table and
                        // reloads without a code filter.
                        if (text.length() > 0) {
                            deleteImage.setVisibility(View.VISIBLE);
                        } else {
                            deleteImage.setVisibility(View.GONE);
                            resetTable();
                            queryCode = "";
                            requestData(false);
                        }
                        // Searches automatically as soon as the text reaches exactly the full code
                        // length. For type 4 nothing caps the length, so typing a seventh
                        // character does not search again.
                        if (config.type == 6) {
                            if (text.length() == 5) {
                                resetTable();
                                queryCode = text;
                                pageSize = 1;
                                requestData(true);
                            }
                        } else {
                            if (text.length() == 6) {
                                resetTable();
                                queryCode = text;
                                pageSize = 1;
                                requestData(true);
                            }
                        }
                    }
                });
                // Type 6 caps input at five characters and uses a numeric keyboard, which makes
                // the five-character auto-search and the length check meet at the same point.
                if (config.type == 6) {
                    InputFilter[] filters = {new InputFilter.LengthFilter(5)};
                    codeEdit.setFilters(filters);
                    codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (config.type == 4) {
                    codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // codeType is read only here, so a subclass must set it before initTableView runs.
                // Any value other than 0 or 1 shows the generic hint.
                if (codeType == 0) {
                    codeEdit.setHint("请输入证券代码");
                } else if(codeType == 1){
                    codeEdit.setHint("请输入基金代码");
                }else {
                    codeEdit.setHint("请输入代码");
                }
                break;
            case 7:
                initDirectQueryLayout();

                // Type 7 adds a bottom bar that checks all rows, unchecks all rows, or passes the
                // checked state to arrangeDualColumns. onTableReady enables checking for this
                // type.
                LinearLayout choiceLayout = (LinearLayout) layoutInflater.inflate(R.layout.margin_contract_choice, null);
                this.setBottomView(choiceLayout);
                choiceLayout.findViewById(R.id.chooseAll).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tableLayout.setAllChecked(true);
                            }
                        }
                );
                choiceLayout.findViewById(R.id.reverseAll).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tableLayout.setAllChecked(false);
                            }
                        }
                );
                choiceLayout.findViewById(R.id.confirmButton).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                arrangeDualColumns();
                            }
                        }
                );
                break;
            case 9:
                // Type 9 shows its dates in year/month/day form with Chinese units. Its calendar
                // icon opens the date-selection activity instead of a DatePicker.
                LinearLayout investmentLayout = (LinearLayout) layoutInflater.inflate(R.layout.fund_auto_historic_investment,null);
                setContentView(investmentLayout);
                startDateView = (TextView) investmentLayout.findViewById(R.id.tv_startDate);
                endDateView = (TextView) investmentLayout.findViewById(R.id.tv_endDate);
                startDate = TradeSession.getDateByOffset(config.startOffset);
                startYear = Integer.parseInt(startDate.substring(0, 4));
                startMonth = Integer.parseInt(startDate.substring(4, 6));
                startDay = Integer.parseInt(startDate.substring(6, 8));
                startDateView.setText(startYear + "年" + startMonth + "月" + startDay + "日");

                endDate = TradeSession.getDateByOffset(config.endOffset);
                endYear = Integer.parseInt(endDate.substring(0, 4));
                endMonth = Integer.parseInt(endDate.substring(4, 6));
                endDay = Integer.parseInt(endDate.substring(6, 8));
                endDateView.setText(endYear + "年" + endMonth + "月" + endDay + "日");
                calendarImage = (ImageView) investmentLayout.findViewById(R.id.img_calendar);
                calendarImage.setOnClickListener(clickListener);
                break;
        	case 16:
            case 17:
            case 18:
                // Types 16 to 18 share a layout with week, one-month and three-month tabs plus a
                // calendar icon. Types 17 and 18 add a currency dropdown and a bank dropdown
                // respectively.
                rootView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.fund_trade_search_layout, null);
                setContentView(rootView);
                currencyLayout = (LinearLayout) rootView.findViewById(R.id.ll_bz);
                if (config.type == 17) {
                    currencySpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_bz);
                    currencyLayout.setVisibility(View.VISIBLE);
                    currencySpinner.setEditable(false);
                    ArrayList<String> data = new ArrayList<String>();
                    data.add("人民币");
                    data.add("美元");
                    data.add("港币");
                    currencySpinner.setDataList(data, 0, false);
                    // Changing currency calls onResetStart, resets the table and requests again.
                    // The table therefore never keeps rows fetched under the previous currency.
                    currencySpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                        @Override
                        public void onItemChange(String v, int position) {
                            onResetStart();
                            resetTable();
                            requestData(true);
                        }
                    });
                } else if (config.type == 18) {
                    pageTwoLayout = (LinearLayout) rootView.findViewById(R.id.page_two_ll);
                    pageTwoLayout.setVisibility(View.VISIBLE);
                    RelativeLayout selectDate = (RelativeLayout) rootView.findViewById(R.id.rl_selectDate);
                    // In type 18 the date area is visible only when TransferConfig.mode is "1".
                    // fetchData uses the same test to decide whether to query today only.
                    if (TransferConfig.mode.equals("1")) {
                        selectDate.setVisibility(View.VISIBLE);
                    } else {
                        selectDate.setVisibility(View.GONE);
                    }
                    bankSpinner = (DropDownEditTextView) rootView.findViewById(R.id.page_three_bankname);
                    bankSpinner.setEditable(false);
                    // The bank list starts empty. refreshHandler later reapplies whatever list the
                    // dropdown holds at that time.
                    bankSpinner.setDataList(new ArrayList<String>(), 0, false);
                    bankSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                        @Override
                        public void onItemChange(String text, int position) {
                            bankSpinner.setCurrentPositon(position);
                            resetTable();
                            requestData(true);
                        }
                    });
                } else {
                    currencyLayout.setVisibility(View.GONE);
                }
                weekView = (TextView) rootView.findViewById(R.id.week);
                oneMonthView = (TextView) rootView.findViewById(R.id.one_month);
                threeMonthView = (TextView) rootView.findViewById(R.id.three_month);
                DateRangeClickListener dateRangeClick = new DateRangeClickListener();
                weekView.setOnClickListener(dateRangeClick);
                oneMonthView.setOnClickListener(dateRangeClick);
                threeMonthView.setOnClickListener(dateRangeClick);
                dateImage = (ImageView) rootView.findViewById(R.id.img_date);
                dateImage.setOnClickListener(clickListener);
                dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
                dateShowView = (TextView) rootView.findViewById(R.id.date_show_tv);

                // The initial range is offsets -6 through 0, seven days ending today, and the week
                // tab is drawn as selected to match.
                startDate = TradeSession.getDateByOffset(-6);
                endDate = TradeSession.getDateByOffset(0);
                weekView.setBackgroundResource(R.drawable.card_item_history_date_left);
                weekView.setTextColor(Color.WHITE);
                if (config.type == 18) {
                    if (TransferConfig.mode.equals("1")) {
                        showDateRange();
                    } else {
                        dateLayout.setVisibility(View.GONE);
                    }
                } else {
                    showDateRange();
                }
                // Labels stored by setQueryLabels replace the default tab texts only when
                // setQueryLabels was called before this point.
                setTextIfNotEmpty(weekText, weekView);
                setTextIfNotEmpty(oneMonthText, oneMonthView);
                setTextIfNotEmpty(threeMonthText, threeMonthView);
                break;
        }
    }

    @Override
    public final TradeResult prepareRequest(TradeResult request) {
        if (config.type == 1 || config.type == 5 || config.type == 8 || config.type == 9 || config.type == 16 || config.type == 17 || config.type == 18) {
            request.put("1022", startDate).put("1023", endDate);// 日期
        }
        if (config.type == 4 || config.type == 6) {
            // The protocol string decides which key carries the code. Only protocol 11916 uses
            // 1090, and every other protocol uses 1036.
            if (request.protocol.equals("11916")) {
                request.put("1090", queryCode);
            } else {
                request.put("1036", queryCode);
            }

        }
        if (config.type == 5 || config.type == 17) {
            // Depends on currencySpinner, which is assigned only for types 5 and 17, the same
            // types checked here.
            request.put("1028", TradeSession.getCurrencyCode(currencySpinner.getCurrentItem()));// 币种
        }
        if (config.type == 7) {
            // Type 7 sends keys 1206 and 1277 with empty values.
            request.put("1206", "").put("1277", "");
        }
        return decorateRequest(request);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the date-selection activity is handled, and the request code is
        // not checked. rangeIndex becomes -1 because a custom range matches no quick-range tab.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            this.rangeIndex = -1;

            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String start = bundle.getString("startdate");
                String end = bundle.getString("enddate");
                // The returned dates are expected as three parts separated by "-". The parts are
                // shown as they are and converted into the compact form by convertDate.
                String startd[] = start.split("-");
                String endd[] = end.split("-");
                    // Types 16 to 18 have no separate start and end text views. They show the
                    // range through refreshDateDisplay below instead.
                    if (config.type != 17 && config.type != 16 &&  config.type != 18) {
                        startDateView.setText(startd[0] + "年" + startd[1] + "月" + startd[2] + "日");
                        endDateView.setText(endd[0] + "年" + endd[1] + "月" + endd[2] + "日");
                    }
                startDate = convertDate(start);
                endDate = convertDate(end);
                if (getActivity() != null && getActivity() instanceof BaseActivity) {
                    AppContext.getInstance().setCurrentActivity((BaseActivity)getActivity());
                }
                // The table reloads with the new range before the tab display is updated.
                refreshTable();
                if (config.type == 17 || config.type == 16 || config.type == 18) {
                    refreshDateDisplay();
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void refreshDateDisplay() {
        // These locals shadow the fields of the same names, so the picker fields for year, month
        // and day are left unchanged. Parsing to int drops leading zeros from the displayed text.
        int startYear = Integer.parseInt(startDate.substring(0, 4));
        int startMonth = Integer.parseInt(startDate.substring(4, 6));
        int startDay = Integer.parseInt(startDate.substring(6, 8));

        int endYear = Integer.parseInt(endDate.substring(0, 4));
        int endMonth = Integer.parseInt(endDate.substring(4, 6));
        int endDay = Integer.parseInt(endDate.substring(6, 8));

        dateShowView.setText(startYear + "年" + startMonth + "月" + startDay + "日——"
                + endYear + "年" + endMonth + "月" + endDay + "日");
        dateLayout.setVisibility(View.VISIBLE);

        // Clearing every tab's background and colour shows that no quick range is active, which
        // agrees with rangeIndex -1.
        weekView.setBackgroundResource(0);
        // The color resource is resolved to its color value before it is applied.
        weekView.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        oneMonthView.setBackgroundResource(0);
        oneMonthView.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        threeMonthView.setBackgroundResource(0);
        threeMonthView.setTextColor(getResources().getColor(R.color.fundtxtcolor));

        // Stores the custom range and tab -1 on the host activity when the host is
        // FundNewFragmentActivity.
        if (getActivity() instanceof FundNewFragmentActivity) {
            ((FundNewFragmentActivity) getActivity()).tabPosition = -1;
            ((FundNewFragmentActivity) getActivity()).queryStartDate = startDate;
            ((FundNewFragmentActivity) getActivity()).queryEndDate = endDate;
        }
    }

    /**
     * Writes the same range text as refreshDateDisplay but leaves the tab styling and the host
     * activity alone, because the callers style the tabs themselves.
     */
    private void showDateRange() {
        int startYear = Integer.parseInt(startDate.substring(0, 4));
        int startMonth = Integer.parseInt(startDate.substring(4, 6));
        int startDay = Integer.parseInt(startDate.substring(6, 8));

        int endYear = Integer.parseInt(endDate.substring(0, 4));
        int endMonth = Integer.parseInt(endDate.substring(4, 6));
        int endDay = Integer.parseInt(endDate.substring(6, 8));

        dateShowView.setText(startYear + "年" + startMonth + "月" + startDay + "日——"
                + endYear + "年" + endMonth + "月" + endDay + "日");
        dateLayout.setVisibility(View.VISIBLE);

    }

    /**
     * rangeIndex 0, 1 and 2 stand for the week, one-month and three-month tabs. Tapping the tab
     * already selected returns at once, so the same query is not repeated. Each tab sets its range
     * ending today, restyles all three tabs, records its index and reloads.
     */
    final class DateRangeClickListener implements View.OnClickListener {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.week:
                    if (rangeIndex == 0) {
                        return;
                    }
                    // A non-zero offset from setQueryLabels takes precedence over the default. For
                    // example, after setQueryLabels the one-month tab starts 15 days back instead
                    // of 30.
                    if (weekOffset != 0) {
                        startDate = TradeSession.getDateByOffset(weekOffset);
                    } else {
                        startDate = TradeSession.getDateByOffset(-6);
                    }
                    endDate = TradeSession.getDateByOffset(0);
                    showDateRange();

                    weekView.setBackgroundResource(R.drawable.card_item_history_date_left);
                    weekView.setTextColor(Color.WHITE);

                    oneMonthView.setBackgroundResource(0);
                    oneMonthView.setTextColor(getResources().getColor(R.color.card_item_date_bg));

                    threeMonthView.setBackgroundResource(0);
                    threeMonthView.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                    rangeIndex = 0;
                    refreshTable();
                    break;
                case R.id.one_month:
                    if (rangeIndex == 1) {
                        return;
                    }
                    if (oneMonthOffset != 0) {
                        startDate = TradeSession.getDateByOffset(oneMonthOffset);
                    } else {
                        startDate = TradeSession.getDateByOffset(-30);
                    }
                    endDate = TradeSession.getDateByOffset(0);
                    showDateRange();

                    oneMonthView.setBackgroundResource(R.drawable.card_item_history_date_selector);
                    oneMonthView.setTextColor(Color.WHITE);

                    weekView.setBackgroundResource(0);
                    weekView.setTextColor(getResources().getColor(R.color.card_item_date_bg));

                    threeMonthView.setBackgroundResource(0);
                    threeMonthView.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                    rangeIndex = 1;
                    refreshTable();
                    break;
                case R.id.three_month:
                    if (rangeIndex == 2) {
                        return;
                    }
                    if (threeMonthOffset != 0) {
                        startDate = TradeSession.getDateByOffset(threeMonthOffset);
                    } else {
                        startDate = TradeSession.getDateByOffset(-90);
                    }
                    endDate = TradeSession.getDateByOffset(0);
                    showDateRange();

                    threeMonthView.setBackgroundResource(R.drawable.card_item_history_date_right);
                    threeMonthView.setTextColor(Color.WHITE);

                    weekView.setBackgroundResource(0);
                    weekView.setTextColor(getResources().getColor(R.color.card_item_date_bg));

                    oneMonthView.setBackgroundResource(0);
                    oneMonthView.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                    rangeIndex = 2;
                    refreshTable();
                    break;
            }
            // Passes the current tab index to the host activity, including the early-return case
            // where nothing else changed.
            if (getActivity() instanceof FundNewFragmentActivity) {
                ((FundNewFragmentActivity) getActivity()).tabPosition = rangeIndex;
            }
        }
    }

    /**
     * Turns a three-part "-" separated date into the compact form by arithmetic. A one-digit month
     * or day still fills two digit places because the month is multiplied by 100 and the day is
     * added.
     */
    private static String convertDate(String val) {
        String[] date = val.split("-");

        return String.valueOf(Functions.parseInt(date[0]) * 10000 + Functions.parseInt(date[1]) * 100 + Functions.parseInt(date[2]));
    }

    /**
     * 重置Table时的操作。
     */
    @Override
    public final void onResetStart() {
        // Only the code-filter types clear the box and filter. Clearing the box also fires
        // afterTextChanged, which resets the table and requests again.
        if (config.type == 4 || config.type == 6) {
            codeEdit.setText("");
            queryCode = "";
        }
    }

    /**
     * 设置查询类型和开始日期、结束日期。<br>
     * 子类可通过操作此变量进行扩展。
     */
    public QueryConfig createConfig(QueryConfig config) {
        // Returns the config unchanged. Subclasses override this to set the type and offsets
        // before initTableView picks a layout.
        return config;
    }

    /**
     * 包装请求。
     *
     * @param request 请求
     */
    public TradeResult decorateRequest(TradeResult request) {
        // Identity hook called at the end of prepareRequest, so a subclass sees and can change the
        // fully prepared request.
        return request;
    }

    /**
     * Empty row-click hook used by types 3, 8, 9 and 16, and by type 6 when
     * AppConfig.isSpecialFlag() is true.
     */
    public void onBindRow(TableLayoutGroup.TableRow2 row, int index, String[] rowValues, String[] sortColumn) {

    }

    /**
     * 点击确认按钮时调用，子类可覆盖
     */
    public void arrangeDualColumns() {

    }

    /**
     * 刷新日期显示
     */
    public final void refreshDateViews() {
        // startDateView is assigned only by the layouts of types 1, 5, 8 and 9, so for every other
        // type this method does nothing. Types 1, 5 and 8 use the dash format that this method
        // writes.
        if (startDateView == null) {
            return;
        }
        startDate = TradeSession.getDateByOffset(config.startOffset);
        startYear = Integer.parseInt(startDate.substring(0, 4));
        startMonth = Integer.parseInt(startDate.substring(4, 6));
        startDay = Integer.parseInt(startDate.substring(6, 8));
        startDateView.setText(startYear + "-" + startMonth + "-" + startDay);

        endDate = TradeSession.getDateByOffset(config.endOffset);
        endYear = Integer.parseInt(endDate.substring(0, 4));
        endMonth = Integer.parseInt(endDate.substring(4, 6));
        endDay = Integer.parseInt(endDate.substring(6, 8));
        endDateView.setText(endYear + "-" + endMonth + "-" + endDay);
    }

    /**
     * 弹出代码长度错误内容
     */
    public final void showCodeLengthError(int type) {
        // The toast is created with empty text and filled in by the switch. An unknown type
        // returns before show(), so nothing is displayed.
        Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        switch (type) {
            case 0:
                toast.setText("请输入完整的6位代码！");
                break;
            case 1:
                toast.setText("请输入完整的5位代码！");
                break;
            default:
                return;
        }
        toast.show();
    }


    /**
     * 行点击处理
     */
    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 view, int row, final String[] rowValues, final String[] keys) {
        // Picks per type between the built-in detail popup and the onBindRow hook. Type 7 does
        // nothing, because its rows are used for checking.
        switch (config.type) {
            case 1:
            case 2:
            case 4:
            case 5:
                bindDetailRow(view, row, rowValues, keys);
                break;
            case 3:
            case 8:
            case 9:
                onBindRow(view, row, rowValues, keys);
                break;
            case 6:
                if (AppConfig.isSpecialFlag()) {
                    onBindRow(view, row, rowValues, keys);
                } else {
                    bindDetailRow(view, row, rowValues, keys);
                }
                break;
            case 7:
                break;
            case 16:
                onBindRow(view, row, rowValues, keys);
                break;
            case 17:
                bindDetailRow(view, row, rowValues, keys);
                break;
            default:
                bindDetailRow(view, row, rowValues, keys);
                break;
        }
    }

    /**
     * The popup and its value views are built on the first detail request and reused afterwards.
     * Each later call only rewrites the values.
     */
    private SelfPopwindow detailPopWindow;
    private CustomTextView[] valueViews;

    public void bindDetailRow(TableLayoutGroup.TableRow2 rows, int index, String[] values, String[] headers) {
        // Titles and keys come from the table header and match by index: the title at position i
        // labels the value stored under the key at position i.
        final String[] titles = headerTitles;
        final String[] keys = headerKeys;
        // Row data is looked up by index. A null or empty row opens no popup.
        Hashtable hh = getRowData(index);

        if (hh != null && hh.size() > 0) {
            int length = titles.length;
            // The number of rows is fixed by the title count at first build, so valueViews keeps
            // that size on later calls.
            if (detailPopWindow == null) {
                LinearLayout main = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
                TableLayout tableLayout = (TableLayout) main.findViewById(R.id.auto_table);
                TableRow[] tableRows = new TableRow[length];
                final CustomTextView[] textViews = new CustomTextView[length];
                valueViews = new CustomTextView[length];
                for (int i = 0; i < titles.length; i++) {
                    tableRows[i] = new TableRow(getActivity());
                    tableRows[i].setGravity(Gravity.CENTER);
                    textViews[i] = new CustomTextView(getActivity());
                    textViews[i].setWidth(0);
                    textViews[i].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f));
                    textViews[i].setTextColor(-10192715);
                    textViews[i].setGravity(Gravity.LEFT);
                    textViews[i].setMaxSize(50);
                    textViews[i].setPadding(50, 5, 10, 5);
                    tableRows[i].addView(textViews[i]);
                    textViews[i].setText(titles[i]);

                    valueViews[i] = new CustomTextView(getActivity());
                    valueViews[i].setWidth(0);
                    valueViews[i].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f));
                    valueViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                    valueViews[i].setGravity(Gravity.LEFT);
                    valueViews[i].setMaxSize(50);
                    valueViews[i].setPadding(50, 5, 50, 5);
                    tableRows[i].addView(valueViews[i]);
                    valueViews[i].setText("--");
                    tableLayout.addView(tableRows[i]);
                }
                detailPopWindow = new SelfPopwindow(getActivity());
                detailPopWindow.setContentView(main);
                detailPopWindow.setTitle("详情");
            }
            for (int i = 0; i < length; i++) {
                // Blank, whitespace-only or missing values show "--". Other values are formatted
                // per key by TradeSession.formatValue.
                if (!TextUtils.isEmpty(Functions.nullToEmpty((String) hh.get(keys[i])).trim())) {
                    valueViews[i].setText(TradeSession.formatValue(keys[i], (String) hh.get(keys[i])));
                } else {
                    valueViews[i].setText("--");
                }
            }
            // Shown against the activity's decor view, so this needs an attached activity.
            detailPopWindow.show(getActivity().getWindow().getDecorView());
        }
    }

    @Override
    public final void onTableReady(TableLayoutGroup table) {
        // Only type 7 makes rows checkable, which the choose-all and reverse buttons from
        // initTableView depend on.
        switch (config.type) {
            case 7:
                tableLayout.setCanCheck(true);
                break;
        }
    }

    @Override
    public final void fetchData() {
        // Types 1 to 8 and unknown types simply request data. Types 16 to 18 first restore a date
        // range and then load through a tab click or refreshTable.
        switch (config.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                requestData(true);
                break;
            case 17:
            case 18:
            case 16:
                // When the type 18 date area is hidden, the query covers today only, and the tab
                // logic below is skipped.
                if (config.type == 18 && !TransferConfig.mode.equals("1")) {
                    startDate = TradeSession.getToday();
                    endDate = TradeSession.getToday();
                    refreshDateDisplay();
                    refreshTable();
                    return;
                }
                // rangeIndex must be reset first. Otherwise callOnClick on the tab that is already
                // selected would hit the repeat guard in DateRangeClickListener and load nothing.
                rangeIndex = -1;
                if (fundTabPosition == 0) {
                    weekView.callOnClick();
                    return;
                } else if (fundTabPosition == 1) {
                    oneMonthView.callOnClick();
                    return;
                } else if (fundTabPosition == 2) {
                    threeMonthView.callOnClick();
                    return;
                } else if (fundTabPosition == -1) {
                    // Tab position -1 restores the saved custom range instead of a quick range.
                    startDate = querySdate;
                    endDate = queryEdate;
                    refreshDateDisplay();
                    refreshTable();
                    return;
                }
                // Any other fundTabPosition value leaves the dates untouched and sends no request.
                break;
            default:
                requestData(true);
                break;
        }
    }

    /**
     * 点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_start_date:
                    // The picker opens on the stored date. The month is converted back to the
                    // zero-based value that DatePickerDialog expects.
                    new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, startDateListener, startYear, startMonth - 1, startDay).show();
                    break;
                case R.id.ll_end_date:
                    new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, endDateListener, endYear, endMonth - 1, endDay).show();
                    break;
                case R.id.btn_query:
                    // Both dates are eight-character strings with year, month and day in fixed
                    // positions, so string order equals date order. An end date earlier than the
                    // start gives a positive result and is refused.
                    if (startDate.compareTo(endDate) > 0) {
                        showMessage("　　起始日期不能比结束日期晚。");
                        return;
                    }
                    // With app flag 8678 and one of the listed category values, ranges longer than
                    // 32 days by Functions.daysBetween are refused with a toast.
                    if (AppConfig.getFlag() == 8678) {
                        if (category == 11148 || category == 12510 || category == 12024 || category == 12522 || category == 1) {
                            if (Functions.daysBetween(startDate, endDate) > 32) {
                                showToast("查询的日期间隔不能超过32天");
                                return;
                            }
                        }
                    }
                    // With app flag 8625, a start before the fixed early date, or a range over 100
                    // days, asks for confirmation. Confirm reloads and cancel does nothing. Only
                    // the first failing check shows a dialog.
                    if (AppConfig.getFlag() == 8625) {
                        if (startDate.compareTo("20070101") < 0) {
                            showConfirmDialog("提示", "查询起始时间过早，记录不存在可能导致查询不成功！", getString(R.string.confirm), getString(R.string.cancel),
                                new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        refreshTable();
                                    }
                                },
                                null
                            );
                            return;
                        }
                        if (Functions.daysBetween(startDate, endDate) > 100) {
                            showConfirmDialog("提示", "查询的日期间隔超过100天，结果可能显示不全！", getString(R.string.confirm), getString(R.string.cancel),
                                new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        refreshTable();
                                    }
                                },
                                null
                            );
                            return;
                        }
                    }
                    refreshTable();
                    break;
                case R.id.btn_codesearch:
                    // Applies the same length rule as the keyboard search action: five characters
                    // for type 6 and six for the others.
                    if (config.type == 6) {
                        if (codeEdit.getText().toString().length() < 5) {
                            showCodeLengthError(1);
                            return;
                        }
                    } else {
                        if (codeEdit.getText().toString().length() < 6) {
                            showCodeLengthError(0);
                            return;
                        }
                    }
                    resetTable();
                    queryCode = codeEdit.getText().toString();
                    pageSize = 1;
                    requestData(true);
                    break;
                case R.id.del_iv:
                    // Clearing the text fires afterTextChanged, which already resets the table and
                    // reloads unfiltered. This branch only handles focus, the icon and the
                    // keyboard.
                    codeEdit.setText("");
                    // 清除焦点
                    codeEdit.clearFocus();
                    // Making the surrounding layout focusable gives focus somewhere to go after
                    // clearFocus on the code box.
                    searchLayout.setFocusable(true);
                    searchLayout.setFocusableInTouchMode(true);
                    deleteImage.setVisibility(View.GONE);
                    // 隐藏键盘
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    break;
                case R.id.img_calendar:
                    // Both calendar buttons send the current range and use request code 1.
                    // onActivityResult checks only the result code.
                    Intent dInt = new Intent();
                    dInt.putExtra("parm_sDate", NumberUtils.formatDate(startDate));
                    dInt.putExtra("parm_eDate", NumberUtils.formatDate(endDate));
                    dInt.setClass(getActivity(), HistoryDateSelecteActivity.class);
                    startActivityForResult(dInt, 1);
                    break;
                case R.id.img_date:
                    Intent di = new Intent();
                    di.setClass(getActivity(), HistoryDateSelecteActivity.class);
                    di.putExtra("parm_sDate", NumberUtils.formatDate(startDate));
                    di.putExtra("parm_eDate", NumberUtils.formatDate(endDate));
                    startActivityForResult(di, 1);
                    break;
            }
        }
    };

    /**
     * 设置三个日期标签的文字
     */
    public final void setQueryLabels(String firstLabel, String secondLabel,
                               String thirdLabel) {
        // The texts take effect only if this runs before initTableView, because the labels are
        // applied only there. The offsets are read at click time and apply whenever this is
        // called.
        weekText = firstLabel;
        oneMonthText = secondLabel;
        threeMonthText = thirdLabel;

        // 查询日期的偏移天数
        weekOffset = -6;
        oneMonthOffset = -15;
        threeMonthOffset = -30;
    }

    public final QueryConfig getConfig() {
        return config;
    }

    /**
     * Filled in by createConfig. type selects the layout, request fields and row behaviour. The
     * offsets are day counts from today used for the picker layouts and for type 9.
     */
    public static final class QueryConfig {

        // 查询类型
        public int type;
        // 查询开始日期的日期和当前日期的偏移天数
        public int startOffset = 0;
        // 查询结束日期的日期和当前日期的偏移天数
        public int endOffset = 0;
    }

    private TextView weekView, oneMonthView, threeMonthView, dateShowView;
    private LinearLayout dateLayout;
    private ImageView calendarImage,dateImage;

    /**
     * -1 means no quick-range tab is selected, as after a custom range or before fetchData clicks
     * a tab. 0, 1 and 2 are the week, one-month and three-month tabs.
     */
    int rangeIndex = -1;

    /**
     * A null or empty label keeps the layout's default text.
     */
    private static void setTextIfNotEmpty(String with, TextView view) {
        if (!TextUtils.isEmpty(with)) {
            view.setText(with);
        }
    }

    // 银行联动
    private LinearLayout pageTwoLayout;
    public DropDownEditTextView bankSpinner;
    /**
     * Reapplies the bank dropdown's own list with its current selection, redrawing it with
     * whatever data it holds at that moment.
     */
    final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bankSpinner != null) {
                bankSpinner.setDataList(bankSpinner.getDataList(), bankSpinner.getSelectedItemPosition(), false);
            }

        }
    };

    @Override
    public final void onLoadFinished(boolean requestMore) {
        super.onLoadFinished(requestMore);
        // After a load that is not a further page, the bank dropdown is redrawn 500 ms later.
        // Loads that fetch more rows skip the redraw.
        if (!requestMore && bankSpinner != null) {
            refreshHandler.sendEmptyMessageDelayed(0, 500L);
        }
    }
}
