/*
 * Runs one of many margin-account queries, chosen by an integer mark from the intent extras, and
 * shows the reply rows in a scrollable trade table. migrateInfoToViews maps the mark to a header
 * list and a parallel list of packet field ids, builds the views and sends the first request
 * through sendQuery. handleResponse parses type-2 replies into a string matrix, reading column i
 * from field fields[i], and hands it to the table. Paging state (startPosition, lastStartPosition,
 * pageSize) is shared by onScrollPage, the request builders and handleResponse. Row clicks show
 * details, open an entrust screen or confirm a cancel; cancel requests are sent by static helpers
 * and their replies return as type 3.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetworkRequest;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeDataHelper;
import com.android.dazhihui.trade.data.TradePacket;
import com.android.dazhihui.trade.data.TradeRequestItem;
import com.android.dazhihui.util.StringHelper;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.android.dazhihui.R;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Query state is kept in instance fields shared by the request builders, handleResponse and the
 * static helpers. The static helpers take the instance as a parameter and read the package-private
 * fields directly, so renaming those fields or making them private affects them as well.
 */
public class MarginQuirys extends WindowsManager {
    /**
     * Selects the target list. A value of 1 uses function 12252 with the financing-target columns
     * and 2 uses 12254 with the lending-target columns. Any other value leaves the function id as
     * an empty string.
     */
    public int targetMode;
    TableLayoutTrade table;
    /**
     * Column titles of the active query. handleResponse sizes its matrices from headers.length, so
     * this array decides how many columns are read from each packet row.
     */
    private String[] headers;
    /**
     * Packet field ids that run parallel to headers, so column i is filled from field fields[i].
     * The row-click and cancel helpers find a column by searching this array for an id such as
     * 1036, 1019 or 1042.
     */
    String[] fields;
    private TableLayout dateSelectLayout;
    EditText startDateEdit;
    EditText endDateEdit;
    private Button queryButton;
    private LinearLayout targetSwitchLayout;
    private Button financingButton;
    private Button lendingButton;
    private LinearLayout codeInputLayout;
    EditText codeInputEdit;
    private Button codeInputButton;
    /**
     * Set by enableCodeSearch before a code query is sent. handleResponse clears it when it shows
     * a single-record detail or a no-record message; when a search returns several records the
     * flag stays set.
     */
    boolean searchByCode;
    /**
     * Dates are kept as the text that initDateRange slices: the year in characters 0 to 3, the
     * month in 4 to 5 and the day in 6 to 7.
     */
    String startDate;
    String endDate;
    /**
     * Seed values for the date pickers. Months are zero-based, like Calendar.MONTH, and
     * applyStartDate and applyEndDate add one when they write the text back.
     */
    int startYear;
    int startMonth;
    int startDay;
    int endYear;
    int endMonth;
    int endDay;
    /**
     * Query selector read from the margin_trading_mark extra. It chooses the headers, the fields,
     * which optional controls are shown and which request sendQuery builds.
     */
    int queryMark;
    private CustomTitle titleBar;
    /**
     * Gate for requeryDateRange. It starts false and becomes true when a type-2 reply arrives or a
     * network exception is reported. requeryDateRange sets it back to false as soon as it sends,
     * so a second tap does nothing until the reply arrives.
     */
    boolean canRequest;
    /**
     * Per-row values of field 1800 from the latest reply, indexed like the table rows. The cancel
     * helpers send the selected row's entry back under 1800, or an empty string when the index is
     * outside the array.
     */
    String[] rowKeys;
    /**
     * Per-row values of field 1463. The array is allocated only when hasEntrustType() is true, and
     * onTableItemClick passes the selected entry on as also_need.
     */
    private String[] entrustTypeValues;
    private int entrustType;
    /**
     * Read from the also_fromScrren extra. In onTableItemClick, -2001 and -2002 choose which
     * entrust screen is started; other values start none.
     */
    private int fromScreen;
    /**
     * Last type-2 packet that was displayed, stored just before the table is given the new data.
     */
    protected TradePacket lastPacket;
    /**
     * Rows requested per page. It starts at Constants.tradePageSize; after the first scroll
     * onScrollPage sets it to 10, and every later request uses 10.
     */
    private int pageSize = Constants.tradePageSize;
    /**
     * Offset sent in field 1206 of paged requests. handleResponse compares it with
     * lastStartPosition to tell whether the reply is a later or an earlier page, then copies it
     * into lastStartPosition.
     */
    int startPosition = 0;
    int lastStartPosition = 0;
    private byte flag = 1;
    protected boolean active = true;
    /**
     * Row count of the latest type-2 packet. Most row-click handlers do nothing while it is 0.
     */
    protected int recordCount = 0;
    protected int pageIndex = 0;
    /**
     * Value of field 1289 in the latest packet, passed to the table through setTotalCount.
     */
    protected int totalCount = 0;
    /**
     * Matrices of recordCount rows by headers.length columns, rebuilt for every non-empty type-2
     * reply. Cells that could not be read hold "-".
     */
    public String[][] tableData = null;
    public int[][] tableColors = null;
    /**
     * When this is 0, initDateRange loads default dates into the edit fields. Any other value
     * makes it keep the dates already typed there.
     */
    int queryState = 0;
    /**
     * Handed to the DatePickerDialog instances that onCreateDialog builds.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new StartDateSetListener(this);
    private DatePickerDialog.OnDateSetListener endDateListener = new EndDateSetListener(this);
    private boolean loading = false;
    /**
     * Each header array below is paired with the field array of the same name further down, and
     * column i shows packet field fields[i] under headers[i]. When TradeLogin supplies a non-null
     * array, it replaces the built-in default.
     */
    private String[] fundHeaders = TradeLogin.marginFundHeaders == null
            ? new String[]{"\u8d44\u91d1\u4f59\u989d", "\u53ef\u7528\u8d44\u91d1",
            "\u878d\u5238\u5356\u51fa\u8d44\u91d1\u5f53\u524d\u4f59\u989d",
            "\u878d\u5238\u5356\u51fa\u91d1\u989d\u53ef\u7528", "\u6d6e\u52a8\u76c8\u4e8f", "\u8d44\u91d1\u5e10\u53f7",
            "\u5e01\u79cd"} : TradeLogin.marginFundHeaders;
    private String[] holdingHeaders = TradeLogin.marginHoldingHeaders == null
            ? new String[]{"\u5e01\u79cd", "\u5e10\u53f7\u7c7b\u522b", "\u4ea4\u6613\u6240\u540d\u79f0",
            "\u80a1\u4e1c\u4ee3\u7801", "\u8bc1\u5238\u4ee3\u7801", "\u8bc1\u5238\u540d\u79f0",
            "\u6301\u4ed3\u6570\u91cf", "\u8bc1\u5238\u6570\u91cf", "\u53ef\u5356\u6570\u91cf",
            "\u80a1\u4efd\u53ef\u7528\u51bb\u7ed3\u6570", "\u6210\u672c\u4ef7\u683c", "\u6d6e\u52a8\u76c8\u4e8f",
            "\u5b9e\u73b0\u76c8\u4e8f", "\u6700\u65b0\u5e02\u503c", "\u5f53\u524d\u4ef7", "\u767e \u5143\u5229\u606f"}
            : TradeLogin.marginHoldingHeaders;
    private String[] todayEntrustHeaders = TradeLogin.marginTodayEntrustHeaders == null
            ? new String[]{"\u8bc1\u5238\u540d\u79f0", "\u8bc1\u5238\u4ee3\u7801", "\u4e70\u5356\u8bf4\u660e",
            "\u72b6\u6001\u8bf4\u660e", "\u59d4\u6258\u6570\u91cf", "\u59d4\u6258\u4ef7\u683c",
            " \u6210\u4ea4\u6570\u91cf", "\u6210\u4ea4\u4ef7\u683c", "\u64a4\u5355\u6570\u91cf",
            "\u59d4\u6258\u65f6\u95f4", "\u6210\u4ea4\u65f6\u95f4", "\u59d4\u6258\u91d1\u989d",
            "\u6210\u4ea4\u91d1\u989d", "\u59d4\u6258\u7f16\u53f7", "\u8d44\u91d1\u5e10\u53f7", "\u5e01\u79cd",
            "\u4ea4\u6613\u6240\u540d\u79f0", "\u80a1\u4e1c\u4ee3\u7801", "\u53ef\u5426\u64a4\u5355"}
            : TradeLogin.marginTodayEntrustHeaders;
    private String[] todayDealHeaders = TradeLogin.marginTodayDealHeaders == null
            ? new String[]{"\u8bc1\u5238\u540d\u79f0", "\u8bc1\u5238\u4ee3\u7801", "\u4e70\u5356\u8bf4\u660e",
            "\u6210\u4ea4\u4ef7\u683c", "\u6210\u4ea4\u6570\u91cf", "\u64a4\u5355\u6570\u91cf",
            "\u6210\u4ea4\u91d1\u989d", "\u59d4\u6258\u65f6\u95f4", "\u6210\u4ea4\u65f6\u95f4",
            "\u59d4\u6258\u7f16\u53f7", "\u6210\u4ea4\u7f16\u53f7", "\u64a4\u5355\u6570\u91cf",
            "\u59d4\u6258\u6570\u91cf", "\u59d4\u6258\u4ef7\u683c", "\u8d44\u91d1\u5e10\u53f7", "\u5e01\u79cd",
            "\u4ea4\u6613\u6240\u540d\u79f0", "\u80a1\u4e1c\u4ee3\u7801"} : TradeLogin.marginTodayDealHeaders;
    private String[] creditAssetHeaders = TradeLogin.marginCreditAssetHeaders == null
            ? new String[]{"\u5e01\u79cd", "\u8d44\u91d1\u5e10\u53f7", "\u7ef4\u6301\u62c5\u4fdd\u6bd4\u4f8b",
            "\u603b \u8d44 \u4ea7", "\u603b\u8d1f\u503a", "\u8d44\u91d1\u4f59\u989d", "\u53ef\u7528\u8d44\u91d1",
            "\u8d44\u91d1\u53ef\u7528\u6570\u51bb\u7ed3\u6570", "\u878d\u5238\u5356\u51fa\u8d44\u91d1",
            "\u878d\u5238\u5356\u51fa\u91d1\u989d\u53ef\u7528\u51bb\u7ed3", "\u62c5\u4fdd\u8bc1\u5238\u5e02\u503c ",
            "\u5e94\u4ed8\u878d\u8d44\u6b3e", "\u878d\u8d44\u606f\u8d39", "\u878d\u8d44\u8d1f\u503a\u5408\u8ba1",
            "\u5e94\u4ed8\u878d\u5238\u5e02\u503c", "\u878d\u5238\u606f\u8d39", "\u878d\u5238\u8d1f\u503a\u5408\u8ba1",
            "\u53ef\u53d6\u8d44\u91d1", "\u8865\u4ed3\u91d1\u989d", "\u6388\u4fe1\u989d\u5ea6",
            "\u6388\u4fe1\u53ef\u7528\u989d\u5ea6", "\u878d\u8d44\u6388\u4fe1\u989d\u5ea6",
            "\u878d\u8d44\u53ef\u7528\u989d\u5ea6 ", "\u878d\u5238\u6388\u4fe1\u989d\u5ea6",
            "\u878d\u5238\u53ef\u7528\u989d\u5ea6", "\u603b\u76c8\u4e8f"} : TradeLogin.marginCreditAssetHeaders;
    private String[] financingContractHeaders = TradeLogin.marginFinancingContractHeaders == null
            ? new String[]{"\u8bc1\u5238\u540d\u79f0", "\u8bc1\u5238\u4ee3\u7801", "\u53d1\u751f\u65e5\u671f",
            "\u8d44\u91d1\u5e10\u53f7", "\u5e01\u79cd", "\u59d4\u6258\u7f16\u53f7", "\u4ea4\u6613\u6240\u540d\u79f0",
            "\u878d\u8d44\u80a1\u4efd\u4f59\u989d", "\u878d\u8d44\u80a1\u4efd\u53ef\u7528\u6570",
            "\u5e94\u4ed8\u878d\u8d44\u6b3e\u4f59\u989d", "\u5f53\u524d\u5e94\u4ed8\u878d\u8d44\u6b3e",
            "\u878d\u8d44\u9884\u8ba1\u5229\u606f", "\u878d\u8d44\u672a\u6210\u4ea4\u6570\u91cf",
            "\u878d\u8d44\u672a\u6210\u4ea4\u91d1\u989d", " \u6d6e\u52a8\u76c8\u4e8f"}
            : TradeLogin.marginFinancingContractHeaders;
    private String[] lendingContractHeaders = TradeLogin.marginLendingContractHeaders == null
            ? new String[]{"\u8bc1\u5238\u540d\u79f0", "\u8bc1\u5238\u4ee3\u7801", "\u53d1\u751f\u65e5\u671f",
            "\u5f53\u524d\u4ef7", "\u6700\u65b0\u5e02\u503c", "\u878d\u5238\u6210\u672c", "\u6d6e\u52a8\u76c8\u4e8f",
            "\u603b\u76c8\u4e8f", "\u5e94\u8fd8\u5238\u603b\u91cf", "\u5e94\u8fd8\u5238\u5f53\u524d\u91cf",
            "\u5e94\u8fd8\u51bb\u7ed3\u91cf", "\u878d\u5238\u5356\u51fa\u8d44\u91d1\u5f53\u524d\u4f59\u989d",
            "\u878d\u5238\u5356\u51fa\u51bb\u7ed3\u8d44\u91d1 ", "\u80a1\u4e1c\u4ee3\u7801", "\u8d44\u91d1\u5e10\u53f7",
            "\u5e01\u79cd", "\u4ea4\u6613\u6240\u540d\u79f0", "\u59d4\u6258\u7f16\u53f7"}
            : TradeLogin.marginLendingContractHeaders;
    private String[] cancelHeaders = TradeLogin.marginCancelHeaders == null
            ? new String[]{"\u8bc1\u5238\u540d\u79f0", "\u8bc1\u5238\u4ee3\u7801", "\u4e70\u5356\u8bf4\u660e",
            "\u72b6\u6001\u8bf4\u660e", "\u59d4\u6258\u6570\u91cf", "\u59d4\u6258\u4ef7\u683c",
            "\u6210\u4ea4\u6570\u91cf", "\u6210\u4ea4\u4ef7\u683c", "\u64a4\u5355\u6570\u91cf",
            "\u59d4\u6258\u65f6\u95f4", "\u6210\u4ea4\u65f6\u95f4", "\u59d4\u6258\u91d1\u989d",
            "\u6210\u4ea4\u91d1\u989d", "\u59d4\u6258\u7f16\u53f7", "\u8d44\u91d1\u5e10\u53f7", "\u5e01\u79cd",
            "\u4ea4\u6613\u6240\u540d\u79f0", "\u80a1\u4e1c\u4ee3\u7801"} : TradeLogin.marginCancelHeaders;
    private String[] specialSecuritiesHeaders = TradeLogin.marginSpecialSecuritiesHeaders == null
            ? new String[]{"\u8bc1\u5238\u4ee3\u7801", "\u8bc1\u5238\u540d\u79f0", "\u4e13\u6237\u4f59\u5238",
            "\u4ea4\u6613\u6240\u540d\u79f0"} : TradeLogin.marginSpecialSecuritiesHeaders;
    private String[] collateralHeaders = TradeLogin.marginCollateralHeaders == null
            ? new String[]{"\u8bc1\u5238\u4ee3\u7801", "\u8bc1\u5238\u540d\u79f0", "\u80a1\u7968\u6298\u7b97\u7387",
            "\u878d\u8d44\u4fdd\u8bc1\u91d1\u6bd4\u4f8b", "\u878d\u5238\u4fdd\u8bc1\u91d1\u6bd4\u4f8b",
            " \u5907\u6ce8\u4fe1\u606f", "\u4ea4\u6613\u6240\u540d\u79f0"} : TradeLogin.marginCollateralHeaders;
    private String[] targetHeaders = TradeLogin.marginTargetHeaders == null
            ? new String[]{"\u8bc1\u5238\u4ee3\u7801", "\u8bc1\u5238\u540d\u79f0", "\u4e13\u6237\u4f59\u5238",
            "\u878d\u8d44\u5141\u8bb8", "\u878d\u5238\u5141\u8bb8", "\u878d\u8d44\u4fdd\u8bc1\u91d1\u6bd4\u4f8b",
            "\u878d\u5238\u4fdd\u8bc1\u91d1\u6bd4\u4f8b", "\u4ea4\u6613\u6240\u540d\u79f0", "\u5e10\u53f7\u7c7b\u522b"}
            : TradeLogin.marginTargetHeaders;
    private String[] financingTargetHeaders = TradeLogin.marginFinancingTargetHeaders == null
            ? new String[]{"\u8bc1\u5238\u540d\u79f0", "\u8bc1\u5238\u4ee3\u7801", "\u4ea4\u6613\u6240\u540d\u79f0",
            "\u6240\u6709\u878d\u8d44\u6700\u5927\u91d1\u989d", "\u4e2a\u4eba\u878d\u8d44\u6700\u5927\u91d1\u989d",
            "\u878d\u5238\u72b6\u6001", "\u878d\u8d44\u72b6\u6001", "\u878d\u5238\u4fdd\u8bc1\u91d1\u6bd4\u4f8b",
            "\u878d\u8d44\u4fdd\u8bc1\u91d1\u6bd4\u4f8b", "\u5f53\u65e5\u878d\u8d44\u72b6\u6001",
            "\u5907\u6ce8\u4fe1\u606f"} : TradeLogin.marginFinancingTargetHeaders;
    private String[] lendingTargetHeaders = TradeLogin.marginLendingTargetHeaders == null
            ? new String[]{"\u8bc1\u5238\u540d\u79f0", "\u8bc1\u5238\u4ee3\u7801", "\u4ea4\u6613\u6240\u540d\u79f0",
            "\u6240\u6709\u878d\u5238\u6700\u5927\u91d1\u989d", "\u4e2a\u4eba\u878d\u5238\u6700\u5927\u91d1\u989d",
            "\u878d\u5238\u72b6\u6001", "\u878d\u8d44\u72b6\u6001", "\u878d\u5238\u4fdd\u8bc1\u91d1\u6bd4\u4f8b",
            "\u878d\u8d44\u4fdd\u8bc1\u91d1\u6bd4\u4f8b", "\u5f53\u65e5\u878d\u5238\u72b6\u6001",
            "\u5907\u6ce8\u4fe1\u606f"} : TradeLogin.marginLendingTargetHeaders;
    /**
     * Field ids are the packet keys read per column in handleResponse. Each list must have at
     * least as many entries as its header list, because fields[col] is read for every header
     * column.
     */
    private String[] fundFields = TradeLogin.marginFundFields == null
            ? new String[]{"1077", "1078", "1471", "1490", "1064", "1017", "1028"} : TradeLogin.marginFundFields;
    private String[] holdingFields = TradeLogin.marginHoldingFields == null
            ? new String[]{"1028", "1021", "1004", "1019", "1036", "1037", "1132", "1060", "1061", "1559", "1062",
            "1064", "1231", "1065", "1181", "1560"} : TradeLogin.marginHoldingFields;
    private String[] todayEntrustFields = TradeLogin.marginTodayEntrustFields == null
            ? new String[]{"1037", "1036", "1027", "1043", "1040", "1041", "1047", "1048", "1054", "1039", "1046",
            "1044", "1049", "1042", "1017", "1028", "1004", "1019", "1214"} : TradeLogin.marginTodayEntrustFields;
    private String[] todayDealFields = TradeLogin.marginTodayDealFields == null
            ? new String[]{"1037", "1036", "1027", "1048", "1047", "1054", "1049", "1039", "1046", "1042", "1050",
            "1054", "1040", "1041", "1017", "1028", "1004", "1019"} : TradeLogin.marginTodayDealFields;
    private String[] creditAssetFields = TradeLogin.marginCreditAssetFields == null
            ? new String[]{"1028", "1017", "1496", "1087", "1497", "1077", "1078", "1479", "1492", "1491", "1480",
            "1498", "1499", "1500", "1501", "1502", "1503", "1079", "1504", "1505", "1506", "1475", "1476", "1485",
            "1486", "1467"} : TradeLogin.marginCreditAssetFields;
    private String[] financingContractFields = TradeLogin.marginFinancingContractFields == null
            ? new String[]{"1037", "1036", "1218", "1017", "1028", "1042", "1004", "1509", "1510", "1511", "1512",
            "1513", "1514", "1478", "1064"} : TradeLogin.marginFinancingContractFields;
    private String[] lendingContractFields = TradeLogin.marginLendingContractFields == null
            ? new String[]{"1037", "1036", "1218", "1181", "1065", "1466", "1064", "1467", "1468", "1469", "1470",
            "1471", "1472", "1019", "1017", "1028", "1004", "1042"} : TradeLogin.marginLendingContractFields;
    private String[] cancelFields = TradeLogin.marginCancelFields == null
            ? new String[]{"1037", "1036", "1027", "1043", "1040", "1041", "1047", "1048", "1054", "1039", "1046",
            "1044", "1049", "1042", "1017", "1028", "1004", "1019"} : TradeLogin.marginCancelFields;
    private String[] specialSecuritiesFields = TradeLogin.marginSpecialSecuritiesFields == null
            ? new String[]{"1036", "1037", "1464", "1004"} : TradeLogin.marginSpecialSecuritiesFields;
    private String[] collateralFields = TradeLogin.marginCollateralFields == null
            ? new String[]{"1036", "1037", "1567", "1477", "1487", "1273", "1004"} : TradeLogin.marginCollateralFields;
    private String[] targetFields = TradeLogin.marginTargetFields == null
            ? new String[]{"1036", "1037", "1464", "1494", "1495", "1477", "1487", "1004", "1021"}
            : TradeLogin.marginTargetFields;
    private String[] financingTargetFields = TradeLogin.marginFinancingTargetFields == null
            ? new String[]{"1037", "1036", "1004", "1664", "1665", "1666", "1667", "1487", "1477", "1669", "1273"}
            : TradeLogin.marginFinancingTargetFields;
    private String[] lendingTargetFields = TradeLogin.marginLendingTargetFields == null
            ? new String[]{"1037", "1036", "1004", "1662", "1663", "1666", "1667", "1487", "1477", "1668", "1273"}
            : TradeLogin.marginLendingTargetFields;
    private String[] historyEntrustHeaders = TradeLogin.marginHistoryEntrustHeaders == null
            ? new String[]{"\u8bc1\u5238\u4ee3\u7801", "\u8bc1\u5238\u540d\u79f0", "\u4e70\u5356\u6807\u5fd7",
            "\u4e70\u5356\u8bf4\u660e", "\u72b6\u6001\u8bf4\u660e", "\u59d4\u6258\u4ef7\u683c",
            "\u59d4\u6258\u6570\u91cf", "\u6210\u4ea4\u6570\u91cf", "\u64a4\u5355\u6570\u91cf",
            "\u80a1\u4e1c\u4ee3\u7801", "\u59d4\u6258\u65e5\u671f", "\u59d4\u6258\u65f6\u95f4"}
            : TradeLogin.marginHistoryEntrustHeaders;
    private String[] historyEntrustFields = TradeLogin.marginHistoryEntrustFields == null
            ? new String[]{"1036", "1037", "1026", "1027", "1043", "1041", "1040", "1047", "1054", "1019", "1038",
            "1039"} : TradeLogin.marginHistoryEntrustFields;
    private String[] historyDealHeaders = TradeLogin.marginHistoryDealHeaders == null
            ? new String[]{"\u8bc1\u5238\u4ee3\u7801", "\u8bc1\u5238\u540d\u79f0", "\u4e70\u5356\u6807\u5fd7",
            "\u4e70\u5356\u8bf4\u660e", "\u6210\u4ea4\u4ef7\u683c", "\u6210\u4ea4\u6570\u91cf",
            "\u6210\u4ea4\u7c7b\u578b", "\u6210\u4ea4\u91d1\u989d", "\u5e01\u79cd", "\u6210\u4ea4\u65e5\u671f",
            "\u6210\u4ea4\u65f6\u95f4", "\u6210\u4ea4\u7f16\u53f7", "\u80a1\u4e1c\u4ee3\u7801",
            "\u4ea4\u6613\u6240\u4ee3\u7801"} : TradeLogin.marginHistoryDealHeaders;
    private String[] historyDealFields = TradeLogin.marginHistoryDealFields == null
            ? new String[]{"1036", "1037", "1026", "1027", "1048", "1047", "1294", "1049", "1028", "1045", "1046",
            "1050", "1019", "1003"} : TradeLogin.marginHistoryDealFields;
    private String[] statementHeaders = TradeLogin.marginStatementHeaders == null
            ? new String[]{"\u6210\u4ea4\u65e5\u671f", "\u6210\u4ea4\u65f6\u95f4", "\u4e1a\u52a1\u540d\u79f0",
            "\u5e01\u79cd", "\u53d1\u751f\u91d1\u989d", "\u8d44\u91d1\u4f59\u989d", "\u80a1\u4e1c\u540d\u79f0",
            "\u8bc1\u5238\u4ee3\u7801", "\u8bc1\u5238\u540d\u79f0", "\u6210\u4ea4\u4ef7\u683c",
            "\u6210\u4ea4\u6570\u91cf", "\u6210\u4ea4\u91d1\u989d", "\u624b\u7eed\u8d39", "\u5370\u82b1\u7a0e",
            "\u8fc7\u6237\u8d39", "\u7ed3\u7b97\u8d39", "\u4ea4\u6613\u89c4\u8d39", "\u8bc1\u7ba1\u8d39",
            "\u7ecf\u624b\u8d39", "\u4ea4\u6613\u6240\u8fc7\u6237\u8d39", "\u5176\u5b83\u8d39"}
            : TradeLogin.marginStatementHeaders;
    private String[] statementFields = TradeLogin.marginStatementFields == null
            ? new String[]{"1045", "1046", "1083", "1311", "1080", "1077", "1020", "1036", "1037", "1048", "1047",
            "1049", "1076", "1070", "1067", "1069", "1341", "1342", "1343", "1344", "1345"}
            : TradeLogin.marginStatementFields;
    private String[] transferHeaders = TradeLogin.marginTransferHeaders == null
            ? new String[]{"\u8bc1\u5238\u4ee3\u7801", "\u8bc1\u5238\u540d\u79f0", "\u59d4\u6258\u7f16\u53f7",
            "\u4e1a\u52a1\u540d\u79f0", "\u59d4\u6258\u6570\u91cf", "\u6210\u4ea4\u6570\u91cf",
            "\u72b6\u6001\u8bf4\u660e", "\u5e10\u53f7\u7c7b\u522b", "\u4ea4\u6613\u6240\u540d\u79f0",
            "\u80a1\u4e1c\u4ee3\u7801", "\u8f6c\u51fa\u8d44\u91d1\u5e10\u53f7", "\u8f6c\u5165\u8d44\u91d1\u5e10\u53f7"}
            : TradeLogin.marginTransferHeaders;
    private String[] transferFields = TradeLogin.marginTransferFields == null
            ? new String[]{"1036", "1037", "1042", "1083", "1040", "1047", "1043", "1021", "1004", "1019", "1405",
            "1406"} : TradeLogin.marginTransferFields;
    private String[] orderRecordHeaders = TradeLogin.marginOrderRecordHeaders == null
            ? new String[]{"\u59d4\u6258\u7f16\u53f7", "\u59d4\u6258\u65e5\u671f", "\u59d4\u6258\u65f6\u95f4"}
            : TradeLogin.marginOrderRecordHeaders;
    private String[] orderRecordFields = TradeLogin.marginOrderRecordFields == null
            ? new String[]{"1042", "1038", "1039"} : TradeLogin.marginOrderRecordFields;
    private String[] serialQueryHeaders = TradeLogin.marginSerialQueryHeaders == null
            ? new String[]{"\u6d41\u6c34\u53f7", "\u6210\u4ea4\u65e5\u671f", "\u5230\u671f\u65e5\u671f",
            "\u8bc1\u5238\u4ee3\u7801"} : TradeLogin.marginSerialQueryHeaders;
    private String[] serialQueryFields = TradeLogin.marginSerialQueryFields == null
            ? new String[]{"1221", "1045", "1598", "1036"} : TradeLogin.marginSerialQueryFields;
    private String[] serialHistoryHeaders = TradeLogin.marginSerialHistoryHeaders == null
            ? new String[]{"\u6d41\u6c34\u53f7", "\u6210\u4ea4\u65e5\u671f", "\u5230\u671f\u65e5\u671f",
            "\u8bc1\u5238\u4ee3\u7801"} : TradeLogin.marginSerialHistoryHeaders;
    private String[] serialHistoryFields = TradeLogin.marginSerialHistoryFields == null
            ? new String[]{"1221", "1045", "1598", "1036"} : TradeLogin.marginSerialHistoryFields;
    /**
     * These three pairs have no built-in default, so they hold whatever TradeLogin supplies,
     * including null.
     */
    private String[] func12322Headers = TradeLogin.marginFunc12322Headers;
    private String[] func12322Fields = TradeLogin.marginFunc12322Fields;
    private String[] func12324Headers = TradeLogin.marginFunc12324Headers;
    private String[] func12324Fields = TradeLogin.marginFunc12324Fields;
    private String[] func12320Headers = TradeLogin.marginFunc12320Headers;
    private String[] func12320Fields = TradeLogin.marginFunc12320Fields;
    /**
     * The default is a single empty entry, which gives a one-column table whose header and field
     * id are both empty strings.
     */
    private String[] func12726Headers = TradeLogin.marginFunc12726Headers == null
            ? new String[]{""} : TradeLogin.marginFunc12726Headers;
    private String[] func12726Fields = TradeLogin.marginFunc12726Fields == null
            ? new String[]{""} : TradeLogin.marginFunc12726Fields;

