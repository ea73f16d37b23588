package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.ModelRequest;
import com.android.dazhihui.network.packet.MultiRequest;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseData;
import com.android.dazhihui.network.packet.StockRequest;
import com.android.dazhihui.network.packet.StockResponse;
import com.android.dazhihui.network.packet.StructReader;
import com.android.dazhihui.network.packet.TradeResponse;
import com.android.dazhihui.ui.delegate.data.DelegateDataSource;
import com.android.dazhihui.ui.delegate.model.TradeData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.MessageDialog;
import com.android.dazhihui.ui.widget.QuantityBar;
import com.android.dazhihui.ui.widget.RowData;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Converter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.Globals;
import com.dzh.res.Colors;
import com.dzh.res.Dimens;
import com.dzh.res.Drawables;
import com.dzh.res.Ids;
import com.dzh.res.Layouts;
import com.dzh.res.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Fragment hosted by a TradeCommonStock activity; several methods cast getActivity() to that type,
 * so any other host throws ClassCastException when the view is set up or the page is shown.
 */
public class TradeEntrust extends DelegateBaseFragment {
    /**
     * Shared comparator used in list mode to sort the rowValues and rowExtras vectors before they
     * are shown.
     */
    public static final Comparator<String[]> columnComparator = new ColumnComparator();
    private LinearLayout tableLayout;
    /**
     * Holdings grid used only when Globals.getTableMode() is 0; otherwise tableLayout with
     * positionList is shown and this view is set to GONE.
     */
    TableLayoutGroup oldTable;
    TextView sell5Price;
    TextView sell4Price;
    TextView sell3Price;
    TextView sell2Price;
    TextView sell1Price;
    TextView buy5Price;
    TextView buy4Price;
    TextView buy3Price;
    TextView buy2Price;
    TextView buy1Price;
    private TextView sell5Num;
    private TextView sell4Num;
    private TextView sell3Num;
    private TextView sell2Num;
    private TextView sell1Num;
    private TextView buy5Num;
    private TextView buy4Num;
    private TextView buy3Num;
    private TextView buy2Num;
    private TextView buy1Num;
    LinearLayout sell5Layout;
    LinearLayout sell4Layout;
    TextView limitDownText;
    TextView limitUpText;
    EditText priceEdit;
    EditText quantityEdit;
    TextView availableQtyText;
    TextView toRmbText;
    private View contentView;
    private Button submitButton;
    ImageView priceUpImage;
    ImageView priceDownImage;
    private LinearLayout fiveLevelLayout;
    String shareholderAccount;
    String marketCode;
    /**
     * The last order model built by submitOrder; resendOrder sends it again with fresh 1396 and
     * 1515 values, and a plain successful answer clears it.
     */
    private TradeData pendingOrderModel;
    private String quoteCode;
    private String stockName;
    private String exchangeTag;
    /**
     * Code handed over by the activity; once holdings have loaded it is written into codeEdit, but
     * only if it is exactly 6 characters long.
     */
    private String pendingCode;
    /**
     * Account handed over by the activity; when set, it overrides the account chosen from
     * TradeHelper.accounts in the stock-info answer.
     */
    String pendingAccount;
    /**
     * Price handed over by the activity; whichever answer fills the price first (stock info or
     * level quote) writes it into priceEdit, sets it to null and marks the price as filled.
     */
    private String pendingPrice;
    /**
     * Field 1061 from the pre-check answer, kept as text; it sets the quantity bar maximum, and
     * showEntrustConfirm compares the entered quantity against it. resetForm sets it to null.
     */
    private String maxBuyableQty;
    QuantityBar quantityBar;
    private View priceLayoutView;
    private View rootView;
    private int stockType;
    /**
     * Index of the 1065 column in the old-table rows, found while the rows are built; -1 means no
     * such column, and the rows are then left unsorted.
     */
    int sortColumnIndex;
    LinearLayout sell3Layout;
    LinearLayout sell2Layout;
    LinearLayout sell1Layout;
    LinearLayout buy5Layout;
    LinearLayout buy4Layout;
    LinearLayout buy3Layout;
    LinearLayout buy2Layout;
    LinearLayout buy1Layout;
    private ListView positionList;
    private ImageView emptyImage;
    /**
     * List-mode colours, one per entry of rowValues and in the same order; black, red or
     * bule_color chosen from the third column's sign.
     */
    Vector<Integer> rowColors;
    /**
     * List-mode display rows, one String per entry of columnCodes; created only in setupView's
     * list branch, so it stays null in table mode 0.
     */
    Vector<String[]> rowValues;
    /**
     * List-mode extra rows, one String per entry of rowColumnCodes, filled in step with rowValues
     * from the same answer rows.
     */
    Vector<String[]> rowExtras;
    PositionAdapter positionAdapter;
    LayoutInflater inflater;
    /**
     * Background helper whose refresh, count and enabled fields are set here; it is started only
     * on the first setupView after firstLoad is true.
     */
    AdItemClickListener refreshTask;
    String stockCode;
    private String latestPrice;
    /**
     * Number of decimal places in the scaled integer prices, read from the 2939 header;
     * formatPrice uses it for every price shown.
     */
    int priceDecimals;
    /**
     * Previous close as a scaled integer from the 2939 header; each book level is coloured by
     * comparing its price with this value.
     */
    private int preClosePrice;
    private DropDownEditTextView accountDropDown;
    DropDownEditTextView entrustTypeDropDown;
    EditText codeEdit;
    TextView stockNameText;
    LinearLayout limitDownLayout;
    LinearLayout limitUpLayout;
    /**
     * 1 from the moment an order is sent until a valid answer, a timeout or a network error
     * arrives, and -1 otherwise; only when it is 1 do timeouts and errors show the "check your
     * orders" message.
     */
    private int requestState = -1;
    /**
     * Default header titles for the list mode; in table mode 0, setupView replaces them with the
     * titles DelegateDataSource returns for "11147".
     */
    private String[] headerTitles = {"\u540d\u79f0", "\u5e02\u503c", "\u76c8\u4e8f", "\u6536\u76ca\u7387", "\u6301\u4ed3",
            "\u53ef\u7528", "\u6210\u672c", "\u73b0\u4ef7"};
    /**
     * Field codes in step with headerTitles: entry j of a displayed row is the answer's value for
     * columnCodes[j]. List mode keeps this default, so index 2 is "1064", the column used for row
     * colours.
     */
    String[] columnCodes = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    private String[] holdingColumnCodes = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181", "1036", "1019", "1021"};
    private String[] titles = {"\u8bc1\u5238\u540d\u79f0", "\u5e02\u503c", "\u6700\u65b0\u5e02\u503c",
            "\u8bc1\u5238\u6570\u91cf", "\u8bc1\u5238\u4ee3\u7801", "\u6210\u672c\u4ef7\u683c", "\u5f53\u524d\u4ef7",
            "\u6d6e\u52a8\u76c8\u4e8f", "\u76c8\u4e8f\u6bd4\u4f8b", "\u80a1\u4e1c\u4ee3\u7801"};
    /**
     * Field codes copied into each rowExtras entry; "1065" appears twice, so that value is stored
     * at two indexes.
     */
    private String[] rowColumnCodes = {"1037", "1065", "1064", "1060", "1036", "1062", "1181", "1065", "1320", "1019"};
    /**
     * True until a default price has been written into priceEdit for the current stock; once it is
     * false, later quote refreshes leave the user's price alone.
     */
    boolean priceUnfilled = true;
    /**
     * Sent as field 1396 with every order; resendOrder writes the current value again before
     * sending.
     */
    String entrustType = "1";
    /**
     * Sent as field 1515 with every order and written again by resendOrder.
     */
    String entrustMode = "0";
    /**
     * Set once the 2939 header has been parsed, so later requestQuote calls ask only for the 2940
     * levels; resetForm clears it for the next stock.
     */
    private boolean quoteRequested = false;
    /**
     * True only for channel id 8661. Then the limit prices come from the 2939 header, and the
     * stock-info answer neither sets the limits nor seeds the price.
     */
    private boolean isSpecialVersion = false;
    /**
     * The four requests below are kept so handleResponse can tell answers apart by identity; each
     * send replaces the field, so an answer to an older request of the same kind is ignored.
     */
    private ModelRequest stockQueryRequest = null;
    private ModelRequest maxQtyRequest = null;
    private ModelRequest entrustRequest = null;
    private ModelRequest holdingRequest = null;
    /**
     * Comparator used to sort the old-table rows, built with a reference to this fragment.
     */
    public Comparator<RowData> rowComparator = new RowComparator(this);
    /**
     * Guards refreshTask.start() so the task starts only once per view life; x() sets it back to
     * true.
     */
    boolean firstLoad = true;
    /**
     * Order side, 0 or 1. It picks the red or blue styling, the request sent by requestPreCheck,
     * the level used as the default price, and the value sent as field 1026.
     */
    int direction;

    /**
     * Side-specific constructor; the no-argument one below leaves direction at 0.
     */
    public TradeEntrust(int direction) {
        this.direction = direction;
    }

    public TradeEntrust() {
    }

    /**
     * Called after setupView in onCreateView, so the resetForm call inside setupView still sees a
     * null quantityBar and skips setMax.
     */
    private void initQuantityBar() {
        this.quantityBar = new QuantityBar(this.rootView, getActivity(), this.quantityEdit, this.priceLayoutView);
    }

    /**
     * Must run before setListeners and setupView, which read every view field assigned here.
     */
    private void findViews() {
        this.contentView = this.rootView.findViewById(Ids.content1);
        this.accountDropDown = (DropDownEditTextView) this.rootView.findViewById(Ids.sp_account);
        this.codeEdit = (EditText) this.rootView.findViewById(Ids.et_code);
        this.stockNameText = (TextView) this.rootView.findViewById(Ids.tv_name);
        this.limitDownLayout = (LinearLayout) this.rootView.findViewById(Ids.ll_dt);
        this.limitUpLayout = (LinearLayout) this.rootView.findViewById(Ids.ll_zt);
        this.limitUpText = (TextView) this.rootView.findViewById(Ids.tv_zt);
        this.limitDownText = (TextView) this.rootView.findViewById(Ids.tv_dt);
        this.priceEdit = (EditText) this.rootView.findViewById(Ids.et_price);
        this.toRmbText = (TextView) this.rootView.findViewById(Ids.tv_tormb);
        this.priceUpImage = (ImageView) this.rootView.findViewById(Ids.img_price_up);
        this.priceDownImage = (ImageView) this.rootView.findViewById(Ids.img_price_down);
        this.quantityEdit = (EditText) this.rootView.findViewById(Ids.et_num);
        this.availableQtyText = (TextView) this.rootView.findViewById(Ids.tv_ava_num);
        this.submitButton = (Button) this.rootView.findViewById(Ids.btn_entrust);
        this.positionList = (ListView) this.rootView.findViewById(Ids.lv_cc);
        this.emptyImage = (ImageView) this.rootView.findViewById(Ids.img_nothing);
        this.fiveLevelLayout = (LinearLayout) this.rootView.findViewById(Ids.five_buyorsell);
        this.entrustTypeDropDown = (DropDownEditTextView) this.rootView.findViewById(Ids.sp_wtsf);
        this.sell5Layout = (LinearLayout) this.rootView.findViewById(Ids.sall_5);
        this.sell5Price = (TextView) this.rootView.findViewById(Ids.tv_sell5_price);
        this.sell5Num = (TextView) this.rootView.findViewById(Ids.tv_sell5_num);
        this.sell4Layout = (LinearLayout) this.rootView.findViewById(Ids.sall_4);
        this.sell4Price = (TextView) this.rootView.findViewById(Ids.tv_sell4_price);
        this.sell4Num = (TextView) this.rootView.findViewById(Ids.tv_sell4_num);
        this.sell3Layout = (LinearLayout) this.rootView.findViewById(Ids.sall_3);
        this.sell3Price = (TextView) this.rootView.findViewById(Ids.tv_sell3_price);
        this.sell3Num = (TextView) this.rootView.findViewById(Ids.tv_sell3_num);
        this.sell2Layout = (LinearLayout) this.rootView.findViewById(Ids.sall_2);
        this.sell2Price = (TextView) this.rootView.findViewById(Ids.tv_sell2_price);
        this.sell2Num = (TextView) this.rootView.findViewById(Ids.tv_sell2_num);
        this.sell1Layout = (LinearLayout) this.rootView.findViewById(Ids.sall_1);
        this.sell1Price = (TextView) this.rootView.findViewById(Ids.tv_sell1_price);
        this.sell1Num = (TextView) this.rootView.findViewById(Ids.tv_sell1_num);
        this.buy1Layout = (LinearLayout) this.rootView.findViewById(Ids.buy_1);
        this.buy1Price = (TextView) this.rootView.findViewById(Ids.tv_buy1_price);
        this.buy1Num = (TextView) this.rootView.findViewById(Ids.tv_buy1_num);
        this.buy2Layout = (LinearLayout) this.rootView.findViewById(Ids.buy_2);
        this.buy2Price = (TextView) this.rootView.findViewById(Ids.tv_buy2_price);
        this.buy2Num = (TextView) this.rootView.findViewById(Ids.tv_buy2_num);
        this.buy3Layout = (LinearLayout) this.rootView.findViewById(Ids.buy_3);
        this.buy3Price = (TextView) this.rootView.findViewById(Ids.tv_buy3_price);
        this.buy3Num = (TextView) this.rootView.findViewById(Ids.tv_buy3_num);
        this.buy4Layout = (LinearLayout) this.rootView.findViewById(Ids.buy_4);
        this.buy4Price = (TextView) this.rootView.findViewById(Ids.tv_buy4_price);
        this.buy4Num = (TextView) this.rootView.findViewById(Ids.tv_buy4_num);
        this.buy5Layout = (LinearLayout) this.rootView.findViewById(Ids.buy_5);
        this.buy5Price = (TextView) this.rootView.findViewById(Ids.tv_buy5_price);
        this.buy5Num = (TextView) this.rootView.findViewById(Ids.tv_buy5_num);
        this.priceLayoutView = this.rootView.findViewById(Ids.ll_trade_entrust);
        this.tableLayout = (LinearLayout) this.rootView.findViewById(Ids.ll_table);
        this.oldTable = (TableLayoutGroup) this.rootView.findViewById(Ids.ll_old_table);
    }

    /**
     * Multiplies two decimal strings exactly and rounds half-up (rounding mode 4) to two places,
     * e.g. "3.333" × "3" = 9.999 → 10.00; text that is not a number makes BigDecimal throw
     * NumberFormatException.
     */
    private BigDecimal multiplyPrice(String aPrice, String aNum) {
        return new BigDecimal(aPrice).multiply(new BigDecimal(aNum)).setScale(2, 4);
    }