    /**
     * entrustType is -1 when the intent carries no also_entrustType extra. A true result sends
     * onTableItemClick into the branch that passes the selected row to an entrust screen.
     */
    private boolean hasEntrustType() {
        return entrustType != -1;
    }

    /**
     * Fills the date fields and seeds the picker values. It must run after startDateEdit,
     * endDateEdit and queryButton are looked up, which migrateInfoToViews does before calling it.
     */
    private void initDateRange() {
        if (queryState == 0) {
            startDate = TradeDataHelper.getDefaultStartDate();
            endDate = TradeDataHelper.getDefaultEndDate();
            startDateEdit.setText(startDate);
            endDateEdit.setText(endDate);
        } else {
            startDate = startDateEdit.getText().toString();
            endDate = endDateEdit.getText().toString();
        }
        startDateEdit.setOnClickListener(new StartDateClickListener(this));
        endDateEdit.setOnClickListener(new EndDateClickListener(this));
        queryButton.setOnClickListener(new QueryClickListener(this));
        // The start field must hold at least eight digits; shorter or non-numeric text throws
        // here. The month is made zero-based for DatePickerDialog, so "03" becomes 2.
        startYear = Integer.valueOf(startDateEdit.getText().toString().substring(0, 4));
        startMonth = Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)).intValue() - 1;
        startDay = Integer.valueOf(startDateEdit.getText().toString().substring(6, 8));
        // The end picker is seeded from the current calendar date rather than parsed from
        // endDateEdit, unlike the start picker.
        Calendar calendar = Calendar.getInstance();
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Switches the table to the financing-target columns and shows the financing button as
     * pressed. It only rebuilds the header and sends no request itself.
     */
    final void showFinancingTargets() {
        titleBar.setTitle("\u53ef\u878d\u8d44\u6807\u7684");
        financingButton.setBackgroundResource(R.drawable.button_down);
        // Padding is set again after each background change, because a new background drawable on
        // Android can bring its own padding.
        financingButton.setPadding(10, 10, 10, 10);
        lendingButton.setBackgroundResource(R.drawable.button_up);
        lendingButton.setPadding(10, 10, 10, 10);
        targetMode = 1;
        headers = financingTargetHeaders;
        fields = financingTargetFields;
        table.setHeaders(headers);
        table.initColumns();
        // headers[0] is passed as the locked header, so the chosen header list must not be empty.
        table.setLockedHeader(headers[0]);
        table.refreshHeader();
    }

    /**
     * Mirror of showFinancingTargets for targetMode 2, the lending-target headers and fields, and
     * the lending button.
     */
    final void showLendingTargets() {
        titleBar.setTitle("\u53ef\u878d\u5238\u6807\u7684");
        lendingButton.setBackgroundResource(R.drawable.button_down);
        lendingButton.setPadding(10, 10, 10, 10);
        financingButton.setBackgroundResource(R.drawable.button_up);
        financingButton.setPadding(10, 10, 10, 10);
        targetMode = 2;
        headers = lendingTargetHeaders;
        fields = lendingTargetFields;
        table.setHeaders(headers);
        table.initColumns();
        table.setLockedHeader(headers[0]);
        table.refreshHeader();
    }

    /**
     * Fills tableColors with one color per column index from TradeDataHelper.getColumnColor, so
     * every row gets the same colors and only the column position affects them. tableColors must
     * already be sized recordCount by headers.length, as handleResponse allocates it.
     */
    private void fillResultMatrix() {
        for (int row = 0; row < recordCount; row++) {
            tableColors[row][0] = TradeDataHelper.getColumnColor(0);
            for (int col = 1; col < headers.length; col++) {
                tableColors[row][col] = TradeDataHelper.getColumnColor(col);
            }
        }
    }

    // Opens the entrust screen for the selected holding row.
    private void openEntrustFromHolding() {
        // Needs both field 1036 and field 1019 among the current fields. If either id appears
        // twice, the last matching column wins, because the search loop does not stop early.
        if (recordCount != 0) {
            int selected = table.getSelectedIndex();
            int rowCount = table.getRowCount();
            if (selected >= 0 && selected < rowCount) {
                String[] row = (String[]) table.getRows().get(selected);
                int length = fields.length;
                int holderCol = -1;
                int codeCol = -1;
                for (int i = 0; i < length; i++) {
                    if (fields[i].equals("1036")) {
                        codeCol = i;
                    } else if (fields[i].equals("1019")) {
                        holderCol = i;
                    }
                }
                // The bounds checks cover rows shorter than the field list. If either column is
                // missing, the click does nothing.
                if (codeCol != -1 && holderCol != -1 && codeCol < row.length && holderCol < row.length) {
                    String code = row[codeCol];
                    String account = row[holderCol];
                    Bundle bundle = new Bundle();
                    // The bundle carries screenId 1, the row's 1036 value as scode, its 1019 value
                    // as saccount, and mark 102 for MarEntrust.
                    bundle.putInt("screenId", 1);
                    bundle.putString("scode", code);
                    bundle.putString("saccount", account);
                    bundle.putInt("margin_trading_mark", 102);
                    startScreen(MarEntrust.class, bundle);
                }
            }
        }
    }

    // Asks the user to confirm cancelling the selected order.
    private void confirmCancel() {
        // Unlike the other click handlers, this one does not check recordCount; the index check
        // against getRowCount alone keeps the row lookup in range.
        int selected = table.getSelectedIndex();
        int rowCount = table.getRowCount();
        if (selected >= 0 && selected < rowCount) {
            String[] row = (String[]) table.getRows().get(selected);
            StringBuffer buffer = new StringBuffer();
            int length = fields.length;
            int contractCol = -1;
            // The search stops at the first column that holds field 1042. When no column has it,
            // the message shows TradeConfig.emptyText instead.
            for (int i = 0; i < length; i++) {
                if ("1042".equals(fields[i])) {
                    contractCol = i;
                    break;
                }
            }
            String contractNo = contractCol != -1 ? row[contractCol] : TradeConfig.emptyText;
            buffer.append("\u5408 \u540c \u53f7: ").append(contractNo);
            // Lists the first six columns, so both headers and the row need at least six entries.
            // The default cancel and transfer layouts have 18 and 12.
            for (int i = 0; i < 6; i++) {
                buffer.append("\n").append(headers[i]).append(": ").append(row[i]);
            }
            if (table != null && table.getRows() != null) {
                // Confirmation goes to CancelConfirmListener and dismissal to
                // CancelDismissListener; this method itself sends no request.
                new AlertDialog.Builder(this).setTitle(R.string.ifwantcancel).setMessage(buffer)
                        .setPositiveButton(R.string.confirm, new CancelConfirmListener(this))
                        .setNegativeButton(R.string.cancel, new CancelDismissListener(this)).show();
            }
        }
    }

    /**
     * Builds the request for the date-driven marks from the current startDate and endDate. Only
     * the marks in this switch produce a packet, and sendQuery routes only those marks here.
     */
    final void requestDateRangeQuery() {
        TradePacket packet = null;
        switch (queryMark) {
            case 512:
                packet = TradeDataHelper.createPacket("12322").put("1036", "");
                // For 512 and 513 the date fields are added only when
                // TradeConfig.isDateRangeQuery() is true. migrateInfoToViews shows the date row
                // for these marks under the same condition.
                if (TradeConfig.isDateRangeQuery()) {
                    packet.put("1022", startDate).put("1023", endDate);
                }
                break;
            case 513:
                packet = TradeDataHelper.createPacket("12324").put("1036", "");
                if (TradeConfig.isDateRangeQuery()) {
                    packet.put("1022", startDate).put("1023", endDate);
                }
                break;
            case 517:
                packet = TradeDataHelper.createPacket("12422").put("1022", startDate).put("1023", endDate);
                break;
            // Marks 7001 to 7003 are paged: field 1206 carries startPosition and 1277 carries
            // pageSize, so a scroll re-sends them with a new offset. 7004 and 7005 send no paging
            // fields.
            case 7001:
                packet = TradeDataHelper.createPacket("12144").put("1022", startDate).put("1023", endDate)
                        .putInt("1206", startPosition).putInt("1277", pageSize).put("1026", "2").put("1552", "1");
                break;
            case 7002:
                packet = TradeDataHelper.createPacket("12146").put("1022", startDate).put("1023", endDate)
                        .putInt("1206", startPosition).putInt("1277", pageSize).put("1026", "2").put("1552", "1");
                break;
            case 7003:
                packet = TradeDataHelper.createPacket("12148").put("1022", startDate).put("1023", endDate)
                        .putInt("1206", startPosition).putInt("1277", pageSize).putInt("1028", 0).put("1026", "")
                        .put("1552", "1");
                break;
            case 7004:
                packet = TradeDataHelper.createPacket("12320").put("1022", startDate).put("1023", endDate)
                        .put("1552", "1");
                break;
            case 7005:
                packet = TradeDataHelper.createPacket("12726").put("1022", startDate).put("1023", endDate)
                        .put("2315", "0");
                break;
            default:
                break;
        }
        TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
        // Every request in this class is sent with 21000 and the screen id. The last argument
        // matches the type values handleResponse branches on: 2 for queries and 3 for cancels.
        sendRequest(new NetworkRequest(items, 21000, screenId), 2);
    }

    /**
     * Requests the current page of the target list. A targetMode other than 1 or 2 leaves the
     * function id as an empty string.
     */
    final void requestTargetQuery() {
        String function = "";
        switch (targetMode) {
            case 1:
                function = "12252";
                break;
            case 2:
                function = "12254";
                break;
            default:
                break;
        }
        TradePacket packet = TradeDataHelper.createPacket(function).putInt("1206", startPosition)
                .putInt("1277", pageSize);
        TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
        sendRequest(new NetworkRequest(items, 21000, screenId), 2);
    }

    /**
     * Requests a page of function 12180 with field 1214 set to "1", starting at the current
     * startPosition.
     */
    final void requestTransferEntrusts() {
        TradePacket packet = TradeDataHelper.createPacket("12180").put("1214", "1").putInt("1206", startPosition)
                .putInt("1277", pageSize);
        TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
        sendRequest(new NetworkRequest(items, 21000, screenId), 2);
    }

    /**
     * Requests a page of function 12140, used for mark 401 and again by reloadAfterCancel after a
     * cancel.
     */
    final void requestCancelableEntrusts() {
        TradePacket packet = TradeDataHelper.createPacket("12140").put("1026", "2").put("1036", "")
                .putInt("1206", startPosition).putInt("1277", pageSize);
        TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
        sendRequest(new NetworkRequest(items, 21000, screenId), 2);
    }

    /**
     * Writes the start picker values back as year, month and day, each passed through twoDigits.
     * The month is stored zero-based, so index 0 is written as 01.
     */
    static void applyStartDate(MarginQuirys quirys) {
        quirys.startDateEdit.setText(new StringBuilder().append(twoDigits(quirys.startYear))
                .append(twoDigits(quirys.startMonth + 1)).append(twoDigits(quirys.startDay)));
    }

    /**
     * Sends a code-filtered version of the 508, 509 or 510 query, starting at row 0 with the
     * page-size key 1277 set to 1; other marks send nothing. The reply comes back as type 2 and
     * takes the searchByCode path in handleResponse.
     */
    static void queryByCode(MarginQuirys quirys, String code) {
        switch (quirys.queryMark) {
            case 508:
                {
                    TradePacket packet = TradeDataHelper.createPacket("12154").put("1036", code)
                            .putInt("1206", 0).putInt("1277", 1);
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    quirys.sendRequest(new NetworkRequest(items, 21000, quirys.screenId), 2);
                    break;
                }
            case 509:
                {
                    String function = "";
                    // Uses the same targetMode mapping as requestTargetQuery.
                    switch (quirys.targetMode) {
                        case 1:
                            function = "12252";
                            break;
                        case 2:
                            function = "12254";
                            break;
                        default:
                            break;
                    }
                    TradePacket packet = TradeDataHelper.createPacket(function).put("1036", code).putInt("1206", 0)
                            .putInt("1277", 1);
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    quirys.sendRequest(new NetworkRequest(items, 21000, quirys.screenId), 2);
                    break;
                }
            case 510:
                {
                    TradePacket packet = TradeDataHelper.createPacket("12152").put("1036", code)
                            .putInt("1206", 0).putInt("1277", 1);
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    quirys.sendRequest(new NetworkRequest(items, 21000, quirys.screenId), 2);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Writes the end picker values back in the same format as applyStartDate, adding one to the
     * zero-based month.
     */
    static void applyEndDate(MarginQuirys quirys) {
        quirys.endDateEdit.setText(new StringBuilder().append(twoDigits(quirys.endYear))
                .append(twoDigits(quirys.endMonth + 1)).append(twoDigits(quirys.endDay)));
    }

    /**
     * Restarts a date-range query from row 0 using the dates currently in the edit fields. It does
     * nothing while canRequest is false.
     */
    static void requeryDateRange(MarginQuirys quirys) {
        if (quirys.canRequest) {
            quirys.startPosition = 0;
            quirys.lastStartPosition = 0;
            // Rows and selection are cleared before sending, so rows from the previous range are
            // not shown while the new page loads.
            quirys.table.clearRows();
            quirys.table.resetSelection();
            quirys.table.postInvalidate();
            quirys.startDate = quirys.startDateEdit.getText().toString();
            quirys.endDate = quirys.endDateEdit.getText().toString();
            quirys.requestDateRangeQuery();
            // canRequest is closed after sending and opened again by handleResponse on a type-2
            // reply or by onNetworkException.
            quirys.canRequest = false;
        }
    }

    /**
     * Called from outside the instance so that the next paged request starts at the first row.
     */
    static void resetStartPosition(MarginQuirys quirys) {
        quirys.startPosition = 0;
    }

    /**
     * Resets the offset that handleResponse compares against, so the next reply is not treated as
     * a page move.
     */
    static void resetLastStartPosition(MarginQuirys quirys) {
        quirys.lastStartPosition = 0;
    }

    /**
     * Adds a leading zero to values below 10: 7 gives "07" and 12 gives "12". Values of 100 or
     * more are returned in full.
     */
    static String twoDigits(int value) {
        return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
    }

    /**
     * Builds one "\nheader: value" line per cell, using "-" for null cells, and opens TradeText
     * with the text under "str". The row must not be longer than headers, because headers[i] is
     * read for each cell.
     */
    private void showRowDetail(int index) {
        if (recordCount != 0) {
            int rowCount = table.getRowCount();
            if (index >= 0 && index < rowCount) {
                String[] row = (String[]) table.getRows().get(index);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < row.length; i++) {
                    String value = row[i];
                    if (value == null) {
                        value = "-";
                    }
                    buffer.append("\n").append(headers[i]).append(": ").append(value);
                }
                Bundle bundle = new Bundle();
                bundle.putString("str", buffer.toString());
                startScreen(TradeText.class, bundle);
            }
        }
    }

    /**
     * Central dispatch from a mark to its request, used for the first load and by onScrollPage.
     * Each paged case reads startPosition and pageSize when it is called; an unknown mark sends
     * nothing.
     */
    private void sendQuery(int mark) {
        switch (mark) {
            case 401:
                requestCancelableEntrusts();
                break;
            case 501:
                {
                    // Marks 501 and 505 send a single unpaged request with field 1028 set to "0".
                    TradePacket packet = TradeDataHelper.createPacket("12132").put("1028", "0");
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 502:
                {
                    // Marks 502 and 507 send empty 1019 and 1036 values together with the paging
                    // pair 1206 and 1277.
                    TradePacket packet = TradeDataHelper.createPacket("12130").put("1019", "")
                            .put("1036", "").putInt("1206", startPosition).putInt("1277", pageSize);
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 503:
                {
                    TradePacket packet = TradeDataHelper.createPacket("12138").putInt("1206", startPosition)
                            .putInt("1277", pageSize).put("1036", "").put("1026", "2");
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 504:
                {
                    // Mark 504 is built like 503 except that it also sets field 1217 to "1".
                    TradePacket packet = TradeDataHelper.createPacket("12142").putInt("1206", startPosition)
                            .putInt("1277", pageSize).put("1217", "1").put("1036", "").put("1026", "2");
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 505:
                {
                    TradePacket packet = TradeDataHelper.createPacket("12122").put("1028", "0");
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 506:
                {
                    TradePacket packet = TradeDataHelper.createPacket("12126").putInt("1206", startPosition)
                            .putInt("1277", pageSize).put("1028", "0");
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 507:
                {
                    TradePacket packet = TradeDataHelper.createPacket("12028").put("1019", "")
                            .put("1036", "").putInt("1206", startPosition).putInt("1277", pageSize);
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 508:
                {
                    TradePacket packet = TradeDataHelper.createPacket("12154").putInt("1206", startPosition)
                            .putInt("1277", pageSize);
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 509:
                requestTargetQuery();
                break;
            case 510:
                {
                    TradePacket packet = TradeDataHelper.createPacket("12152").putInt("1206", startPosition)
                            .putInt("1277", pageSize);
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 511:
                requestTransferEntrusts();
                break;
            // Every date-driven mark goes through requestDateRangeQuery, which repeats the mark
            // switch to choose the function.
            case 512:
            case 513:
            case 517:
            case 7001:
            case 7002:
            case 7003:
            case 7004:
            case 7005:
                requestDateRangeQuery();
                break;
            case 515:
                {
                    // Marks 515 and 516 send packets with no parameters beyond the function id.
                    TradePacket packet = TradeDataHelper.createPacket("12368");
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            case 516:
                {
                    TradePacket packet = TradeDataHelper.createPacket("12370");
                    TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                    sendRequest(new NetworkRequest(items, 21000, screenId), 2);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Marks the next type-2 reply as a code search. handleResponse then shows a single match as a
     * detail screen and no match as a message, instead of filling or emptying the table.
     */
    static void enableCodeSearch(MarginQuirys quirys) {
        quirys.searchByCode = true;
    }

    /**
     * Resets paging and reloads from the top after a cancel, but only for marks 401 and 511. For
     * other marks the table is cleared and stays empty until another query runs.
     */
    static void reloadAfterCancel(MarginQuirys quirys) {
        quirys.startPosition = 0;
        quirys.lastStartPosition = 0;
        quirys.table.clearRows();
        quirys.table.resetSelection();
        quirys.table.postInvalidate();
        switch (quirys.queryMark) {
            case 401:
                quirys.requestCancelableEntrusts();
                break;
            case 511:
                quirys.requestTransferEntrusts();
                break;
            default:
                break;
        }
    }

    /**
     * Sends function 12136 for the selected row, taking values from the table's selected-row
     * Hashtable keyed by field id. nullIfEmpty turns empty strings into null, and the reply
     * arrives as type 3.
     */
    static void cancelEntrust(MarginQuirys quirys) {
        if (quirys.recordCount != 0) {
            int selected = quirys.table.getSelectedIndex();
            int rowCount = quirys.table.getRowCount();
            if (selected >= 0 && selected < rowCount) {
                quirys.table.getRows().get(selected);
                String rowKey = quirys.rowKeys != null && selected < quirys.rowKeys.length
                        ? quirys.rowKeys[selected] : "";
                Hashtable values = quirys.table.getSelectedRowValues();
                String code = StringHelper.nullIfEmpty((String) values.get("1036"));
                String name = StringHelper.nullIfEmpty((String) values.get("1037"));
                String tradeFlag = StringHelper.nullIfEmpty((String) values.get("1026"));
                String contractNo = StringHelper.nullIfEmpty((String) values.get("1042"));
                String holder = StringHelper.nullIfEmpty((String) values.get("1019"));
                String accountTypeValue = StringHelper.nullIfEmpty((String) values.get("1021"));
                // The exchange value is chosen in this order: field 1021 converted by
                // convertAccountType, then the raw field 1003, then a value derived from the
                // holder (field 1019) by getAccountTypeByHolder.
                String exchange;
                if (accountTypeValue == null) {
                    exchange = StringHelper.nullIfEmpty((String) values.get("1003"));
                } else {
                    exchange = TradeDataHelper.convertAccountType(accountTypeValue);
                }
                String exchangeCode = exchange == null ? TradeDataHelper.getAccountTypeByHolder(holder) : exchange;
                // The exchange goes under key 1003 here, while cancelTransferEntrust sends its
                // account type under 1021.
                TradePacket packet = TradeDataHelper.createPacket("12136").put("1212", "1")
                        .put("1036", code).put("1037", name).put("1026", tradeFlag).put("1042", contractNo)
                        .put("1019", holder).put("1003", exchangeCode).put("1800", rowKey);
                TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                quirys.sendRequest(new NetworkRequest(items, 21000, quirys.screenId), 3);
            }
        }
    }

    /**
     * Follows the same cancel flow as cancelEntrust but for function 12182. Cells are read by
     * column position from the row array, so a field missing from the current field list is sent
     * as TradeConfig.emptyText.
     */
    static void cancelTransferEntrust(MarginQuirys quirys) {
        if (quirys.recordCount != 0) {
            int selected = quirys.table.getSelectedIndex();
            int rowCount = quirys.table.getRowCount();
            if (selected >= 0 && selected < rowCount) {
                String[] row = (String[]) quirys.table.getRows().get(selected);
                String rowKey = quirys.rowKeys != null && selected < quirys.rowKeys.length
                        ? quirys.rowKeys[selected] : "";
                int length = quirys.fields.length;
                int exchangeCol = -1;
                int accountTypeCol = -1;
                int holderCol = -1;
                int contractCol = -1;
                int flagCol = -1;
                int nameCol = -1;
                int codeCol = -1;
                // Field 1021 fills accountTypeCol and field 1003 fills exchangeCol.
                for (int i = 0; i < length; i++) {
                    if (quirys.fields[i].equals("1036")) {
                        codeCol = i;
                    } else if (quirys.fields[i].equals("1037")) {
                        nameCol = i;
                    } else if (quirys.fields[i].equals("1026")) {
                        flagCol = i;
                    } else if (quirys.fields[i].equals("1042")) {
                        contractCol = i;
                    } else if (quirys.fields[i].equals("1019")) {
                        holderCol = i;
                    } else if (quirys.fields[i].equals("1003")) {
                        exchangeCol = i;
                    } else if (quirys.fields[i].equals("1021")) {
                        accountTypeCol = i;
                    } else if (quirys.fields[i].equals("1003")) {
                        exchangeCol = i;
                    }
                }
                String code = TradeConfig.emptyText;
                if (codeCol != -1) {
                    code = row[codeCol];
                }
                String name = nameCol != -1 ? row[nameCol] : TradeConfig.emptyText;
                // The trade flag is converted with convertTradeFlag before it is sent;
                // cancelEntrust sends the stored value without conversion.
                String tradeFlag = flagCol != -1 ? TradeDataHelper.convertTradeFlag(row[flagCol])
                        : TradeConfig.emptyText;
                String contractNo = contractCol != -1 ? row[contractCol] : TradeConfig.emptyText;
                String holder = TradeConfig.emptyText;
                if (holderCol != -1) {
                    holder = row[holderCol];
                }
                // The account type is chosen in this order: the converted 1021 column, then the
                // raw 1003 column, then a value derived from the holder.
                String accountType = accountTypeCol != -1 ? TradeDataHelper.convertAccountType(row[accountTypeCol])
                        : exchangeCol != -1 ? row[exchangeCol] : TradeDataHelper.getAccountTypeByHolder(holder);
                TradePacket packet = TradeDataHelper.createPacket("12182").put("1212", "1")
                        .put("1036", code).put("1037", name).put("1026", tradeFlag).put("1042", contractNo)
                        .put("1019", holder).put("1021", accountType).put("1800", rowKey);
                TradeRequestItem[] items = {new TradeRequestItem(packet.toBytes())};
                quirys.sendRequest(new NetworkRequest(items, 21000, quirys.screenId), 3);
            }
        }
    }

    /**
     * Reads the extras, picks headers and fields for queryMark, builds the views and sends the
     * first query, in that order. The table needs headers before initColumns, initDateRange needs
     * the date views, and sendQuery needs the date and target state set by the earlier steps.
     */
    @Override
    public final void migrateInfoToViews() {
        String[] fieldIds = null;
        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check, so the screen must be started with extras.
        // When also_entrustType is absent it defaults to -1, which hasEntrustType treats as not
        // set.
        queryMark = extras.getInt("margin_trading_mark");
        entrustType = extras.getInt("also_entrustType", -1);
        fromScreen = extras.getInt("also_fromScrren");
        String[] columnHeaders;
        switch (queryMark) {
            case 401:
                columnHeaders = cancelHeaders;
                break;
            case 501:
                columnHeaders = fundHeaders;
                break;
            case 502:
                columnHeaders = holdingHeaders;
                break;
            case 503:
                columnHeaders = todayEntrustHeaders;
                break;
            case 504:
                columnHeaders = todayDealHeaders;
                break;
            case 505:
                columnHeaders = creditAssetHeaders;
                break;
            case 506:
                columnHeaders = financingContractHeaders;
                break;
            case 507:
                columnHeaders = lendingContractHeaders;
                break;
            case 508:
                columnHeaders = specialSecuritiesHeaders;
                break;
            case 509:
                columnHeaders = targetHeaders;
                break;
            case 510:
                columnHeaders = collateralHeaders;
                break;
            case 511:
                columnHeaders = transferHeaders;
                break;
            case 512:
                columnHeaders = func12322Headers;
                break;
            case 513:
                columnHeaders = func12324Headers;
                break;
            case 515:
                columnHeaders = serialQueryHeaders;
                break;
            case 516:
                columnHeaders = serialHistoryHeaders;
                break;
            case 517:
                columnHeaders = orderRecordHeaders;
                break;
            case 7001:
                columnHeaders = historyEntrustHeaders;
                break;
            case 7002:
                columnHeaders = historyDealHeaders;
                break;
            case 7003:
                columnHeaders = statementHeaders;
                break;
            case 7004:
                columnHeaders = func12320Headers;
                break;
            case 7005:
                columnHeaders = func12726Headers;
                break;
            // Only the marks listed here are supported. The table setup below needs a non-null
            // headers array with at least one entry.
            default:
                columnHeaders = null;
                break;
        }
        headers = columnHeaders;
        // This switch lists the same marks as the header switch above, so headers and fields
        // always come from the same pair.
        switch (queryMark) {
            case 401:
                fieldIds = cancelFields;
                break;
            case 501:
                fieldIds = fundFields;
                break;
            case 502:
                fieldIds = holdingFields;
                break;
            case 503:
                fieldIds = todayEntrustFields;
                break;
            case 504:
                fieldIds = todayDealFields;
                break;
            case 505:
                fieldIds = creditAssetFields;
                break;
            case 506:
                fieldIds = financingContractFields;
                break;
            case 507:
                fieldIds = lendingContractFields;
                break;
            case 508:
                fieldIds = specialSecuritiesFields;
                break;
            case 509:
                fieldIds = targetFields;
                break;
            case 510:
                fieldIds = collateralFields;
                break;
            case 511:
                fieldIds = transferFields;
                break;
            case 512:
                fieldIds = func12322Fields;
                break;
            case 513:
                fieldIds = func12324Fields;
                break;
            case 515:
                fieldIds = serialQueryFields;
                break;
            case 516:
                fieldIds = serialHistoryFields;
                break;
            case 517:
                fieldIds = orderRecordFields;
                break;
            case 7001:
                fieldIds = historyEntrustFields;
                break;
            case 7002:
                fieldIds = historyDealFields;
                break;
            case 7003:
                fieldIds = statementFields;
                break;
            case 7004:
                fieldIds = func12320Fields;
                break;
            case 7005:
                fieldIds = func12726Fields;
                break;
            default:
                break;
        }
        fields = fieldIds;
        setContentView(R.layout.trade_marginquiry);
        titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
        String screenTitle = TradeConfig.getScreenTitle(queryMark);
        titleBar.setTitle(screenTitle);
        dateSelectLayout = (TableLayout) findViewById(R.id.history_select);
        startDateEdit = (EditText) findViewById(R.id.startdate_et);
        endDateEdit = (EditText) findViewById(R.id.enddate_et);
        queryButton = (Button) findViewById(R.id.query_btn);
        targetSwitchLayout = (LinearLayout) findViewById(R.id.biao);
        financingButton = (Button) findViewById(R.id.rongzi);
        lendingButton = (Button) findViewById(R.id.rongquan);
        table = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout);
        table.setHeaders(headers);
        table.initColumns();
        table.setLockedHeader(headers[0]);
        table.refreshHeader();
        codeInputLayout = (LinearLayout) findViewById(R.id.InputCode);
        codeInputEdit = (EditText) findViewById(R.id.InputCodeEdt);
        codeInputButton = (Button) findViewById(R.id.InputCodeBtn);
        // Marks 512 and 513 show the date row only when TradeConfig.isDateRangeQuery() is true,
        // while 517 and 7001 to 7005 always show it. The argument 0 equals View.VISIBLE.
        switch (queryMark) {
            case 512:
            case 513:
                if (TradeConfig.isDateRangeQuery()) {
                    dateSelectLayout.setVisibility(0);
                    initDateRange();
                }
                break;
            case 517:
            case 7001:
            case 7002:
            case 7003:
            case 7004:
            case 7005:
                dateSelectLayout.setVisibility(0);
                initDateRange();
                break;
            default:
                break;
        }
        switch (queryMark) {
            case 509:
                {
                    // targetMode starts at 1 and can be replaced by a Biao extra other than -1.
                    // Only 1 and 2 trigger a show method that swaps in the target-specific
                    // columns; any other value keeps targetHeaders and gives requestTargetQuery an
                    // empty function id.
                    targetMode = 1;
                    Bundle targetExtras = getIntent().getExtras();
                    if (targetExtras != null) {
                        int mode = targetExtras.getInt("Biao", -1);
                        if (mode != -1) {
                            targetMode = mode;
                        }
                    }
                    if (targetMode == 1) {
                        showFinancingTargets();
                    } else if (targetMode == 2) {
                        showLendingTargets();
                    }
                    targetSwitchLayout.setVisibility(0);
                    financingButton.setOnClickListener(new FinancingTargetClickListener(this));
                    lendingButton.setOnClickListener(new LendingTargetClickListener(this));
                    break;
                }
            default:
                break;
        }
        // Code entry is offered only for marks 508, 509 and 510, the same marks that queryByCode
        // handles.
        switch (queryMark) {
            case 508:
            case 509:
            case 510:
                codeInputLayout.setVisibility(0);
                codeInputButton.setOnClickListener(new CodeQueryClickListener(this));
                break;
            default:
                break;
        }
        // Sends the first request for the screen. Its reply sets canRequest, which is what enables
        // requeryDateRange.
        sendQuery(queryMark);
    }

    /**
     * Commands, menu preparation and touch actions passed on by the base class are ignored by this
     * screen.
     */
    @Override
    public final void onCommand(int command) {}

    @Override
    public final void onMenuPrepare(Menu menu) {}

    @Override
    public final void onTouchAction(MotionEvent event) {}

    /**
     * Handles every reply: type 2 fills the table from a query packet and type 3 shows the
     * server's answer to a cancel. A reply of type -1369 is dropped with no state change, and a
     * reply without items only shows a connection-failure message.
     */
    @Override
    public final void handleResponse(NetworkResponse response) {
        // The loading indicator is hidden before anything else, whatever the reply type.
        TableLayoutTrade.hideLoading();
        TradeRequestItem[] items = response.getItems();
        if (response.getType() != -1369) {
            if (items == null) {
                showMessage("\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
            } else {
                // Type 2 carries query results, type 3 the result of a cancel request.
                if (response.getType() == 2) {
                    // canRequest is reopened before any check, so a failed or empty reply still
                    // allows the next date-range query.
                    canRequest = true;
                    if (items == null) {
                        showMessage("\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
                        return;
                    }
                    // Only the first item is parsed; every request in this class carries exactly
                    // one item.
                    TradePacket packet = TradePacket.parse(items[0].getData());
                    if (!packet.isSuccess()) {
                        showMessage(packet.getMessage());
                        return;
                    }
                    recordCount = packet.getRowCount();
                    // An empty code search shows a message and keeps the current rows. An ordinary
                    // empty reply clears the records and shows the empty-table text.
                    if (recordCount == 0) {
                        if (searchByCode) {
                            searchByCode = false;
                            showMessage("\u65e0\u8bb0\u5f55");
                            return;
                        }
                        TableLayoutTrade.clearRecords();
                        table.setEmptyMessage("-\u65e0\u8bb0\u5f55-");
                        table.postInvalidate();
                        return;
                    }
                    // The per-row side arrays are replaced on each reply and sized to this
                    // packet's row count.
                    if (hasEntrustType()) {
                        entrustTypeValues = new String[recordCount];
                    }
                    rowKeys = new String[recordCount];
                    int[] dataDimensions = {recordCount, headers.length};
                    tableData = (String[][]) Array.newInstance(String.class, dataDimensions);
                    int[] colorDimensions = {recordCount, headers.length};
                    tableColors = (int[][]) Array.newInstance(int.class, colorDimensions);
                    StringBuilder builder = new StringBuilder();
                    if (recordCount > 0) {
                        // Field 1289 is read as the total count that the table uses for paging.
                        totalCount = packet.getInt("1289");
                        int[] rowDimensions = {recordCount, headers.length};
                        tableData = (String[][]) Array.newInstance(String.class, rowDimensions);
                        for (int row = 0; row < recordCount; row++) {
                            for (int col = 0; col < headers.length; col++) {
                                // Any failure while reading or trimming a cell, including a null
                                // value, stores "-" instead of aborting the whole reply.
                                try {
                                    tableData[row][col] = packet.getString(row, fields[col]).trim();
                                } catch (Exception e) {
                                    tableData[row][col] = "-";
                                }
                                String value = tableData[row][col];
                                // Each value of field 1021 is passed to
                                // TradeDataHelper.cacheAccountType while the rows are read.
                                if (fields[col].equals("1021")) {
                                    TradeDataHelper.cacheAccountType(value);
                                }
                                // The builder collects a header, tab and value line for every cell
                                // of every row. It is only shown when a code search returns
                                // exactly one record.
                                builder.append(headers[col]).append(":\t").append(tableData[row][col]).append("\n");
                            }
                            if (hasEntrustType()) {
                                try {
                                    entrustTypeValues[row] = packet.getString(row, "1463").trim();
                                } catch (Exception e) {
                                    entrustTypeValues[row] = "";
                                }
                            }
                            // Row keys are read for every query, so the cancel helpers can send
                            // them back; a missing key becomes an empty string.
                            try {
                                rowKeys[row] = packet.getString(row, "1800").trim();
                            } catch (Exception e) {
                                rowKeys[row] = "";
                            }
                        }
                        // A code search with exactly one record opens TradeText and leaves the
                        // table unchanged. With several records, paging is reset and the table
                        // cleared before the rows are shown.
                        if (searchByCode) {
                            if (recordCount == 1) {
                                searchByCode = false;
                                String text = builder.toString();
                                Bundle bundle = new Bundle();
                                bundle.putString("str", text);
                                startScreen(TradeText.class, bundle);
                                return;
                            }
                            startPosition = 0;
                            lastStartPosition = 0;
                            table.clearRows();
                            table.resetSelection();
                            table.postInvalidate();
                        }
                        // The table receives the total, offset, field ids, matrices and packet
                        // before refreshTable draws them.
                        lastPacket = packet;
                        fillResultMatrix();
                        table.setTotalCount(totalCount);
                        table.setStartPosition(startPosition);
                        table.setFieldIds(fields);
                        table.setData(tableData, tableColors);
                        table.setPacket(packet);
                        table.refreshTable();
                        // Compares this reply's offset with the previous one. A larger offset is a
                        // next page, reported only when the table holds at least 50 rows; a
                        // smaller offset is a previous page. For example, lastStartPosition 0 and
                        // startPosition 50 call onNextPageLoaded if 50 or more rows are present.
                        if (startPosition != lastStartPosition) {
                            if (startPosition > lastStartPosition) {
                                if (table.getRowCount() >= 50) {
                                    table.onNextPageLoaded();
                                }
                            } else {
                                table.onPreviousPageLoaded();
                            }
                        }
                        // Updated last, so the next reply is compared against this page.
                        lastStartPosition = startPosition;
                    }
                } else if (response.getType() == 3) {
                    if (items == null) {
                        showMessage("\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
                        return;
                    }
                    // A type-3 reply answers a cancel. Its field 1208 text is shown in a dialog
                    // whose listeners handle confirmation and dismissal.
                    TradePacket packet = TradePacket.parse(items[0].getData());
                    if (!packet.isSuccess()) {
                        showMessage(packet.getMessage());
                        return;
                    }
                    if (packet.getRowCount() == 0) {
                        table.setEmptyMessage("-\u65e0\u8bb0\u5f55-");
                        table.postInvalidate();
                        return;
                    }
                    String message = packet.getString(0, "1208");
                    new AlertDialog.Builder(this).setTitle("\u64a4\u5355").setMessage(message)
                            .setPositiveButton("\u786e\u5b9a", new CancelResultConfirmListener(this))
                            .setOnCancelListener(new CancelResultCancelListener(this)).show();
                }
                // Reached when the reply has items and neither branch returned early.
                loading = false;
            }
        }
    }

    @Override
    public final void onScreenPause() {}

    @Override
    public final void onScreenResume() {}

    /**
     * Reopens canRequest after a network failure, so a date-range query can be sent again.
     */
    @Override
    public final void onNetworkException() {
        if (!canRequest) {
            canRequest = true;
        }
    }

    /**
     * Direction 2 requests the page before the table's first row and direction 3 the page after
     * its last row. Both set the page size to 10, which then stays in effect.
     */
    @Override
    public final void onScrollPage(int direction) {
        if (direction == 2) {
            if (startPosition != 0) {
                showProgress(progressType);
                pageSize = 10;
                // Steps back one page from the first loaded row, never going below 0. A first
                // position of 25 gives 15, and a first position of 8 gives 0. Nothing is sent when
                // startPosition is already 0.
                startPosition = table.getFirstPosition() - pageSize > 0 ? table.getFirstPosition() - pageSize : 0;
                sendQuery(queryMark);
            }
        } else if (direction == 3 && table.getRows() != null && table.hasMore()) {
            showProgress(progressType);
            startPosition = table.getLastPosition() + 1;
            pageSize = 10;
            sendQuery(queryMark);
        }
        // Set on every call, including directions that send no request.
        loading = true;
    }

    /**
     * Shows one of three fixed messages, chosen by type 0, type 1 or any other value.
     */
    public final void showDateError(int type) {
        if (type == 0) {
            showMessage("\u3000\u3000\u8d77\u59cb\u65e5\u671f\u548c\u7ed3\u675f\u65e5\u671f\u90fd\u5fc5\u987b\u586b\u5199\u3002");
        } else if (type == 1) {
            showMessage("\u3000\u3000\u8d77\u59cb\u65e5\u671f\u3001\u7ed3\u675f\u65e5\u671f\u672a\u586b\u5199\u5b8c\u6574\u3002");
        } else {
            showMessage("\u3000\u3000\u8d77\u59cb\u65e5\u671f,\u4e0d\u80fd\u6bd4\u7ed3\u675f\u65e5\u671f\u665a\u3002");
        }
    }

    /**
     * Dialog id 0 builds the start picker and id 1 the end picker, each seeded with the stored
     * year, zero-based month and day. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog;
        switch (id) {
            case 0:
                dialog = new DatePickerDialog(this, startDateListener, startYear, startMonth, startDay);
                dialog.setTitle("\u8bf7\u9009\u62e9\u5f00\u59cb\u65e5\u671f");
                break;
            case 1:
                dialog = new DatePickerDialog(this, endDateListener, endYear, endMonth, endDay);
                dialog.setTitle("\u8bf7\u9009\u62e9\u7ed3\u675f\u65e5\u671f");
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns false, so this screen does not consume touch events that reach it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean hasMenu() {
        return false;
    }

    /**
     * When an entrust type came with the intent, the clicked row is passed to an entrust screen.
     * Otherwise the click acts on the row according to queryMark.
     */
    @Override
    public final void onTableItemClick() {
        if (hasEntrustType()) {
            if (recordCount != 0) {
                int selected = table.getSelectedIndex();
                int rowCount = table.getRowCount();
                if (selected >= 0 && selected < rowCount) {
                    String[] row = (String[]) table.getRows().get(selected);
                    int length = fields.length;
                    int serialCol = -1;
                    int codeCol = -1;
                    // Needs field 1036 and field 1221 among the current fields. For a repeated id,
                    // the last matching column wins.
                    for (int i = 0; i < length; i++) {
                        if (fields[i].equals("1036")) {
                            codeCol = i;
                        } else if (fields[i].equals("1221")) {
                            serialCol = i;
                        }
                    }
                    if (codeCol != -1 && serialCol != -1 && codeCol < row.length && serialCol < row.length) {
                        String need = "";
                        // need stays empty when entrustTypeValues has no entry at the selected
                        // index.
                        if (selected < entrustTypeValues.length) {
                            need = entrustTypeValues[selected];
                        }
                        String code = row[codeCol];
                        String serialNum = row[serialCol];
                        // -2002 starts MarEntrust2 and -2001 starts MarEntrust. Both first finish
                        // the calling screen and pass also_mark -2 along with the row's code and
                        // serial number.
                        switch (fromScreen) {
                            case -2002:
                                {
                                    finishScreen(fromScreen);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("scode", code);
                                    bundle.putInt("margin_trading_mark", entrustType);
                                    bundle.putString("also_serialNum", serialNum);
                                    bundle.putInt("also_mark", -2);
                                    bundle.putString("also_need", need);
                                    startScreen(MarEntrust2.class, bundle);
                                    break;
                                }
                            case -2001:
                                {
                                    finishScreen(fromScreen);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("scode", code);
                                    // For entrustType 302, scode is overwritten with
                                    // TradeConfig.emptyText, so MarEntrust receives no code.
                                    if (entrustType == 302) {
                                        bundle.putString("scode", TradeConfig.emptyText);
                                    }
                                    bundle.putInt("margin_trading_mark", entrustType);
                                    bundle.putString("also_serialNum", serialNum);
                                    bundle.putInt("also_mark", -2);
                                    bundle.putString("also_need", need);
                                    startScreen(MarEntrust.class, bundle);
                                    break;
                                }
                            default:
                                break;
                        }
                        // This screen is finished for every fromScreen value once both columns
                        // were found, even when no entrust screen was started.
                        finish();
                    }
                }
            }
        } else {
            // Marks 401 and 511 ask to cancel the selected row, 502 opens an entrust screen for a
            // holding, and every other mark shows the row's details.
            switch (queryMark) {
                case 401:
                case 511:
                    confirmCancel();
                    break;
                case 502:
                    openEntrustFromHolding();
                    break;
                default:
                    showRowDetail(table.getSelectedIndex());
                    break;
            }
        }
    }
}