    /**
     * Width is worked out with integer division before multiplying, so on a 1080-pixel screen
     * 1080/7 = 154 and 154×4 = 616 pixels; -2 is WRAP_CONTENT for the height.
     */
    private void setupView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getScreenWidth() / 7 * 4, -2);
        this.contentView.setLayoutParams(params);
        // refreshTask must exist before resetForm runs two lines below, because resetForm writes
        // refreshTask.refresh.
        this.refreshTask = new AdItemClickListener(this);
        if (this.firstLoad) {
            this.refreshTask.start();
            this.firstLoad = false;
        }
        resetForm();
        // resetForm has just cleared the pending values, so the hand-over from the activity has to
        // come after it; the activity fields are then set to null so the hand-over happens only
        // once.
        if (((TradeCommonStock) getActivity()).entrustCode != null) {
            this.pendingCode = ((TradeCommonStock) getActivity()).entrustCode;
            this.pendingAccount = ((TradeCommonStock) getActivity()).entrustAccount;
            this.pendingPrice = ((TradeCommonStock) getActivity()).entrustPrice;
            ((TradeCommonStock) getActivity()).entrustCode = null;
            ((TradeCommonStock) getActivity()).entrustAccount = null;
            ((TradeCommonStock) getActivity()).entrustPrice = null;
        }
        // 0 is View.VISIBLE; both drop-downs are choose-only and cannot be typed into.
        this.entrustTypeDropDown.setVisibility(0);
        this.entrustTypeDropDown.setEditable(false);
        this.accountDropDown.setEditable(false);
        // Each TradeHelper.accounts row is read as [market code, account, flag]; the list item
        // text is the market name, a space, then the account, and later account matching relies on
        // that text containing the account.
        ArrayList accountItems = new ArrayList<>();
        if (TradeHelper.accounts != null) {
            for (int i = 0; i < TradeHelper.accounts.length; i++) {
                accountItems.add(TradeHelper.getMarketName(TradeHelper.accounts[i][0]) + " " + TradeHelper.accounts[i][1]);
            }
        }
        // Item 0 is selected at first; the stock-info answer later moves the selection to the
        // account it picks.
        this.accountDropDown.setItems(accountItems, 0, true);
        // Direction 0 uses the red frames, the wt_button_buy button and the xc_buy level
        // backgrounds; any other value gets the blue and sell set.
        if (this.direction == 0) {
            this.priceEdit.setHint("\u4e70\u5165\u4ef7");
            this.quantityEdit.setHint("\u4e70\u5165\u91cf");
            this.submitButton.setText("\u4e70\u5165");
            this.accountDropDown.setBackgroundResource(Drawables.wt_frame_red);
            this.entrustTypeDropDown.setBackgroundResource(Drawables.wt_frame_red);
            this.fiveLevelLayout.setBackgroundResource(Drawables.wt_frame_red);
            this.codeEdit.setBackgroundResource(Drawables.wt_et_frame_red);
            this.priceEdit.setBackgroundResource(Drawables.wt_et_frame_red);
            this.quantityEdit.setBackgroundResource(Drawables.wt_et_frame_red);
            this.priceUpImage.setBackgroundResource(Drawables.wt_price_up_red);
            this.priceDownImage.setBackgroundResource(Drawables.wt_price_down_red);
            this.submitButton.setBackgroundResource(Drawables.wt_button_buy);
            // getResources() throws when the fragment is not attached, so the button text colour
            // is set only when isAdded() is true.
            if (isAdded()) {
                this.submitButton.setTextColor(getResources().getColorStateList(Colors.wt_button_buy_text_color));
            }
            this.limitDownLayout.setBackgroundResource(Drawables.xc_buy);
            this.limitUpLayout.setBackgroundResource(Drawables.xc_buy);
            this.sell5Layout.setBackgroundResource(Drawables.xc_buy);
            this.sell4Layout.setBackgroundResource(Drawables.xc_buy);
            this.sell3Layout.setBackgroundResource(Drawables.xc_buy);
            this.sell2Layout.setBackgroundResource(Drawables.xc_buy);
            this.sell1Layout.setBackgroundResource(Drawables.xc_buy);
            this.buy1Layout.setBackgroundResource(Drawables.xc_buy);
            this.buy2Layout.setBackgroundResource(Drawables.xc_buy);
            this.buy3Layout.setBackgroundResource(Drawables.xc_buy);
            this.buy4Layout.setBackgroundResource(Drawables.xc_buy);
            this.buy5Layout.setBackgroundResource(Drawables.xc_buy);
        } else {
            this.priceEdit.setHint("\u5356\u51fa\u4ef7");
            this.quantityEdit.setHint("\u5356\u51fa\u91cf");
            this.submitButton.setText("\u5356\u51fa");
            this.accountDropDown.setBackgroundResource(Drawables.wt_frame_blue);
            this.entrustTypeDropDown.setBackgroundResource(Drawables.wt_frame_blue);
            this.fiveLevelLayout.setBackgroundResource(Drawables.wt_frame_blue);
            this.codeEdit.setBackgroundResource(Drawables.wt_et_frame_blue);
            this.priceEdit.setBackgroundResource(Drawables.wt_et_frame_blue);
            this.quantityEdit.setBackgroundResource(Drawables.wt_et_frame_blue);
            this.priceUpImage.setBackgroundResource(Drawables.wt_price_up_blue);
            this.priceDownImage.setBackgroundResource(Drawables.wt_price_down_blue);
            this.submitButton.setBackgroundResource(Drawables.wt_button_sell);
            if (isAdded()) {
                this.submitButton.setTextColor(getResources().getColorStateList(Colors.wt_button_sell_text_color));
            }
            this.limitDownLayout.setBackgroundResource(Drawables.xc_sell);
            this.limitUpLayout.setBackgroundResource(Drawables.xc_sell);
            this.sell5Layout.setBackgroundResource(Drawables.xc_sell);
            this.sell4Layout.setBackgroundResource(Drawables.xc_sell);
            this.sell3Layout.setBackgroundResource(Drawables.xc_sell);
            this.sell2Layout.setBackgroundResource(Drawables.xc_sell);
            this.sell1Layout.setBackgroundResource(Drawables.xc_sell);
            this.buy1Layout.setBackgroundResource(Drawables.xc_sell);
            this.buy2Layout.setBackgroundResource(Drawables.xc_sell);
            this.buy3Layout.setBackgroundResource(Drawables.xc_sell);
            this.buy4Layout.setBackgroundResource(Drawables.xc_sell);
            this.buy5Layout.setBackgroundResource(Drawables.xc_sell);
        }
        // Channel 8661 turns on the special-version paths in handleResponse.
        if (Globals.getChannelId() == 8661) {
            this.isSpecialVersion = true;
        }
        // Table mode 0 shows the old grid and takes its columns from DelegateDataSource; any other
        // mode shows the list, whose vectors and adapter are created only here.
        if (Globals.getTableMode() == 0) {
            this.tableLayout.setVisibility(8);
            this.oldTable.setVisibility(0);
            String[][] columns = DelegateDataSource.getColumns("11147");
            this.headerTitles = columns[0];
            this.columnCodes = columns[1];
            // If either array is missing, one empty column is used, so the header and the row
            // building still have parallel arrays with at least one entry.
            if (this.headerTitles != null && this.columnCodes != null) {
                reorderColumns();
            } else {
                this.headerTitles = new String[]{""};
                this.columnCodes = new String[]{""};
            }
            this.oldTable.setHeaderColumn(this.headerTitles);
            this.oldTable.setPullDownLoading(false);
            this.oldTable.setLoadingDown(false);
            this.oldTable.setColumnClickable(null);
            this.oldTable.setContinuousLoading(true);
            this.oldTable.setHeaderBackgroundColor(getResources().getColor(Colors.white));
            this.oldTable.setDrawHeaderSeparateLine(false);
            this.oldTable.setHeaderTextColor(getResources().getColor(Colors.gray));
            this.oldTable.setHeaderFontSize(getResources().getDimension(Dimens.font_smaller));
            this.oldTable.setHeaderHeight((int) getResources().getDimension(Dimens.dip30));
            // Content rows are four fifths of the current content height, computed with integer
            // division.
            this.oldTable.setContentRowHeight(this.oldTable.getContentHeight() / 5 * 4);
            this.oldTable.setLeftPadding(25);
            this.oldTable.setHeaderDivideDrawable(getResources().getDrawable(Drawables.list_trade_division));
            this.oldTable.setListDivideDrawable(getResources().getDrawable(Drawables.list_trade_division));
            this.oldTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(Drawables.highlight_pressed_trade));
            this.oldTable.setStockNameColor(getResources().getColor(Colors.list_header_text_color));
            this.oldTable.setFirstColumnColorDifferent(true);
            // Row clicks on the grid go to TableClickListener, which receives this fragment.
            this.oldTable.setOnTableLayoutClickListener(new TableClickListener(this));
        } else {
            this.tableLayout.setVisibility(0);
            this.oldTable.setVisibility(8);
            this.rowColors = new Vector<>();
            this.rowValues = new Vector<>();
            this.rowExtras = new Vector<>();
            this.inflater = LayoutInflater.from(getActivity());
            this.positionAdapter = new PositionAdapter(this);
            this.positionList.setAdapter(this.positionAdapter);
            // 8 is View.GONE; the empty-list image is shown only when a holdings answer comes back
            // with no rows.
            this.emptyImage.setVisibility(8);
        }
    }

    /**
     * One EntrustClickListener instance handles the submit button, both price arrows, both
     * limit-price boxes and all ten book levels.
     */
    private void setListeners() {
        EntrustClickListener clickListener = new EntrustClickListener(this);
        this.submitButton.setOnClickListener(clickListener);
        this.priceUpImage.setOnClickListener(clickListener);
        this.priceDownImage.setOnClickListener(clickListener);
        this.limitDownLayout.setOnClickListener(clickListener);
        this.limitUpLayout.setOnClickListener(clickListener);
        this.sell5Layout.setOnClickListener(clickListener);
        this.sell4Layout.setOnClickListener(clickListener);
        this.sell3Layout.setOnClickListener(clickListener);
        this.sell2Layout.setOnClickListener(clickListener);
        this.sell1Layout.setOnClickListener(clickListener);
        this.buy1Layout.setOnClickListener(clickListener);
        this.buy2Layout.setOnClickListener(clickListener);
        this.buy3Layout.setOnClickListener(clickListener);
        this.buy4Layout.setOnClickListener(clickListener);
        this.buy5Layout.setOnClickListener(clickListener);
        this.positionList.setOnItemClickListener(new PositionItemClickListener(this));
        this.accountDropDown.setOnItemChangeListener(new AccountChangeListener(this));
        this.entrustTypeDropDown.setOnItemChangeListener(new PriceTypeChangeListener(this));
        this.codeEdit.addTextChangedListener(new CodeTextWatcher(this));
        this.priceEdit.addTextChangedListener(new PriceTextWatcher(this));
        // The quantity box has three listeners: text changes, touch and focus changes.
        this.quantityEdit.addTextChangedListener(new QuantityTextWatcher(this));
        this.quantityEdit.setOnTouchListener(new QuantityTouchListener(this));
        this.quantityEdit.setOnFocusChangeListener(new QuantityFocusListener(this));
    }

    // Drops the code and name columns and puts the name column first.
    private void reorderColumns() {
        if (this.headerTitles != null && this.columnCodes != null) {
            int codeIndex = -1;
            int nameIndex = -1;
            for (int i = 0; i < this.columnCodes.length; i++) {
                if (this.columnCodes[i].equals("1036")) {
                    codeIndex = i;
                }
                if (this.columnCodes[i].equals("1037")) {
                    nameIndex = i;
                }
            }
            if (nameIndex != -1 && codeIndex != -1) {
                List titleList = new ArrayList<>();
                String[] titleArray = this.headerTitles;
                for (String title : titleArray) {
                    titleList.add(title);
                }
                List codeList = new ArrayList<>();
                String[] codeArray = this.columnCodes;
                for (String code : codeArray) {
                    codeList.add(code);
                }
                if (nameIndex > codeIndex) {
                    titleList.remove(nameIndex);
                    codeList.remove(nameIndex);
                    titleList.remove(codeIndex);
                    codeList.remove(codeIndex);
                } else {
                    titleList.remove(codeIndex);
                    codeList.remove(codeIndex);
                    titleList.remove(nameIndex);
                    codeList.remove(nameIndex);
                }
                titleList.add(0, "\u540d\u79f0");
                codeList.add(0, "1037");
                this.headerTitles = (String[]) titleList.toArray(new String[titleList.size()]);
                this.columnCodes = (String[]) codeList.toArray(new String[codeList.size()]);
            }
        }
    }

    /**
     * Clears everything tied to the current stock so a new code starts fresh; codeEdit, marketCode
     * and shareholderAccount are left as they are. Text colour -16777216 is opaque black,
     * visibility 8 is GONE and 4 is INVISIBLE.
     */
    final void resetForm() {
        this.maxBuyableQty = null;
        if (this.quantityBar != null) {
            this.quantityBar.setMax(0);
        }
        this.pendingPrice = null;
        this.pendingCode = null;
        this.pendingAccount = null;
        this.stockCode = null;
        this.latestPrice = null;
        this.priceUnfilled = true;
        this.priceDecimals = 0;
        this.preClosePrice = 0;
        // Reads refreshTask, so this method must not run before setupView has created it.
        this.refreshTask.refresh = true;
        this.exchangeTag = null;
        this.quoteRequested = false;
        this.stockNameText.setText("");
        this.limitUpText.setText("--");
        this.limitDownText.setText("--");
        this.availableQtyText.setVisibility(8);
        this.toRmbText.setText("");
        this.toRmbText.setVisibility(4);
        this.priceEdit.setText("");
        this.quantityEdit.setText("");
        this.sell5Price.setText("--");
        this.sell5Price.setTextColor(-16777216);
        this.sell5Num.setText("--");
        this.sell4Price.setText("--");
        this.sell4Price.setTextColor(-16777216);
        this.sell4Num.setText("--");
        this.sell3Price.setText("--");
        this.sell3Price.setTextColor(-16777216);
        this.sell3Num.setText("--");
        this.sell2Price.setText("--");
        this.sell2Price.setTextColor(-16777216);
        this.sell2Num.setText("--");
        this.sell1Price.setText("--");
        this.sell1Price.setTextColor(-16777216);
        this.sell1Num.setText("--");
        this.buy1Price.setText("--");
        this.buy1Price.setTextColor(-16777216);
        this.buy1Num.setText("--");
        this.buy2Price.setText("--");
        this.buy2Price.setTextColor(-16777216);
        this.buy2Num.setText("--");
        this.buy3Price.setText("--");
        this.buy3Price.setTextColor(-16777216);
        this.buy3Num.setText("--");
        this.buy4Price.setText("--");
        this.buy4Price.setTextColor(-16777216);
        this.buy4Num.setText("--");
        this.buy5Price.setText("--");
        this.buy5Price.setTextColor(-16777216);
        this.buy5Num.setText("--");
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty fields (only while the
     * price box is enabled), then a missing stockCode, missing shareholderAccount and empty
     * quantity. The last check can only fail when the price box is disabled, because the first
     * check already covers an empty quantity.
     */
    final void showEntrustConfirm() {
        if (this.priceEdit.isEnabled() && (this.codeEdit.getText().length() == 0 || this.priceEdit.getText().length() == 0
                || this.priceEdit.getText().toString().equals(".") || this.quantityEdit.getText().length() == 0)) {
            getInputReminderText(0);
        } else if (this.stockCode == null) {
            getInputReminderText(1);
        } else if (this.shareholderAccount == null) {
            getInputReminderText(2);
        } else if (this.quantityEdit.getText().length() == 0) {
            getInputReminderText(4);
        } else {
            String accountLine = "\u80a1\u4e1c\u8d26\u53f7:" + this.shareholderAccount + "\n";
            String codeLine = accountLine + "\u8bc1\u5238\u4ee3\u7801:" + this.stockCode + "\n";
            String nameLine = codeLine + "\u8bc1\u5238\u540d\u79f0:" + this.stockNameText.getText().toString() + "\n";
            // For a non-zero price type the dialog shows the chosen drop-down item instead of the
            // typed price.
            String content = (this.entrustTypeDropDown.getSelectedItemPosition() != 0
                    ? nameLine + "\u59d4\u6258\u4ef7\u683c:" + this.entrustTypeDropDown.getCurrentItem() + "\n"
                    : nameLine + "\u59d4\u6258\u4ef7\u683c:" + this.priceEdit.getText().toString() + "\n") + "\u59d4\u6258\u6570\u91cf:"
                    + this.quantityEdit.getText().toString() + "\n";
            // The warnings below apply only to price type 0. They add lines to the dialog but
            // never stop it from showing; the user can still confirm.
            if (this.entrustTypeDropDown.getSelectedItemPosition() == 0) {
                // Skipped while the limit text is empty or the "--" placeholder, so no comparison
                // is made before the limits are known.
                if (!this.limitUpText.getText().toString().equals("") && !this.limitUpText.getText().toString().equals("--")
                        && Functions.parseFloat(this.priceEdit.getText().toString())
                        > Functions.parseFloat(this.limitUpText.getText().toString())) {
                    content = new StringBuilder().append(content).append(this.direction == 0 ? "\u4e70\u5165" : "\u5356\u51fa")
                            .append("\u7684\u4ef7\u683c\u9ad8\u4e8e\u6da8\u505c\u4ef7,\u4ea4\u6613\u53ef\u80fd\u4e0d\u4f1a\u6210\u529f!\n")
                            .toString();
                }
                if (!this.limitDownText.getText().toString().equals("") && !this.limitDownText.getText().toString().equals("--")
                        && Functions.parseFloat(this.priceEdit.getText().toString())
                        < Functions.parseFloat(this.limitDownText.getText().toString())) {
                    content = new StringBuilder().append(content).append(this.direction == 0 ? "\u4e70\u5165" : "\u5356\u51fa")
                            .append("\u7684\u4ef7\u683c\u4f4e\u4e8e\u8dcc\u505c\u4ef7,\u4ea4\u6613\u53ef\u80fd\u4e0d\u4f1a\u6210\u529f!\n")
                            .toString();
                }
                // The maximum is parsed as a float and truncated, e.g. "1500.00" gives 1500, so
                // entering 1600 adds the over-maximum warning line.
                if (this.maxBuyableQty != null && !this.maxBuyableQty.equals("")
                        && Functions.parseInt(this.quantityEdit.getText().toString()) > (int) Functions.parseFloat(this.maxBuyableQty)) {
                    content = new StringBuilder().append(content).append(this.direction == 0 ? "\u4e70\u5165" : "\u5356\u51fa")
                            .append("\u6570\u91cf\u5927\u4e8e\u6700\u5927")
                            .append(this.direction == 0 ? "\u53ef\u4e70" : "\u53ef\u5356")
                            .append(",\u4ea4\u6613\u53ef\u80fd\u4e0d\u4f1a\u6210\u529f!\n").toString();
                }
            }
            MessageDialog dialog = new MessageDialog();
            dialog.setTitle(this.direction == 0 ? "\u60a8\u786e\u8ba4\u4e70\u5165\u5417\uff1f" : "\u60a8\u786e\u8ba4\u5356\u51fa\u5417\uff1f");
            dialog.setContent(content);
            // Confirming hands over to ConfirmEntrustListener; nothing is sent from this method
            // itself.
            dialog.setConfirmButton(getString(Strings.confirm), new ConfirmEntrustListener(this));
            dialog.setCancelButton(getString(Strings.cancel), new CancelEntrustListener(this));
            dialog.show(getActivity());
        }
    }

    /**
     * Queries stock information (function "11102") for stockCode with a loading dialog; the answer
     * is handled in the stockQueryRequest branch of handleResponse, which sets the market,
     * account, limits and default price and then asks for a quote.
     */
    final void requestStockInfo() {
        String code = this.stockCode;
        if (code != null && TradeHelper.isLoggedIn()) {
            TradeData model = TradeHelper.createRequest("11102")
                    .put("1003", "0").put("1036", code);
            TradePacket[] packets = {new TradePacket(model.toBytes())};
            this.stockQueryRequest = new ModelRequest(packets);
            registRequestListener(this.stockQueryRequest);
            sendRequest(this.stockQueryRequest, true);
        }
    }

    /**
     * Posts ShowMessageTask to the UI thread, so the message is shown there whichever thread calls
     * this.
     */
    private void postMessage(String message) {
        getActivity().runOnUiThread(new ShowMessageTask(this, message));
    }

    /**
     * Asks for all holdings (function "11146") with empty filter fields; the answer fills the grid
     * or the list in the holdingRequest branch.
     */
    private void requestHoldings(boolean showDialog) {
        if (TradeHelper.isLoggedIn()) {
            TradeData model = TradeHelper.createRequest("11146")
                    .put("1019", "").put("1036", "").put("1206", "").put("1277", "");
            TradePacket[] packets = {new TradePacket(model.toBytes())};
            this.holdingRequest = new ModelRequest(packets);
            registRequestListener(this.holdingRequest);
            sendRequest(this.holdingRequest, showDialog);
        }
    }

    public int getScreenWidth() {
        // "window" is Context.WINDOW_SERVICE; the width in pixels is used only to size
        // contentView.
        return ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay().getWidth();
    }

    /**
     * Runs only for price type 0, and it turns refreshTask.enabled off before the code check, so
     * the task is disabled even when no request is sent.
     */
    public void requestPreCheck() {
        if (TradeHelper.isLoggedIn() && this.entrustTypeDropDown.getSelectedItemPosition() == 0) {
            this.refreshTask.enabled = false;
            // Needs a 6-character code plus a known account and market. Direction 0 sends "11110"
            // with the typed price; direction 1 sends "11146" for this account and code with 1277
            // = "1". Both answers are read as field 1061 into maxBuyableQty.
            if (this.stockCode != null && this.stockCode.length() == 6 && this.shareholderAccount != null && this.marketCode != null) {
                TradeData model = this.direction == 0
                        ? TradeHelper.createRequest("11110").put("1021", this.marketCode).put("1019", this.shareholderAccount)
                        .put("1003", this.exchangeTag == null ? "0" : this.exchangeTag).put("1036", this.stockCode)
                        .put("1041", this.priceEdit.getText().toString()).put("1078", "0").put("1247", "0")
                        : TradeHelper.createRequest("11146").put("1019", this.shareholderAccount).put("1036", this.stockCode)
                        .put("1206", "0").put("1277", "1");
                TradePacket[] packets = {new TradePacket(model.toBytes())};
                this.maxQtyRequest = new ModelRequest(packets);
                registRequestListener(this.maxQtyRequest);
                // Sent without a loading dialog, unlike the order and the stock query.
                sendRequest(this.maxQtyRequest, false);
            }
        }
    }

    /**
     * requestState becomes 1 before sending, so a timeout or network error during submission shows
     * the "check your orders" message instead of nothing.
     */
    public void submitOrder() {
        if (TradeHelper.isLoggedIn() && this.stockCode != null && this.shareholderAccount != null && this.marketCode != null) {
            this.requestState = 1;
            TradeData model;
            if (this.entrustTypeDropDown.getSelectedItemPosition() != 0) {
                // The price-type code is indexed by the drop-down position, so getPriceTypeCodes
                // must return at least position+1 entries for this market.
                String priceType = TradeHelper.getPriceTypeCodes(this.marketCode)[this.entrustTypeDropDown.getSelectedItemPosition()];
                model = TradeHelper.createRequest("12014").put("1026", String.valueOf(this.direction)).put("1021", this.marketCode)
                        .put("1019", this.shareholderAccount).put("1003", this.exchangeTag == null ? "0" : this.exchangeTag)
                        .put("1036", this.stockCode).put("1029", "1")
                        .put("1040", this.quantityEdit.getText().toString()).put("1396", this.entrustType)
                        .put("1213", priceType).put("1515", this.entrustMode);
            } else {
                // Price type 0 sends "11116" with the typed price in 1041; other types send
                // "12014" with 1213 instead of a price. The exchange tag falls back to "0" when
                // unknown.
                model = TradeHelper.createRequest("11116").put("1026", String.valueOf(this.direction)).put("1021", this.marketCode)
                        .put("1019", this.shareholderAccount).put("1003", this.exchangeTag == null ? "0" : this.exchangeTag)
                        .put("1036", this.stockCode).put("1041", this.priceEdit.getText().toString())
                        .put("1029", "1").put("1040", this.quantityEdit.getText().toString()).put("1396", this.entrustType)
                        .put("1515", this.entrustMode);
            }
            // Kept so resendOrder can send the same order again after the risk-tip dialog.
            this.pendingOrderModel = model;
            TradePacket[] packets = {new TradePacket(model.toBytes())};
            this.entrustRequest = new ModelRequest(packets);
            registRequestListener(this.entrustRequest);
            sendRequest(this.entrustRequest, true);
        }
    }

    /**
     * Uses pendingOrderModel, which only submitOrder sets and a plain success clears, so calling
     * this without a pending order throws NullPointerException.
     */
    public void resendOrder() {
        this.requestState = 1;
        if (TradeHelper.isLoggedIn()) {
            // Writes the current entrustType and entrustMode again, so changes made since
            // submitOrder go out with the resend.
            this.pendingOrderModel.put("1396", this.entrustType).put("1515", this.entrustMode);
            TradePacket[] packets = {new TradePacket(this.pendingOrderModel.toBytes())};
            this.entrustRequest = new ModelRequest(packets);
            registRequestListener(this.entrustRequest);
            sendRequest(this.entrustRequest, true);
        }
    }

    /**
     * Clears whichever holdings view is active and reloads with a loading dialog; in list mode the
     * vectors must already exist.
     */
    public void refreshData() {
        if (Globals.getTableMode() == 0) {
            this.oldTable.clearData();
        } else {
            this.rowColors.removeAllElements();
            this.rowValues.removeAllElements();
            this.rowExtras.removeAllElements();
            this.positionAdapter.notifyDataSetChanged();
        }
        requestHoldings(true);
    }

    @Override
    public void onPageShow() {
        // Null checks are needed because this can run before onCreateView has built the table or
        // the list vectors; without them nothing is cleared or requested.
        if (Globals.getTableMode() == 1 && this.rowColors != null && this.rowValues != null && this.rowExtras != null) {
            this.rowColors.removeAllElements();
            this.rowValues.removeAllElements();
            this.rowExtras.removeAllElements();
            this.positionAdapter.notifyDataSetChanged();
            requestHoldings(true);
        } else if (Globals.getTableMode() == 0 && this.oldTable != null) {
            this.oldTable.clearData();
            requestHoldings(true);
        }
        // A code handed over while the views exist is taken here; before the views exist,
        // setupView picks it up instead.
        if (this.codeEdit != null && ((TradeCommonStock) getActivity()).entrustCode != null) {
            this.pendingCode = ((TradeCommonStock) getActivity()).entrustCode;
            this.pendingAccount = ((TradeCommonStock) getActivity()).entrustAccount;
            this.pendingPrice = ((TradeCommonStock) getActivity()).entrustPrice;
            ((TradeCommonStock) getActivity()).entrustCode = null;
            ((TradeCommonStock) getActivity()).entrustAccount = null;
            ((TradeCommonStock) getActivity()).entrustPrice = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Views are inflated, looked up, wired, styled and given a quantity bar in this order, and
        // holdings are then requested with a loading dialog.
        this.rootView = inflater.inflate(Layouts.trade_entrust, viewGroup, false);
        findViews();
        setListeners();
        setupView();
        initQuantityBar();
        requestHoldings(true);
        return this.rootView;
    }

    // Turns an integer price scaled by 10^scale into its decimal text.
    public String formatPrice(int value, int scale) {
        String strAbs;
        if (value == 0) {
            strAbs = "--";
        } else {
            // Left-pads with zeros until the text is longer than scale, so at least one digit
            // always stays before the decimal point.
            for (strAbs = String.valueOf(Math.abs(value)); strAbs.length() <= scale; strAbs = "0" + strAbs) {
            }
            if (scale != 0) {
                strAbs = strAbs.substring(0, strAbs.length() - scale) + "." + strAbs.substring(strAbs.length() - scale);
            }
        }
        return strAbs;
    }

    public void clearCodeInput() {
        this.codeEdit.setText("");
    }

    /**
     * Shows a short toast (duration 0) centred on screen (gravity 17). showEntrustConfirm uses
     * type 0 for empty fields, 1 for a missing stockCode, 2 for a missing account and 4 for an
     * empty quantity; type 3 and every value above 4 have messages of their own.
     */
    public void getInputReminderText(int type) {
        if (type == 0) {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000\u80a1\u7968\u4ee3\u7801\u3001\u4ef7\u683c\u3001\u6570\u91cf\u90fd\u5fc5\u987b\u586b\u5199\u3002",
                    0);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else if (type == 1) {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000\u80a1\u7968\u4ee3\u7801\u987b\u4e3a\u5b8c\u6574 6 \u4f4d\u3002", 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else if (type == 2) {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000\u6ca1\u6709\u5339\u914d\u7684\u80a1\u4e1c\u8d26\u53f7\uff0c\u65e0\u6cd5\u4ea4\u6613\u3002",
                    0);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else if (type == 3) {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000\u6b63\u5728\u83b7\u53d6\u6570\u636e\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026\u2026", 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else if (type == 4) {
            Toast toast = Toast.makeText(getActivity(), "\u3000\u3000\u8bf7\u8f93\u5165\u59d4\u6258\u6570\u91cf", 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026\u2026", 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        }
    }

    // Request 2939 carries the stock header, 2940 the price levels; the header is only fetched once.
    public void requestQuote(boolean showDialog) {
        if (TradeHelper.isLoggedIn()) {
            String code = this.stockCode;
            if (code != null && !this.stockNameText.getText().toString().equals("")) {
                // Market codes null, "", "1", "3", "5" and "7" get the "SH" prefix; "2", "4", "6",
                // "8", "9" and "10" get "SZ", e.g. market "2" and code 000001 give "SZ000001". Any
                // other market sends the bare code.
                if (this.marketCode != null && !this.marketCode.equals("1") && !this.marketCode.equals("")
                        && !this.marketCode.trim().equals("3") && !this.marketCode.trim().equals("5")
                        && !this.marketCode.trim().equals("7")) {
                    if (this.marketCode.trim().equals("2") || this.marketCode.trim().equals("4") || this.marketCode.trim().equals("6")
                            || this.marketCode.trim().equals("8") || this.marketCode.trim().equals("9")
                            || this.marketCode.trim().equals("10")) {
                        code = "SZ" + code;
                    }
                } else {
                    code = "SH" + code;
                }
                StockRequest[] stockRequests;
                if (!this.quoteRequested) {
                    stockRequests = new StockRequest[2];
                    stockRequests[0] = new StockRequest(2939);
                    stockRequests[0].setCode(code);
                    stockRequests[1] = new StockRequest(2940);
                    stockRequests[1].setCode(code);
                } else {
                    stockRequests = new StockRequest[]{new StockRequest(2940)};
                    stockRequests[0].setCode(code);
                }
                MultiRequest multiRequest = new MultiRequest(stockRequests);
                registRequestListener(multiRequest);
                sendRequest(multiRequest, showDialog);
                // Sets the refresh task's counter back to zero each time a quote is sent.
                this.refreshTask.count = 0;
            }
        }
    }

    /**
     * Quote payloads are handled by their type first. Trade answers are then matched by request
     * identity; each of those branches casts to TradeResponse, so they only match the
     * ModelRequests stored in the fields.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (response != null) {
            if (response instanceof StockResponse) {
                ResponseData responseData = ((StockResponse) response).getResponseData();
                if (responseData != null) {
                    // The header fields are read in a fixed order: code string, name string, type
                    // byte, decimals byte, an unused short, previous close, upper limit and lower
                    // limit ints. The reads must follow the payload layout exactly.
                    if (responseData.type == 2939) {
                        byte[] data = responseData.data;
                        if (data != null && data.length > 0) {
                            StructReader reader = new StructReader(data);
                            this.quoteCode = reader.readString();
                            this.stockName = reader.readString();
                            this.stockType = reader.readByte();
                            this.priceDecimals = reader.readByte();
                            reader.readShort();
                            this.preClosePrice = reader.readInt();
                            int limitUp = reader.readInt();
                            int limitDown = reader.readInt();
                            this.stockNameText.setText(this.stockName);
                            // Only the special version takes its limit prices from this header;
                            // otherwise they come from fields 1172 and 1173 of the stock-info
                            // answer.
                            if (this.isSpecialVersion) {
                                this.limitUpText.setText(formatPrice(limitUp, this.priceDecimals));
                                this.limitDownText.setText(formatPrice(limitDown, this.priceDecimals));
                            }
                            this.quoteRequested = true;
                            if (this.direction == 0) {
                                // A stock priced to three decimals gets the "2" variants of the
                                // price arrow drawables, in the colour for the current side.
                                if (this.priceDecimals == 3) {
                                    this.priceUpImage.setBackgroundResource(Drawables.wt_price_up_red2);
                                    this.priceDownImage.setBackgroundResource(Drawables.wt_price_down_red2);
                                } else {
                                    this.priceUpImage.setBackgroundResource(Drawables.wt_price_up_red);
                                    this.priceDownImage.setBackgroundResource(Drawables.wt_price_down_red);
                                }
                            } else if (this.priceDecimals == 3) {
                                this.priceUpImage.setBackgroundResource(Drawables.wt_price_up_blue2);
                                this.priceDownImage.setBackgroundResource(Drawables.wt_price_down_blue2);
                            } else {
                                this.priceUpImage.setBackgroundResource(Drawables.wt_price_up_blue);
                                this.priceDownImage.setBackgroundResource(Drawables.wt_price_down_blue);
                            }
                        }
                    } else if (responseData.type == 2940) {
                        byte[] data = responseData.data;
                        if (data != null && data.length > 0) {
                            StructReader reader = new StructReader(data);
                            // Layout: a flag byte, the last price, eight ints that are skipped,
                            // three more ints only when the flag is 1, a skipped short, then the
                            // level count and one (price, volume) int pair per level.
                            int flag = reader.readByte();
                            int lastPrice = reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            if (flag == 1) {
                                reader.readInt();
                                reader.readInt();
                                reader.readInt();
                            }
                            reader.readShort();
                            int levelCount = reader.readShort();
                            String[] prices = new String[levelCount];
                            String[] volumes = new String[levelCount];
                            int[] colors = new int[levelCount];
                            for (int i = 0; i < levelCount; i++) {
                                int price = reader.readInt();
                                int volume = reader.readInt();
                                prices[i] = formatPrice(price, this.priceDecimals);
                                volumes[i] = "" + volume;
                                // Above the previous close is red (0xFFFF0000), equal is grey
                                // (0xFF888888) and below is the green resource; if the fragment is
                                // detached, a lower price keeps colour 0, which is fully
                                // transparent.
                                if (price > this.preClosePrice) {
                                    colors[i] = -65536;
                                } else if (price == this.preClosePrice) {
                                    colors[i] = -7829368;
                                } else if (isAdded()) {
                                    colors[i] = getResources().getColor(Colors.green);
                                }
                            }
                            // Stops before touching the book views if the form was reset while
                            // this quote was still on its way.
                            if (this.stockCode == null) {
                                return;
                            }
                            // The first half of the levels holds sells and the second half buys,
                            // with the best of each meeting in the middle. For 10 levels, i=0 puts
                            // prices[4] in sell1 and prices[5] in buy1, and i=4 puts prices[0] in
                            // sell5 and prices[9] in buy5; levels past five per side are ignored,
                            // and missing ones keep their "--".
                            for (int i = 0; i < levelCount / 2; i++) {
                                switch (i) {
                                    case 0:
                                        this.sell1Price.setText(prices[levelCount / 2 - 1 - i]);
                                        this.sell1Num.setText(volumes[levelCount / 2 - 1 - i]);
                                        this.sell1Price.setTextColor(colors[levelCount / 2 - 1 - i]);
                                        this.buy1Price.setText(prices[levelCount / 2 + i]);
                                        this.buy1Num.setText(volumes[levelCount / 2 + i]);
                                        this.buy1Price.setTextColor(colors[levelCount / 2 + i]);
                                        break;
                                    case 1:
                                        this.sell2Price.setText(prices[levelCount / 2 - 1 - i]);
                                        this.sell2Num.setText(volumes[levelCount / 2 - 1 - i]);
                                        this.sell2Price.setTextColor(colors[levelCount / 2 - 1 - i]);
                                        this.buy2Price.setText(prices[levelCount / 2 + i]);
                                        this.buy2Num.setText(volumes[levelCount / 2 + i]);
                                        this.buy2Price.setTextColor(colors[levelCount / 2 + i]);
                                        break;
                                    case 2:
                                        this.sell3Price.setText(prices[levelCount / 2 - 1 - i]);
                                        this.sell3Num.setText(volumes[levelCount / 2 - 1 - i]);
                                        this.sell3Price.setTextColor(colors[levelCount / 2 - 1 - i]);
                                        this.buy3Price.setText(prices[levelCount / 2 + i]);
                                        this.buy3Num.setText(volumes[levelCount / 2 + i]);
                                        this.buy3Price.setTextColor(colors[levelCount / 2 + i]);
                                        break;
                                    case 3:
                                        this.sell4Price.setText(prices[levelCount / 2 - 1 - i]);
                                        this.sell4Num.setText(volumes[levelCount / 2 - 1 - i]);
                                        this.sell4Price.setTextColor(colors[levelCount / 2 - 1 - i]);
                                        this.buy4Price.setText(prices[levelCount / 2 + i]);
                                        this.buy4Num.setText(volumes[levelCount / 2 + i]);
                                        this.buy4Price.setTextColor(colors[levelCount / 2 + i]);
                                        break;
                                    case 4:
                                        this.sell5Price.setText(prices[levelCount / 2 - 1 - i]);
                                        this.sell5Num.setText(volumes[levelCount / 2 - 1 - i]);
                                        this.sell5Price.setTextColor(colors[levelCount / 2 - 1 - i]);
                                        this.buy5Price.setText(prices[levelCount / 2 + i]);
                                        this.buy5Num.setText(volumes[levelCount / 2 + i]);
                                        this.buy5Price.setTextColor(colors[levelCount / 2 + i]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Stored as text, so "--" means no last price.
                            this.latestPrice = formatPrice(lastPrice, this.priceDecimals);
                            if (this.pendingPrice != null) {
                                this.priceEdit.setText(this.pendingPrice);
                                this.pendingPrice = null;
                                this.priceUnfilled = false;
                            }
                            // After the first fill, later level refreshes only update the book and
                            // leave priceEdit alone.
                            if (!this.priceUnfilled) {
                                return;
                            }
                            // Direction 1 seeds from buy1, then the last price, then the previous
                            // close; direction 0 uses sell1 the same way. Any "--" placeholder is
                            // written as an empty box.
                            if (this.direction == 1) {
                                if (this.buy1Price.getText().toString().equals("--") && this.latestPrice.equals("--")) {
                                    String price = formatPrice(this.preClosePrice, this.priceDecimals);
                                    this.priceEdit.setText(price.equals("--") ? "" : price);
                                } else if (this.buy1Price.getText().toString().equals("--")) {
                                    this.priceEdit.setText(this.latestPrice.equals("--") ? "" : this.latestPrice);
                                } else {
                                    String price = this.buy1Price.getText().toString();
                                    this.priceEdit.setText(price.equals("--") ? "" : price);
                                }
                            } else if (this.sell1Price.getText().toString().equals("--") && this.latestPrice.equals("--")) {
                                String price = formatPrice(this.preClosePrice, this.priceDecimals);
                                this.priceEdit.setText(price.equals("--") ? "" : price);
                                System.out.println("\u4e70\u5165\u4ef7\u683c1" + price);
                            } else if (this.sell1Price.getText().toString().equals("--")) {
                                this.priceEdit.setText(this.latestPrice.equals("--") ? "" : this.latestPrice);
                                System.out.println("\u4e70\u5165\u4ef7\u683c2" + this.latestPrice);
                            } else {
                                String price = this.sell1Price.getText().toString();
                                this.priceEdit.setText(price.equals("--") ? "" : price);
                                System.out.println("\u4e70\u5165\u4ef7\u683c3" + price);
                            }
                            this.priceUnfilled = false;
                        }
                    }
                }
            }
            // A failed query shows the server message; an answer whose 1036 field is empty is
            // ignored and leaves the form as it was.
            if (request == this.stockQueryRequest) {
                TradePacket packet = ((TradeResponse) response).getPacket();
                if (TradePacket.isValid(packet, getActivity())) {
                    TradeData model = TradeData.parse(packet.getData());
                    if (!model.isSuccess()) {
                        Toast toast = Toast.makeText(getActivity(), model.getMessage(), 0);
                        toast.setGravity(17, 0, 0);
                        toast.show();
                        return;
                    }
                    if (model.getString(0, "1036").equals("")) {
                        return;
                    }
                    String name = model.getString(0, "1037");
                    if (name != null) {
                        this.stockNameText.setText(name);
                    }
                    // Both exchangeTag and marketCode are taken from field 1021.
                    this.exchangeTag = model.getString(0, "1021");
                    this.marketCode = model.getString(0, "1021");
                    this.shareholderAccount = null;
                    // Scans from the last account to the first among those in this market: the
                    // first one flagged "1" wins, or else the lowest-index match remains, since
                    // each match overwrites. For example, rows (1,A,0), (1,B,0) and market 1 give
                    // A; if B is flagged "1", B is chosen.
                    if (TradeHelper.accounts != null) {
                        for (int i = TradeHelper.accounts.length - 1; i >= 0; i--) {
                            if (TradeHelper.accounts[i][0].equals(this.marketCode)) {
                                String primaryFlag = TradeHelper.accounts[i][2];
                                if (primaryFlag != null && primaryFlag.equals("1")) {
                                    this.shareholderAccount = TradeHelper.accounts[i][1];
                                    break;
                                }
                                this.shareholderAccount = TradeHelper.accounts[i][1];
                            }
                        }
                    }
                    if (this.pendingAccount != null) {
                        this.shareholderAccount = this.pendingAccount;
                    }
                    // Selects the first drop-down item whose text contains the account; the match
                    // is a substring match, so an account that is part of a longer one can select
                    // the wrong item. If nothing matches, the selection stays.
                    ArrayList<String> dataList = this.accountDropDown.getDataList();
                    for (int i = 0; i < dataList.size(); i++) {
                        if (this.shareholderAccount != null && dataList.get(i).contains(this.shareholderAccount)) {
                            this.accountDropDown.setItems(this.accountDropDown.getDataList(), i, true);
                            break;
                        }
                    }
                    // In the normal version, direction 1 seeds from 1156 if it is non-zero, then
                    // 1181, then 1178; direction 0 uses 1167 instead of 1156. priceUnfilled is
                    // then set to false even when nothing was written, so the 2940 handler never
                    // seeds the price.
                    if (!this.isSpecialVersion) {
                        String closePrice = model.getString(0, "1178");
                        String currentPrice = model.getString(0, "1181");
                        String upPrice = model.getString(0, "1172");
                        String downPrice = model.getString(0, "1173");
                        String bidPrice = model.getString(0, "1156");
                        String askPrice = model.getString(0, "1167");
                        this.limitUpText.setText(upPrice);
                        this.limitDownText.setText(downPrice);
                        if (this.pendingPrice != null) {
                            this.priceEdit.setText(this.pendingPrice);
                            this.pendingPrice = null;
                            this.priceUnfilled = false;
                        }
                        if (this.priceUnfilled) {
                            if (this.direction == 1) {
                                if (bidPrice != null && !bidPrice.equals("") && Functions.parseFloat(bidPrice) != 0.0F
                                        || currentPrice != null && !currentPrice.equals("") && Functions.parseFloat(currentPrice) != 0.0F) {
                                    if (bidPrice != null && !bidPrice.equals("") && Functions.parseFloat(bidPrice) != 0.0F) {
                                        this.priceEdit.setText(bidPrice);
                                    } else {
                                        this.priceEdit.setText(currentPrice == null ? "" : currentPrice);
                                    }
                                } else {
                                    this.priceEdit.setText(closePrice == null ? "" : closePrice);
                                }
                            } else if (askPrice != null && !askPrice.equals("") && Functions.parseFloat(askPrice) != 0.0F
                                    || currentPrice != null && !currentPrice.equals("") && Functions.parseFloat(currentPrice) != 0.0F) {
                                if (askPrice != null && !askPrice.equals("") && Functions.parseFloat(askPrice) != 0.0F) {
                                    this.priceEdit.setText(askPrice);
                                } else {
                                    this.priceEdit.setText(currentPrice == null ? "" : currentPrice);
                                }
                            } else {
                                this.priceEdit.setText(closePrice == null ? "" : closePrice);
                            }
                        }
                        this.priceUnfilled = false;
                    }
                    // The quote is requested only after the name is set, because requestQuote
                    // sends nothing while the name text is empty.
                    requestQuote(false);
                    this.refreshTask.count = 0;
                    this.refreshTask.refresh = true;
                }
            }
            // A failed or empty pre-check answer is ignored quietly, leaving the
            // available-quantity text hidden and the bar maximum unchanged.
            if (request == this.maxQtyRequest) {
                TradePacket packet = ((TradeResponse) response).getPacket();
                if (TradePacket.isValid(packet, getActivity())) {
                    TradeData model = TradeData.parse(packet.getData());
                    if (!model.isSuccess() || model.getRowCount() == 0) {
                        return;
                    }
                    this.maxBuyableQty = model.getString(0, "1061");
                    if (this.maxBuyableQty == null) {
                        return;
                    }
                    this.availableQtyText.setVisibility(0);
                    // Converter.toInt turns the text maximum into the quantity bar's upper limit;
                    // the label shows the raw text next to a side-specific prefix.
                    this.quantityBar.setMax(Converter.toInt(this.maxBuyableQty));
                    if (this.direction == 1) {
                        this.availableQtyText.setText("\u53ef\u5356" + this.maxBuyableQty + "\u80a1");
                    } else {
                        this.availableQtyText.setText("\u53ef\u4e70" + this.maxBuyableQty + "\u80a1");
                    }
                }
            }
            if (request == this.entrustRequest) {
                TradePacket packet = ((TradeResponse) response).getPacket();
                if (TradePacket.isValid(packet, getActivity())) {
                    // Cleared only for a valid packet; if validation fails, requestState stays 1
                    // until a later timeout or error resets it.
                    this.requestState = -1;
                    TradeData model = TradeData.parse(packet.getData());
                    if (model.isSuccess()) {
                        // A non-null 1208 field is shown as a tip that cannot be dismissed, and
                        // the order model is kept for RiskConfirmListener and RiskCancelListener.
                        // Only an answer without it counts as a finished order and shows contract
                        // number 1042.
                        String riskTip = model.getString(0, "1208");
                        if (riskTip != null) {
                            MessageDialog dialog = new MessageDialog();
                            dialog.setTitle("\u63d0\u793a\u4fe1\u606f");
                            dialog.setContent(riskTip);
                            dialog.setConfirmButton(getString(Strings.confirm), new RiskConfirmListener(this));
                            dialog.setCancelButton(getString(Strings.cancel), new RiskCancelListener(this));
                            dialog.setCancelable(false);
                            dialog.show(getActivity());
                            return;
                        }
                        String contractNo = model.getString(0, "1042");
                        MessageDialog dialog = new MessageDialog();
                        dialog.setContent("\u3000\u3000\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\u3002\u5408\u540c\u53f7\u4e3a\uff1a"
                                + contractNo);
                        dialog.setConfirmButton(getString(Strings.confirm), new EntrustSuccessListener(this));
                        dialog.setCancelable(false);
                        dialog.show(getActivity());
                        this.pendingOrderModel = null;
                    } else {
                        showMessage(model.getMessage());
                    }
                }
            }
            if (request == this.holdingRequest) {
                TradePacket packet = ((TradeResponse) response).getPacket();
                if (TradePacket.isValid(packet, getActivity())) {
                    TradeData model = TradeData.parse(packet.getData());
                    if (!model.isSuccess()) {
                        Toast toast = Toast.makeText(getActivity(), model.getMessage(), 0);
                        toast.setGravity(17, 0, 0);
                        toast.show();
                    } else {
                        int rowCount = model.getRowCount();
                        // Field 1289 is the total row count; it is passed to the list adapter and
                        // not used in table mode 0.
                        int totalCount = model.getInt("1289");
                        if (Globals.getTableMode() == 0) {
                            int count = model.getRowCount();
                            // No rows in the answer and none already shown: the grid shows the
                            // norecord background, then either fills the pending code or asks for
                            // a quote, and returns before the code handling at the end.
                            if (count == 0 && this.oldTable.getDataModel().size() == 0) {
                                this.oldTable.setBackgroundResource(Drawables.norecord);
                                if (this.pendingCode != null && this.pendingCode.length() == 6) {
                                    this.codeEdit.setText(this.pendingCode);
                                    return;
                                }
                                requestQuote(true);
                                return;
                            }
                            if (isAdded()) {
                                this.oldTable.setBackgroundColor(getResources().getColor(Colors.white));
                            }
                            if (count > 0) {
                                this.sortColumnIndex = -1;
                                List rows = new ArrayList<>();
                                for (int i = 0; i < count; i++) {
                                    RowData row = new RowData();
                                    String[] values = new String[this.headerTitles.length];
                                    int[] colors = new int[this.headerTitles.length];
                                    for (int j = 0; j < this.headerTitles.length; j++) {
                                        // A missing field makes getString return null, and trim
                                        // then throws; the catch turns that into "--", so the null
                                        // check after trim is never what produces it.
                                        try {
                                            values[j] = model.getString(i, this.columnCodes[j]).trim();
                                            if (values[j] == null) {
                                                values[j] = "--";
                                            }
                                        } catch (Exception ex) {
                                            values[j] = "--";
                                        }
                                        if (this.columnCodes[j].equals("1065")) {
                                            this.sortColumnIndex = j;
                                        }
                                        // The row colour comes from field 1064 alone: positive is
                                        // red, negative is bule_color, zero is black, and every
                                        // column in the row gets the same colour. A value that is
                                        // not numeric makes parseDouble throw, and that is not
                                        // caught here.
                                        String profit = model.getString(i, "1064");
                                        int color = profit != null && Double.parseDouble(profit) > 0.0 ? -65536
                                                : profit != null && Double.parseDouble(profit) < 0.0
                                                ? getResources().getColor(Colors.bule_color) : -16777216;
                                        // Each value is formatted by TradeHelper.formatField
                                        // according to its column code before it is stored.
                                        values[j] = TradeHelper.formatField(this.columnCodes[j], values[j]);
                                        colors[j] = color;
                                    }
                                    String code = model.getString(i, "1036");
                                    row.values = values;
                                    row.colors = colors;
                                    if (code == null) {
                                        code = "";
                                    }
                                    row.code = code;
                                    rows.add(row);
                                }
                                if (this.sortColumnIndex != -1) {
                                    Collections.sort(rows, this.rowComparator);
                                }
                                // The new rows are added at position 0; repeated loads go through
                                // clearData first in refreshData and onPageShow.
                                this.oldTable.addData(rows, 0);
                            }
                        } else {
                            this.positionAdapter.setTotalCount(totalCount);
                            // In list mode an empty answer with nothing already listed shows the
                            // empty image and ends the same way as the grid case: pending code or
                            // quote, then return.
                            if (rowCount == 0 && this.rowValues.size() == 0) {
                                this.emptyImage.setVisibility(0);
                                if (this.pendingCode != null && this.pendingCode.length() == 6) {
                                    this.codeEdit.setText(this.pendingCode);
                                    return;
                                }
                                requestQuote(true);
                                return;
                            }
                            this.emptyImage.setVisibility(4);
                            if (rowCount > 0) {
                                for (int i = 0; i < rowCount; i++) {
                                    String[] values = new String[this.columnCodes.length];
                                    String[] extras = new String[this.rowColumnCodes.length];
                                    for (int j = 0; j < this.columnCodes.length; j++) {
                                        // Column 1320 gets a "%" suffix; missing fields become
                                        // empty strings, not "--".
                                        if (this.columnCodes[j].equals("1320")) {
                                            values[j] = model.getString(i, this.columnCodes[j]) == null ? ""
                                                    : model.getString(i, this.columnCodes[j]) + "%";
                                        } else {
                                            values[j] = model.getString(i, this.columnCodes[j]) == null ? ""
                                                    : model.getString(i, this.columnCodes[j]);
                                        }
                                    }
                                    for (int j = 0; j < this.rowColumnCodes.length; j++) {
                                        extras[j] = model.getString(i, this.rowColumnCodes[j]) == null ? ""
                                                : model.getString(i, this.rowColumnCodes[j]);
                                    }
                                    this.rowExtras.add(extras);
                                    this.rowValues.add(values);
                                }
                                // Both vectors are sorted with the same comparator; rowColors is
                                // built afterwards from the sorted rowValues, so each colour
                                // matches its sorted row.
                                Collections.sort(this.rowExtras, columnComparator);
                                Collections.sort(this.rowValues, columnComparator);
                                for (int i = 0; i < this.rowValues.size(); i++) {
                                    // Index 2 is field 1064 under the default list columns; "--"
                                    // and empty text count as 0, e.g. "-12.5" gives bule_color and
                                    // "0" gives black. If the fragment is detached, the colour
                                    // stays 0.
                                    String profit = this.rowValues.get(i)[2];
                                    if (profit == null || profit.equals("--") || profit.equals("")) {
                                        profit = "0";
                                    }
                                    double profitValue = Double.parseDouble(profit);
                                    int color = 0;
                                    if (isAdded()) {
                                        color = profitValue == 0.0 ? -16777216
                                                : profitValue > 0.0 ? -65536 : getResources().getColor(Colors.bule_color);
                                    }
                                    this.rowColors.add(new Integer(color));
                                }
                                this.positionAdapter.notifyDataSetChanged();
                            }
                        }
                        // After a non-empty load, a 6-character pending code goes into codeEdit,
                        // which fires the CodeTextWatcher added in setListeners; otherwise the
                        // current stock's quote is refreshed with a loading dialog.
                        if (this.pendingCode != null && this.pendingCode.length() == 6) {
                            this.codeEdit.setText(this.pendingCode);
                        } else {
                            requestQuote(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        // The loading dialog is dismissed on every timeout, but the message appears only while an
        // order submission is outstanding; the state is reset in both cases.
        getLoadingDialog().dismiss();
        switch (this.requestState) {
            case 1:
                postMessage("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u67e5\u770b\u59d4\u6258\u67e5\u8be2\uff0c\u786e\u8ba4\u662f\u5426\u6210\u529f\u63d0\u4ea4 \u3002");
                break;
            default:
                break;
        }
        this.requestState = -1;
    }

    @Override
    public void netException(Request request, Exception e) {
        // Handled the same way as a timeout: the dialog is dismissed, the submission message is
        // shown only when requestState is 1, and the state is then reset.
        getLoadingDialog().dismiss();
        switch (this.requestState) {
            case 1:
                postMessage("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u67e5\u770b\u59d4\u6258\u67e5\u8be2\uff0c\u786e\u8ba4\u662f\u5426\u6210\u529f\u63d0\u4ea4 \u3002");
                break;
            default:
                break;
        }
        this.requestState = -1;
    }

    @Override
    public void x() {
        super.x();
        // After the base class has run, firstLoad is set to true so the next setupView starts its
        // new refreshTask again.
        this.firstLoad = true;
    }
}
